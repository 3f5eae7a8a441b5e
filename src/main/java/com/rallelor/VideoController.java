/*
 * Adds one button to the stock media controls. The button asks VideoPlayerActivity to toggle
 * fullscreen, and its label is refreshed from activity.isFullscreen() after each click and each
 * time the controls are shown.
 */
package com.rallelor;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import raagani.com.R;

/**
 * Playback controls of the video player, with a fullscreen button that toggles the activity's
 * orientation and shows whether it is fullscreen.
 */
public class VideoController extends MediaController {

    private final VideoPlayerActivity activity;
    private Button fullscreenButton;

    public VideoController(VideoPlayerActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The button is made here rather than in the constructor, so the field stays null until an
        // anchor is set. It sits in the top end corner of the controller's frame.
        fullscreenButton = new Button(getContext());
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toggleFullscreen();
                // Relabels after the toggle so the text reflects the state the activity has just
                // switched to.
                updateFullscreenButton();
            }
        });
        addView(fullscreenButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        updateFullscreenButton();
    }

    @Override
    public void show(int timeout) {
        // Refreshes the label before showing, so it matches the fullscreen state even if that
        // changed while the controls were hidden.
        updateFullscreenButton();
        super.show(timeout);
    }

    private void updateFullscreenButton() {
        // show can be called before setAnchorView has made the button.
        if (fullscreenButton != null) {
            fullscreenButton.setText(activity.isFullscreen() ? R.string.exitFullscreen : R.string.fullscreen);
        }
    }
}
