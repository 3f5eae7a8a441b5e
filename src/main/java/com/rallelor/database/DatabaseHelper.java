package com.rallelor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Singleton that serves a prebuilt copy of the asset rallelor.db. onCreate and onUpgrade are empty
 * because the schema comes from the copied file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private ArrayList<Integer> favoriteAlbumIds;
    private ArrayList<Integer> favoriteTrackIds;
    private final String tag = "DatabaseHelper";
    private final String dbPath;

    private DatabaseHelper(Context context) {

        // This 9 and the one in checkDataBase must stay equal. If they differ, the file is
        // deleted and copied again on every start.
        super(context, "rallelor.db", null, 9);
        dbPath = context.getDatabasePath("rallelor.db").getPath();

        try{
            // Runs before any getWritableDatabase call, so the helper opens the copied file rather
            // than creating an empty one. The Error thrown on a copy failure is not an Exception,
            // so it passes this catch.
            this.cloneDatabase(context);
        } catch (Exception e) {
            Log.e(tag, "Error generated..." + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so only one helper is built and the copy runs once.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void saveFavAlbums(SQLiteDatabase db) {
        favoriteAlbumIds = new ArrayList<>();
        Cursor favCursor = db.rawQuery("SELECT _id FROM ALBUM WHERE FAVORITE = 1", null);
        if(favCursor != null && favCursor.getCount() > 0){
            favCursor.moveToFirst();
            while (!favCursor.isAfterLast()) {
                Log.i(tag, "saveFavAlbums(). saving favorite album with id: " + favCursor.getInt(0));
                favoriteAlbumIds.add(favCursor.getInt(0));
                favCursor.moveToNext();
            }
        }
        favCursor.close();


    }
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void cloneDatabase(Context context) {

        // checkDataBase saves favorites from an outdated file before deleting it, so they can be
        // marked again in the fresh copy. Ids absent from the new file match no row.
        boolean dbExist = this.checkDataBase(context);
        if (dbExist) {
            Log.i(tag, "cloneDatabase(). db already exists...");
        } else {
            try {
                Log.i(tag, "cloneDatabase(). copying db from build...");
                this.copyDataBase(context);

                SQLiteDatabase db = this.getWritableDatabase();
                if(favoriteAlbumIds != null && favoriteAlbumIds.size() > 0){
                    for(int id : favoriteAlbumIds) {
                        Log.i(tag, "cloneDatabase(). pre-marking favorite album with id: " + id);
                        db.execSQL("UPDATE ALBUM SET FAVORITE = 1 WHERE _id = ?",  new String[] {String.valueOf(id)});
                    }
                }

                if(favoriteTrackIds != null && favoriteTrackIds.size() > 0){
                    for (int tId : favoriteTrackIds) {
                        Log.i(tag, "cloneDatabase(). pre-marking favorite track with id: " + tId);
                        db.execSQL("UPDATE TRACK SET FAVORITE = 1 WHERE _id = ?",  new String[] {String.valueOf(tId)});
                    }
                }
                // SQLiteOpenHelper reopens its connection on the next getWritableDatabase call.
                db.close();

            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Store the track Ids of all the tracks which are marked favorite by user. This is required
     * because when the database version changes, we delete the existing database. Once a new database
     * is installed, the favorite marks of the previous database would otherwise be lost.
     *
     * @param db: database from which the favorite tracks are read
     */
    private void saveFavTracks(SQLiteDatabase db) {
        favoriteTrackIds = new ArrayList<>();

        Cursor favCursor = db.rawQuery("SELECT _id FROM TRACK WHERE FAVORITE = 1", null);
        if(favCursor != null && favCursor.getCount() > 0){
            favCursor.moveToFirst();
            while (!favCursor.isAfterLast()) {
                Log.i(tag, "saveFavTracks(). saving favorite track with id: " + favCursor.getInt(0));
                favoriteTrackIds.add(favCursor.getInt(0));
                favCursor.moveToNext();
            }
        }
        favCursor.close();
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * An existing database of another version is deleted.
     * @return true if it exists with the current version, false otherwise
     */
    private boolean checkDataBase(Context context) {

        SQLiteDatabase checkDB = null;
        try {
            // A missing file throws SQLiteCantOpenDatabaseException, and it is treated as no
            // database.
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);

        }catch(SQLiteCantOpenDatabaseException e){
            Log.e(tag, "checkDataBase(): error generated while checking if db exists..." +e.getMessage());
        }catch(SQLiteException e){
            Log.e(tag, "checkDataBase(): error generated while checking if db exists..." +e.getMessage());
        }

        if(checkDB != null){
            // Favorites must be read before the file is deleted. After deletion this returns false
            // so the asset is copied.
            if(checkDB.getVersion() != 9){

                this.saveFavAlbums(checkDB);
                this.saveFavTracks(checkDB);
                checkDB.close();
                deleteExistingDatabase(context);
                checkDB = null;
            }else{
                checkDB.close();
            }
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     */
    private void copyDataBase(Context context) throws IOException {

        // Both streams are closed when the copy ends, also when a read or write fails.
        try (InputStream myInput = context.getAssets().open("rallelor.db");
             OutputStream myOutput = new FileOutputStream(dbPath)) {

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
        Log.i(tag, "copyDataBase(). db copying complete...");
    }

    private boolean deleteExistingDatabase(Context context){
        File dbFile = context.getDatabasePath("rallelor.db");
        return SQLiteDatabase.deleteDatabase(dbFile);
    }
}
