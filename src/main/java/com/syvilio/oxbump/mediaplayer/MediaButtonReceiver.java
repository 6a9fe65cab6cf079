/*
 * Turns hardware media-button presses and the audio-becoming-noisy broadcast into command intents
 * for MediaPlayerService. A play/pause key-up becomes the toggle command and a stop key-up the
 * stop command; any other key is logged and dropped. A noisy broadcast, such as headphones being
 * unplugged, sends pause.
 */
package com.syvilio.oxbump.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String TAG =
            MediaButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // Handle the media button, passing the intent to the
            // media player service
            KeyEvent buttonPress =
                    intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Stays null for key-down events and unrecognised keys, so nothing is sent to the
            // service; since a press arrives as a down then an up event, acting on the up alone
            // sends one command per press.
            Intent serviceControlIntent = null;

            // Only care about key up
            if (buttonPress.getAction() == KeyEvent.ACTION_UP)
                switch (buttonPress.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        serviceControlIntent = IntentHelper.COMMAND_PLAY_TOGGLE;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        serviceControlIntent = IntentHelper.COMMAND_STOP;
                        break;
                    default:
                        // The logged text includes the whole KeyEvent, key code and action
                        // included.
                        Log.w(TAG, "Unknown key event sent to receiver: "
                                + buttonPress.toString());
                        break;
                }

            // Pass the action to the service that implements the player
            if (serviceControlIntent != null)
                context.startService(serviceControlIntent
                        .setClass(context, MediaPlayerService.class));
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Log.d(TAG, "Received noisy event");
            // The service pauses only when the player is loaded, so this has no effect when
            // nothing has been loaded.
            context.startService(IntentHelper.COMMAND_PAUSE.setClass(context,
                    MediaPlayerService.class));
        }
    }
}
