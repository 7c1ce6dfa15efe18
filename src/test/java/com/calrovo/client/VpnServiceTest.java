/*
 * Starts the VPN connection service directly under Robolectric, with or without a connection in
 * its intent, and checks the toast it shows, whether it stops itself and which country ends up
 * connected. France is the only stored country, so every connection made here is to FR.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calrovo.client.host.Host;
import com.calrovo.client.model.Country;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VpnServiceTest extends AppTest {
    @Before
    public void storeFrance() {
        signIn("alice@example.com");
        store("France", "FR", "Paris", true, -1, -1);
    }

    private Connection france() {
        Country country = new Country(db(dao -> dao.getCountry("FR")));
        return new Connection(country, country.getRandomProfile(), 1L);
    }

    private VpnConnectionService start(Connection connection) {
        Intent intent = new Intent(app, VpnConnectionService.class);
        if (connection != null) {
            // The key is the package name plus ".connection"; leaving the extra out is how a test
            // asks the service to fall back to the saved default.
            intent.putExtra(app.getPackageName() + ".connection", connection);
        }
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as for a first start
        // of the service.
        return Robolectric.buildService(VpnConnectionService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void withoutAVpnAccountItShowsTheErrorAndStops() {
        // Unlike the test that connects, this one makes no SettingsUtil.updateVpn call, and the
        // start ends with an authentication error toast.
        VpnConnectionService service = start(france());

        assertEquals("Error authenticating with server", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void withNoConnectionAndNoDefaultItAsksForOneAndStops() {
        // There is neither a connection in the intent nor a saved default, so the service has
        // nothing to connect to.
        VpnConnectionService service = start(null);

        assertEquals("No default connection found, please set one.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withNoConnectionItConnectsTheDefaultOne() {
        SettingsUtil.updateVpn(app, null);
        SettingsUtil.updateDefaultConnection(app, france());
        start(null);

        assertEquals("Connecting to France", ShadowToast.getTextOfLatestToast());
        // The toast shows at start, but the connected level comes later, so it is awaited for up
        // to 3000 ms.
        assertTrue(Host.waitFor(() -> VpnConnectionService.getCurrentState() == ConnectionStatus.LEVEL_CONNECTED, 3000));
        assertEquals("FR", VpnConnectionService.currentConnection.getCountry().getShortCode());
    }
}
