/*
 * Opens the settings screen signed in with France and Germany stored, and checks each preference
 * by its key: clearing the cache, signing out, choosing a default country, and the entries that
 * open other pages. settings is the fragment found under R.id.settings, set before each test and
 * used to look up preferences.
 */
package com.calrovo.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.calrovo.client.host.Host;
import com.calrovo.client.ui.login.LoginActivity;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {
    private SettingsActivity.SettingsFragment settings;

    @Before
    public void openSettings() {
        signIn("alice@example.com");
        store("France", "FR", "Paris", true, -1, -1);
        store("Germany", "DE", "Frankfurt", true, -1, -1);
        SettingsActivity activity = Host.launch(SettingsActivity.class, null);
        settings = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private Preference preference(String key) {
        return settings.findPreference(key);
    }

    @Test
    public void clearCacheMakesTheNextLaunchFetchTheListAgain() {
        // The load is marked fresh first, so only the clear can make the next launch fetch the
        // five countries again.
        SettingsUtil.updateLastCountryProfileLoad(app);
        preference("clear_cache").performClick();

        assertEquals("Local Cache Cleared!", ShadowToast.getTextOfLatestToast());
        Host.launch(LoadInitialActivity.class, null);
        assertTrue(Host.nextActivity(5000) instanceof MainActivity);
        assertEquals(5, db(dao -> dao.getAll()).size());
    }

    @Test
    public void signOutNamesTheUserSignsOutAndOpensTheLoginPage() {
        assertEquals("Logged in as alice@example.com", preference("signout").getSummary().toString());
        preference("signout").performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(Host.nextActivity(1000) instanceof LoginActivity);
    }

    @Test
    public void theDefaultCountryListHoldsTheStoredCountriesAndStoresTheChoice() {
        ListPreference defaultCountry = settings.findPreference("defaultprofile");
        // The list entries fill in asynchronously, so the test waits for them before reading.
        assertTrue(Host.waitFor(() -> defaultCountry.getEntries() != null, 3000));
        assertArrayEquals(new CharSequence[]{"France", "Germany"}, defaultCountry.getEntries());
        // Entries show country names and values hold codes, France before Germany.
        assertArrayEquals(new CharSequence[]{"FR", "DE"}, defaultCountry.getEntryValues());

        // Calls the change listener directly, as a user choice would; the default is then written
        // asynchronously, with Germany's one profile, Frankfurt, as its profile.
        defaultCountry.callChangeListener("DE");

        assertTrue(Host.waitFor(() -> SettingsUtil.getDefaultConnection(app) != null, 3000));
        Connection stored = SettingsUtil.getDefaultConnection(app);
        assertEquals("Germany", stored.getCountry().getName());
        assertEquals("Frankfurt", stored.getProfile().getName());
    }

    @Test
    public void alwaysOnTermsPrivacyAndManageOpenTheirPages() {
        preference("alwayson").performClick();
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Each key paired with the page its click must open as an ACTION_VIEW intent.
        String[][] links = {
                {"terms", "https://www.vpn-provider.example/tos.html"},
                {"privacy", "https://www.vpn-provider.example/privacy.html"},
                {"manage", "https://www.vpn-provider.example/my-account.html"}};
        for (String[] link : links) {
            preference(link[0]).performClick();
            // Each click's intent is taken in turn, so the checks follow the order of clicks.
            Intent page = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(link[1], page.getDataString());
        }
    }

    @Test
    public void splitTunnellingOpensTheAppList() {
        preference("split_tunneling").performClick();

        // Unlike the web pages, this entry opens an activity in the app.
        assertTrue(Host.nextActivity(1000) instanceof SplitTunnelingActivity);
    }
}
