/*
 * Shows the current VPN connection in a bottom-sheet bar and keeps it in step with the OpenVPN
 * status feed. The fragment registers itself with VpnStatus as a state and byte-count listener in
 * onResume and removes itself in onPause, so updates reach it only while it is resumed. Each state
 * callback switches between three panels (not connected, connecting, connected), and each
 * byte-count callback refreshes the connection timer and traffic figures. Both read the shared
 * static VpnConnectionService.currentConnection. The star and default buttons change that
 * connection's saved settings and then redraw their own look through one shared helper.
 */
package com.calrovo.client;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.services.VpnDisconnectActivity;
import com.calrovo.client.util.Connection;
import com.calrovo.client.util.CountryImage;
import com.calrovo.client.util.SettingsUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implements both listener interfaces so that one instance can be registered with VpnStatus. The
 * view fields below are filled by ButterKnife.bind in onCreateView and are null before that call.
 */
public class ConnectionBarFragment extends Fragment implements VpnStatus.StateListener, VpnStatus.ByteCountListener {

    @BindView(R.id.statusText)
    TextView statusText;
    @BindView(R.id.cancelConnection)
    Button cancelConnection;
    @BindView(R.id.connectionStatusProgress)
    ProgressBar connectionStatusProgress;

    @BindView(R.id.statusNotConnected)
    RelativeLayout statusNotConnected;
    @BindView(R.id.statusConnecting)
    RelativeLayout statusConnecting;
    @BindView(R.id.statusConnected)
    RelativeLayout statusConnected;

    @BindView(R.id.speed_down)
    TextView speedDown;
    @BindView(R.id.speed_up)
    TextView speedUp;
    @BindView(R.id.data_down)
    TextView dataDown;
    @BindView(R.id.data_up)
    TextView dataUp;
    @BindView(R.id.profileName)
    TextView profileName;
    @BindView(R.id.connectedFor)
    TextView connectedFor;

    @BindView(R.id.starProfile)
    Button starProfile;

    @BindView(R.id.setDefault)
    Button setDefault;

    /**
     * Its BottomSheetBehavior drives the rotation of the expand icon in onCreateView.
     */
    @BindView(R.id.bottomSheet)
    public View bottomSheet;

