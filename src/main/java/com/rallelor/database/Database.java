package com.rallelor.database;

import android.content.Context;

/**
 * One instance per process that hands out the album and track providers. init is called from
 * Rallelor.onCreate; getInstance builds the instance on first use if init has not run yet.
 */
public class Database {

    private static Database instance;
    private final AlbumProvider albumProvider;
    private final TrackProvider trackProvider;

    private Database(Context context) {
        this.albumProvider = new AlbumProvider(context);
        this.trackProvider = new TrackProvider(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Database(context.getApplicationContext());
        }
    }

    public static Database getInstance(Context context) {
        init(context);
        return instance;
    }

    public AlbumProvider getAlbumProvider() {
        return albumProvider;
    }

    public TrackProvider getTrackProvider() {
        return trackProvider;
    }
}
