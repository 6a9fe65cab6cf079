/*
 * A started service that owns the stream player, runs each command intent through onHandleIntent,
 * and mirrors player state into a notification, a lock-screen remote control client and
 * broadcasts. A load puts the service in the foreground and registers the media-button receiver
 * and remote client. A stop, or a failed load, releases the player, removes the notification,
 * unregisters them and stops the service. The player's Listener is the only path from player
 * changes to the notification, the remote client and the broadcast actions that
 * getMediaIntentFilter lists.
 */
package com.syvilio.oxbump.mediaplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.IBinder;
import android.util.Log;

import com.syvilio.oxbump.R;

import java.io.IOException;

public class MediaPlayerService extends Service {

    public static final String TAG = MediaPlayerService.class.getSimpleName();

    /**
     * Shared by startForeground and every notify call, so each state's notification replaces the
     * one before it.
     */
    public static final int NOTIFICATION_ID = -1;

    /**
     * Internal codes that getCommandFromIntent produces from the IntentHelper actions; -1 marks a
     * missing or unknown action.
     */
    public static final int COMMAND_INVALID = -1;

    public static final int COMMAND_LOAD = 0;

    public static final int COMMAND_PAUSE = 1;

    public static final int COMMAND_STOP = 2;

    public static final int COMMAND_PLAY = 3;

    public static final int COMMAND_REQUEST_STATUS = 4;

    public static final int COMMAND_PLAY_TOGGLE = 5;

    /**
     * Only the play and pause keys are advertised to remote controls; stop has no flag here.
     */
    public static final int TRANSPORT_FLAGS = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE;

    private NotificationManager mNotificationManager;

    private NotificationFactory mNotificationFactory;

    private LessRubbishMediaPlayer mMediaPlayer;

    private AudioManager mAudioManager;

    private RemoteControlClient mRemoteControlClient;

    /**
     * onMediaPlaying and onMediaPaused use mRemoteControlClient, which only registerButtonReceiver
     * creates, during onMediaPreparing, so they rely on a load having run first.
     */
    LessRubbishMediaPlayer.Listener mMediaPlayerListener =
            new LessRubbishMediaPlayer.Listener() {
                @Override
                public void onMediaPlaying() {
                    mNotificationManager.notify(NOTIFICATION_ID,
                            mNotificationFactory.buildPlayingNotification());
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    sendBroadcast(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING);
                }

                @Override
                public void onMediaPaused() {
                    mNotificationManager.notify(NOTIFICATION_ID,
                            mNotificationFactory.buildPausedNotification());
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    sendBroadcast(LessRubbishMediaPlayer.INTENT_RADIO_PAUSED);
                }

                @Override
                public void onMediaPreparing() {
                    // Comes first because it creates mRemoteControlClient, which is used two steps
                    // later.
                    registerButtonReceiver();
                    mNotificationManager.notify(NOTIFICATION_ID,
                            mNotificationFactory.buildPreparingNotification());
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
                    sendBroadcast(LessRubbishMediaPlayer.INTENT_RADIO_PREPARING);
                }

                @Override
                public void onMediaStop() {
                    // Releases the player and stops the service, then unregisters the receivers
                    // and broadcasts the stopped action.
                    onMediaStopped();
                    unregisterButtonReceiver();
                    sendBroadcast(LessRubbishMediaPlayer.INTENT_RADIO_STOPPED);
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Only fresh starts are handled; redelivered or retried intents are ignored.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (flags == 0)
            onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new LessRubbishMediaPlayer(mAudioManager);
        // The listener is set before any command can reach the player, since the player's methods
        // call it without a check.
        mMediaPlayer.setListener(mMediaPlayerListener);
        mMediaPlayer.setWakeLock(this);
        mNotificationFactory = new NotificationFactory(this);
    }

    /**
     * Lists the five player broadcast actions, so one receiver can follow every state change and
     * also get status replies.
     */
    public static IntentFilter getMediaIntentFilter() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(LessRubbishMediaPlayer.INTENT_RADIO_PAUSED.getAction());
        filter.addAction(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING.getAction());
        filter.addAction(LessRubbishMediaPlayer.INTENT_RADIO_PREPARING.getAction());
        filter.addAction(LessRubbishMediaPlayer.INTENT_RADIO_STOPPED.getAction());
        filter.addAction(LessRubbishMediaPlayer.INTENT_RADIO_STATUS.getAction());

        return filter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        stopForeground(false);
    }

