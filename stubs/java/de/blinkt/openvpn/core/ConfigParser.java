/*
 * Stand-in for the OpenVPN for Android library's config parser, see README. It reads the options
 * of an OpenVPN client config that the profile needs: remote (host and port) and auth-user-pass.
 * Other options, comments and blank lines are passed over.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private final VpnProfile profile = new VpnProfile();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1 && profile.mServerName == null) {
                profile.mServerName = words[1];
                if (words.length > 2) {
                    profile.mServerPort = words[2];
                }
            } else if (words[0].equals("auth-user-pass")) {
                profile.mUseAuthUserPass = true;
            }
        }
    }

    public VpnProfile convertProfile() {
        return profile;
    }
}
