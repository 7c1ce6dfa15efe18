/*
 * On creation, binds to VpnConnectionService with the START_SERVICE action, creating the service
 * if it is not running. Once connected, it asks the service's binder to stop the VPN, then unbinds
 * and closes, so the screen lives only as long as the binding.
 */
package com.calrovo.client.services;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Stops the running VPN through the service's START_SERVICE binding, then finishes.
 */
public class VpnDisconnectActivity extends AppCompatActivity {
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface gives null for a null binder; in that case no stop is requested, but the
            // activity still unbinds and finishes.
            IOpenVPNServiceInternal vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
            if (vpnService != null) {
                try {
                    vpnService.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
            // Unbinding passes this same connection object, which Android requires to match the
            // one that was bound.
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, VpnConnectionService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }
}
