/*
 * Installs five packages in Robolectric's package manager, opens the split tunnelling screen and
 * checks which apps it lists and that its switches edit the stored split tunnel list. The
 * RecyclerView is measured and laid out by hand so its rows are bound and can be read by position.
 */
package com.calrovo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrovo.client.host.Host;
import com.calrovo.client.util.SettingsUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SplitTunnelingTest extends AppTest {
    private RecyclerView list;

    /**
     * Builds a package with a label and uid; only when internet is true does it request and hold
     * INTERNET.
     */
    private void install(String packageName, String label, int uid, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        if (internet) {
            info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Before
    public void openAppList() {
        // Two packages share uid 1000, and Notes lacks INTERNET; the others hold it with ordinary
        // uids.
        install("android", "Android System", 1000, true);
        install("org.example.settingsprovider", "Settings Storage", 1000, true);
        install("org.example.mail", "Mail", 10011, true);
        install("org.example.bank", "Bank", 10012, true);
        install("org.example.notes", "Notes", 10013, false);
        SplitTunnelingActivity activity = Host.launch(SplitTunnelingActivity.class, null);
        list = activity.appListRv;
        // Without a measure and layout the list binds no rows, and row() would find no view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void itListsAppsHoldingInternetWithoutThisAppAndTheSystemUidByLabel() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) row(i).findViewById(R.id.appLabel)).getText().toString());
        }
        // Only Bank and Mail remain, sorted by label so Bank comes first though Mail was installed
        // earlier.
        assertEquals(Arrays.asList("Bank", "Mail"), labels);
    }

    @Test
    public void switchingAnAppOnAndOffChangesTheStoredList() {
        // Row 1 is Mail; its first click adds the package, the second removes it, leaving an empty
        // set.
        row(1).findViewById(R.id.appSwitch).performClick();
        assertEquals(Collections.singleton("org.example.mail"), SettingsUtil.getSplitTunnelApps(app));

        row(1).findViewById(R.id.appSwitch).performClick();
        assertTrue(SettingsUtil.getSplitTunnelApps(app).isEmpty());
    }
}
