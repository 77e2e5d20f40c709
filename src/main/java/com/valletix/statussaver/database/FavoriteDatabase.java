/*
 * Room database with the favorites table alone; Room generates the DAO's implementation.
 */
package com.valletix.statussaver.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {FavoriteEntity.class}, version = 1, exportSchema = false)
public abstract class FavoriteDatabase extends RoomDatabase {

    public abstract FavoriteDao favoriteDao();
}
