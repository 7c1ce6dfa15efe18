/*
 * Walks sign-in through the launcher: a signed-out launch of LoadInitialActivity hands over to
 * LoginActivity, and a successful sign-in there returns to the loader and stores the VPN account.
 * openLogin expects that hand-over within 2000 ms; fill types both fields and presses the login
 * button.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calrovo.client.host.Host;
import com.calrovo.client.ui.login.LoginActivity;
import com.calrovo.client.util.SettingsUtil;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class SignInTest extends AppTest {
    private Activity openLogin() {
        Host.launch(LoadInitialActivity.class, null);
        Activity login = Host.nextActivity(2000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void fill(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void signingInFromTheLauncherReachesTheLoaderAndStoresTheVpnAccount() {
        Activity login = openLogin();
        fill(login, "alice@example.com", "secret");

        // On success the login page finishes and the loader opens again, with the account's VPN
        // user and password saved.
        assertTrue(login.isFinishing());
        assertEquals("alice@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertTrue(Host.nextActivity(2000) instanceof LoadInitialActivity);
        assertEquals("alice-vpn", SettingsUtil.getVpnUser(app));
        assertEquals("s3cret-alice", SettingsUtil.getVpnPass(app));
    }

    @Test
    public void aSignedOutLaunchStopsAtTheLoginPage() {
        Activity loader = Host.launch(LoadInitialActivity.class, null);

        assertTrue(loader.isFinishing());
        assertTrue(Host.nextActivity(2000) instanceof LoginActivity);
        // Nothing follows the login page, and the load time stays expired, so no country list was
        // fetched.
        assertNull(Host.nextActivity(1000));
        assertTrue(SettingsUtil.lastCountryProfileLoadExpired(app));
    }

    @Test
    public void anEmptyFieldShowsItsErrorAndSignsNobodyIn() {
        Activity login = openLogin();
        // An empty password is flagged on the password field and nobody is signed in; the page
        // stays open, so the same page is reused for the empty email.
        fill(login, "alice@example.com", "");

        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(!login.isFinishing());

        fill(login, "", "secret");
        assertNotNull(((EditText) login.findViewById(R.id.email)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aUserWithoutAVpnNodeGetsNothingStored() {
        // The test expects this account to carry no VPN details, so neither value is stored.
        signIn("bob@example.com");
        Host.launch(LoadInitialActivity.class, null);

        assertNull(SettingsUtil.getVpnUser(app));
        assertNull(SettingsUtil.getVpnPass(app));
    }
}
