/*
 * Lists the installed apps that hold the INTERNET permission for the split-tunneling screen,
 * leaving out the system uid and any package whose name contains "calrovo". The list is sorted by
 * display label and given, together with the PackageManager, to AppListAdapter for display.
 */
package com.calrovo.client;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calrovo.client.ui.AppListAdapter;
import com.calrovo.client.ui.CountryListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplitTunnelingActivity extends AppCompatActivity implements CountryListAdapter.ItemClickListener {

    @BindView(R.id.appListRv)
    public RecyclerView appListRv;

    private AppListAdapter listAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button and returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_tunneling);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.logo_head);
        }
        appListRv.setLayoutManager(new LinearLayoutManager(this));
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(
                PackageManager.GET_META_DATA
        );

        List<ApplicationInfo> filteredList = new ArrayList<>();
        // Stays 0 if the "android" package lookup fails, in which case apps with uid 0 are the
        // ones filtered out.
        int systemUid = 0;
        try {
            // The uid of the "android" package is taken as the system uid to exclude.
            systemUid = packageManager.getApplicationInfo("android", PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException ne) {
            //This should never happen
        }
        // Keeps only apps that hold INTERNET, excluding the system uid and any package whose name
        // contains "calrovo". Apps with a null package name are kept.
        for (ApplicationInfo ai : apps) {
            //Only shows applications with access to the internet
            if (packageManager.checkPermission(
                    Manifest.permission.INTERNET,
                    ai.packageName
            ) == PackageManager.PERMISSION_GRANTED) {
                //Exclude the system uid and our own application
                if (ai.uid != systemUid) {
                    if(ai.packageName == null || !ai.packageName.contains("calrovo")) {
                        filteredList.add(ai);
                    }
                }
            }
        }
        // DisplayNameComparator orders apps by the label loaded from the package manager, so the
        // list is alphabetical by the names users see.
        Collections.sort(filteredList, new ApplicationInfo.DisplayNameComparator(packageManager));
        listAdapter = new AppListAdapter(this, packageManager, filteredList);
        appListRv.setAdapter(listAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
