/*
 * Immutable, serializable record of a chosen country, its profile and the time the connection was
 * made; SettingsUtil stores it as JSON for the default connection.
 */
package com.calrovo.client.util;

import com.calrovo.client.model.Country;
import com.calrovo.client.model.Profile;

import java.io.Serializable;

public class Connection implements Serializable {

    private final Country country;
    private final Profile profile;
    private final long connectedAt;

    public Connection(Country country, Profile profile, long connectedAt) {
        this.country = country;
        this.profile = profile;
        this.connectedAt = connectedAt;
    }

    /**
     * Copies country and profile by reference and replaces only the timestamp, as
     * getDefaultConnection does with the current UTC time.
     */
    public Connection(Connection other, long updateConnectedAt) {
        this.country = other.getCountry();
        this.profile = other.getProfile();
        this.connectedAt = updateConnectedAt;
    }

    public Country getCountry() {
        return country;
    }

    public Profile getProfile() {
        return profile;
    }

    public long getConnectedAt() {
        return connectedAt;
    }
}
