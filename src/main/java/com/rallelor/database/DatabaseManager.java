/*
 * Shares one DatabaseHelper across the process. The first getInstance, whose context alone is
 * used, opens the writable database that every getDatabase call returns.
 */
package com.rallelor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    private static DatabaseManager instance;
    private final DatabaseHelper databaseHelper;
    private final String tag = "DatabaseManager";

    private DatabaseManager(Context context) {

        this.databaseHelper = DatabaseHelper.getInstance(context);
        //get a database for use
        databaseHelper.getWritableDatabase();
    }

    public static synchronized DatabaseManager getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {

        // SQLiteOpenHelper keeps the opened database, so repeated calls return the same object
        // until it is closed.
        return this.databaseHelper.getWritableDatabase();
    }
}