    @BindView(R.id.expandButton)
    public ImageView expandIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connection_bar, container, false);
        // Fills every @BindView field from the inflated layout and wires the @OnClick handlers. It
        // must run before any field is used, including the bottom sheet lookup just below.
        ButterKnife.bind(this, v);

        // BottomSheetBehavior.from throws unless bottomSheet's layout params carry a
        // BottomSheetBehavior, which in practice means it sits in a CoordinatorLayout.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the settled expanded and collapsed states animate. Dragging, settling and
                // hidden states leave the icon at whatever angle it last reached.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Turns the icon half a turn about its own centre (pivot at 0.5 of its width
                    // and height) over 400 ms at constant speed.
                    RotateAnimation rotateAnim = new RotateAnimation(0.0f, 180.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(400);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    // setFillAfter keeps the final angle once the animation ends. Without it the
                    // icon would snap back to 0 degrees, and the collapse animation, which starts
                    // from 180, would visibly jump.
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    RotateAnimation rotateAnim = new RotateAnimation(180.0f, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(400);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    rotateAnim.setFillAfter(true);
                    expandIcon.startAnimation(rotateAnim);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateStateChange(VpnConnectionService.getCurrentState());

        // Added here and removed in onPause as matching pairs, so callbacks arrive only between
        // onResume and onPause.
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);
    }

    @OnClick(R.id.cancelConnection)
    public void disconnectProfile() {
        // Disconnecting is handed to VpnDisconnectActivity rather than done in the fragment. The
        // same button is labelled Cancel while connecting, so it also aborts a connection attempt.
        startActivity(new Intent(getActivity(), VpnDisconnectActivity.class));
    }

    @Override
    public void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level, Intent intent) {
        // If the activity has stopped, nothing matters here
        if (getActivity() == null) {
            return;
        }
        // All view changes are posted to the UI thread, so they run there whichever thread
        // delivers the VpnStatus callback.
        getActivity().runOnUiThread(() -> {
            // The choice has three ways: a connected level shows the connected panel, any other
            // level while VpnStatus reports an active VPN counts as connecting, and anything else
            // is disconnected. The first two branches read currentConnection, so it must be set
            // whenever the VPN is active.
            if (level == ConnectionStatus.LEVEL_CONNECTED) {
                connectionStatusProgress.setVisibility(View.GONE);
                cancelConnection.setVisibility(View.VISIBLE);
                cancelConnection.setText("Disconnect");
                statusText.setText("Connected to " + VpnConnectionService.currentConnection.getCountry().getName());

                statusNotConnected.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                statusConnected.setVisibility(View.VISIBLE);

                setStarButtonState();
                setDefaultButtonState();

                // CountryImage picks the background from the profile name and country short code,
                // and that resource is resolved to a drawable here.
                statusConnected.setBackground(
                        this.getResources().getDrawable(
                                CountryImage.getBackground(
                                        this.getActivity(),
                                        VpnConnectionService.currentConnection.getProfile().getName(),
                                        VpnConnectionService.currentConnection.getCountry().getShortCode()
                                )
                        ));

                // For example, profile "Home" with short code "DE" is shown as "Home, DE".
                profileName.setText(
                        String.format("%s, %s",
                                VpnConnectionService.currentConnection.getProfile().getName(),
                                VpnConnectionService.currentConnection.getCountry().getShortCode()
                        )
                );
            } else if (VpnStatus.isVPNActive()){
                statusText.setText("Connecting to " + VpnConnectionService.currentConnection.getCountry().getName() + "...");

                connectionStatusProgress.setVisibility(View.VISIBLE);

                cancelConnection.setVisibility(View.VISIBLE);
                cancelConnection.setText("Cancel");

                statusNotConnected.setVisibility(View.GONE);
                statusConnected.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.VISIBLE);
            } else {
                connectionStatusProgress.setVisibility(View.GONE);
                statusText.setText("Disconnected from VPN");
                cancelConnection.setVisibility(View.GONE);

                statusConnecting.setVisibility(View.GONE);
                statusConnected.setVisibility(View.GONE);
                statusNotConnected.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.starProfile)
    public void starProfile() {
        if (getActivity() == null) {
            return;
        }
        // Calls Country.star, then setStarButtonState re-reads isStarred. The button therefore
        // shows whatever the country reports after the call.
        VpnConnectionService.currentConnection.getCountry().star(getActivity());
        setStarButtonState();
    }

    @OnClick(R.id.setDefault)
    public void setDefault() {
        if(getActivity() == null) {
            return;
        }
        SettingsUtil.getDefaultConnection(getActivity());
        Connection newConnection = null;
        // Acts as a toggle. If the current connection is already the default, null is stored to
        // clear it; otherwise the current connection becomes the default.
        if (!SettingsUtil.isDefaultConnection(getActivity(), VpnConnectionService.currentConnection)) {
            newConnection = VpnConnectionService.currentConnection;
        }
        SettingsUtil.updateDefaultConnection(getActivity(), newConnection);
        setDefaultButtonState();
    }

    @Override
    public void updateByteCount(long inBytes, long outBytes, long diffIn, long diffOut) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Figures are refreshed only while the VPN is active; otherwise the texts keep their
            // last values.
            if (VpnStatus.isVPNActive()) {
                // getTimeInMillis returns epoch milliseconds whatever the time zone, so the UTC
                // zone does not shift the difference.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                long diff = now.getTimeInMillis() - VpnConnectionService.currentConnection.getConnectedAt();
                // Example: a diff of 125000 ms gives 2 minutes and 5 seconds, shown as "2m 5s ". A
                // diff of 120000 ms gives "2m ", and under one second the text is empty. Minutes
                // are not carried into hours, so 90 minutes shows as "90m ".
                long minutes = diff / 1000 / 60;
                long seconds = (diff / 1000) % 60;

                String connectedForText = "";
                if (minutes > 0) {
                    connectedForText = minutes + "m ";
                }
                if (seconds > 0) {
                    connectedForText += seconds + "s ";
                }


                connectedFor.setText(String.format("Connected for %1$s", connectedForText));

                // The speed lines format the per-update delta halved, so a diffIn of 2048 bytes is
                // passed as 1024. The total lines below format the running inBytes and outBytes
                // counts.
                speedDown.setText(String.format("\u2193 %1$s", VpnConnectionService.humanReadableByteCount(diffIn / 2, true, getResources())));
                speedUp.setText(String.format("\u2191 %1$s", VpnConnectionService.humanReadableByteCount(diffOut / 2, true, getResources())));

                dataDown.setText(String.format("\u2193 %1$s", VpnConnectionService.humanReadableByteCount(inBytes, false, getResources())));
                dataUp.setText(String.format("\u2191 %1$s", VpnConnectionService.humanReadableByteCount(outBytes, false, getResources())));
            }
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {
        // not used
    }

    private void updateStateChange(ConnectionStatus level) {
        updateState(null, null, 0, level, null);
    }

    private void setDefaultButtonState() {
        // Called from both updateState and setDefault, so the button reflects SettingsUtil's
        // current answer instead of a cached flag.
        boolean isDefault = SettingsUtil.isDefaultConnection(getActivity(), VpnConnectionService.currentConnection);
        setButtonState(setDefault, isDefault, "Default Country", "Set Default");
    }

    private void setStarButtonState() {
        setButtonState(starProfile, VpnConnectionService.currentConnection.getCountry().isStarred(), "Starred", "Star Country");
    }

    /**
     * Shared by the star and default buttons. It tints the first start-side compound drawable and
     * the text with the same colour, sets the selected flag for state-based drawables, and swaps
     * the label. The button needs a start drawable, or index 0 is null.
     */
    private void setButtonState(Button button, boolean selected, String selectedText, String unselectedText) {
        int buttonIconColor = this.getResources().getColor(selected ? R.color.star_selected : R.color.star_unselected);
        PorterDuffColorFilter buttonIconColorFilter = new PorterDuffColorFilter(buttonIconColor, PorterDuff.Mode.SRC_ATOP);
        button.getCompoundDrawablesRelative()[0].setColorFilter(buttonIconColorFilter);
        button.setTextColor(buttonIconColor);
        button.setSelected(selected);
        button.setText(!selected ? unselectedText : selectedText);
    }
}
