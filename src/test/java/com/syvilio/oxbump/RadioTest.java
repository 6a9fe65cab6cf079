/*
 * Robolectric tests for the radio: the play and stop controls on MainActivity, the notification
 * actions, media-button and headphone broadcasts, and the commands MediaPlayerService takes,
 * checked through broadcasts, notifications, toasts and the shadow MediaPlayer's state.
 * Robolectric does not run queued service starts by itself, so runServices does the system's part:
 * it takes each start, builds the service when needed, delivers the intent, then advances the main
 * looper past the stream's preparation delay. The service controller and startId are shared by
 * runServices and the test bodies, so commands started by hand reach the same service instance.
 */
package com.syvilio.oxbump;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvilio.oxbump.mediaplayer.IntentHelper;
import com.syvilio.oxbump.mediaplayer.LessRubbishMediaPlayer;
import com.syvilio.oxbump.mediaplayer.MediaButtonReceiver;
import com.syvilio.oxbump.mediaplayer.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private static final String STREAM = "http://stream.riverside-radio.example/live";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Null until the first start, and replaced once the service has stopped itself, as the system
     * would create a new instance.
     */
    private ServiceController<MediaPlayerService> service;
    /**
     * Incremented before each start, so every startCommand gets a new, larger id.
     */
    private int startId;

    @Before
    public void knowTheStream() {
        // The stream can't be had: the shadow player prepares an hour of it after a second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 1000));
    }

    /** Runs each service start the app asked for, as the system would, then lets time pass. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that called stopSelf is finished, so the next start goes to a newly
            // created instance.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(MediaPlayerService.class).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // 1500 ms exceeds the 1000 ms preparation delay set in knowTheStream, so a load started in
        // the loop above has finished preparing before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void playPauseAndStopDriveTheServiceAndTheControls() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runServices();
        View controls = activity.findViewById(R.id.media_controls);
        TextView status = (TextView) controls.findViewById(R.id.media_playing_status);
        View playPause = controls.findViewById(R.id.media_play_pause_button);
        View stop = controls.findViewById(R.id.media_stop_button);

        activity.findViewById(R.id.cam_play).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        runServices();
        assertEquals("Not playing", status.getText().toString());

        playPause.performClick();
        // This start is taken and delivered by hand rather than through runServices, so the clock
        // has not moved and the test can see the state between the load and the end of
        // preparation. It reuses the service an earlier runServices built.
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(IntentHelper.COMMAND_LOAD.getAction(), load.getAction());
        service.withIntent(load).startCommand(0, ++startId);
        assertEquals("Loading...", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // idle runs only what is due now without advancing the clock, so the preparing broadcast
        // reaches the controls while the 1000 ms preparation is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preparing the stream\u2026", status.getText().toString());
        assertEquals(View.VISIBLE, controls.findViewById(R.id.media_progress).getVisibility());
        playPause.performClick();
        assertEquals("Still preparing the stream", ShadowToast.getTextOfLatestToast());

        // This run passes the preparation delay, so the stream plays afterwards and the
        // notification carries Pause then Stop actions.
        runServices();
        assertEquals("Now playing", status.getText().toString());
        assertEquals(View.VISIBLE, stop.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playerOf(service.get())).getState());
        Notification playing = shadowOf(manager).getNotification(MediaPlayerService.NOTIFICATION_ID);
        assertEquals("Pause", playing.actions[0].title);
        assertEquals("Stop", playing.actions[1].title);

        // Pause from the notification, play again from the controls.
        playing.actions[0].actionIntent.send();
        runServices();
        assertEquals("Paused", status.getText().toString());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playerOf(service.get())).getState());
        playPause.performClick();
        runServices();
        assertEquals("Now playing", status.getText().toString());

        stop.performClick();
        runServices();
        assertEquals("Not playing", status.getText().toString());
        // Stopping must end the service itself and release the player, which the shadow reports as
        // END.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playerOf(service.get())).getState());

        controls.findViewById(R.id.background).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.in_partnership).performClick();
        assertEquals("http://www.camfm.co.uk/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Delivers the broadcast straight to a new MediaButtonReceiver and returns the action of the
     * service start it caused, or null when it started none.
     */
    private String commandFor(Intent broadcast) {
        new MediaButtonReceiver().onReceive(app, broadcast);
        Intent command = shadowOf(app).getNextStartedService();
        return command == null ? null : command.getAction();
    }

    private static Intent key(int action, int code) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    @Test
    public void mediaKeysAndUnpluggingBecomeServiceCommands() {
        // Media keys give a command on ACTION_UP; the ACTION_DOWN of the stop key and a volume key
        // start nothing, while ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio is
        // about to move to the speaker, gives a pause.
        assertEquals(IntentHelper.COMMAND_PLAY_TOGGLE.getAction(), commandFor(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        assertEquals(IntentHelper.COMMAND_STOP.getAction(), commandFor(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP)));
        assertNull(commandFor(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        assertNull(commandFor(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(IntentHelper.COMMAND_PAUSE.getAction(), commandFor(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)));
    }

    /**
     * Action of the newest broadcast the app sent, or null before any.
     */
    private String lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void serviceCommandsMapOntoThePlayer() {
        service = Robolectric.buildService(MediaPlayerService.class).create();
        // A status request on a new service broadcasts STOPPED; the count check below then shows
        // that the next three commands broadcast nothing.
        service.withIntent(new Intent(IntentHelper.COMMAND_REQUEST_STATUS)).startCommand(0, 1);
        assertEquals("STOPPED", shadowOf(app).getBroadcastIntents().get(0).getStringExtra(LessRubbishMediaPlayer.EXTRA_STATUS));
        // Pause with nothing loaded, an unknown command and a redelivered one do nothing.
        service.withIntent(new Intent(IntentHelper.COMMAND_PAUSE)).startCommand(0, 2);
        service.withIntent(new Intent("com.syvilio.cambump.media.COMMAND_REWIND")).startCommand(0, 3);
        // START_FLAG_REDELIVERY marks an intent the system resends after the service was killed;
        // even a LOAD sent this way must broadcast nothing.
        service.withIntent(new Intent(IntentHelper.COMMAND_LOAD)).startCommand(Service.START_FLAG_REDELIVERY, 4);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        service.withIntent(new Intent(IntentHelper.COMMAND_LOAD)).startCommand(0, 5);
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_PREPARING.getAction(), lastBroadcast());
        // LOAD broadcasts PREPARING at once; after 1500 ms, past the 1000 ms delay, PLAYING
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING.getAction(), lastBroadcast());
        // Loading again while playing prepares the stream afresh; the player refuses, as a real one
        // does, what its state does not allow.
        shadowOf(playerOf(service.get())).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        service.withIntent(new Intent(IntentHelper.COMMAND_LOAD)).startCommand(0, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING.getAction(), lastBroadcast());
        // Each PLAY_TOGGLE flips between paused and playing and broadcasts the new state.
        service.withIntent(new Intent(IntentHelper.COMMAND_PLAY_TOGGLE)).startCommand(0, 7);
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_PAUSED.getAction(), lastBroadcast());
        service.withIntent(new Intent(IntentHelper.COMMAND_PLAY_TOGGLE)).startCommand(0, 8);
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_PLAYING.getAction(), lastBroadcast());
        service.withIntent(new Intent(IntentHelper.COMMAND_STOP)).startCommand(0, 9);
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_STOPPED.getAction(), lastBroadcast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A stream that cannot be reached stops the service rather than preparing for ever.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("No route to the stream"));
        // A new service is needed because the old one stopped itself; with the exception
        // registered, the shadow player throws when given this stream, and STOPPED must follow
        // with no looper time at all.
        service = Robolectric.buildService(MediaPlayerService.class).create();
        service.withIntent(new Intent(IntentHelper.COMMAND_LOAD)).startCommand(0, 10);
        assertEquals(LessRubbishMediaPlayer.INTENT_RADIO_STOPPED.getAction(), lastBroadcast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static MediaPlayer playerOf(MediaPlayerService service) {
        // Reaches the player through two private fields both named mMediaPlayer, the service's
        // wrapper and inside it the platform MediaPlayer; renaming either breaks these tests at
        // run time, not at compile time.
        Object wrapper = ReflectionHelpers.getField(service, "mMediaPlayer");
        return ReflectionHelpers.getField(wrapper, "mMediaPlayer");
    }
}
