/*
 * Stores countries along with their profiles and reads them back as country-with-profiles results,
 * ordered by name, by last connection or by starring time. Times are written per country code. A
 * value of zero or less means never, and the recent and starred queries filter those rows out.
 */
package com.calrovo.client.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.calrovo.client.model.entity.CountryEntity;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.model.entity.ProfileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries on the country and profile tables; CountryDao_Impl runs them.
 */
@Dao
public abstract class CountryDao {
    @Insert
    abstract void insertAll(List<CountryEntity> countries);

    @Insert
    abstract void insertAllProfiles(List<ProfileEntity> profiles);

    /**
     * Inserts the countries, then the profiles each of them carries.
     */
    public void insertWithProfile(List<CountryEntity> countries) {
        // Both inserts use Room's default abort on conflict, for example a duplicate country name.
        // They are separate statements, so a failure while inserting the profiles leaves the
        // countries already stored.
        insertAll(countries);
        List<ProfileEntity> profiles = new ArrayList<>();
        for (CountryEntity country : countries) {
            profiles.addAll(country.getProfiles());
        }
        insertAllProfiles(profiles);
    }

    /**
     * Matches by code, not by the name key, so every row sharing the code is updated; an unknown
     * code changes nothing.
     */
    @Query("UPDATE countryentity SET last_connection=:time WHERE country_code = :code")
    public abstract void updateConnectionTime(long time, String code);

    @Query("UPDATE countryentity SET starred_time=:time WHERE country_code = :code")
    public abstract void updateStarredTime(long time, String code);

    @Transaction
    @Query("SELECT * FROM countryentity ORDER BY name ASC")
    public abstract List<CountryProfileEntity> getAll();

    /**
     * Returns null when no country has the given code.
     */
    @Transaction
    @Query("SELECT * FROM countryentity WHERE country_code=:code LIMIT 1")
    public abstract CountryProfileEntity getCountry(String code);

    @Transaction
    @Query("SELECT * FROM countryentity WHERE last_connection>0 ORDER BY last_connection DESC")
    public abstract List<CountryProfileEntity> getRecentCountries();

    @Transaction
    @Query("SELECT * FROM countryentity WHERE last_connection>0 ORDER BY last_connection DESC LIMIT 1")
    public abstract CountryProfileEntity getLastConnection();

    @Transaction
    @Query("SELECT * FROM countryentity ORDER BY RANDOM() LIMIT 1")
    public abstract CountryProfileEntity getRandom();

    @Transaction
    @Query("SELECT * FROM countryentity WHERE starred_time>0 ORDER BY starred_time DESC")
    public abstract List<CountryProfileEntity> getStarredCountries();
}
