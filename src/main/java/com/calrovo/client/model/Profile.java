/*
 * Holds one server's name, host, availability and config text, copied from its database row. On
 * first demand it turns the config text into an OpenVPN profile and caches that profile for later
 * calls.
 */
package com.calrovo.client.model;

import com.calrovo.client.annotation.ExcludeSerialization;
import com.calrovo.client.model.entity.ProfileEntity;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

/**
 * One server of a country with its OpenVPN client configuration.
 */
public class Profile implements Serializable {
    private final String name;
    private final String host;
    private final boolean available;
    private final String configFile;

    /**
     * Stays null until getVpnProfile first succeeds.
     */
    @ExcludeSerialization
    private VpnProfile vpnProfile;

    public Profile(ProfileEntity entity) {
        this.name = entity.getName();
        this.host = entity.getHost();
        this.available = entity.isAvailable();
        this.configFile = entity.getConfigFile();
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getConfigFile() {
        return configFile;
    }

    /**
     * The OpenVPN profile read from the config text, parsed once.
     */
    public VpnProfile getVpnProfile() {
        if (vpnProfile == null) {
            try {
                ConfigParser parser = new ConfigParser();
                // A null configFile makes StringReader throw NullPointerException before any
                // parsing happens.
                parser.parseConfig(new StringReader(configFile));
                vpnProfile = parser.convertProfile();
                // The parsed profile takes this server's name, replacing any name the parser set.
                vpnProfile.mName = name;
            } catch (IOException e) {
                // A read error becomes an unchecked exception naming the profile; vpnProfile stays
                // null, so the next call parses again.
                throw new IllegalStateException("Unreadable profile " + name, e);
            }
        }
        return vpnProfile;
    }
}
