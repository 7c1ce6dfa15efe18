/*
 * Drives the quick-settings tile service under Robolectric: each test signs in, stores three
 * countries, taps the tile, waits for the VPN connection service to report connected and checks
 * which country it picked. Together the tests fix the order of choice: the default connection
 * first, then the country with the latest connection time, then any stored country.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.service.quicksettings.Tile;

import com.calrovo.client.host.Host;
import com.calrovo.client.model.Country;
import com.calrovo.client.services.BeetTileService;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TileTest extends AppTest {
    private BeetTileService tile;

    @Before
    public void showTile() {
        signIn("alice@example.com");
        SettingsUtil.updateVpn(app, null);
        store("France", "FR", "Paris", true, -1, -1);
        store("Germany", "DE", "Frankfurt", true, -1, -1);
        store("Netherlands", "NL", "Amsterdam", true, -1, -1);
        tile = Robolectric.buildService(BeetTileService.class).create().get();
        tile.onStartListening();
    }

    /**
     * Taps once and waits up to 3000 ms for LEVEL_CONNECTED, since the stub OpenVPN service
     * reports connected about 500 ms after it is started. Returns the short code of the country
     * actually connected, for the caller to check.
     */
    private String tapAndConnect() {
        tile.onClick();
        assertTrue(Host.waitFor(() -> VpnConnectionService.getCurrentState() == ConnectionStatus.LEVEL_CONNECTED, 3000));
        assertEquals("Disconnect CalroVo", tile.getQsTile().getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        return VpnConnectionService.currentConnection.getCountry().getShortCode();
    }

    @Test
    public void aTapConnectsTheDefaultConnectionAndASecondTapDisconnects() {
        Country germany = new Country(db(dao -> dao.getCountry("DE")));
        // Germany is the default while France has a recorded connection time, so an answer of DE
        // shows that the default outranks the last connected country.
        SettingsUtil.updateDefaultConnection(app, new Connection(germany, germany.getRandomProfile(), 1L));
        db(dao -> {
            dao.updateConnectionTime(100, "FR");
            return null;
        });

        assertEquals("DE", tapAndConnect());

        // A second tap on the connected tile disconnects; the wait ends once isVPNActive is false,
        // meaning the level was last reported as LEVEL_NOTCONNECTED.
        tile.onClick();
        assertTrue(Host.waitFor(() -> !VpnStatus.isVPNActive(), 3000));
        assertEquals("Connect CalroVo", tile.getQsTile().getLabel().toString());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void withoutADefaultATapConnectsTheLastConnectedCountry() {
        db(dao -> {
            dao.updateConnectionTime(100, "FR");
            // NL's time of 200 is later than FR's 100, and Germany has none, so NL is the last
            // connected country.
            dao.updateConnectionTime(200, "NL");
            return null;
        });

        assertEquals("NL", tapAndConnect());
    }

    @Test
    public void withoutADefaultOrAnEarlierConnectionATapConnectsSomeCountry() {
        String code = tapAndConnect();
        // Which country is picked here is not fixed, so the test only checks that the code names a
        // stored country.
        assertTrue(db(dao -> dao.getCountry(code)) != null);
    }
}
