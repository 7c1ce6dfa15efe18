/*
 * Stand-in for the OpenVPN for Android library's OpenVPNService, see README. Its native engine
 * can't run here: for the profile named by the intent it reports connecting, then connected,
 * through VpnStatus; stopVPN on its START_SERVICE binding reports not connected and stops it.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService implements VpnStatus.StateListener, VpnStatus.ByteCountListener {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }

    @Override
    public void onDestroy() {
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.get(this, intent.getStringExtra(getPackageName() + ".profileUUID"));
        if (profile == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String server = profile.mServerName + ":" + profile.mServerPort;
        VpnStatus.updateStateString("CONNECTING", server, 0, ConnectionStatus.LEVEL_START);
        // Half a second stands for the engine's handshake with the server.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (VpnStatus.isVPNActive()) {
                VpnStatus.updateStateString("CONNECTED", server, 0, ConnectionStatus.LEVEL_CONNECTED);
            }
        }, 500);
        return START_STICKY;
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    /**
     * A byte count in B, kB, MB or GB (steps of 1024), with "/s" for a speed: 1536 gives "1.5 kB".
     */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String suffix = speed ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + suffix;
        }
        int exp = Math.min(3, (int) (Math.log(bytes) / Math.log(1024)));
        String unit = new String[]{"", "kB", "MB", "GB"}[exp];
        return String.format(Locale.ROOT, "%.1f %s%s", bytes / Math.pow(1024, exp), unit, suffix);
    }
}
