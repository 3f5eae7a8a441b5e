/*
 * Stand-in for the media engine the app was built against (no registry serves it). It keeps the
 * names the app calls and does only what they need: nothing is decoded or drawn.
 */
package com.a.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

/** Follows HDMI audio plugging and reports the output's capabilities. */
public class b {

    /** Hears the capabilities. */
    public interface b_2 {
        void a(a capabilities);
    }

    private final Context context;
    private final b_2 listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
            listener.a(new a(encodings != null ? encodings : new int[] {AudioFormat.ENCODING_PCM_16BIT},
                    intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2)));
        }
    };

    public b(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public void a() {
        context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
    }

    public void b() {
        context.unregisterReceiver(receiver);
    }
}
