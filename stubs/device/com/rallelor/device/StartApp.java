/*
 * The start command's runner (not a test; the test command does not run it): starts the app as
 * a device would, from the launcher intent of its manifest with the Rallelor application, with
 * the content server stand-in running; saves the screen to target/start.png and prints the
 * texts on screen and in any dialog. Run: mvn -q test -Dtest=StartApp
 * Options: -Dplay=<album id> plays that album first (its "play all"); -Dscreen=<activity name in
 * com.rallelor> with -Dextras=key=value,... then opens that screen as its caller would (numbers
 * are long extras for keys ending in "Id", int extras otherwise).
 */
package com.rallelor.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelor.AudioTrackListActivity;
import com.rallelor.HomeActivity;
import com.rallelor.audioplayer.AudioService;
import com.rallelor.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import raagani.com.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer().start();
        try {
            AudioService audioService = Device.prepare();
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            Device.await(() -> ShadowDialog.getLatestDialog() != null
                    || com.rallelor.app.AppConfig.getInstance().enabled);
            if (System.getProperty("play") != null) {
                Intent album = new Intent(app, AudioTrackListActivity.class)
                        .putExtra("albumId", Long.parseLong(System.getProperty("play")));
                Robolectric.buildActivity(AudioTrackListActivity.class, album).setup().get()
                        .findViewById(R.id.playAll).performClick();
                Device.await(() -> audioService.getPlaybackState() == AudioService.PlaybackState.PLAYING);
            }
            if (System.getProperty("screen") != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type =
                        (Class<? extends Activity>) Class.forName("com.rallelor." + System.getProperty("screen"));
                Intent screen = new Intent(app, type);
                for (String extra : System.getProperty("extras", "").split(",")) {
                    if (extra.contains("=")) {
                        String[] pair = extra.split("=", 2);
                        if (!pair[1].matches("-?\\d+")) {
                            screen.putExtra(pair[0], pair[1]);
                        } else if (pair[0].endsWith("Id")) {
                            screen.putExtra(pair[0], Long.parseLong(pair[1]));
                        } else {
                            screen.putExtra(pair[0], Integer.parseInt(pair[1]));
                        }
                    }
                }
                activity = Robolectric.buildActivity(type, screen).setup().get();
            } else if (System.getProperty("play") != null) {
                activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
            }
            Device.settle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/start.png. Texts on screen:");
            printTexts(screen);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog) {
                    System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
                            + shadowOf((AlertDialog) dialog).getMessage());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
