/*
 * Drives the VPN connection flow through the main screen: tap a country row, answer the system
 * consent with RESULT_OK, then wait until VpnConnectionService reports LEVEL_CONNECTED. Each test
 * starts signed in, with France stored as available and Sweden as not, so row 0 can connect and
 * row 1 cannot. The checks read the connected profile, the bottom sheet's views, the stored
 * connections and the notification posted under NotificationUtil.NOTIFICATION.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.calrovo.client.host.Host;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.services.VpnDisconnectActivity;
import com.calrovo.client.util.NotificationUtil;
import com.calrovo.client.util.SettingsUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConnectionTest extends AppTest {
    @Before
    public void storeCountries() {
        signIn("alice@example.com");
        store("France", "FR", "Paris", true, -1, -1);
        // The fourth argument marks whether the country has an available profile, and the trailing
        // -1s leave both countries never connected and unstarred.
        store("Sweden", "SE", "Stockholm", false, -1, -1);
    }

    /**
     * Taps the row and gives the VPN consent that the system asks for.
     */
    private static void tapAndConsent(MainActivity main, int position) {
        row(main, position).performClick();
        // Tapping a row first asks for VPN consent through an activity started for result;
        // Robolectric records that intent, and answering it with RESULT_OK lets the connection go
        // ahead.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
    }

    private MainActivity connectToFrance() {
        MainActivity main = openMain("France", "Sweden");
        tapAndConsent(main, 0);
        // Connecting runs asynchronously, so this polls for up to 3000 ms and fails the calling
        // test here if it never connects.
        assertTrue(Host.waitFor(() -> VpnConnectionService.getCurrentState() == ConnectionStatus.LEVEL_CONNECTED, 3000));
        return main;
    }

    private String sheetText(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationUtil.NOTIFICATION);
    }

    @Test
    public void tappingACountryConnectsItWithTheAccountAndSplitTunnelAndRecordsIt() {
        // Added before connecting, so it must reach the profile built for this connection.
        SettingsUtil.addAppToSplitTunnelList(app, "org.example.bank");
        MainActivity main = connectToFrance();

        assertEquals("FR", VpnConnectionService.currentConnection.getCountry().getShortCode());
        VpnProfile profile = VpnConnectionService.currentConnection.getProfile().getVpnProfile();
        // The username and password are the VPN account stored for the signed-in user, not part of
        // the country data.
        assertEquals("alice-vpn", profile.mUsername);
        assertEquals("s3cret-alice", profile.mPassword);
        assertEquals("paris.vpn.example", profile.mServerName);
        // With this flag set, the allowed-apps list names apps kept out of the tunnel, so the bank
        // app bypasses the VPN.
        assertTrue(profile.mAllowedAppsVpnAreDisallowed);
        assertTrue(profile.mAllowedAppsVpn.contains("org.example.bank"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.bottomSheet).getState());
        // The recent-countries row is written asynchronously after connecting, so it is polled for
        // instead of read once.
        assertTrue(Host.waitFor(() -> db(dao -> dao.getRecentCountries()).size() == 1, 3000));
        assertEquals("FR", db(dao -> dao.getLastConnection()).getCountry().getCountryCode());

        Notification notification = notification();
        assertEquals("Connected to France", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Disconnect", notification.actions[0].title.toString());
    }

    @Test
    public void aCountryWithoutAnAvailableProfileShowsTheToastAndStartsNothing() {
        MainActivity main = openMain("France", "Sweden");
        // Row 1 is Sweden, stored without an available profile.
        row(main, 1).performClick();

        assertEquals("This country is not currently available, try another.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void tappingTheConnectedCountryOpensTheSheetWithoutReconnecting() {
        MainActivity main = connectToFrance();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.bottomSheet);
        // Back collapses the expanded sheet; the wait confirms it before the row is tapped again.
        main.onBackPressed();
        assertTrue(Host.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED, 3000));

        shownCountries(main);
        row(main, 0).performClick();

        assertTrue(Host.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED, 3000));
        // No new service start shows the running connection was kept rather than restarted.
        assertNull(shadowOf(app).getNextStartedService());
        RotateAnimation turn = (RotateAnimation) main.findViewById(R.id.expandButton).getAnimation();
        // fillAfter keeps the expand button in its rotated pose after the animation ends, matching
        // the expanded sheet.
        assertTrue(turn.getFillAfter());
    }

    @Test
    public void theSheetFollowsConnectingConnectedAndTraffic() {
        MainActivity main = openMain("France", "Sweden");
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusNotConnected).getVisibility());
        assertEquals("Disconnected from VPN", sheetText(main, R.id.statusText));

        tapAndConsent(main, 0);
        // The sheet passes through the connecting state first, where the action button reads
        // Cancel; the service reports it asynchronously.
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.statusConnecting).getVisibility() == View.VISIBLE, 3000));
        assertEquals("Connecting to France...", sheetText(main, R.id.statusText));
        assertEquals("Cancel", sheetText(main, R.id.cancelConnection));

        assertTrue(Host.waitFor(() -> main.findViewById(R.id.statusConnected).getVisibility() == View.VISIBLE, 3000));
        assertEquals("Connected to France", sheetText(main, R.id.statusText));
        assertEquals("Paris, FR", sheetText(main, R.id.profileName));
        assertEquals("Disconnect", sheetText(main, R.id.cancelConnection));
        assertNotNull(main.findViewById(R.id.statusConnected).getBackground());

        // Two cumulative byte counts: totals of 5096 bytes down and 2548 up are expected as 5.0 kB
        // and 2.5 kB, and the rates keep the two-to-one ratio of the rise between updates (4096
        // down, 2048 up).
        VpnStatus.updateByteCount(1000, 500);
        VpnStatus.updateByteCount(5096, 2548);
        // The condition never holds and the timeout is zero, so the result is ignored; the call is
        // made only for what Host does while waiting.
        Host.waitFor(() -> false, 0);
        assertEquals("\u2193 2.0 kB/s", sheetText(main, R.id.speed_down));
        assertEquals("\u2191 1.0 kB/s", sheetText(main, R.id.speed_up));
        assertEquals("\u2193 5.0 kB", sheetText(main, R.id.data_down));
        assertEquals("\u2191 2.5 kB", sheetText(main, R.id.data_up));
        assertTrue(sheetText(main, R.id.connectedFor).startsWith("Connected for "));
        // The notification text packs both directions into one line, rate then total for each.
        assertEquals("\u21932.0 kB/s 5.0 kB - \u21911.0 kB/s 2.5 kB",
                notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aSheetOpenedOnARunningConnectionShowsIt() {
        connectToFrance();
        // A second main screen, opened while still connected, must show the current state without
        // a new status change.
        MainActivity again = Host.launch(MainActivity.class, null);

        assertEquals("Connected to France", sheetText(again, R.id.statusText));
        assertEquals(View.VISIBLE, again.findViewById(R.id.statusConnected).getVisibility());
    }

    @Test
    public void starAndSetDefaultToggleAndTheirButtonsFollow() {
        MainActivity main = connectToFrance();
        Button star = main.findViewById(R.id.starProfile);
        Button setDefault = main.findViewById(R.id.setDefault);
        assertEquals("Star Country", star.getText().toString());
        assertEquals("Set Default", setDefault.getText().toString());

        star.performClick();
        assertEquals("Starred", star.getText().toString());
        // Starring updates the label at once but writes the database asynchronously, hence the
        // poll.
        assertTrue(Host.waitFor(() -> db(dao -> dao.getStarredCountries()).size() == 1, 3000));

        setDefault.performClick();
        assertEquals("Default Country", setDefault.getText().toString());
        assertEquals("FR", SettingsUtil.getDefaultConnection(app).getCountry().getShortCode());
        // Runs queued main-thread tasks so work posted by the first default click finishes before
        // the second click clears the default.
        shadowOf(Looper.getMainLooper()).idle();
        setDefault.performClick();
        assertEquals("Set Default", setDefault.getText().toString());
        assertNull(SettingsUtil.getDefaultConnection(app));
    }

    @Test
    public void disconnectInTheSheetEndsTheConnection() {
        MainActivity main = connectToFrance();
        // Once connected, this button reads Disconnect, and clicking it opens
        // VpnDisconnectActivity rather than stopping the VPN directly.
        main.findViewById(R.id.cancelConnection).performClick();

        VpnDisconnectActivity disconnect = (VpnDisconnectActivity) Host.nextActivity(1000);
        assertTrue(Host.waitFor(() -> !VpnStatus.isVPNActive(), 3000));
        assertTrue(disconnect.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusNotConnected).getVisibility());
        assertEquals("Disconnected", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The disconnected notification stays but drops the Disconnect action, so actions is null.
        assertEquals(null, notification().actions);
    }

    @Test
    public void theNotificationOpensTheMainScreenWithTheSheetExpandedAndDisconnects() throws Exception {
        connectToFrance();
        Notification notification = notification();

        // The content intent opens MainActivity with EXPAND_STATE set; launching it with that
        // intent is what expands the sheet.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("EXPAND_STATE", false));
        MainActivity main = Host.launch(MainActivity.class, open);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.bottomSheet).getState());

        // Action 0 is Disconnect; it starts the disconnect activity, launched here by hand.
        notification.actions[0].actionIntent.send();
        Intent disconnect = shadowOf(app).getNextStartedActivity();
        Host.launch(VpnDisconnectActivity.class, disconnect);
        assertTrue(Host.waitFor(() -> !VpnStatus.isVPNActive(), 3000));

        Host.launch(MainActivity.class, null);
        assertNull(notification());
    }
}
