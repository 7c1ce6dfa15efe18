/*
 * Maps a country to a Room row keyed by its name, holding its code and two timestamps. The profile
 * list lives only in memory and is filled when built from a Country. Stored profiles are read back
 * through CountryProfileEntity's relation on country_code.
 */
package com.calrovo.client.model.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.calrovo.client.model.Country;
import com.calrovo.client.model.Profile;

import java.util.ArrayList;
import java.util.List;

@Entity
public class CountryEntity {
    /**
     * Name is the primary key, so a country name identifies at most one row, whatever its code.
     */
    @PrimaryKey
    @NonNull
    private final String name;
    @NonNull
    @ColumnInfo(name = "country_code")
    private final String countryCode;

    @Ignore
    private final List<ProfileEntity> profiles;

    /**
     * The column default of -1 matches what the Country constructor sets, so rows made either way
     * start at -1.
     */
    @ColumnInfo(name = "last_connection", defaultValue = "-1")
    private long lastConnectionTime;

    @ColumnInfo(name = "starred_time", defaultValue = "-1")
    private long starredTime;

    public CountryEntity(@NonNull String name, @NonNull String countryCode, long lastConnectionTime, long starredTime) {
        this.name = name;
        this.countryCode = countryCode;
        this.lastConnectionTime = lastConnectionTime;
        this.starredTime = starredTime;
        profiles = new ArrayList<>();
    }

    /**
     * Each profile is tagged with the country code, which links it to this country.
     */
    public CountryEntity(Country country) {
        this.name = country.getName();
        this.countryCode = country.getShortCode();

        profiles = new ArrayList<>();
        this.lastConnectionTime = -1;
        this.starredTime = -1;
        // A null profile list from Country leaves this entity with an empty list rather than null.
        if (country.getProfiles() != null)
            for (Profile profile : country.getProfiles())
                profiles.add(new ProfileEntity(countryCode, profile));
    }

    public String getName() {
        return name;
    }

    public long getLastConnectionTime() {
        return lastConnectionTime;
    }

    public List<ProfileEntity> getProfiles() {
        return profiles;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getStarredTime() {
        return starredTime;
    }

}
