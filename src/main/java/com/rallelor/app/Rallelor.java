/*
 * Sets up process-wide state when the app starts and gives activities shared helpers. onCreate
 * applies the saved language, stores the device id and version code in static fields, initialises
 * the database layer, and builds a cache with two buckets and a notification channel id. The
 * language setters write the "lang" preference and the flags that isHindi and isLanguageChosen
 * report, and applyLanguagePreference reads that same key at start. Most dialog factories go
 * through createDialog, whose Close button can end the process. Other helpers open the store page,
 * an email chooser or a share intent.
 */
package com.rallelor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.rallelor.database.Database;
import com.rallelor.database.DatabaseManager;
import com.rallelor.ui.LocaleHelper;

import java.security.MessageDigest;
import java.util.HashMap;

import raagani.com.R;

public class Rallelor extends Application {
    /**
     * Read and write permissions for shared storage, grouped so callers can request them together.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static fields, readable without the Application instance, are filled in by onCreate, and
     * androidId stays null until then.
     */
    public static int versionCode;
    public static String androidId=null;

    private HashMap<String, Object> cache;
    private final String logTag="Rallelor";
    private String channelId;
    /**
     * hindiEnabled follows the saved preference from startup, but languageChosen becomes true only
     * after a setter is called in this process.
     */
    private boolean hindiEnabled=false;
    private boolean languageChosen=false;

