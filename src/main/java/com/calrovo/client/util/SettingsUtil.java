/*
 * Persists app settings in the private "SettingsPref" preferences: the default connection as JSON,
 * the VPN account as encoded credentials fetched from Firebase, split-tunnel app ids, and
 * timestamps that drive cache expiry. Timestamps are UTC milliseconds, and -1 or a missing value
 * marks a stale entry. updateVpn fills what getVpnUser, getVpnPass and hasVpnAccountExpired read.
 */
package com.calrovo.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.calrovo.client.strategy.ExcludeSerializationStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SettingsUtil {

    /**
     * Returns null when nothing is stored or the JSON lacks a country or profile. Otherwise it
     * returns a copy whose connectedAt is the current time rather than the stored one.
     */
    public static Connection getDefaultConnection(Context context) {
        String str = getPref(context).getString("defaultConnection", null);
        if (str == null) {
            return null;
        }
        Gson gson = new GsonBuilder().addDeserializationExclusionStrategy(new ExcludeSerializationStrategy()).create();
        Connection conn = gson.fromJson(str, Connection.class);
        if (conn == null || conn.getCountry() == null || conn.getProfile() == null) {
            return null;
        }
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        return new Connection(conn, currentTime);
    }

    public static String getVpnUser(Context context) {
        return getVpn(context, 0);
    }

    public static String getVpnPass(Context context) {
        return getVpn(context, 1);
    }

    public static boolean hasVpnAccountExpired(Context context) {
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        long lastUpdate = getPref(context).getLong("vpnLastUpdate", -1);
        // 15 days is 1,296,000,000 ms, which still fits in an int before being added to the long
        // timestamp; a value of -1 means the account was never fetched.
        return lastUpdate < 0 || currentTime > (lastUpdate + 15 * 24 * 60 * 60 * 1000);
    }

    // The account is stored as Base64 of "user:password"
    private static String getVpn(Context context, int i) {
        String str = getPref(context).getString("vpn", null);
        if (str == null) {
            return null;
        }

        // split drops trailing empty strings, so an empty password gives length 1, and a colon
        // inside either part gives more than 2; both cases return null.
        String[] arr = (new String(Base64.decode(str, Base64.DEFAULT))).split(":");
        if (arr.length != 2) {
            return null;
        }

        // i is 0 for the user and 1 for the password.
        return arr[i];
    }

    public static boolean isDefaultConnection(Context context, Connection conn) {
        Connection defaultConn = getDefaultConnection(context);
        // Matches on the country short code alone, ignoring case; conn and its country must be
        // non-null.
        return defaultConn != null && defaultConn.getCountry().getShortCode().equalsIgnoreCase(conn.getCountry().getShortCode());
    }

    public static boolean lastCountryProfileLoadExpired(Context context) {
        long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
        long lastUpdate = getPref(context).getLong("lastCountryProfileLoad", -1);
        // Loads expire after 30 minutes, which is 1,800,000 ms; resetLastCountryProfileLoad writes
        // -1 so the next check reports expired.
        return lastUpdate < 0 || currentTime > (lastUpdate + 30 * 60 * 1000);
    }

    public static void updateVpn(Context ctx, VpnAccountCallBack callback) {
        // Needs a signed-in Firebase user, since the result of getCurrentUser() is dereferenced
        // directly. The read happens once, asynchronously, at users/<uid>/vpn.
        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("vpn")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Map<String, Object> objects = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, Object>>() {});
                        // Both user and password must be present; otherwise nothing is stored and
                        // the callback gets an error.
                        if (objects == null || objects.get("user") == null || objects.get("password") == null) {
                            if (callback != null)
                                callback.onError("Vpn Account not found.");
                            return;
                        }
                        SharedPreferences.Editor editor = getPref(ctx).edit();
                        editor.putString("vpn", Base64.encodeToString((objects.get("user") + ":" + objects.get("password")).getBytes(), Base64.DEFAULT));
                        // Stamping the fetch time restarts the 15-day window checked by
                        // hasVpnAccountExpired.
                        editor.putLong("vpnLastUpdate", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
                        editor.apply();
                        if (callback != null)
                            callback.onSuccess();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (callback != null)
                            callback.onError(databaseError.getMessage());
                    }
                });
    }

    /**
     * Receives the outcome of updateVpn; at most one method is called per request, and a null
     * callback is allowed.
     */
    public interface VpnAccountCallBack {
        void onSuccess();

        void onError(String error);
    }

    public static void updateDefaultConnection(Context context, Connection conn) {
        SharedPreferences.Editor editor = getPref(context).edit();
        // Applies on serialization the same exclusion strategy that getDefaultConnection applies
        // on deserialization.
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExcludeSerializationStrategy()).create();
        editor.putString("defaultConnection", gson.toJson(conn));
        editor.apply();
    }

    public static void addAppToSplitTunnelList(Context context, String appId) {
        // Copies into a new set because the set from getStringSet must not be modified in place; a
        // duplicate add or a missing remove still rewrites the list.
        Set<String> appIds = new HashSet<>(getSplitTunnelApps(context));
        appIds.add(appId);
        saveAppList(context, appIds);
    }

    public static void removeAppToSplitTunnelList(Context context, String appId) {
        Set<String> appIds = new HashSet<>(getSplitTunnelApps(context));
        appIds.remove(appId);
        saveAppList(context, appIds);
    }

    public static Set<String> getSplitTunnelApps(Context context) {
        return getPref(context).getStringSet("splitTunnelApps", new HashSet<>());
    }

    public static void updateLastCountryProfileLoad(Context context) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putLong("lastCountryProfileLoad", Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
        editor.apply();
    }

    public static void resetLastCountryProfileLoad(Context context) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putLong("lastCountryProfileLoad", -1);
        editor.apply();
    }

    private static void saveAppList(Context context, Set<String> appIds) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putStringSet("splitTunnelApps", appIds);
        editor.apply();
    }

    private static SharedPreferences getPref(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences("SettingsPref", Context.MODE_PRIVATE);
    }
}
