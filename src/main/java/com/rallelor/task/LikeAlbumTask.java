/*
 * Sends a JSON body holding the album id as a POST to the URL given as the first task parameter.
 * It then reads an integer status from the JSON reply and passes it to the listener on the UI
 * thread. The listener is held weakly and is skipped if it was collected or if restartActivity
 * returns true.
 */
package com.rallelor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallelor.c.model.TaskCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a like for an album.
 * Responds to listener with the status sent by the server.
 */
public class LikeAlbumTask extends AsyncTask<String, Void, Integer> {

    private final long albumId;
    private final WeakReference<TaskCallback> listenerRef;

    public LikeAlbumTask(TaskCallback listener, long albumId) {
        listenerRef = new WeakReference<>(listener);
        this.albumId = albumId;
    }

    /**
     * Returns 0 for a non-200 reply, a connection or parse failure, or a missing status field, so
     * this 0 cannot be told apart from a server status of 0.
     */
    private Integer likeAlbum(String urlDetails) {
        HttpURLConnection connection = null;
		int status = 0;
        try {
            URL url = new URL(urlDetails);
            // Casting to plain HttpURLConnection accepts both http and https URLs.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            final JSONObject jsonData = new JSONObject();
            // albumId is fixed at construction, while the URL passed to execute decides where it
            // is posted.
            jsonData.put("album", albumId);

            OutputStream wr = new BufferedOutputStream(connection.getOutputStream());
            wr.write(jsonData.toString().getBytes("UTF-8"));
            wr.flush();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
                final ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode root = mapper.readValue(is, JsonNode.class);
                    // A missing status field yields null and throws, which the catch below
                    // handles; a non-numeric field yields 0 through intValue.
                    status = root.get("status").intValue();
                } catch (IOException e) {
                    Log.e("LikeAlbumTask", "...Error in posting likeAlbum..." + e.getLocalizedMessage());
                } catch (Exception ie){
                    Log.e("LikeAlbumTask", "...Error in posting likeAlbum..." + ie.getLocalizedMessage());
                    ie.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("LikeAlbumTask", "..." + e.getLocalizedMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return status;
    }
	
	 @Override
    protected Integer doInBackground(String... data) {
		 
        // Only data[0] is read; calling execute with no arguments throws here.
        return likeAlbum(data[0]);
    }
	
	@Override
    protected void onPostExecute(Integer result) {
        if (listenerRef.get() != null) {
            if (!listenerRef.get().restartActivity()) {
                listenerRef.get().onResult(this, result);
            }
        }
    }
}
