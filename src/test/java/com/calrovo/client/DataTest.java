/*
 * Exercises the country and profile storage directly through the DAO and the default-connection
 * setting, without any screen. The store arguments are name, code, profile name, availability,
 * last connection time and starred time, with -1 meaning never connected or unstarred.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calrovo.client.model.Country;
import com.calrovo.client.model.Profile;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;

import org.junit.Test;

import java.util.List;

public class DataTest extends AppTest {
    @Test
    public void profilesAttachToTheirCountryByCode() {
        store("France", "FR", "Paris", true, -1, -1);
        store("Germany", "DE", "Frankfurt", true, -1, -1);

        List<CountryProfileEntity> all = db(dao -> dao.getAll());
        // Each stored profile sits under the country whose code it was stored with; an unknown
        // code gives null rather than an empty entity.
        assertEquals("Paris", all.get(0).getProfiles().get(0).getName());
        assertEquals(1, all.get(0).getProfiles().size());
        assertEquals("Frankfurt", db(dao -> dao.getCountry("DE")).getProfiles().get(0).getName());
        assertNull(db(dao -> dao.getCountry("XX")));
    }

    @Test
    public void theLastConnectionIsTheLatestAndNoneBeforeAnyConnection() {
        store("France", "FR", "Paris", true, -1, -1);
        store("Germany", "DE", "Frankfurt", true, -1, -1);
        assertNull(db(dao -> dao.getLastConnection()));

        db(dao -> {
            // DE gets the later time though it is written first, so the last connection is chosen
            // by the largest time, not the latest write.
            dao.updateConnectionTime(300, "DE");
            dao.updateConnectionTime(200, "FR");
            return null;
        });
        assertEquals("DE", db(dao -> dao.getLastConnection()).getCountry().getCountryCode());
    }

    @Test
    public void aRandomProfileIsAnAvailableOneOrNone() {
        store("Sweden", "SE", "Stockholm", false, -1, -1);
        // Sweden was stored unavailable, so it has no profile to pick and the random choice is
        // null.
        assertNull(new Country(db(dao -> dao.getCountry("SE"))).getRandomProfile());

        store("France", "FR", "Paris", true, -1, -1);
        Country france = new Country(db(dao -> dao.getCountry("FR")));
        assertEquals("Paris", france.getRandomProfile().getName());
    }

    @Test
    public void aStoredDefaultConnectionIsReadBackWithItsCountryAndProfile() {
        store("France", "FR", "Paris", true, -1, 50);
        Country france = new Country(db(dao -> dao.getCountry("FR")));
        Profile paris = france.getRandomProfile();
        // Asked for before storing so the VpnProfile is present when the connection is written;
        // the JSON must still leave it out, and the read-back profile still yields the server
        // name.
        paris.getVpnProfile();
        SettingsUtil.updateDefaultConnection(app, new Connection(france, paris, 1L));

        String json = app.getSharedPreferences("SettingsPref", Context.MODE_PRIVATE).getString("defaultConnection", "");
        assertFalse(json.contains("vpnProfile"));
        Connection stored = SettingsUtil.getDefaultConnection(app);
        assertEquals("France", stored.getCountry().getName());
        assertTrue(stored.getCountry().isStarred());
        assertEquals("Paris", stored.getProfile().getName());
        assertEquals("paris.vpn.example", stored.getProfile().getVpnProfile().mServerName);
        // The read-back connection carries a time later than the 1 passed in, and the default
        // check ignores the time, matching with 2.
        assertTrue(stored.getConnectedAt() > 1L);
        assertTrue(SettingsUtil.isDefaultConnection(app, new Connection(france, paris, 2L)));
    }
}