    /**
     * Reads versionCode from this package's own PackageInfo, and a NameNotFoundException yields 0,
     * so 0 means the version could not be read.
     */
    private int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
    /**
     * Builds a dark-themed dialog whose Close button dismisses it and, when exitOnClose is true,
     * ends the process through System.exit(0). A second button appears only when button2 is a
     * nonzero string resource id and onClickListener is not null, so passing 0 or null leaves
     * Close as the only button.
     */
    private Dialog createDialog(final Activity activity, String title, String message, final boolean exitOnClose, int button2, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(exitOnClose) {
                    System.exit(0);
                }
            }
        });
        if (button2 != 0 && onClickListener != null) {
            builder.setNegativeButton(button2, onClickListener);
        }
        builder.setTitle(title).setMessage(message);
        return builder.create();
    }

    /**
     * Registers the background music service channel with IMPORTANCE_NONE and public lock-screen
     * visibility.
     */
    private void createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "RallelorMusicServiceChannel";
        String channelName = "Rallelor Music Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is null, no channel is registered, but channelId is still
        // set, so getChannelId returns the same id either way.
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        channelId=NOTIFICATION_CHANNEL_ID;
    }
    /**
     * Any stored value other than "hi", including the empty default when nothing has been saved,
     * selects English. languageChosen is left untouched here, so after a restart isLanguageChosen
     * stays false until a setter runs.
     */
    private void applyLanguagePreference() {
        SharedPreferences settings = getSharedPreferences("RALLELOR_PREFS", Context.MODE_PRIVATE);
        String language = settings.getString("lang", "");
        if(language.equals("hi")){
            LocaleHelper.setHindi(this);
            hindiEnabled=true;
        }else{
            LocaleHelper.setEnglish(this);
            hindiEnabled=false;
        }

    }

    public Dialog createNoNetworkDialog(final Activity activity){
        String title = "No Network Connectivity";
        String message ="You are not connected to the network. You can browse but will not be able to play songs or watch videos in the offline mode. Please connect to the network and restart the app.";
        return createDialog(activity,title,message,false,0,null);
    }

    /**
     * Returns the map built in onCreate, which holds the shared ALBUM and TRACK inner maps, and
     * returns null if called before onCreate.
     */
    public HashMap<String, Object> getCache(){
        return cache;
    }
    /**
     * Builds an ACTION_SEND email to the AppConfig support address with the given subject and a
     * prompt string from resources, then wraps it in a chooser started from the passed activity.
     */
    public void sendFeedbackEmail(Activity context, String subject){
        String[] TO = {AppConfig.getInstance().supportEmail};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getResources().getString(R.string.msg_prompt));
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email using..."));

        } catch (android.content.ActivityNotFoundException ex) {
            String msg = "There is no email client installed. Please email admin@music.example";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads generalMessage when the dialog is built, so a later change to the field does not
     * update a dialog that already exists.
     */
    public Dialog createMessageDialog(final Activity activity){
        String title = "Message";
        String message =AppConfig.getInstance().generalMessage;
        return createDialog(activity,title,message,false,0,null);
    }
    /**
     * Returns the same id whether the channel was registered or assigned directly in onCreate.
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * Adds a second button, labelled by R.string.notify, that dismisses the dialog and opens the
     * feedback email chooser with a fixed subject. Close does not exit here.
     */
    public Dialog createServerUnavailableDialog(final Activity activity){
        String title = "Server Unavailable";
        String message ="Content Server is not responding. Sorry for the inconvenience. Please try again in a few hours. If the problem persists, please notify the administrator.";
        return createDialog(activity,title,message,false,R.string.notify,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sendFeedbackEmail(activity,"Error loading Application Configuration");
            }
        });
    }

    /**
     * Saves "hi" under "lang" with apply(), which writes in the background, and updates the
     * in-memory flags at once. It does not switch the locale itself, because LocaleHelper is
     * called only from applyLanguagePreference at process start.
     */
    public void setHindiLanguage(){
        SharedPreferences.Editor editor = getSharedPreferences("RALLELOR_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("lang","hi");
        editor.apply();
        Log.i(logTag,"Language Preference set to Hindi...");
        hindiEnabled=true;
        languageChosen=true;

    }
    /**
     * The only factory here that passes exitOnClose as true, so pressing Close ends the process.
     */
    public Dialog createInvalidAppDialog(final Activity activity){
        String title = "Invalid App";
        String message ="You are using an invalid app. Please uninstall it and download the genuine app from the Google Play store.";
        return createDialog(activity,title,message,true,0,null);
    }

    /**
     * Mirrors setHindiLanguage but stores "en", and any value other than "hi" is read as English
     * at startup.
     */
    public void setEnglishLanguage(){
        SharedPreferences.Editor editor = getSharedPreferences("RALLELOR_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("lang","en");
        editor.apply();
        Log.i(logTag,"Language Preference set to english...");
        hindiEnabled=false;
        languageChosen=true;
    }

    public Dialog createLikeErrorDialog(final Activity activity){
        String title = "Error";
        String message ="Failed to Like Album. Please make sure that you are connected to the network.";
        return createDialog(activity,title,message,false,0,null);
    }

    public boolean isHindi() {
        return hindiEnabled;
    }

    /**
     * Built directly rather than through createDialog because it needs an upgrade button. Upgrade
     * first tries the market: link, and if no app handles it, falls back to the web store page.
     * Both launches use the application context, which is why FLAG_ACTIVITY_NEW_TASK is added to
     * each intent. Close only dismisses the dialog.
     */
    public Dialog createNewVersionDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(AppConfig.getInstance().newVersionMessage).setTitle("New Version Available");
        return builder.create();
    }
    public boolean isLanguageChosen() {
        return languageChosen;
    }

    /**
     * Skip only dismisses the dialog, while Rate it dismisses it and then opens the store page
     * through openPlayStore using the given activity.
     */
    public Dialog createRateAppDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.rateIt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openPlayStore(activity);
            }
        });
        builder.setMessage("Please Rate the App").setTitle("Like App");
        return builder.create();
    }

    /**
     * Digests each signing certificate with SHA and Base64-encodes the result without line breaks.
     * Because the loop overwrites signatureString, the last signature's value is the one returned
     * when there are several. Any failure is logged, and the empty string is returned.
     */
    public String getSignatureHash() {
        String signatureString="";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                signatureString = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error reteriving application signature");
        }
        return signatureString;
    }
    /**
     * Starts the market: link from the passed activity. On ActivityNotFoundException it logs the
     * error and opens the web store page instead.
     */
    public void openPlayStore(final Activity activity){
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Log.i(logTag,"Launching app page in Play store. URI: "+uri);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(logTag,"Error generated in launching app page in Play store.");
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }
    /**
     * Returns true only when an active network exists and reports itself connected, so a null
     * active network counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null &&
                networkInfo.isConnected(); // not null, connection exists, is connected
    }

    /**
     * Returns an unstarted plain-text ACTION_SEND intent whose text is the shareMsg string, a
     * space, and then this package's store web link, and the caller decides how to launch it.
     */
    public Intent createShareIntent() {
        String applicationUrl = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        String shareBody = getApplicationContext().getResources().getString(R.string.shareMsg) + " " + applicationUrl;
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        return sharingIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applyLanguagePreference();
        // Until this line runs, the static androidId is still null for any class that reads it.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
        Rallelor.versionCode = getVersionCode(getApplicationContext());
        // The returned instance is not kept here.
        DatabaseManager.getInstance(getApplicationContext());
        Database.init(this);
        // The cache is recreated on each process start, so its contents never outlive the process,
        // and ALBUM and TRACK are its fixed top-level buckets.
        cache = new HashMap<>();
        cache.put("ALBUM",new HashMap<String, Object>());
        cache.put("TRACK",new HashMap<String, Object>());
        // NotificationChannel exists only from API 26 (Oreo). On older versions the same id string
        // is assigned without registering anything, so channelId is set in both branches.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //actions to be performed only in android version Oreo or higher
            createNotificationChannel();
        }else{
            channelId="RallelorMusicServiceChannel";
        }
    }
}
