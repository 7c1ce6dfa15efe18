/*
 * Stand-in for the OpenVPN for Android library's ProfileManager, see README: the profiles known to
 * the process, by UUID.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();

    private final Map<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    public static ProfileManager getInstance(Context context) {
        return INSTANCE;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    /**
     * Records the profile as used, which makes it known to get.
     */
    public static void updateLRU(Context context, VpnProfile profile) {
        INSTANCE.addProfile(profile);
    }

    /**
     * The profile with that UUID, or null.
     */
    public static VpnProfile get(Context context, String uuid) {
        return uuid == null ? null : INSTANCE.profiles.get(uuid);
    }
}
