package com.valletix.statussaver.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A favourite status, keyed by its file path so a file is stored once.
 */
@Entity(tableName = "favorites")
public class FavoriteEntity {

    /**
     * Room requires the primary key to be non-null, so the field starts non-null even before
     * setPath is called.
     */
    @PrimaryKey
    @NonNull
    private String path = "";

    public FavoriteEntity() {
    }

    @NonNull
    public String getPath() {
        return path;
    }

    public void setPath(@NonNull String path) {
        this.path = path;
    }
}
