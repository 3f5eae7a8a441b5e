/*
 * Reads and writes the TRACK table through the shared database from DatabaseManager, and syncs one
 * album's tracks with a server. syncAlbum posts the album id with a map of each stored track id to
 * its version, which buildTrackVersions builds. On HTTP 200 it passes the reply to storeTracks,
 * which replaces or deletes rows one track at a time. queryTracks is the single read path:
 * storeTracks uses it to carry user fields over, and Album and Track use it to load rows. The
 * write helpers log failures instead of throwing, so callers see only counts or row ids.
 */
package com.rallelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.rallelor.app.AppConfig;
import com.rallelor.model.Track;

public class TrackProvider {
    /**
     * Log tag used by every error message in this class.
     */
    private final String tag = "TrackProvider";
    /**
     * Used on each call to look up the DatabaseManager instance; no database handle is kept in
     * this class.
     */
    private final Context context;

    /**
     * Public constructor
     */
    public TrackProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns the number of rows deleted; a where clause that matches nothing gives 0.
     */
    private int deleteTracks(String whereClause, String[] whereArgs) {
        return DatabaseManager.getInstance(context).getDatabase().delete("TRACK", whereClause, whereArgs);
    }

    /**
     * This method replaces a row in TRACK table into the database
     */
    private long replaceTrack(ContentValues values) {
        long rowId = 0;
        try {
            // replace removes any row with the same key and inserts the new one, so it serves both
            // new and changed tracks; it returns -1 when the insert fails.
            rowId = DatabaseManager.getInstance(context).getDatabase().replace("TRACK", null, values);
            if (rowId < 0) {
                // The exception only routes a -1 result to the log below; rowId already holds -1,
                // and that is what the method returns.
                throw new SQLException("Failed to replace track record. rowId returned from operation is: " + rowId);
            }
        } catch (SQLException e) {
            Log.e(tag, "Failed to replace track record: " + values.toString());
        } catch (Exception ex) {
            Log.e(tag, "Failed to replace track record: " + values.toString() + ex.getMessage());
        }
        return rowId;
    }

