/*
 * A compound view that shows the player's state with a status line, a play/pause button, a stop
 * button and a progress bar, and turns taps into command intents for MediaPlayerService.
 * updateState records the latest State and redraws the controls; the play/pause handler picks its
 * command from that recorded state. Tapping the background fades and scales the whole view out.
 */
package com.syvilio.oxbump.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.utils.AnimationFactory;
import com.syvilio.oxbump.R;

public class MediaPlayerControlView extends FrameLayout {

    public static final String TAG =
            MediaPlayerControlView.class.getSimpleName();

    /**
     * Null until the first updateState call; the play/pause handler then treats null like STOPPED
     * and sends load.
     */
    private LessRubbishMediaPlayer.State mStatus;

    private TextView mPlayingStatusText;

    private ImageButton mPlayPauseButton;

    private ImageButton mStopButton;

    private ProgressBar mProgress;

    /**
     * Inflation constructor, which chains with defStyle 0.
     */
    public MediaPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layout is inflated with this view as its root, so the findViewById lookups below can
     * find the child controls only after this call.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_controls,
                this);

        findViewById(R.id.background).setOnClickListener(mCloseListener);

        mPlayingStatusText = (TextView) findViewById(R.id.media_playing_status);
        mPlayPauseButton = (ImageButton) findViewById(R.id.media_play_pause_button);
        mStopButton = (ImageButton) findViewById(R.id.media_stop_button);

        mPlayPauseButton.setOnClickListener(mPlayPauseListener);
        mStopButton.setOnClickListener(mStopListener);

        mProgress = (ProgressBar) findViewById(R.id.media_progress);
    }

    public void updateState(LessRubbishMediaPlayer.State status) {
        mStatus = status;
        // Each case sets the status text and the buttons' visibility; only PREPARING swaps the
        // play/pause button for the progress bar.
        switch (status) {
            case PLAYING:
                updateStateForPlaying();
                break;
            case PAUSED:
                updateStateForPaused();
                break;
            case PREPARING:
                updateStateForPreparing();
                break;
            case STOPPED:
                updateStateForStopped();
                break;
        }
    }

    private void updateStateForStopped() {
        mPlayingStatusText.setText(R.string.media_not_playing);
        mPlayPauseButton.setImageResource(R.drawable.ic_action_play);
        mStopButton.setVisibility(View.GONE);
        stopProgress();
    }

    /**
     * Leaves the play/pause icon as it was, because startProgress hides that button until the next
     * state change.
     */
    private void updateStateForPreparing() {
        mPlayingStatusText.setText(R.string.media_preparing);
        mStopButton.setVisibility(View.GONE);
        startProgress();
    }

    private void updateStateForPaused() {
        mPlayingStatusText.setText(R.string.media_paused);
        mPlayPauseButton.setImageResource(R.drawable.ic_action_play);
        mStopButton.setVisibility(View.VISIBLE);
        stopProgress();
    }

    private void updateStateForPlaying() {
        mPlayingStatusText.setText(R.string.media_now_playing);
        mPlayPauseButton.setImageResource(R.drawable.ic_action_pause);
        mStopButton.setVisibility(View.VISIBLE);
        stopProgress();
    }

    private void startProgress() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
        // shows.
        mPlayPauseButton.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void stopProgress() {
        mPlayPauseButton.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    private OnClickListener mPlayPauseListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: before any update mStatus is null, so a tap starts the service with
                    // the load action. From PAUSED the tap resumes with play rather than
                    // reloading, while STOPPED needs a fresh load.
                    if (mStatus == null)
                        getContext().startService(IntentHelper.COMMAND_LOAD
                                .setClass(getContext(), MediaPlayerService.class));
                    else
                        switch (mStatus) {
                            case PLAYING:
                                getContext().startService(IntentHelper.COMMAND_PAUSE
                                        .setClass(getContext(), MediaPlayerService.class));
                                break;
                            case PAUSED:
                                getContext().startService(IntentHelper.COMMAND_PLAY
                                        .setClass(getContext(), MediaPlayerService.class));
                                break;
                            // A load is already under way, so the tap only shows a short toast and
                            // sends nothing.
                            case PREPARING:
                                Toast.makeText(getContext(), R.string.still_preparing,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case STOPPED:
                                getContext().startService(IntentHelper.COMMAND_LOAD
                                        .setClass(getContext(), MediaPlayerService.class));
                                break;
                        }
                }
            };

    private OnClickListener mStopListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop is sent whatever the recorded state; the stop button is only visible in
                    // PLAYING and PAUSED.
                    getContext().startService(IntentHelper.COMMAND_STOP
                            .setClass(getContext(), MediaPlayerService.class));
                }
            };

    private OnClickListener mCloseListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs when the background area is tapped and animates the whole control view,
                    // not just the tapped child.
                    AnimationFactory.fadeScaleOut(MediaPlayerControlView.this);
                }
            };
}
