/*
 * Hosts the settings screen. The activity shows a SettingsFragment built from the root_preferences
 * XML, and the fragment wires each preference to its action by key. Entries open web pages, the
 * split-tunneling activity or the system VPN settings, sign out of Firebase, or call
 * SettingsUtil.resetLastCountryProfileLoad. The default-profile list is filled from the database
 * on a background thread. Picking a country stores a default Connection for it through
 * SettingsUtil, also off the main thread.
 */
package com.calrovo.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.Country;
import com.calrovo.client.model.Profile;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.SettingsUtil;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsActivity extends LoginRequiredActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup stops when the superclass call has already finished the activity.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.settings_activity);
        // replace puts a new fragment in the settings container each time this part of onCreate
        // runs.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.settings,
                        new SettingsFragment()
                )
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.logo_head);
        }
    }

    /**
     * The class is static so the system can recreate the fragment without an instance of the
     * enclosing activity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Each lookup returns null when its key is absent from the XML. Every block below
            // checks for null, so a missing entry is simply left unwired.
            Preference splitTunnel = getPreferenceManager().findPreference(
                    "split_tunneling"
            );
            Preference clearCache = getPreferenceManager().findPreference(
                    "clear_cache"
            );
            Preference alwaysOn = getPreferenceManager().findPreference(
                    "alwayson"
            );
            Preference signOut = getPreferenceManager().findPreference(
                    "signout"
            );
            Preference termsOfService = getPreferenceManager().findPreference(
                    "terms"
            );
            Preference privacyPolicy = getPreferenceManager().findPreference(
                    "privacy"
            );
            Preference manageAccount = getPreferenceManager().findPreference(
                    "manage"
            );
            ListPreference defaultConnection = getPreferenceManager()
                    .findPreference(
                            "defaultprofile"
                    );

            if (termsOfService != null) {
                // Returning true marks the click as handled, so no default handling follows.
                termsOfService.setOnPreferenceClickListener(preference -> {
                    Intent tosIntent = new Intent(Intent.ACTION_VIEW);
                    tosIntent.setData(Uri.parse("https://www.vpn-provider.example/tos.html"));
                    startActivity(tosIntent);
                    return true;
                });
            }

            if(clearCache != null) {
                clearCache.setOnPreferenceClickListener(preference -> {
                    SettingsUtil.resetLastCountryProfileLoad(getContext());
                    Toast.makeText(
                            getContext(),
                            "Local Cache Cleared!",
                            Toast.LENGTH_LONG
                    ).show();
                    return true;
                });
            }

            if (privacyPolicy != null) {
                privacyPolicy.setOnPreferenceClickListener(preference -> {
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    privacyIntent.setData(Uri.parse("https://www.vpn-provider.example/privacy.html"));
                    startActivity(privacyIntent);
                    return true;
                });
            }

            if (manageAccount != null) {
                manageAccount.setOnPreferenceClickListener(preference -> {
                    Intent manageIntent = new Intent(Intent.ACTION_VIEW);
                    manageIntent.setData(Uri.parse("https://www.vpn-provider.example/my-account.html"));
                    startActivity(manageIntent);
                    return true;
                });
            }

            if (splitTunnel != null) {
                splitTunnel.setOnPreferenceClickListener(preference -> {
                    startActivity(new Intent(getContext(), SplitTunnelingActivity.class));
                    return true;
                });
            }

            if (alwaysOn != null) {
                // Below Android N the entry is disabled with an explanatory summary. Otherwise a
                // click opens the system VPN settings screen.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    alwaysOn.setEnabled(false);
                    alwaysOn.setSummary("Only available Android N or higher...");
                } else {
                    alwaysOn.setOnPreferenceClickListener(preference -> {
                        startActivityForResult(
                                new Intent(Settings.ACTION_VPN_SETTINGS),
                                0
                        );
                        return true;
                    });
                }
            }

            if (signOut != null) {
                // The summary is set once, when the screen is built, and shows the signed-in
                // account's email.
                signOut.setSummary(
                        "Logged in as " + FirebaseAuth.getInstance()
                                .getCurrentUser()
                                .getEmail()
                );
                signOut.setOnPreferenceClickListener(preference -> {
                    // After signing out, the hosting activity's loginPage is called only while the
                    // fragment is still attached, since getActivity returns null otherwise.
                    FirebaseAuth.getInstance().signOut();
                    if (getActivity() != null) {
                        ((SettingsActivity) getActivity()).loginPage();
                    }
                    return true;
                });
            }

            if (defaultConnection != null) {
                // Shows the saved default country as the current value. With no saved default, the
                // preference's value is left as it is.
                Connection defaultConn = SettingsUtil.getDefaultConnection(getActivity());
                if (defaultConn != null) {
                    defaultConnection.setValue(defaultConn.getCountry().getShortCode());
                }
                // Fills the entries from the database on a background thread. Names and values
                // share indexes, so entry i matches value i. The application context stays valid
                // if the screen is left before the task runs.
                Context appContext = requireContext().getApplicationContext();
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    List<CountryProfileEntity> l = AppDatabase.getDatabase(appContext)
                            .countryDao()
                            .getAll();
                    String[] names = new String[l.size()];
                    String[] values = new String[l.size()];
                    int i = 0;
                    for (CountryProfileEntity e : l) {
                        names[i] = e.getCountry().getName();
                        values[i] = e.getCountry().getCountryCode();
                        i++;
                    }
                    defaultConnection.setEntries(names);
                    defaultConnection.setEntryValues(values);
                });
                executor.shutdown();
                defaultConnection.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The change runs on a new single-thread executor because looking up the
                    // country hits the database.
                    ExecutorService changeExecutor = Executors.newSingleThreadExecutor();
                    changeExecutor.execute(() -> {
                        CountryProfileEntity countryProfileEntity = AppDatabase.getDatabase(appContext)
                                .countryDao()
                                .getCountry(newValue.toString());
                        Country c = new Country(countryProfileEntity);
                        Profile p = c.getRandomProfile();
                        // A random profile of the chosen country is stored with the fixed
                        // timestamp 1L.
                        Connection conn = new Connection(c, p, 1L);
                        SettingsUtil.updateDefaultConnection(appContext, conn);
                    });
                    changeExecutor.shutdown();
                    // Returning true lets the preference save the new value at once, before the
                    // background write through SettingsUtil has finished.
                    return true;
                });
            }
        }
    }
}
