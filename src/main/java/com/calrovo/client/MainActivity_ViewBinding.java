/*
 * ButterKnife view binding for MainActivity. The constructor looks up each required view by ID in
 * the source view, casting where a type is needed, stores it in the activity's public fields, and
 * wires the settings button to goToSettings. unbind reverses this by clearing the fields and
 * detaching the click listener.
 */
package com.calrovo.client;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f0800a1;

  public MainActivity_ViewBinding(MainActivity target) {
    // When only the activity is given, the window's decor view is the root searched for the views.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.countryListRv = Utils.findRequiredViewAsType(source, R.id.countryListRv, "field 'countryListRv'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.countryListLoadingText = Utils.findRequiredViewAsType(source, R.id.countryListLoadingText, "field 'countryListLoadingText'", TextView.class);
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    view = Utils.findRequiredView(source, R.id.settingsButton, "method 'goToSettings'");
    view7f0800a1 = view;
    // The debouncing listener ignores repeat clicks until the first one has been handled, so a
    // quick double tap opens settings once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryListRv = null;
    target.tabLayout = null;
    target.countryListLoadingText = null;
    target.bottomSheet = null;

    // view7f0800a1 keeps the settings button so that its listener can be removed here.
    view7f0800a1.setOnClickListener(null);
    view7f0800a1 = null;
  }
}
