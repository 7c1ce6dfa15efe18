/*
 * Drives a Quick Settings tile that toggles the VPN. A tap runs action, after unlocking the device
 * if it is locked. If the VPN is active, it binds to VpnConnectionService and calls stopVPN.
 * Otherwise it picks a connection on a background thread and sends it to VpnConnectionService in
 * an intent. The tile listens for VPN state only while the system has it listening, and relabels
 * itself from each reported level.
 */
package com.calrovo.client.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.Country;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeetTileService extends TileService implements VpnStatus.StateListener {

    @Override
    public void onClick() {
        super.onClick();

        // When the device is locked, unlockAndRun asks the user to unlock first and only then runs
        // action.
        if (!this.isLocked())
            action();
        else {
            unlockAndRun(this::action);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Registered only between onStartListening and onStopListening, the window in which the
        // tile can be updated. onStopListening removes the listener before calling super.
        VpnStatus.addStateListener(this);
    }

    @Override
    public void onStopListening() {
        VpnStatus.removeStateListener(this);
        super.onStopListening();
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        Tile tile = this.getQsTile();
        // Any level other than connected, while VpnStatus still reports an active VPN, is shown as
        // connecting. Only an inactive VPN gives the connect label and inactive state.
        if (level == ConnectionStatus.LEVEL_CONNECTED) {
            tile.setLabel("Disconnect CalroVo");
            tile.setState(Tile.STATE_ACTIVE);
        } else {
            if (VpnStatus.isVPNActive()) {
                tile.setLabel("Connecting...");
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setLabel("Connect CalroVo");
                tile.setState(Tile.STATE_INACTIVE);
            }
        }
        tile.updateTile();
    }

    /**
     * Runs off the main thread because the settings and database lookups may block; the executor
     * is shut down once its task is done.
     */
    private void action() {
        if (VpnStatus.isVPNActive()) disconnect();
        else {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Order of choice: the default connection from settings, then the country last
                // connected, then a random country. If none of these exists, nothing is started.
                Connection connection = SettingsUtil.getDefaultConnection(this);

                if (connection == null) {
                    CountryProfileEntity last = AppDatabase.getDatabase(this).countryDao().getLastConnection();
                    if (last == null) last = AppDatabase.getDatabase(this).countryDao().getRandom();
                    if (last != null) {
                        Country country = new Country(last);
                        // Builds the connection from a random profile of that country and the
                        // current UTC time in milliseconds.
                        connection = new Connection(country, country.getRandomProfile(),
                                Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                                        .getTimeInMillis());
                    }
                }

                if (connection != null) {
                    Intent intent = new Intent(this, VpnConnectionService.class);
                    // The extra key is the package name plus ".connection", the same key
                    // VpnConnectionService.onStartCommand reads.
                    intent.putExtra(getPackageName() + ".connection", connection);

                    // From Android O onward a service started from the background must use
                    // startForegroundService. VpnConnectionService calls startForeground in
                    // onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getBaseContext().startForegroundService(intent);
                    } else {
                        getBaseContext().startService(intent);
                    }
                }
            });
            executor.shutdown();
        }
    }

    private void disconnect() {
        Intent intent = new Intent(this, VpnConnectionService.class);
        // The START_SERVICE action is set on the bind intent so the returned binder is the one
        // IOpenVPNServiceInternal.Stub.asInterface wraps.
        intent.setAction(OpenVPNService.START_SERVICE);

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                IOpenVPNServiceInternal vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
                if (vpnService != null) {
                    try {
                        // A RemoteException from the stop call is only logged to VpnStatus.
                        vpnService.stopVPN(false);
                    } catch (RemoteException e) {
                        VpnStatus.logException(e);
                    }
                }

                // Unbinds right after the stop request, so each disconnecting tap makes one
                // short-lived binding.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not running, so the binding can complete
        // either way.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