    protected void onHandleIntent(Intent intent) {
        int command = getCommandFromIntent(intent);

        switch (command) {
            case COMMAND_INVALID:
                Log.e(TAG, "Invalid command sent to media player");
                break;
            case COMMAND_LOAD:
                loadMediaPlayer();
                break;
            case COMMAND_PAUSE:
                // isLoaded is false before the first load and after a stop, so a pause at those
                // times does nothing.
                if (mMediaPlayer.isLoaded())
                    mMediaPlayer.pause();
                break;
            case COMMAND_PLAY:
                mMediaPlayer.play();
                break;
            case COMMAND_STOP:
                mMediaPlayer.stop();
                break;
            case COMMAND_REQUEST_STATUS:
                // No binding is offered, so the status reply goes out as a broadcast carrying the
                // current state name.
                sendBroadcast(mMediaPlayer.broadcastStatus());
                break;
            case COMMAND_PLAY_TOGGLE:
                // Example: from PAUSED isPlaying is false, so the toggle plays; from PLAYING it
                // pauses.
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.pause();
                else
                    mMediaPlayer.play();
                break;
        }
    }

    private void loadMediaPlayer() {
        try {
            // The preparing notification goes up before load, so the service is already in the
            // foreground while the stream prepares; load then posts the same notification id
            // again.
            startForeground(NOTIFICATION_ID, mNotificationFactory.buildPreparingNotification());
            mMediaPlayer.load(true);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            // A stream that cannot be loaded ends as a stop, so the service and the controls leave
            // the preparing state.
            mMediaPlayerListener.onMediaStop();
        }
    }

    /**
     * Releasing ends this player, and stopForeground(true) also removes the notification before
     * stopSelf.
     */
    private void onMediaStopped() {
        Log.d(TAG, "onMediaStopped");
        mMediaPlayer.release();
        stopForeground(true);
        stopSelf();
    }

    public void registerButtonReceiver() {
        Log.d(TAG, "Register receiver");

        // The same component is named in the pending intent and in the media-button registration,
        // so button events reach MediaButtonReceiver.
        ComponentName cn = new ComponentName(this, MediaButtonReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

        mediaButtonIntent.setComponent(cn);

        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this,
                0, mediaButtonIntent, 0);

        Bitmap bitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.cam_fm_logo)).getBitmap();

        // A new client is built on every load, so the one before it is unregistered first.
        if (mRemoteControlClient != null)
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
        mAudioManager.registerMediaButtonEventReceiver(cn);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        mRemoteControlClient.setTransportControlFlags(TRANSPORT_FLAGS);
        // editMetadata(true) starts from empty metadata, so only these three text keys and the
        // artwork remain.
        mRemoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "Riverside Radio")
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, "Riverside Radio")
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, "Riverside Radio")
                .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap)
                .apply();
        mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
    }

    /**
     * Called from onMediaStop; the null check covers a stop command that arrives before any load
     * has built the client.
     */
    public void unregisterButtonReceiver() {
        Log.d(TAG, "Unregister receiver");
        ComponentName cn = new ComponentName(this, MediaButtonReceiver.class);
        mAudioManager.unregisterMediaButtonEventReceiver(cn);
        if (mRemoteControlClient != null)
            mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
    }

    private int getCommandFromIntent(Intent intent) {
        String action = intent.getAction();

        // A null action maps to COMMAND_INVALID, which onHandleIntent only logs.
        if (action == null)
            return COMMAND_INVALID;

        Log.d(TAG, intent.toString());

        // Example: an action ending in COMMAND_TOGGLE matches COMMAND_PLAY_TOGGLE and gives code
        // 5; any action left unmatched gives -1.
        if (action.equals(IntentHelper.COMMAND_LOAD.getAction()))
            return COMMAND_LOAD;
        else if (action.equals(IntentHelper.COMMAND_PAUSE.getAction()))
            return COMMAND_PAUSE;
        else if (action.equals(IntentHelper.COMMAND_PLAY.getAction()))
            return COMMAND_PLAY;
        else if (action.equals(IntentHelper.COMMAND_STOP.getAction()))
            return COMMAND_STOP;
        else if (action.equals(IntentHelper.COMMAND_REQUEST_STATUS.getAction()))
            return COMMAND_REQUEST_STATUS;
        else if (action.equals(IntentHelper.COMMAND_PLAY_TOGGLE.getAction()))
            return COMMAND_PLAY_TOGGLE;
        else
            return COMMAND_INVALID;
    }
}
