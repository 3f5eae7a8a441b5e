/*
 * Static helpers for dp-to-pixel conversion, clock-style time text and sliding a panel in or out.
 */
package com.rallelor.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Formatter;
import java.util.Locale;

import raagani.com.R;

public abstract class UiUtils {
    public static float dpToPx(final Context context, final float dp) {
        // Scales dp by the display density, e.g. 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Position is in milliseconds; e.g. 3725000 gives 3725 s, which is 1 h, 2 min and 5 s, so
     * "1:02:05", while 65000 gives "01:05" because hours is 0.
     */
    public static String formatTime(final long position) {
        final long totalSeconds = position / 1000;
        final long seconds = totalSeconds % 60;
        final long minutes = (totalSeconds / 60) % 60;
        final long hours = totalSeconds / 3600;
        final StringBuilder sb = new StringBuilder();
        final Formatter mFormatter = new Formatter(sb, Locale.getDefault());
        sb.setLength(0);
        return (hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds) :
                mFormatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    public static void slideIn(final Context context, final ViewGroup layout) {
        final Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slideup);
        layout.startAnimation(slideUp);
        // Visibility is set right after the animation starts, so the view is shown while it slides
        // in.
        layout.setVisibility(View.VISIBLE);
    }

    public static void slideOut(final Context context, final ViewGroup layout) {
        final Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slidedown);
        layout.startAnimation(slideDown);
        // INVISIBLE keeps the panel's layout space, unlike GONE.
        layout.setVisibility(View.INVISIBLE);
    }
}
