/*
 * Checks how the home screen loads its configuration from the test content server and which
 * dialogs each outcome shows: update, general message, rate prompt, invalid signature, server down
 * and no network. Each test changes server settings or device state first, then launches
 * HomeActivity, waits for dialogs and reads the AppConfig singleton. dialogTitles turns the
 * dialogs Robolectric recorded into their titles, in the order they were shown, for comparison.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.rallelor.app.AppConfig;
import com.rallelor.device.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J2: configuration from the content server, and the dialogs of each outcome. */
public class ConfigTest extends AppTest {

    /**
     * Every recorded dialog is cast to AlertDialog, so any other kind of dialog makes this throw.
     */
    private static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        return titles;
    }

    private HomeActivity launchAndWaitForDialog() {
        HomeActivity home = launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Waits for the first dialog only; tests expecting more wait again for the full count.
        Device.await(() -> !ShadowDialog.getShownDialogs().isEmpty());
        return home;
    }

    @Test
    public void signedAppGetsTheConfigurationAndEveryMessageThatIsNotSkip() {
        // A higher currentVersion brings the update dialog, and GEN_MSG and RATE_MSG bring the
        // message and like dialogs, three in all.
        server.settings().put("currentVersion", 2).put("GEN_MSG", "Festival songs are in").put("RATE_MSG", "Rate us");
        launchAndWaitForDialog();
        Device.await(() -> ShadowDialog.getShownDialogs().size() == 3);

        AppConfig config = AppConfig.getInstance();
        assertEquals("https://media-server.example/mapps/album.php", config.albumUrl);
        assertEquals("https://media-server.example/mapps/track.php", config.trackUrl);
        assertEquals("https://media-server.example/mapps/like.php", config.likeUrl);
        assertEquals("https://media-server.example/mapps/audio", config.audioKey);
        assertEquals("support@media-server.example", config.supportEmail);
        assertEquals("DASH", config.streamFormat);
        assertEquals(List.of("New Version Available", "Message", "Like App"), dialogTitles());
        assertEquals("Festival songs are in", config.generalMessage);

        // Without a store app, Upgrade opens the store's web page.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=raagani.com"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);
        // With checkActivities on, starting an activity fails unless some activity resolves the
        // intent, so only the web page registered above can open.
        shadowOf(app).checkActivities(true);
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.await(() -> true);
        // Only the data URI is compared, not the rest of the intent.
        assertEquals(page.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void currentAppWithSkippedMessagesSeesNoDialog() {
        launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // With default settings the test waits for enabled and then expects no dialog at all.
        Device.await(() -> AppConfig.getInstance().enabled);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void unsignedAppIsToldItIsInvalid() {
        // An empty signature array for the app's own package makes the token "INVALID".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        launchAndWaitForDialog();
        assertEquals("INVALID", AppConfig.getInstance().token);
        assertEquals(List.of("Invalid App"), dialogTitles());
    }

    @Test
    public void unavailableServerOffersToNotifyByEmail() {
        server.stop();
        HomeActivity home = launchAndWaitForDialog();
        assertEquals(List.of("Server Unavailable"), dialogTitles());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.await(() -> true);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Error loading Application Configuration", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutNetworkOnlyTheNoNetworkDialogShows() {
        server.stop();
        // A null active network means no connectivity, so only that dialog shows even though the
        // server is stopped too.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launchAndWaitForDialog();
        assertEquals(List.of("No Network Connectivity"), dialogTitles());
    }
}
