/*
 * Connects ConnectionBarFragment's view fields and click handlers to a view tree, and later
 * disconnects them. The constructor finds each required view by id, casts it to the field's type
 * and assigns it on the target. The description strings are used in the exception thrown when a
 * view is missing or has the wrong type. The three clickable views are also kept in the
 * view7f090054, view7f09012c and view7f090111 fields, so that unbind can remove their listeners.
 * unbind may run only once; it clears the target's fields and the listeners.
 */
package com.calrovo.client;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ConnectionBarFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private ConnectionBarFragment target;

  /**
   * Holds the cancelConnection view so its click listener can be removed in unbind.
   */
  private View view7f090054;

  /**
   * Holds the starProfile view for the same listener removal.
   */
  private View view7f09012c;

  /**
   * Holds the setDefault view for the same listener removal.
   */
  private View view7f090111;

  public ConnectionBarFragment_ViewBinding(final ConnectionBarFragment target, View source) {
    this.target = target;

    View view;
    target.statusText = Utils.findRequiredViewAsType(source, R.id.statusText, "field 'statusText'", TextView.class);
    // findRequiredView followed by castView is used here because the raw view is needed both for
    // the field and for the click listener.
    view = Utils.findRequiredView(source, R.id.cancelConnection, "field 'cancelConnection' and method 'disconnectProfile'");
    target.cancelConnection = Utils.castView(view, R.id.cancelConnection, "field 'cancelConnection'", Button.class);
    view7f090054 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap calls
    // disconnectProfile only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.disconnectProfile();
      }
    });
    target.connectionStatusProgress = Utils.findRequiredViewAsType(source, R.id.connectionStatusProgress, "field 'connectionStatusProgress'", ProgressBar.class);
    target.statusNotConnected = Utils.findRequiredViewAsType(source, R.id.statusNotConnected, "field 'statusNotConnected'", RelativeLayout.class);
    target.statusConnecting = Utils.findRequiredViewAsType(source, R.id.statusConnecting, "field 'statusConnecting'", RelativeLayout.class);
    target.statusConnected = Utils.findRequiredViewAsType(source, R.id.statusConnected, "field 'statusConnected'", RelativeLayout.class);
    target.speedDown = Utils.findRequiredViewAsType(source, R.id.speed_down, "field 'speedDown'", TextView.class);
    target.speedUp = Utils.findRequiredViewAsType(source, R.id.speed_up, "field 'speedUp'", TextView.class);
    target.dataDown = Utils.findRequiredViewAsType(source, R.id.data_down, "field 'dataDown'", TextView.class);
    target.dataUp = Utils.findRequiredViewAsType(source, R.id.data_up, "field 'dataUp'", TextView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profileName, "field 'profileName'", TextView.class);
    target.connectedFor = Utils.findRequiredViewAsType(source, R.id.connectedFor, "field 'connectedFor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.starProfile, "field 'starProfile' and method 'starProfile'");
    target.starProfile = Utils.castView(view, R.id.starProfile, "field 'starProfile'", Button.class);
    view7f09012c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.starProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.setDefault, "field 'setDefault' and method 'setDefault'");
    target.setDefault = Utils.castView(view, R.id.setDefault, "field 'setDefault'", Button.class);
    view7f090111 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDefault();
      }
    });
    // Bound as a plain View. The fragment later needs it to carry a BottomSheetBehavior.
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.expandIcon = Utils.findRequiredViewAsType(source, R.id.expandButton, "field 'expandIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConnectionBarFragment target = this.target;
    // A second call to unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusText = null;
    target.cancelConnection = null;
    target.connectionStatusProgress = null;
    target.statusNotConnected = null;
    target.statusConnecting = null;
    target.statusConnected = null;
    target.speedDown = null;
    target.speedUp = null;
    target.dataDown = null;
    target.dataUp = null;
    target.profileName = null;
    target.connectedFor = null;
    target.starProfile = null;
    target.setDefault = null;
    target.bottomSheet = null;
    target.expandIcon = null;

    // Listeners are removed through the stored views, not the target fields, because those fields
    // were just set to null.
    view7f090054.setOnClickListener(null);
    view7f090054 = null;
    view7f09012c.setOnClickListener(null);
    view7f09012c = null;
    view7f090111.setOnClickListener(null);
    view7f090111 = null;
  }
}
