/*
 * Stand-in for the OpenVPN for Android library's VpnProfile (not served by the registries; its
 * native engine can't run here), see README: the settings of one OpenVPN connection.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {
    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    /** Set by auth-user-pass: the server asks for mUsername and mPassword. */
    public boolean mUseAuthUserPass;
    public String mUsername;
    public String mPassword;
    /** The apps that use the VPN, or with mAllowedAppsVpnAreDisallowed, the apps that don't. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed;
    public int mVersion;

    private final UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    /**
     * R.string.no_error_found for a profile that can connect, else the id of a string that says
     * what is wrong.
     */
    public int checkProfile(Context context) {
        if (TextUtils.isEmpty(mServerName)) {
            return R.string.no_remote_defined;
        }
        if (mUseAuthUserPass && (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword))) {
            return R.string.error_empty_username;
        }
        return R.string.no_error_found;
    }
}
