/*
 * Extends the OpenVPN service to start a tunnel from a Connection and keep a foreground
 * notification in step with it. onStartCommand first takes the Connection from the intent, or from
 * the saved default. It then records the connect time and applies split-tunnel apps and stored
 * credentials to the profile. Next it validates the profile and registers it with ProfileManager.
 * Finally it hands the intent to the parent service. State and byte-count updates refresh the
 * notification, and the latest state and connection sit in static fields that other classes read.
 */
package com.calrovo.client.services;

import android.content.Intent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrovo.client.R;
import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.Country;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.NotificationUtil;
import com.calrovo.client.util.SettingsUtil;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VpnConnectionService extends OpenVPNService {
    /**
     * Static so getSimpleCurrentState and isConnectedCountry can read it without an instance; it
     * is written only in updateState.
     */
    private static ConnectionStatus currentState = ConnectionStatus.LEVEL_NOTCONNECTED;
    /**
     * Overwritten on every onStartCommand; public and static so other classes can read it without
     * an instance.
     */
    public static Connection currentConnection = null;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationUtil.initChannel(this);
        // Posts a foreground notification as soon as the service is created, which a service
        // started through startForegroundService has to do.
        startForeground(NotificationUtil.NOTIFICATION,
                NotificationUtil.notificationBuilder(this, ConnectionStatus.LEVEL_NOTCONNECTED).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reads the Connection that BeetTileService stores under the package-name ".connection"
        // key.
        currentConnection = (Connection) intent.getSerializableExtra(getPackageName() + ".connection");

        if (currentConnection == null) {
            currentConnection = SettingsUtil.getDefaultConnection(this);
            if (currentConnection != null) {
                // Writes the default back into the intent, so the intent handed to super carries
                // the connection chosen here.
                intent.putExtra(getPackageName() + ".connection", currentConnection);
                Toast.makeText(this, "Connecting to " + currentConnection.getCountry().getName(),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "No default connection found, please set one.",
                        Toast.LENGTH_LONG).show();
                stopSelf(startId);
                return START_NOT_STICKY;
            }
        }

        // Records the connection time in UTC milliseconds on a background thread, keyed by the
        // country short code; the executor is shut down once that is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
                AppDatabase.getDatabase(this).countryDao().updateConnectionTime(Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        .getTimeInMillis(), currentConnection.getCountry().getShortCode()));
        executor.shutdown();

        VpnProfile vpnProfile = currentConnection.getProfile().getVpnProfile();
        // With this flag set, the listed apps are kept out of the tunnel rather than being the
        // only ones routed through it. If the split-tunnel set is empty, the profile's existing
        // list is left as it was.
        vpnProfile.mAllowedAppsVpnAreDisallowed = true;

        Set<String> apps = SettingsUtil.getSplitTunnelApps(this);
        if (apps.size() > 0)
            vpnProfile.mAllowedAppsVpn = new HashSet<>(apps);

        // Credentials are checked before anything is copied. If either is missing, the service
        // stops and the profile keeps its previous username and password.
        if (SettingsUtil.getVpnUser(this) == null || SettingsUtil.getVpnPass(this) == null) {
            Toast.makeText(this, "Error authenticating with server", Toast.LENGTH_LONG).show();
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        vpnProfile.mUsername = SettingsUtil.getVpnUser(this);
        vpnProfile.mPassword = SettingsUtil.getVpnPass(this);

        // checkProfile returns a string resource id; any value other than no_error_found counts as
        // invalid and stops the service.
        int err = vpnProfile.checkProfile(this);
        if (err != R.string.no_error_found) {
            Toast.makeText(this, "Connection Profile not valid, retry again.", Toast.LENGTH_LONG).show();
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // The UUID and version extras identify the profile for the parent onStartCommand. The
        // profile is registered with ProfileManager in the next lines, before super runs.
        intent.putExtra(getPackageName() + ".profileUUID", vpnProfile.getUUID().toString());
        intent.putExtra(getPackageName() + ".profileVersion", vpnProfile.mVersion);
        ProfileManager.updateLRU(this, vpnProfile);
        ProfileManager.getInstance(getBaseContext()).addProfile(vpnProfile);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        // Traffic text is shown only while connected; in other states the notification keeps
        // whatever updateState last posted.
        if (currentState != ConnectionStatus.LEVEL_CONNECTED) return;

        // Positional arguments put the halved interval amount (arguments 2 and 4) before each
        // running total (arguments 1 and 3), giving "↓rate total - ↑rate total".
        String trafficText = String.format("↓%2$s %1$s - ↑%4$s %3$s",
                humanReadableByteCount(in, false, getResources()),
                humanReadableByteCount(diffIn / 2, true, getResources()),
                humanReadableByteCount(out, false, getResources()),
                humanReadableByteCount(diffOut / 2, true, getResources()));

        NotificationCompat.Builder notificationBuilder = NotificationUtil.notificationBuilder(this, currentState);
        notificationBuilder.setContentText(trafficText);
        NotificationUtil.notify(this, notificationBuilder.build());
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        super.updateState(state, logmessage, localizedResId, level, intent);

        // super runs first, so the parent handles the new state before the stored level and the
        // notification change.
        VpnConnectionService.currentState = level;
        NotificationUtil.notify(this, NotificationUtil.notificationBuilder(this, level).build());
    }

    public static ConnectionStatus getCurrentState() {
        return currentState;
    }


    public static String getSimpleCurrentState() {
        // The stored level decides "connected". Any other level, while VpnStatus reports an active
        // VPN, reads as connecting.
        if (currentState == ConnectionStatus.LEVEL_CONNECTED)
            return "Connected to " + currentConnection.getCountry().getName();
        else if (VpnStatus.isVPNActive())
            return "Connecting to " + currentConnection.getCountry().getName() + "...";
        return "Disconnected";
    }

    public static boolean isConnectedCountry(Country country) {
        // Countries are compared by name, the same value CountryEntity uses as its primary key.
        if (!VpnStatus.isVPNActive()) return false;

        if (currentConnection == null || currentConnection.getCountry() == null) return false;
        return currentConnection.getCountry().getName().equals(country.getName());
    }
}
