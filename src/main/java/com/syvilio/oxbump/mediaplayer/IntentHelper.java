/*
 * Holds the action intents that drive MediaPlayerService and wraps four of them as one-shot
 * PendingIntents for notification buttons. forService sets the service class as the component, so
 * a fired PendingIntent starts that service with the command's action.
 */
package com.syvilio.oxbump.mediaplayer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    /**
     * Each constant is one shared Intent object; callers set its component with setClass, which
     * changes this instance and returns it.
     */
    public static final Intent COMMAND_STOP =
            new Intent("com.syvilio.cambump.media.COMMAND_STOP");

    public static final Intent COMMAND_LOAD =
            new Intent("com.syvilio.cambump.media.COMMAND_LOAD");

    public static final Intent COMMAND_PLAY =
            new Intent("com.syvilio.cambump.media.COMMAND_PLAY");

    public static final Intent COMMAND_PAUSE =
            new Intent("com.syvilio.cambump.media.COMMAND_PAUSE");

    public static final Intent COMMAND_PLAY_TOGGLE =
            new Intent("com.syvilio.cambump.media.COMMAND_TOGGLE");

    public static final Intent COMMAND_REQUEST_STATUS =
            new Intent("com.syvilio.cambump.media.COMMAND_REQUEST_STATUS");

    public static PendingIntent stopCommand(Context context) {
        // All four builders pass request code 0. The PendingIntents still differ because their
        // actions differ, and FLAG_ONE_SHOT lets each one be sent only once.
        return PendingIntent.getService(
                context, 0, forService(context, COMMAND_STOP),
                PendingIntent.FLAG_ONE_SHOT);
    }

    public static PendingIntent loadCommand(Context context) {
        return PendingIntent.getService(
                context, 0, forService(context, COMMAND_LOAD),
                PendingIntent.FLAG_ONE_SHOT);
    }

    public static PendingIntent playCommand(Context context) {
        return PendingIntent.getService(
                context, 0, forService(context, COMMAND_PLAY),
                PendingIntent.FLAG_ONE_SHOT);
    }

    public static PendingIntent pauseCommand(Context context) {
        return PendingIntent.getService(
                context, 0, forService(context, COMMAND_PAUSE),
                PendingIntent.FLAG_ONE_SHOT);
    }

    private static Intent forService(Context context, Intent intent) {
        return intent.setClass(context, MediaPlayerService.class);
    }
}
