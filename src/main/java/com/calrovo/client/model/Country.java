package com.calrovo.client.model;

import android.content.Context;

import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.model.entity.ProfileEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A country with its server profiles, as the API sends it and as it is read back from the
 * database.
 */
public class Country implements Serializable {
    private final String name;
    private final String shortCode;
    private final List<Profile> profiles;
    private boolean starred;

    public Country(CountryProfileEntity entity) {
        this.name = entity.getCountry().getName();
        this.shortCode = entity.getCountry().getCountryCode();
        this.starred = entity.getCountry().getStarredTime() > 0;
        this.profiles = new ArrayList<>();
        for (ProfileEntity profile : entity.getProfiles()) {
            profiles.add(new Profile(profile));
        }
    }

    public String getName() {
        return name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public List<Profile> getProfiles() {
        return profiles;
    }

    /**
     * A random available profile, or null when none is available.
     */
    public Profile getRandomProfile() {
        List<Profile> available = new ArrayList<>();
        for (Profile profile : profiles) {
            if (profile.isAvailable()) {
                available.add(profile);
            }
        }
        if (available.isEmpty()) {
            return null;
        }
        return available.get(new Random().nextInt(available.size()));
    }

    public boolean isStarred() {
        return starred;
    }

    /**
     * Toggles the starred state at once and stores the time of starring, or -1, off the main
     * thread.
     */
    public void star(Context context) {
        starred = !starred;
        final long starredTime = starred
                ? Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()
                : -1;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
                AppDatabase.getDatabase(context).countryDao().updateStarredTime(starredTime, shortCode));
        executor.shutdown();
    }
}
