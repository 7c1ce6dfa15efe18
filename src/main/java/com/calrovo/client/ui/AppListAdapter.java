/*
 * Fills a RecyclerView with the installed apps it is given, showing each one's icon and label from
 * the package manager. Each row's switch reads and writes the split tunnel set in SettingsUtil
 * directly, so its checked state comes from stored settings rather than from the adapter. The list
 * is held as passed, not copied, so callers must notify the adapter when they change it.
 */
package com.calrovo.client.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calrovo.client.R;
import com.calrovo.client.util.SettingsUtil;

import java.util.List;

/**
 * Rows of installed apps, each with a switch that puts the app on the split tunnel list, whose
 * apps the VPN leaves out.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final Context context;
    private final PackageManager packageManager;
    private final List<ApplicationInfo> apps;

    public AppListAdapter(Context context, PackageManager packageManager, List<ApplicationInfo> apps) {
        this.context = context;
        this.packageManager = packageManager;
        this.apps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ApplicationInfo app = apps.get(position);
        // The icon and label are loaded from the package manager on every bind, on the main
        // thread.
        holder.icon.setImageDrawable(app.loadIcon(packageManager));
        holder.label.setText(app.loadLabel(packageManager));
        // The listener is cleared first, so that showing the stored state does not store it again.
        holder.toggle.setOnCheckedChangeListener(null);
        // The stored set is read again for each row that is bound.
        holder.toggle.setChecked(SettingsUtil.getSplitTunnelApps(context).contains(app.packageName));
        // The lambda captures this binding's app, so a recycled holder writes for the app it now
        // shows, not the one it showed before.
        holder.toggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                SettingsUtil.addAppToSplitTunnelList(context, app.packageName);
            } else {
                SettingsUtil.removeAppToSplitTunnelList(context, app.packageName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;
        final SwitchCompat toggle;

        ViewHolder(View itemView) {
            super(itemView);
            // Views are found by id in R.layout.app_list_item; a missing id gives null and a crash
            // on the first bind.
            icon = itemView.findViewById(R.id.appIcon);
            label = itemView.findViewById(R.id.appLabel);
            toggle = itemView.findViewById(R.id.appSwitch);
        }
    }
}
