package com.calrovo.client.model.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * Room join result: one country row plus every profile whose country_name equals the country's
 * name column.
 */
public class CountryProfileEntity {
    @Embedded
    private final CountryEntity country;
    /**
     * Matches on name while ProfileEntity fills country_name with the code, so profiles attach
     * only where the two strings are equal.
     */
    @Relation(
            parentColumn = "name",
            entityColumn = "country_name",
            entity = ProfileEntity.class
    )
    private final List<ProfileEntity> profiles;

    public CountryProfileEntity(CountryEntity country, List<ProfileEntity> profiles) {
        this.country = country;
        this.profiles = profiles;
    }

    public CountryEntity getCountry() {
        return country;
    }

    public List<ProfileEntity> getProfiles() {
        return profiles;
    }
}
