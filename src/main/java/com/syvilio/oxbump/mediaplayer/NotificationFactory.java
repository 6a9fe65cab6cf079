/*
 * Builds the service's notifications for the preparing, playing and paused states from one shared
 * base. The base sets the title, a default play icon and a tap action that opens MainActivity.
 * Each state adds its own text, may replace the icon, and adds action buttons whose PendingIntents
 * come from IntentHelper.
 */
package com.syvilio.oxbump.mediaplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syvilio.oxbump.MainActivity;
import com.syvilio.oxbump.R;

public class NotificationFactory {

    private Context mContext;

    public NotificationFactory(Context context) {
        mContext = context;
    }

    /**
     * The pause and stop buttons fire one-shot service commands, so each tap reaches
     * MediaPlayerService; the small icon stays the base play icon.
     */
    Notification buildPlayingNotification() {
        return buildBasicNotification()
                .setContentText("Now playing")
                .addAction(R.drawable.ic_action_pause, "Pause", IntentHelper.pauseCommand(mContext))
                .addAction(R.drawable.ic_action_stop, "Stop", IntentHelper.stopCommand(mContext))
                .build();
    }

    /**
     * setSmallIcon here replaces the base play icon, because a later setter on the builder
     * overrides an earlier one.
     */
    Notification buildPausedNotification() {
        return buildBasicNotification()
                .setSmallIcon(R.drawable.ic_notify_pause)
                .addAction(R.drawable.ic_action_play, "Play", IntentHelper.playCommand(mContext))
                .addAction(R.drawable.ic_action_stop, "Stop", IntentHelper.stopCommand(mContext))
                .setContentText("Paused")
                .build();
    }

    /**
     * Carries no action buttons, so no command can be sent from this notification while the stream
     * loads.
     */
    Notification buildPreparingNotification() {
        return buildBasicNotification()
                .setSmallIcon(R.drawable.ic_notify_buffering)
                .setContentText("Loading...")
                .build();
    }

    NotificationCompat.Builder buildBasicNotification() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates it with this intent's
        // extras.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Builder(mContext)
                .setContentTitle("Riverside Radio")
                .setSmallIcon(R.drawable.ic_notify_play)
                .setContentIntent(pendingIntent);
    }
}
