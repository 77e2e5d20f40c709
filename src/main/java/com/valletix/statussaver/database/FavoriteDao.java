/*
 * Room queries on the favorites table, all keyed by path; RoomHelper runs them on its background
 * thread.
 */
package com.valletix.statussaver.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteDao {

    /**
     * REPLACE makes a second insert of the same path overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteEntity favoriteEntity);

    @Query("DELETE FROM favorites WHERE path = :path")
    void deleteByPath(String path);

    @Query("SELECT * FROM favorites WHERE path = :path LIMIT 1")
    FavoriteEntity getByPath(String path);

    @Query("SELECT * FROM favorites")
    List<FavoriteEntity> getAll();
}
