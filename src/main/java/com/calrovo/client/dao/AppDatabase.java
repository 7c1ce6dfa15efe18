/*
 * Gives the process one Room database holding the two entity tables. The first getDatabase call
 * builds it lazily, and later calls return that same instance whatever context they pass.
 */
package com.calrovo.client.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calrovo.client.model.entity.CountryEntity;
import com.calrovo.client.model.entity.ProfileEntity;

/**
 * The app's Room database of countries and their profiles; one instance for the process.
 */
@Database(entities = {CountryEntity.class, ProfileEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract CountryDao countryDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the database
                    // does not hold on to an activity; the database file is named calrovo.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "calrovo")
                            .build();
                }
            }
        }
        return instance;
    }
}
