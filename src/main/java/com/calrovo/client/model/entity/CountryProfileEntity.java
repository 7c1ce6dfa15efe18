package com.calrovo.client.model.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * Room join result: one country row plus every profile whose country_code equals the country's
 * country_code column.
 */
public class CountryProfileEntity {
    @Embedded
    private final CountryEntity country;
    @Relation(
            parentColumn = "country_code",
            entityColumn = "country_code",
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
