/*
 * Subclasses get the sign-in check by calling super.onCreate first, and stop their own setup when
 * it has sent the user to the login page. With a signed-in user it instead calls
 * SettingsUtil.updateVpn with null before the subclass's own setup continues.
 */
package com.calrovo.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrovo.client.ui.login.LoginActivity;
import com.calrovo.client.util.SettingsUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Activity class that requires a signed-in Firebase user.
 * If no user is signed in, the activity is replaced by the login page.
 */
public class LoginRequiredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // finish in loginPage does not stop the caller, so a subclass's onCreate returns when
        // isFinishing() after super.onCreate.
        if (firebaseUser == null) {
            loginPage();
        } else {
            SettingsUtil.updateVpn(getApplicationContext(), null);
        }
    }

    /**
     * Finishing this activity removes it from the back stack, so Back from the login page does not
     * return here.
     */
    public void loginPage() {
        Intent myIntent = new Intent(this, LoginActivity.class);
        this.startActivity(myIntent);
        this.finish();
    }
}
