/*
 * Starts the app in Robolectric, its host here (see README): the stub API server from stubs/ on
 * this machine, the app's settings pointed at it and at the stand-ins' data in stubs/, then the
 * manifest's launcher, following the activities it starts and printing the text of each screen.
 * It stops by itself once no new screen has come for a few seconds.
 */
package com.calrovo.client.host;

import android.app.Activity;
import android.content.Intent;

import com.calrovo.client.LoadInitialActivity;
import com.calrovo.client.api.BeetApiProvider;
import com.calrovo.stubs.StubApiServer;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubApiServer api = new StubApiServer(0, Paths.get("stubs/data/countries.json")).start();
        System.setProperty(BeetApiProvider.BASE_URL_SETTING, api.baseUrl());
        System.setProperty(FirebaseDatabase.FILE_SETTING, "stubs/data/firebase-db.json");
        try {
            Activity screen = Host.launch(LoadInitialActivity.class, null);
            while (screen != null) {
                Activity next = Host.nextActivity(3000);
                System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
                System.out.print(Host.screenText(screen));
                screen = next;
            }
        } finally {
            api.stop();
        }
    }
}
