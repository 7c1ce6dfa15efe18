/*
 * Holds one server profile row: name, host, availability and config file, under an id that Room
 * generates. The second constructor copies these from a Profile but takes the country code from
 * its caller. That code is the value CountryProfileEntity matches against.
 */
package com.calrovo.client.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.calrovo.client.model.Profile;

/**
 * Room table of server profiles, each linked to a country through country_code.
 */
@Entity
public class ProfileEntity {
    /**
     * Left at 0 on construction, which Room treats as unset for an autoGenerate int key, so a new
     * key is assigned on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "name")
    private final String name;

    @ColumnInfo(name = "is_available")
    private boolean isAvailable;

    @ColumnInfo(name = "host")
    private final String host;

    /**
     * Holds whatever code the constructor receives; it is indexed for the CountryProfileEntity
     * relation lookup.
     */
    @ColumnInfo(name = "country_code", index = true)
    private final String countryCode;

    @ColumnInfo(name = "config_file")
    private final String configFile;

    /**
     * Takes every stored column except id, each parameter matching a field name.
     */
    public ProfileEntity(String name, String countryCode, boolean isAvailable, String host, String configFile) {
        this.name = name;
        this.isAvailable = isAvailable;
        this.countryCode = countryCode;
        this.host = host;
        this.configFile = configFile;
    }

    /**
     * The country code comes from the caller rather than the Profile, so CountryEntity passes its
     * own code and every copied profile joins to that country.
     */
    public ProfileEntity(String countryCode, Profile profile) {
        this.name = profile.getName();
        this.isAvailable = profile.isAvailable();
        this.host = profile.getHost();
        this.countryCode = countryCode;
        this.configFile = profile.getConfigFile();
    }

    public int getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public String getHost() {
        return host;
    }

    public String getConfigFile() {
        return configFile;
    }
}
