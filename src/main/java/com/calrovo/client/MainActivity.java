/*
 * Shows the country list in three tabs (starred, recent, all), loads each tab from the Room
 * database on a background thread and hands the result back to the UI thread, and starts a VPN
 * connection when a country row is tapped. A tap stores a Connection in the connection field and
 * asks the system for VPN consent through connect(). onActivityResult then starts
 * VpnConnectionService with that Connection and expands the status bottom sheet. The last tab that
 * returned countries is saved in the "SettingsPref" preferences and restored on the next launch.
 * While resumed, the activity listens to VpnStatus and redraws the list on each state change.
 */
package com.calrovo.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.model.Country;
import com.calrovo.client.model.Profile;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.ui.CountryListAdapter;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.NotificationUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends LoginRequiredActivity implements CountryListAdapter.ItemClickListener,
        TabLayout.OnTabSelectedListener, VpnStatus.StateListener {
    /**
     * Set by onItemClick just before connect(). onActivityResult reads it, so it must be assigned
     * before the consent result comes back.
     */
    private Connection connection;
    private CountryListAdapter countryListAdapter;

    @BindView(R.id.countryListRv)
    public RecyclerView countryListRv;
    @BindView(R.id.tabLayout)
    public TabLayout tabLayout;
    @BindView(R.id.countryListLoadingText)
    public TextView countryListLoadingText;
    @BindView(R.id.bottomSheet)
    public View bottomSheet;

    /**
     * Raw type; its states are int constants of BottomSheetBehavior.
     */
    private BottomSheetBehavior bottomSheetBehaviour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass call has already finished the activity, setup stops here, so no views
        // are bound and no listeners are registered on a finishing activity.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        //Remove notification in case
        NotificationUtil.clearIfUnrequired(this);
        bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);
        countryListRv.setLayoutManager(new LinearLayoutManager(this));
        countryListAdapter = new CountryListAdapter(this, Collections.emptyList());
        countryListAdapter.setClickListener(this);
        countryListRv.setAdapter(countryListAdapter);
        // The listener is added before the saved tab is selected, so selectTab below fires
        // onTabSelected (or onTabReselected) and starts the first load.
        tabLayout.addOnTabSelectedListener(this);
        SharedPreferences settings = getApplicationContext().getSharedPreferences("SettingsPref", Context.MODE_PRIVATE);
        // Defaults to 2, the all-countries tab, when nothing has been saved yet.
        int selectedTab = settings.getInt("mainActivitySelectedTab", 2);
        tabLayout.selectTab(tabLayout.getTabAt(selectedTab));
        // The query result arrives later through runOnUiThread, so the text is hidden first;
        // onLoadedCountryList shows it again only for an empty result.
        countryListLoadingText.setVisibility(View.GONE);
        // EXPAND_STATE lets the launching intent open the screen with the status sheet expanded.
        boolean shouldOpenStatusSheet = getIntent().getBooleanExtra("EXPAND_STATE", false);
        if (shouldOpenStatusSheet) {
            openStatusSheet();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        final Country c = countryListAdapter.get(position);
        // A tap on the star icon only toggles the star and never starts a connection.
        if (view.getId() == R.id.starCountry) {
            toggleStar(c, (ImageView) view, position);
            return;
        }
        // Tapping the country that is already connected shows its status instead of connecting
        // again.
        if (VpnConnectionService.isConnectedCountry(c)) {
            openStatusSheet();
            return;
        }
        final Profile p = c.getRandomProfile();
        if (p == null) {
            Toast.makeText(
                    this,
                    "This country is not currently available, try another.",
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        // The timestamp is epoch milliseconds; getTimeInMillis is the same in every zone, so the
        // UTC calendar does not shift it.
        connection = new Connection(
                c,
                p,
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()
        );
        connect();
    }

    /**
     * Runs the database query off the main thread, since Room forbids main-thread queries, then
     * posts the result back to the UI thread. Each selection runs on a new single-thread executor,
     * shut down once its query is done.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPos = tab.getPosition();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final List<CountryProfileEntity> l;
            final String errMessage;
            // Tab 0 reads starred countries and tab 1 recent ones. Any other position, including
            // 2, reads all countries. errMessage is the text shown if that list is empty.
            if (tabPos == 0) {
                l = AppDatabase.getDatabase(this).countryDao().getStarredCountries();
                errMessage = "You're starred countries will appear here.";
            } else if (tabPos == 1) {
                l = AppDatabase.getDatabase(this).countryDao().getRecentCountries();
                errMessage = "Looks like you haven't connected to any country yet!";
            } else {
                l = AppDatabase.getDatabase(this).countryDao().getAll();
                errMessage = "Something has gone wrong!";
            }
            // tabPos goes along with the list, so the result is saved against the tab that asked
            // for it even if the user has switched tabs since.
            runOnUiThread(() -> onLoadedCountryList(tabPos, errMessage, l));
        });
        executor.shutdown();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Tab 0 is already selected when the layout is inflated, so restoring it lands here.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every row is redrawn on return, because VPN state changes are not received while paused;
        // the listener is removed in onPause.
        countryListAdapter.notifyDataSetChanged();
        //listen on VpnConnectionService state changes
        VpnStatus.addStateListener(this);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        // The redraw is posted to the UI thread because adapter changes must run there and the
        // caller's thread is not guaranteed.
        runOnUiThread(() -> {
            countryListAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addStateListener in onResume, so the activity is registered only while it is
        // in the foreground.
        VpnStatus.removeStateListener(this);
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // 8337 is the request code used by connect(); results for any other request are ignored.
        if (request != 8337) {
            return;
        }
        // User has not granted VPN rights
        if (result == RESULT_CANCELED) {
            return;
        }
        if (result != RESULT_OK) {
            return;
        }

        // The Connection chosen in onItemClick goes to the service as an extra keyed by the
        // package name plus ".connection".
        Intent startService = new Intent(
                this,
                VpnConnectionService.class
        );
        startService.putExtra(
                getPackageName() + ".connection",
                this.connection
        );

        // From Android O, background service starts are restricted, so on those versions the
        // service is started as a foreground service.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            getBaseContext().startForegroundService(
                    startService
            );
        } else {
            getBaseContext().startService(
                    startService
            );
        }

        openStatusSheet();
    }

    /**
     * Back first collapses an expanded sheet before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.settingsButton)
    public void goToSettings() {
        Intent settingsIntent = new Intent(
                this,
                SettingsActivity.class
        );
        startActivity(settingsIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void toggleStar(Country c, ImageView starView, final int position) {
        // The star flips first, so isStarred below already reports the new state and picks the
        // matching color.
        c.star(this);
        starView.setColorFilter(ContextCompat.getColor(
                this,
                (c.isStarred() ? R.color.star_selected : R.color.star_unselected)
        ));
        //If we are currently on the starred tab and remove the star, we should remove from our list
        if (tabLayout.getSelectedTabPosition() == 0) {
            countryListAdapter.remove(position);
        }
    }

    private void connect() {
        // VpnService.prepare returns null when the app already holds VPN consent. An OK result is
        // then passed straight to onActivityResult, so both paths start the service the same way.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent == null) {
            onActivityResult(8337, RESULT_OK, null);
        } else {
            try {
                startActivityForResult(vpnIntent, 8337);
            } catch (ActivityNotFoundException ane) {
                // No activity available to grant VPN rights, so the user is told
                Toast.makeText(this, "This device can't grant VPN rights.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only expands from the collapsed state; other states are left unchanged.
     */
    private void openStatusSheet() {
        if (bottomSheetBehaviour.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Runs on the UI thread with a result from onTabSelected. A non-empty list is wrapped into
     * Country objects that replace the adapter contents. An empty list hides the RecyclerView,
     * shows errMessage and saves tab 2 instead of pos, so the next launch opens the all-countries
     * tab. For example, an empty starred tab (pos 0) stores 2.
     */
    private void onLoadedCountryList(
            int pos,
            String errMessage,
            List<CountryProfileEntity> cpe
    ) {
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences(
                "SettingsPref",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = settings.edit();
        if (cpe.size() == 0) {
            countryListRv.setVisibility(View.GONE);
            countryListLoadingText.setVisibility(View.VISIBLE);
            countryListLoadingText.setText(errMessage);
            pos = 2;
        } else {
            countryListLoadingText.setVisibility(View.GONE);
            countryListRv.setVisibility(View.VISIBLE);
            final List<Country> countries = new ArrayList<>();
            for (CountryProfileEntity e : cpe) {
                countries.add(new Country(e));
            }
            countryListAdapter.update(countries);
        }
        editor.putInt("mainActivitySelectedTab", pos);
        editor.apply();
    }
}
