/*
 * Runs LoadInitialActivity against StubApiServer and checks when it fetches the country list, how
 * the result merges into the database, and how failures keep it on screen. A launch fetches only
 * when the stored load time has expired; a successful fetch renews that time and opens
 * MainActivity.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calrovo.client.api.BeetApiProvider;
import com.calrovo.client.host.Host;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.util.SettingsUtil;
import com.calrovo.stubs.StubApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;

public class LoaderTest extends AppTest {
    @Test
    public void aSignedInLaunchWithAnExpiredCacheFetchesTheListAndOpensTheMainScreen() {
        signIn("alice@example.com");
        Host.launch(LoadInitialActivity.class, null);

        assertTrue(Host.nextActivity(5000) instanceof MainActivity);
        List<CountryProfileEntity> all = db(dao -> dao.getAll());
        // The fetched data holds five countries, France listed first, and US with three profiles.
        assertEquals(5, all.size());
        assertEquals("FR", all.get(0).getCountry().getCountryCode());
        assertEquals("Paris", all.get(0).getProfiles().get(0).getName());
        assertEquals(3, db(dao -> dao.getCountry("US")).getProfiles().size());
        assertFalse(SettingsUtil.lastCountryProfileLoadExpired(app));
    }

    @Test
    public void aFreshLoadOpensTheMainScreenWithoutTheServer() {
        signIn("alice@example.com");
        SettingsUtil.updateLastCountryProfileLoad(app);
        // With the load marked fresh and the server stopped, reaching MainActivity with an empty
        // database shows no request was needed.
        api.stop();
        Host.launch(LoadInitialActivity.class, null);

        assertTrue(Host.nextActivity(1000) instanceof MainActivity);
        assertTrue(db(dao -> dao.getAll()).isEmpty());
    }

    @Test
    public void aSecondFetchInsertsOnlyNewCountryCodes() {
        signIn("alice@example.com");
        // France already exists with a Lyon profile and starred time 5; after the fetch it keeps
        // both and the count is still five, so the fetched France is not inserted again.
        store("France", "FR", "Lyon", true, -1, 5);
        Host.launch(LoadInitialActivity.class, null);

        assertTrue(Host.nextActivity(5000) instanceof MainActivity);
        assertEquals(5, db(dao -> dao.getAll()).size());
        CountryProfileEntity france = db(dao -> dao.getCountry("FR"));
        assertEquals(1, france.getProfiles().size());
        assertEquals("Lyon", france.getProfiles().get(0).getName());
        assertEquals(5, france.getCountry().getStarredTime());
    }

    @Test
    public void anErrorStatusShowsItsToastAndTheLoaderStays() throws Exception {
        signIn("alice@example.com");
        api.stop();
        // A new server answering from missing.json, with its URL set in the base-URL system
        // property so the launch's request reaches it and gets an HTTP 500.
        api = new StubApiServer(0, Paths.get("stubs/data/missing.json")).start();
        System.setProperty(BeetApiProvider.BASE_URL_SETTING, api.baseUrl());
        Activity loader = Host.launch(LoadInitialActivity.class, null);

        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error HTTP 500"));
        // No next activity within 300 ms and an unfinished loader show a failed fetch leaves the
        // user on the loading screen.
        assertNull(Host.nextActivity(300));
        assertFalse(loader.isFinishing());
    }

    @Test
    public void withTheServerDownTheErrorToastShowsAndTheLoaderStays() {
        signIn("alice@example.com");
        api.stop();
        Activity loader = Host.launch(LoadInitialActivity.class, null);

        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error "));
        assertNull(Host.nextActivity(300));
        assertFalse(loader.isFinishing());
        // The failed fetch does not renew the load time, so the next launch tries again.
        assertTrue(SettingsUtil.lastCountryProfileLoadExpired(app));
    }
}
