/*
 * Wraps an Android MediaPlayer for a single stream, tracks its own State, and reports each
 * transition to one Listener. load resets the player, sets the source and prepares asynchronously;
 * when preparation ends, play runs only if load was asked to auto-play. play and load request
 * music-stream audio focus and stop abandons it. broadcastStatus packs the current state name into
 * a status intent for the caller to send.
 */
package com.syvilio.oxbump.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public class LessRubbishMediaPlayer
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Extra key under which broadcastStatus stores the state name.
     */
    public static final String EXTRA_STATUS = "status";

    public static final String TAG =
            LessRubbishMediaPlayer.class.getSimpleName();

    // Intents that can be sent from the media player class
    public static final Intent INTENT_RADIO_PREPARING =
            new Intent("com.syvilio.cambump.ACTION_RADIO_PREPARING");

    public static final Intent INTENT_RADIO_PLAYING =
            new Intent("com.syvilio.cambump.ACTION_RADIO_PLAYING");

    public static final Intent INTENT_RADIO_PAUSED =
            new Intent("com.syvilio.cambump.ACTION_RADIO_PAUSED");

    public static final Intent INTENT_RADIO_STOPPED =
            new Intent("com.syvilio.cambump.ACTION_RADIO_STOPPED");

    public static final Intent INTENT_RADIO_STATUS =
            new Intent("com.syvilio.cambump.ACTION_STATUS");

    private final MediaPlayer mMediaPlayer;

    /**
     * Must be set before play, pause, stop or load, since each of them calls it without a null
     * check.
     */
    private Listener mListener;
    private AudioManager mAudioManager;
    /**
     * Tracked here rather than read back from MediaPlayer; isPlaying and broadcastStatus both go
     * by this field.
     */
    private State mState = State.STOPPED;
    private boolean mAutoPlay;
    /**
     * Set once load has started preparation and cleared by stop and release; the service only
     * pauses when this is true.
     */
    private boolean mIsLoaded = false;

    public LessRubbishMediaPlayer(AudioManager audioManager) {
        mAudioManager = audioManager;
        mMediaPlayer = new MediaPlayer();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * A released MediaPlayer cannot be used again, and mIsLoaded is cleared so isLoaded reports
     * false afterwards.
     */
    public void release() {
        mMediaPlayer.release();
        mIsLoaded = false;
    }

    public void play() {
        // todo: what happens if playing when play() called?
        mMediaPlayer.start();
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        mState = State.PLAYING;
        mListener.onMediaPlaying();
    }

    public void stop() {
        // todo: is this right? (ISIT?!)
        mMediaPlayer.stop();
        mAudioManager.abandonAudioFocus(this);
        mState = State.STOPPED;
        mListener.onMediaStop();
        mIsLoaded = false;
    }

    public void pause() {
        // todo: what if play() not yet called?
        mListener.onMediaPaused();
        mState = State.PAUSED;
        mMediaPlayer.pause();
    }

    /**
     * Goes by the tracked state, so PREPARING, PAUSED and STOPPED all report false, and the
     * service's toggle then calls play.
     */
    public boolean isPlaying() {
        return mState == State.PLAYING;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // todo: work me
    }

    public Intent broadcastStatus() {
        Log.d(TAG, "Broadcast status");
        // Example: in the paused state this returns the status intent with extra "status" set to
        // "PAUSED"; the caller broadcasts it.
        return INTENT_RADIO_STATUS.putExtra(EXTRA_STATUS, mState.toString());
    }

    public void load(boolean autoPlay) throws IOException {
        // Kept for mMediaPlayerPreparedListener, which runs only after prepareAsync has finished.
        mAutoPlay = autoPlay;
        mListener.onMediaPreparing();
        mState = State.PREPARING;
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Back to idle first, so a player that is already loaded or stopped takes the source.
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(mMediaPlayerPreparedListener);
        // setDataSource can throw IOException, which reaches the caller before mIsLoaded is
        // assigned, so that flag is left unchanged.
        mMediaPlayer.setDataSource("http://stream.riverside-radio.example/live");
        // Returns at once; completion arrives later on the prepared listener.
        mMediaPlayer.prepareAsync();
        // Set when preparation starts, not when it ends, so isLoaded is already true while the
        // state is PREPARING.
        mIsLoaded = true;
    }

    public void setWakeLock(Context context) {
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    private MediaPlayer.OnPreparedListener mMediaPlayerPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // With autoPlay false the player stays prepared in PREPARING until play is
                    // called.
                    if (mAutoPlay)
                        play();
                }
            };

    public enum State {
        PREPARING, PLAYING, PAUSED, STOPPED
    }

    public interface Listener {
        void onMediaPlaying();

        void onMediaPaused();

        void onMediaStop();

        void onMediaPreparing();
    }
}
