/*
 * Keeps the local ALBUM table in step with a server and answers queries on it. syncCategory posts
 * a category name with the local id-to-version map from getAlbumVersions. On HTTP 200 it passes
 * the response to importAlbums, which replaces each active album row, carrying over FAVORITE, and
 * removes every other listed album with its tracks. All reads and writes use the one writable
 * database held by DatabaseManager. The private write helpers log SQLException and
 * NullPointerException and return a number instead of throwing.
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
import com.rallelor.app.AppConfig;
import com.rallelor.model.Album;
import com.rallelor.c.model.TaskCallback;
import com.rallelor.task.LikeAlbumTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumProvider {
    private final String tag = "AlbumProvider";
    private final Context context;

    public AlbumProvider(Context context) {
        this.context = context;
    }

    /**
     * albumId must be a decimal number, or Long.parseLong throws NumberFormatException. The
     * album's audio and video tracks are deleted through the track provider before the ALBUM row.
     * Returns the number of album rows deleted, 0 if none matched.
     */
    private int removeAlbum(String albumId) {
        long id = Long.parseLong(albumId);
        this.clearAlbumAudios(id);
        this.clearAlbumVideos(id);
        return deleteAlbums("_id = ? ", new String[] {albumId});
    }

    private int deleteAlbums(String selection, String[] selectionArgs){
        return DatabaseManager.getInstance(this.context).getDatabase().delete(
                "ALBUM", selection, selectionArgs);
    }

    /**
     * SQLiteDatabase.replace gives the new row id, or -1 on failure. On -1 the thrown exception is
     * caught at once and -1 is still returned. The result is 0 when a NullPointerException occurs
     * before the assignment.
     */
    private long replaceAlbum(ContentValues values){
        long insertedRows = 0;
        try {
            insertedRows = DatabaseManager.getInstance(this.context).getDatabase().replace("ALBUM",
                    null, values);
            if (insertedRows < 0) {
                throw new SQLException("Failed to replaceWithOnConflict row");
            }

        } catch (SQLException e) {
            Log.e(tag, "Failed to replaceWithOnConflict Category: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(tag, "Failed to replaceWithOnConflict Category: " + e.getMessage());
        }
        return insertedRows;
    }

    /**
     * Returns the number of rows changed. It is 0 when the where clause matched nothing or a
     * NullPointerException was caught.
     */
    private long updateAlbum(ContentValues values, String whereClause, String[] whereArgs){

        long updatedRows = 0;
        try{
            updatedRows = DatabaseManager.getInstance(this.context).getDatabase().update("ALBUM",
                    values, whereClause, whereArgs);
            if(updatedRows < 0){
                throw new SQLException("Failed to update row");
            }
        }catch (SQLException e){
            Log.e(tag, "Failed to update: "+e.getMessage());
        }catch (NullPointerException e){
            Log.e(tag, "Failed to update: "+e.getMessage());
        }
        return updatedRows;
    }

    /**
     * Each id is turned into its decimal string and deleted through the track provider. An empty
     * list deletes nothing.
     */
    private void clearAlbumAudios(long albumId){
        ArrayList<Long> audioIds = Album.getAudioIds(this.context, albumId);
        if(audioIds.size() > 0){
            for(Long audioId : audioIds){
                int aId = audioId.intValue();
                String trackId = String.valueOf(aId);
                Database.getInstance(context).getTrackProvider().deleteTrack(trackId);
            }
        }
    }

    /**
     * Expects a JSON root with an "albums" array whose elements carry every field read below. A
     * missing field makes get return null, and the resulting NullPointerException is caught by the
     * Exception handler. That ends the import at that album, and albums already written stay
     * written.
     */
    private void importAlbums(InputStream inputStream){

        ObjectMapper objectMapper = new ObjectMapper();
        // One ContentValues is reused for all albums. Every key is put again for each active
        // album, so nothing from the previous album carries over.
        ContentValues values = new ContentValues();

        try{

            JsonNode rootNode = objectMapper.readValue(inputStream, JsonNode.class);
            Iterator<JsonNode> iter = rootNode.get("albums").elements();

            while(iter.hasNext()){
                JsonNode album = iter.next();
                // only active albums (state 1) are stored, all others are removed
                if(album.get("OBJ_STATE").asInt() == 1){

                    values.put("_id",  album.get("_id").asInt());
                    values.put("TITLE",  album.get("TITLE").asText());
                    values.put("TITLE_HI",  album.get("TITLE_HI").asText());
                    values.put("YEAR",  album.get("YEAR").asText());
                    values.put("COMPANY",  album.get("COMPANY").asText());
                    values.put("COMPANY_HI",  album.get("COMPANY_HI").asText());
                    values.put("LABEL",  album.get("LABEL").asText());
                    values.put("LABEL_HI",  album.get("LABEL_HI").asText());
                    values.put("ARTIST",  album.get("ARTIST").asText());
                    values.put("ARTIST_HI",  album.get("ARTIST_HI").asText());
                    values.put("COMPOSER",  album.get("COMPOSER").asText());
                    values.put("COMPOSER_HI",  album.get("COMPOSER_HI").asText());
                    values.put("LYRICS",  album.get("LYRICS").asText());
                    values.put("LYRICS_HI",  album.get("LYRICS_HI").asText());
                    values.put("ALBUM_GROUP",  album.get("ALBUM_GROUP").asText());
                    values.put("ALBUM_GROUP_HI",  album.get("ALBUM_GROUP_HI").asText());
                    values.put("CATEGORY",  album.get("CATEGORY").asText());
                    values.put("CATEGORY_HI",  album.get("CATEGORY_HI").asText());
                    values.put("AUDIO",  album.get("AUDIO").asInt());
                    values.put("VIDEO",  album.get("VIDEO").asInt());
                    values.put("LIKES",  album.get("LIKES").asInt());
                    values.put("CREATED",  album.get("CREATED").asText());
                    values.put("OBJ_STATE",  album.get("OBJ_STATE").asInt());
                    values.put("VERSION",  album.get("VERSION").asInt());
                    // The user's FAVORITE is carried over from the row being replaced.
                    Cursor kept = queryAlbums(new String[]{"FAVORITE"}, "_id = ?",
                            new String[]{album.get("_id").asText()}, null);
                    // replace removes the conflicting row and inserts a new one, so a column left
                    // out of values would be reset. A new album id has no row and gets 0.
                    values.put("FAVORITE",  kept.moveToFirst() ? kept.getInt(0) : 0);
                    kept.close();

                    this.replaceAlbum(values);

                }else{
                    // Example: an album with OBJ_STATE 0 and _id 42 has its tracks and its row
                    // deleted. An id not stored locally deletes nothing.
                    this.removeAlbum(album.get("_id").asText());
                }
            }

        }catch (IOException e){
            Log.e(tag, "...processData()..."+e.getMessage());
        }catch (Exception e){
            Log.e(tag, "...processData()..."+e.getMessage());
        }
    }

    /**
     * Builds a JSON object that maps each album id of the category to its version, both as
     * strings, such as {"12":"3"}. The object is empty when the category has no albums.
     */
    private JSONObject getAlbumVersions(String category){
        JSONObject ids = new JSONObject();
        try{
            Cursor cursor = queryAlbums(new String[]{"_id",
                            "VERSION"}, "CATEGORY = ?",
                            new String[]{category}, "TITLE ASC");
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    ids.put(String.valueOf(cursor.getInt(0)), String.valueOf(cursor.getInt(1)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }catch(JSONException e){
            Log.e(tag, e.getMessage());
        }
        return ids;
    }

    private void clearAlbumVideos(long albumId){

        ArrayList<Long> videoIds = Album.getVideoIds(this.context, albumId);
        if (videoIds.size() > 0) {
            for(long id : videoIds) {
                int vid = (int) id;
                String videoId = String.valueOf(vid);
                Database.getInstance(context).getTrackProvider().deleteTrack(videoId);
            }
        }
    }

    /**
     * Returns the number of rows updated, so 0 means no album has that id.
     */
    public long setFavorite(long albumId, int favorite) {

        String[] selectionArgs =  new String[]{String.valueOf(albumId)};
        ContentValues values = new ContentValues();
        values.put("FAVORITE", favorite);

        return this.updateAlbum(values, "_id = ? ", selectionArgs);

    }

    public long setAlbumFavorite(Album album, int favorite) {

        return setFavorite(album.getId(), favorite);
    }

    public Cursor queryCategories(){
        SQLiteDatabase db = DatabaseManager.getInstance(this.context).getDatabase();
        // GROUP BY gives one row per CATEGORY. If rows of one category hold different CATEGORY_HI
        // values, only one of them is returned.
        return db.rawQuery("SELECT DISTINCT(CATEGORY), CATEGORY_HI FROM ALBUM GROUP BY CATEGORY ORDER BY CATEGORY ASC", null);
    }

    /**
     * Columns are resolved through Album.PROJECTION_MAP. A null or empty sortOrder falls back to
     * TITLE ASC. The caller owns the returned cursor and must close it.
     */
    public Cursor queryAlbums(String[] projection, String selection, String[] selectionArgs,
                              String sortOrder){

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("ALBUM");
        qb.setProjectionMap(Album.PROJECTION_MAP);

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "TITLE ASC";
        } else {
            orderBy = sortOrder;
        }

        return qb.query(DatabaseManager.getInstance(this.context).getDatabase(), projection, selection,
                selectionArgs, null, null, orderBy);
    }

    /**
     * params[1] is the category, and an optional params[2] is sent as newAlbums; params[0] is not
     * read. Fewer than two params throws inside the try and yields 0. Returns 1 on HTTP 200 even
     * if importAlbums stopped early, since it catches its own errors.
     */
    public Integer syncCategory(String... params){
        String requestUrl = AppConfig.getInstance().albumUrl;
        HttpURLConnection connection = null;
        Integer status = 0;

        try {
            URL url = new URL(requestUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            JSONObject postDataParams = new JSONObject();
            postDataParams.put("category", params[1]);
            postDataParams.put("albums", getAlbumVersions(params[1]));

            if(params.length > 2){
                postDataParams.put("newAlbums", params[2]);
            }

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            os.write(postDataParams.toString().getBytes("UTF-8"));
            os.flush();

            int responseCode = connection.getResponseCode();

            // Any other code, including other 2xx codes, leaves status 0 and the local table
            // unchanged.
            if (responseCode ==  HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                importAlbums(inputStream);
                status = 1;
            }

        } catch (Exception e) {
            Log.e(tag, "..."+e.getMessage());
        } finally {
            // Runs on success and failure alike, including an exception thrown before
            // getResponseCode.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return status;
    }

    /**
     * Returns at once without touching the LIKES column. setLikes writes the count held by an
     * Album.
     */
    public void likeAlbum(TaskCallback callback, Album album) {

        String requestUrl = AppConfig.getInstance().likeUrl;
        // The task is given the album id and likeUrl, and reports to callback.
        new LikeAlbumTask(callback, album.getId()).execute(requestUrl);
    }

    public boolean setLikes(Album album) {

        String[] selectionArgs =  new String[]{String.valueOf(album.getId())};

        ContentValues values = new ContentValues();
        values.put("LIKES", album.getLikes());

        // True when at least one row was changed.
        return (this.updateAlbum(values, "_id = ? ", selectionArgs) > 0);
    }

    /**
     * Selects albums whose CREATED date is strictly later than 30 days before today, newest first.
     * For example, on the 31st, an album created on the 1st of that month is excluded. A CREATED
     * value that date() cannot parse gives NULL and is never selected.
     */
    public Cursor queryRecentAlbums() {

        return queryAlbums(new String[]{"_id"},
                "date(CREATED) > date('now','-30 day') ", null,
                "CREATED DESC");
    }
}
