/*
 * Base class for Robolectric tests of the app. Before each test, setUpApp resets state that static
 * fields keep between tests: the database instance, the VPN listeners and state, and the click
 * debounce. It then points the app at a fresh stub API server and at the Firebase data file.
 * Helpers run DAO work off the main thread, store countries, open MainActivity and read back its
 * list.
 */
package com.calrovo.client;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.calrovo.client.api.BeetApiProvider;
import com.calrovo.client.dao.AppDatabase;
import com.calrovo.client.dao.CountryDao;
import com.calrovo.client.host.Host;
import com.calrovo.client.model.entity.CountryEntity;
import com.calrovo.client.model.entity.ProfileEntity;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.ui.CountryListAdapter;
import com.calrovo.stubs.StubApiServer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Each test starts signed out, with an empty database, no VPN and the stub API server serving
 * stubs/data/countries.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected StubApiServer api;

    @Before
    public void setUpApp() throws Exception {
        // The application object is new for each test, so anything cached from an earlier test
        // must be reset below.
        app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        // With the instance set to null, the next getDatabase call builds a database for this
        // test's application instead of reusing the previous test's.
        setStatic(AppDatabase.class, "instance", null);
        ((Collection<?>) getStatic(VpnStatus.class, "stateListeners")).clear();
        ((Collection<?>) getStatic(VpnStatus.class, "byteCountListeners")).clear();
        // Puts VpnStatus back to no process and not connected, since it keeps its last state
        // between tests.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        setStatic(VpnConnectionService.class, "currentState", ConnectionStatus.LEVEL_NOTCONNECTED);
        VpnConnectionService.currentConnection = null;
        // A click's debounce is undone by a task on the main looper, which Robolectric drops
        // between tests.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        System.setProperty(FirebaseDatabase.FILE_SETTING, "stubs/data/firebase-db.json");
        // The property is set after the server starts because the URL is known only then;
        // BeetApiProvider reads it each time getApi runs.
        api = new StubApiServer(0, Paths.get("stubs/data/countries.json")).start();
        System.setProperty(BeetApiProvider.BASE_URL_SETTING, api.baseUrl());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    protected static void signIn(String email) {
        // The returned task is not awaited here.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "password");
    }

    /**
     * Runs a query off the main thread, as Room asks, and waits for its answer.
     */
    protected <T> T db(Function<CountryDao, T> query) {
        try {
            // get blocks the calling thread until the query finishes; any failure, including an
            // exception thrown inside the query, is rethrown wrapped in IllegalStateException.
            return Executors.newSingleThreadExecutor()
                    .submit(() -> query.apply(AppDatabase.getDatabase(app).countryDao())).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores a country with one profile named after a city, available or not.
     */
    protected void store(String name, String code, String city, boolean available, long lastConnection, long starred) {
        // A lastConnection or starred value of zero or less keeps the country out of the recent
        // and starred queries.
        CountryEntity country = new CountryEntity(name, code, lastConnection, starred);
        // For example, city Berlin with code DE gives host berlin.vpn.example and a config whose
        // remote line is berlin.vpn.example 1194.
        country.getProfiles().add(new ProfileEntity(city, code, available, city.toLowerCase() + ".vpn.example",
                "client\nremote " + city.toLowerCase() + ".vpn.example 1194\nauth-user-pass\n"));
        db(dao -> {
            dao.insertWithProfile(Collections.singletonList(country));
            return null;
        });
    }

    /**
     * The names the country list shows, once a layout pass has made its rows.
     */
    protected static List<String> shownCountries(MainActivity main) {
        RecyclerView list = main.countryListRv;
        // Measuring and laying out at 1080 by 1920 pixels makes the RecyclerView create view
        // holders for the rows that fit, which row depends on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // Names are read from the adapter's list, so rows below the laid-out area are included
        // too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((CountryListAdapter) list.getAdapter()).get(i).getName());
        }
        return names;
    }

    protected static MainActivity openMain(String... expectedCountries) {
        MainActivity main = Host.launch(MainActivity.class, null);
        // Each poll measures the list again; the names must match the expected ones, in order,
        // within 3000 ms, or the test fails.
        assertTrue(Host.waitFor(() -> shownCountries(main).equals(Arrays.asList(expectedCountries)), 3000));
        return main;
    }

    protected static View row(MainActivity main, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws NullPointerException for such a row.
        return main.countryListRv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // setAccessible lets private static fields be read and written.
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
