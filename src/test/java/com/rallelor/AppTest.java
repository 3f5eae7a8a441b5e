package com.rallelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallelor.app.AppConfig;
import com.rallelor.audioplayer.AudioService;
import com.rallelor.database.Database;
import com.rallelor.database.DatabaseHelper;
import com.rallelor.database.DatabaseManager;
import com.rallelor.device.Device;
import com.rallelor.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test is one run of the app's process on the stand-in device, with the content server
 * stand-in up; the app's singletons are dropped afterwards as a process end drops them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ContentServer server;
    protected AudioService audioService;

    @Before
    public void startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ContentServer().start();
        audioService = Device.prepare();
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DatabaseHelper) helper.get(null)).close();
        }
        for (Class<?> singleton : new Class<?>[] {DatabaseHelper.class, DatabaseManager.class, Database.class, AppConfig.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts an activity as the app does. */
    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        Device.await(() -> true);
        return activity;
    }

    /** Starts the app from the launcher intent and waits for its configuration. */
    protected HomeActivity launchHome() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = launch(HomeActivity.class, launcher);
        Device.await(() -> AppConfig.getInstance().enabled);
        return home;
    }

    /** Starts the activity that the last startActivity asked for. */
    protected Activity followStartedActivity(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Lays the list out so that every row has a view. */
    protected static RecyclerView layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    protected static void click(RecyclerView list, int position, int viewId) {
        layOut(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        row.findViewById(viewId).performClick();
    }

    /** The texts of one view in every row of a list. */
    protected static List<String> texts(RecyclerView list, int viewId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    protected SQLiteDatabase database() {
        return DatabaseManager.getInstance(app).getDatabase();
    }

    protected String queryString(String sql, String... args) {
        try (Cursor cursor = database().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
