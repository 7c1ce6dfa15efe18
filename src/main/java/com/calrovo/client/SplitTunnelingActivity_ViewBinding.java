/*
 * ButterKnife view binding for SplitTunnelingActivity. It finds the required app list RecyclerView
 * by ID and stores it in appListRv; unbind clears it again.
 */
package com.calrovo.client;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplitTunnelingActivity_ViewBinding implements Unbinder {
  private SplitTunnelingActivity target;

  public SplitTunnelingActivity_ViewBinding(SplitTunnelingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplitTunnelingActivity_ViewBinding(SplitTunnelingActivity target, View source) {
    this.target = target;

    target.appListRv = Utils.findRequiredViewAsType(source, R.id.appListRv, "field 'appListRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SplitTunnelingActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appListRv = null;
  }
}
