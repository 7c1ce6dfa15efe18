/*
 * The host's part of Android for running the app in Robolectric (see README): it creates the
 * activities and services that the app starts, hands out a running service's binder to
 * bindService, and reads what a screen shows. Used by StartApp and the tests.
 */
package com.calrovo.client.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.blinkt.openvpn.core.OpenVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

public class Host {
    /** Started activities in the order they were started; Robolectric hands them out newest first. */
    private static final Deque<Intent> startedActivities = new ArrayDeque<>();
    private static Application application;

    /**
     * Creates the activity and, as Android does, starts and resumes it only if it did not finish
     * while being created.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        if (controller.get().isFinishing()) {
            return controller.get();
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /**
     * Runs what is due on the main thread as its clock goes on and starts the services asked for,
     * until the condition holds or the time runs out; answers whether it holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The next activity of the app that it starts within the time, created and resumed, or null.
     * Intents for other apps' activities are passed over.
     */
    public static Activity nextActivity(long millis) {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStartedActivity()) != null && next[0].getComponent() != null, millis)) {
            return null;
        }
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return launch(activityClass, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent nextStartedActivity() {
        Deque<Intent> newestLast = new ArrayDeque<>();
        Intent intent;
        while ((intent = app().getNextStartedActivity()) != null) {
            newestLast.push(intent);
        }
        startedActivities.addAll(newestLast);
        return startedActivities.poll();
    }

    /**
     * Creates each service that was started and gives it the start command; its binder then
     * answers bindService.
     */
    public static void startServices() {
        Intent intent;
        while ((intent = app().getNextStartedService()) != null) {
            // Robolectric lists bindService's intents as started too; the app binds with this
            // action alone, and a binding gets no start command.
            if (OpenVPNService.START_SERVICE.equals(intent.getAction())) {
                continue;
            }
            try {
                Class<? extends Service> serviceClass =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
                Intent bind = new Intent(intent).setAction(OpenVPNService.START_SERVICE);
                app().setComponentNameAndServiceForBindService(
                        new ComponentName(service, serviceClass), service.onBind(bind));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The texts a screen shows, one a line; an empty field shows its hint in brackets.
     */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                text.append(textView.getText()).append('\n');
            } else if (view instanceof EditText && textView.getHint() != null) {
                text.append('[').append(textView.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    private static ShadowApplication app() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            startedActivities.clear();
        }
        return shadowOf(application);
    }
}
