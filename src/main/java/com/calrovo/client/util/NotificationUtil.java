/*
 * Manages the single ongoing notification that shows VPN state. On Android 8+ the channel must
 * exist before anything is posted. notify and clearIfUnrequired share one notification id, so each
 * post replaces the last. notificationBuilder assembles the content and chooses a Disconnect or
 * Cancel action from the connection status.
 */
package com.calrovo.client.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calrovo.client.MainActivity;
import com.calrovo.client.R;
import com.calrovo.client.services.VpnConnectionService;
import com.calrovo.client.services.VpnDisconnectActivity;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public class NotificationUtil {

    /**
     * Channel id shared by initChannel and notificationBuilder; the two must match for the
     * notification to appear on Android 8+.
     */
    private static final String CHANNEL = "com.calrovo.client.notificationchannel";

    /**
     * Fixed id, so every notify call updates the same entry and cancel removes it.
     */
    public static final int NOTIFICATION = 3337;

    public static void initChannel(Context context) {
        // Channels exist only from API 26, so older versions need no setup. Low importance keeps
        // updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, "CalroVo Notification", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void notify(Context context, Notification notification) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(NotificationUtil.NOTIFICATION, notification);
    }

    /**
     * Cancels the notification only when VpnStatus reports no active VPN; otherwise it stays
     * showing.
     */
    public static void clearIfUnrequired(Context context) {
        if (!VpnStatus.isVPNActive()) {
            final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            notificationManagerCompat.cancel(NotificationUtil.NOTIFICATION);
        }
    }

    public static NotificationCompat.Builder notificationBuilder(Context context, ConnectionStatus status) {
        Intent openAppIntent = new Intent(context, MainActivity.class);
        // EXPAND_STATE is passed to MainActivity, and the flags start it in a fresh task, clearing
        // any existing one.
        openAppIntent.putExtra("EXPAND_STATE", true);
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, openAppIntent, 0);

        PendingIntent disconnectPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, VpnDisconnectActivity.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setOngoing(true)
                .setContentIntent(openAppPendingIntent)
                .setContentTitle(VpnConnectionService.getSimpleCurrentState());

        // A connected status gets Disconnect. A VPN that is still active but not connected, such
        // as while connecting, gets Cancel. Otherwise no action is added. Both actions open
        // VpnDisconnectActivity.
        if (status == ConnectionStatus.LEVEL_CONNECTED) {
            builder.addAction(R.drawable.cancel_white, "Disconnect", disconnectPendingIntent);
        } else if (VpnStatus.isVPNActive()) {
            builder.addAction(R.drawable.cancel_white, "Cancel", disconnectPendingIntent);
        }

        return builder;
    }
}