    /**
     * This method updates a row in TRACK table in the database
     */
    private long updateTrack(ContentValues values, String whereClause, String[] whereArgs) {
        long rowsAffected = 0;
        try {
            // Returns how many rows matched; an id with no row gives 0, which updateLastPosition
            // reads as false.
            rowsAffected = DatabaseManager.getInstance(context).getDatabase().update("TRACK", values, whereClause, whereArgs);
            if (rowsAffected < 0) {
                throw new SQLException("Failed to update row");
            }
        } catch (SQLException e) {
            Log.e(tag, "Failed to update: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(tag, "Failed to update: " + e.getMessage());
        }
        return rowsAffected;
    }

    private void storeTracks(InputStream in) {

        ObjectMapper mapper = new ObjectMapper();
        // One ContentValues is reused for every track. Each kept track puts all fourteen columns, so
        // no value from the previous track reaches the next replace. The user's FAVORITE and
        // LAST_POSITION are carried over from the row being replaced.
        ContentValues trackValues = new ContentValues();
        try {
            // The reply must be an object with a tracks array. Without it, get returns null and
            // the next call throws; the catch below handles it and nothing is stored.
            JsonNode rootNode = mapper.readValue(in, JsonNode.class);
            Iterator<JsonNode> tracksIter = rootNode.get("tracks").elements();

            while (tracksIter.hasNext()) {
                JsonNode aTrack = tracksIter.next();
                // check the object state
                int objState = aTrack.get("OBJ_STATE").asInt();
                // State 1 keeps the track; any other value removes it locally. A track missing any
                // field read below throws and ends the loop, while the tracks before it stay
                // written.
                if (objState == 1) {
                    trackValues.put("ALBUM", aTrack.get("ALBUM").asInt());
                    trackValues.put("_id", aTrack.get("_id").asInt());
                    trackValues.put("DISPLAY_ORDER", aTrack.get("DISPLAY_ORDER").asInt());
                    trackValues.put("TITLE", aTrack.get("TITLE").asText());
                    trackValues.put("TITLE_HI", aTrack.get("TITLE_HI").asText());
                    trackValues.put("ARTIST", aTrack.get("ARTIST").asText());
                    trackValues.put("ARTIST_HI", aTrack.get("ARTIST_HI").asText());
                    trackValues.put("DURATION", aTrack.get("DURATION").asText());
                    trackValues.put("ADAPTIVE_CONTENT", aTrack.get("ADAPTIVE_CONTENT").asInt());
                    trackValues.put("OBJ_TYPE", aTrack.get("OBJ_TYPE").asText());
                    trackValues.put("VERSION", aTrack.get("VERSION").asInt());
                    trackValues.put("OBJ_STATE", aTrack.get("OBJ_STATE").asInt());
                    // Reads the current row by _id; when there is no row yet, both user fields
                    // start at 0.
                    Cursor kept = queryTracks(new String[] { "FAVORITE", "LAST_POSITION" }, "_id = ?",
                            new String[] { aTrack.get("_id").asText() }, null);
                    boolean known = kept.moveToFirst();
                    trackValues.put("FAVORITE", known ? kept.getInt(0) : 0);
                    trackValues.put("LAST_POSITION", known ? kept.getLong(1) : 0);
                    kept.close();
                    replaceTrack(trackValues);
                } else {
                    // Deleting an id that has no row removes nothing and is not treated as an
                    // error.
                    deleteTrack(aTrack.get("_id").asText());
                }
            }
        } catch (IOException e) {
            Log.e(tag, "processData()..." + e.getMessage());
        } catch (Exception e) {
            Log.e(tag, "processData()...." + e.getMessage());
        }
    }

    /**
     * Maps track id to version, both as strings, for one album. For example, tracks 12 (version 3)
     * and 15 (version 1) give {"12":"3","15":"1"}. An album with no rows gives {}.
     */
    private JSONObject buildTrackVersions(String albumId) {
        JSONObject trackVersions = new JSONObject();
        try {
            Cursor handle = queryTracks(new String[] { "_id", "VERSION" }, "ALBUM = ?", new String[] { albumId },
                    "DISPLAY_ORDER ASC");
            if (handle.getCount() > 0) {
                handle.moveToFirst();
                while (!handle.isAfterLast()) {
                    trackVersions.put(String.valueOf(handle.getInt(0)), String.valueOf(handle.getInt(1)));
                    handle.moveToNext();
                }
            }
            handle.close();
        } catch (JSONException e) {
            Log.e(tag, e.getMessage());
        }
        return trackVersions;
    }

    public int deleteTrack(String trackId) {
        return deleteTracks("_id = ? ", new String[] { trackId });
    }

    public long updateFavorite(Track track, int favorite) {
        return updateFavorite(track.getId(), favorite);
    }

    /**
     * Update the favorite of a track and returns the number of rows updated
     */
    public long updateFavorite(Long trackId, int favorite) {
        String[] whereArgs = { String.valueOf(trackId) };
        ContentValues values = new ContentValues();
        values.put("FAVORITE", favorite);
        // Returns the count from updateTrack, which is 0 when no row has this id.
        return updateTrack(values, "_id = ? ", whereArgs);
    }

    /**
     * The projection map allows only the columns listed in Track.PROJECTION_MAP to be requested. A
     * null or empty sortOrder falls back to display order.
     */
    public Cursor queryTracks(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables("TRACK");
        queryBuilder.setProjectionMap(Track.PROJECTION_MAP);

        String orderBy = null;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "DISPLAY_ORDER ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = DatabaseManager.getInstance(context).getDatabase();
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * This method syncs the track for an album
     * @param params the object type and the album id
     * @return
     */
    public Integer syncAlbum(String... params) {
        // Stays 0 on any reply other than 200 and on any exception, including fewer than two
        // params. A value of 1 means the reply was handed to storeTracks, even if storing failed
        // inside it.
        Integer syncStatus = 0;
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(AppConfig.getInstance().trackUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            JSONObject json = new JSONObject();
            // Only params[1] is read; it is both the album id sent and the album whose local
            // versions are collected.
            json.put("album", params[1]);
            json.put("tracks", buildTrackVersions(params[1]));

            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();

            // Reading the response code completes the request; only a 200 reply leads to changes
            // in the table.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                storeTracks(new BufferedInputStream(urlConnection.getInputStream()));
                syncStatus = 1;
            } else {
                syncStatus = 0;
            }
        } catch (Exception e) {
            Log.e(tag, "loadData()..." + e.getMessage());
        } finally {
            if (urlConnection != null) {
                // Runs on every path once a connection exists, after the reply has been consumed.
                urlConnection.disconnect();
            }
        }
        return syncStatus;
    }

    /**
     * Writes the track object's current lastPosition; returns true when at least one row was
     * updated.
     */
    public boolean updateLastPosition(Track track) {
        String[] whereArgs = { String.valueOf(track.getId()) };
        ContentValues values = new ContentValues();
        values.put("LAST_POSITION", track.getLastPosition());
        return (updateTrack(values, "_id = ? ", whereArgs) > 0);
    }

}
