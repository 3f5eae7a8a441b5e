/*
 * Drives a full player screen from the shared AudioController: the constructor looks up the
 * loading bar and the play/pause, next, previous and repeat views in the given activity and wires
 * their clicks to the base class's play, pause, skip and repeat calls. The base class then calls
 * back into updateTrack, updateProgress and updateControls when the service connects and when
 * playback broadcasts arrive. updateControls reads the service state and keeps the play/pause
 * icon, its tag and the loading bar in step. updateProgress runs a background thread that
 * refreshes the seek bar and time labels once a second, and seek bar drags made by the user go
 * back to the service as a millisecond position.
 */
package com.rallelor.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallelor.model.Track;
import com.rallelor.ui.UiUtils;

import raagani.com.R;

/**
 * <h1>Control the playback of audio from an external Activity</h1>
 *
 * <p>
 * Enables an activity to interact with the service that's playing the audio.
 * </p>
 */
public class FullAudioController extends AudioController  implements SeekBar.OnSeekBarChangeListener{

    private final String tag = "AudioControllerFull";

    /**
     * Starts false whatever the service's current repeat setting is, so the first tap always
     * sends true.
     */
    private boolean repeatOn = false;
    private final ProgressBar loadingBar;
    private final ImageView playPauseButton;
    private final ImageView repeatButton;
    private final ImageView nextButton;
    private final ImageView previousButton;
    /**
     * Holds the most recent progress thread so the next updateProgress call can interrupt it
     * before starting another; it stays null until a call finds a current track.
     */
    private Thread mPlaybackProgressUpdater;


    public FullAudioController(Context context, Activity activity) {
        super(context, activity);
        //wire my stuff
        loadingBar = activity.findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);
        playPauseButton = activity.findViewById(R.id.playPause);
        // The drawable id doubles as the button's state: the click handler compares it to choose
        // between play and pause, and updateControls rewrites it along with the icon. Seeding it
        // here matters because casting a missing tag to Integer and unboxing it would throw on the
        // first click.
        playPauseButton.setTag(R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((Integer)view.getTag() == R.drawable.ic_media_play) {
                    play();
                } else {
                    pause();
                }
            }
        });
        nextButton = activity.findViewById(R.id.nextTrack);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipNext();
            }
        });
        previousButton = activity.findViewById(R.id.previousTrack);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipPrevious();
            }
        });
        repeatButton = activity.findViewById(R.id.repeatTrack);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRepeat();
            }
        });
    }

    /**
     * Flips the local flag and pushes the new value to the service. setRepeat does nothing while
     * no service is attached, but the flag and the button background still change. When on, the
     * button gets the circle background; when off, the background is cleared.
     */
    private void toggleRepeat() {
        repeatOn = !repeatOn;
        if (repeatOn) {
            setRepeat(true);
            repeatButton.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_miti));
        } else {
            setRepeat(false);
            repeatButton.setBackground(null);
        }
    }

    /**
     * <p>
     * Update track specific information with the information from the
     * audio service.
     * </p>
     *
     * @param track Track object from the audio service.
     */
    @Override
    public void updateTrack(Track track) {
        // Reached when the service connects with playback PLAYING or PAUSED, and on NEXT, PREVIOUS
        // and PREPARING broadcasts. A null track is only logged, and the controls stay as they
        // were.
        if (track != null) {
            updateControls();
            listener.onTrackChanged();
        } else {
            Log.w(tag, "...Track object from audioService is null. Resetting controls.");
        }
    }

    @Override
    protected void updateProgress() {
        final TextView durationView = activity.findViewById(R.id.musicDuration);
        final TextView positionView = activity.findViewById(R.id.musicCurrentLoc);
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);

        // With no current track, including while the service is unbound, the seek bar and both
        // labels are reset instead of a thread being started.
        if (getCurrentTrack() != null) {
            // A new thread is started on each call, and the one started before is stopped. It loops
            // while the state is PLAYING, PAUSED or ENDED and re-reads the state every second.
            if (mPlaybackProgressUpdater != null) {
                mPlaybackProgressUpdater.interrupt();
            }
            mPlaybackProgressUpdater = new Thread(new Runnable() {
                @Override
                public void run() {
                    AudioService.PlaybackState playbackState = getState();
                    // The loop runs only while the state is PLAYING, PAUSED or ENDED. A null state
                    // (no service), BUFFERING, PREPARING or any other state ends it. An interrupt
                    // from a later updateProgress call makes Thread.sleep throw, and the catch
                    // turns that into a break, so the older thread stops at its next sleep.
                    while (playbackState == AudioService.PlaybackState.PLAYING || playbackState == AudioService.PlaybackState.PAUSED || playbackState == AudioService.PlaybackState.ENDED) {
                        try {
                            long position = getPosition();
                            long duration = getDuration();
                            final String mediaDuration = UiUtils.formatTime(duration);
                            final String currentDuration = UiUtils.formatTime(position);
                            final String remainingTime = UiUtils.formatTime(duration - position);

                            // Updating progress bar
                            seekBar.setMax((int) duration);
                            // Max is the duration and progress is the position, both in
                            // milliseconds, so the bar's scale is milliseconds. For example, a
                            // 180000 ms track at 45000 ms leaves the bar a quarter of the way
                            // along.
                            seekBar.setProgress((int) position);
                            seekBar.setSecondaryProgress(getBufferPercent());

                            // Updating player position
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The label text is set inside a runnable posted to the UI
                                    // thread, because this code runs on the updater thread.
                                    durationView.setText(mediaDuration);
                                    positionView.setText(currentDuration);
                                }
                            });

                            // The one-second pause between refreshes is also where an interrupt
                            // lands.
                            Thread.sleep(1000);
                            // re-read the state so the updater ends once playback stops
                            playbackState = getState();
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            });
            mPlaybackProgressUpdater.start();
        } else {
            seekBar.setProgress(0);
            durationView.setText("0:00");
            positionView.setText("0:00");
        }
    }

    @Override
    protected void updateControls() {
        //toggle play pause
        AudioService.PlaybackState playbackState = getState();
        // getState returns null while no service is attached. Mapping that to UNKNOWN keeps the
        // enum switch from throwing and sends it to the default branch.
        if (playbackState == null) {
            playbackState = AudioService.PlaybackState.UNKNOWN;
        }
        // The bar is hidden first so that only the BUFFERING and PREPARING branch leaves it
        // showing.
        loadingBar.setVisibility(View.GONE);
        if (playPauseButton != null) {
            switch (playbackState) {
                case PAUSED:
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_play));
                    playPauseButton.setTag(R.drawable.ic_media_play);
                    playPauseButton.setVisibility(View.VISIBLE);
                    break;
                case PLAYING:
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_pause));
                    playPauseButton.setTag(R.drawable.ic_media_pause);
                    playPauseButton.setVisibility(View.VISIBLE);
                    break;
                case BUFFERING:
                case PREPARING:
                    loadingBar.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the button's layout space while the spinner shows, so
                    // neighbouring views do not shift.
                    playPauseButton.setVisibility(View.INVISIBLE);
                    break;
                // The default branch covers ENDED, UNKNOWN and any other state. It shows the play
                // icon and tag, so the next click calls play.
                default:
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_play));
                    playPauseButton.setTag(R.drawable.ic_media_play);
                    playPauseButton.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            Log.w(tag, "PlayPause view object is null. Can't toggle");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from the updater also arrive here, with fromUser false, and are
        // ignored. Only drags are forwarded, as a millisecond position because max is the track
        // duration: dragging to the middle of a 180000 max seeks to 90000 ms.
        if(fromUser) {
            seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
