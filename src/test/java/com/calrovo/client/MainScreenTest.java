/*
 * Checks the main screen's country tabs, its remembered tab, the star icon on each row and the
 * settings button. The setup fixes times so each tab has a known order: France last connected at
 * 100, Sweden connected at 300 and starred at 100, Germany starred at 200 but never connected. The
 * selected tab is read back from SettingsPref's mainActivitySelectedTab, which gives -1 when
 * unset.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.calrovo.client.host.Host;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class MainScreenTest extends AppTest {
    @Before
    public void storeCountries() {
        signIn("alice@example.com");
        store("France", "FR", "Paris", true, 100, -1);
        store("Germany", "DE", "Frankfurt", true, -1, 200);
        store("Sweden", "SE", "Stockholm", true, 300, 100);
    }

    private int selectedTab() {
        return app.getSharedPreferences("SettingsPref", Context.MODE_PRIVATE).getInt("mainActivitySelectedTab", -1);
    }

    @Test
    public void theTabsListStarredRecentAndAllCountriesInTheirOrder() {
        MainActivity main = openMain("France", "Germany", "Sweden");

        main.tabLayout.getTabAt(0).select();
        // Tab 0 lists starred countries by starred time, newest first: Germany (200) before Sweden
        // (100), France left out.
        assertTrue(Host.waitFor(() -> shownCountries(main).equals(Arrays.asList("Germany", "Sweden")), 3000));
        main.tabLayout.getTabAt(1).select();
        // Tab 1 lists connected countries by connection time: Sweden (300) before France (100);
        // Germany, at -1, is left out.
        assertTrue(Host.waitFor(() -> shownCountries(main).equals(Arrays.asList("Sweden", "France")), 3000));
        assertEquals(1, selectedTab());
    }

    @Test
    public void anEmptyTabShowsItsMessageAndIsNotRemembered() {
        db(dao -> {
            // Clearing both connection times leaves the recent tab with nothing to show.
            dao.updateConnectionTime(-1, "FR");
            dao.updateConnectionTime(-1, "SE");
            return null;
        });
        MainActivity main = openMain("France", "Germany", "Sweden");

        main.tabLayout.getTabAt(1).select();
        assertTrue(Host.waitFor(() -> main.countryListLoadingText.getVisibility() == View.VISIBLE, 3000));
        assertEquals("Looks like you haven't connected to any country yet!", main.countryListLoadingText.getText().toString());
        assertEquals(View.GONE, main.countryListRv.getVisibility());
        // Selecting the empty tab does not store it: the saved value stays 2 instead of becoming
        // 1.
        assertEquals(2, selectedTab());
    }

    @Test
    public void theStarredTabIsReopenedNextTime() {
        MainActivity main = openMain("France", "Germany", "Sweden");
        main.tabLayout.getTabAt(0).select();
        assertTrue(Host.waitFor(() -> selectedTab() == 0, 3000));

        // The second screen opens on tab 0, so only the two starred countries are shown first.
        MainActivity again = openMain("Germany", "Sweden");
        assertEquals(0, again.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theStarIconStarsAndUnstarsAndItsTintFollows() {
        MainActivity main = openMain("France", "Germany", "Sweden");
        ImageView star = row(main, 0).findViewById(R.id.starCountry);

        star.performClick();
        // The tint changes on the click itself while the starred time is written later, so the
        // database is polled; a starred time above 0 means starred and -1 means not.
        assertEquals(tint(R.color.star_selected), star.getColorFilter());
        assertTrue(Host.waitFor(() -> db(dao -> dao.getCountry("FR")).getCountry().getStarredTime() > 0, 3000));

        star.performClick();
        assertEquals(tint(R.color.star_unselected), star.getColorFilter());
        assertTrue(Host.waitFor(() -> db(dao -> dao.getCountry("FR")).getCountry().getStarredTime() == -1, 3000));
    }

    @Test
    public void unstarringOnTheStarredTabDropsTheRow() {
        MainActivity main = openMain("France", "Germany", "Sweden");
        main.tabLayout.getTabAt(0).select();
        assertTrue(Host.waitFor(() -> shownCountries(main).equals(Arrays.asList("Germany", "Sweden")), 3000));

        row(main, 0).findViewById(R.id.starCountry).performClick();

        // The row goes at once, with no wait, while the database change is polled after.
        assertEquals(Arrays.asList("Sweden"), shownCountries(main));
        assertTrue(Host.waitFor(() -> db(dao -> dao.getStarredCountries()).size() == 1, 3000));
    }

    @Test
    public void theSettingsButtonOpensSettings() {
        MainActivity main = openMain("France", "Germany", "Sweden");
        main.findViewById(R.id.settingsButton).performClick();

        assertTrue(Host.nextActivity(1000) instanceof SettingsActivity);
    }

    private PorterDuffColorFilter tint(int color) {
        // Builds the same filter the row applies for a color, so the two compare equal.
        return new PorterDuffColorFilter(ContextCompat.getColor(app, color), PorterDuff.Mode.SRC_ATOP);
    }
}
