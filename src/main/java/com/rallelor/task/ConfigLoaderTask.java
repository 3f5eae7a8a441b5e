/*
 * Posts the device id, version code and app signature as JSON to a fixed HTTPS endpoint on a
 * background thread. On success it copies the first entry of the returned config array into the
 * AppConfig singleton. loadConfig does all the network and parsing work inside doInBackground and
 * returns 1 only when the server reports OK and sends at least one config entry, otherwise 0.
 * onPostExecute then hands that status to the listener on the UI thread. The context and listener
 * are held weakly, so a collected app object empties the signature and a collected listener drops
 * the result.
 */
package com.rallelor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallelor.app.AppConfig;
import com.rallelor.app.Rallelor;
import com.rallelor.c.model.TaskCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Loads the app config from the server and stores it in AppConfig.
 * Responds to listener with 1 if the config was loaded, else 0.
 */
public class ConfigLoaderTask extends AsyncTask<String, Void, Integer> {

    /**
     * Held weakly so the task does not keep the context alive; get() is called each time, since
     * the referent can be cleared between calls.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<TaskCallback> listenerRef;
    public ConfigLoaderTask(Context context, TaskCallback listener) {
        listenerRef = new WeakReference<>(listener);
        contextRef = new WeakReference<>(context);

    }

    /**
     * Every failure, including a non-200 reply, leaves status at 0; only the full success path
     * below sets it to 1.
     */
    private Integer loadConfig() {
        HttpsURLConnection connection = null;
        int status = 0;
        try {
            final URL url = new URL("https://media-server.example/mapps/config.php");
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            final JSONObject jsonData = new JSONObject();
            jsonData.put("device", Rallelor.androidId);
            jsonData.put("version", Rallelor.versionCode);

            // The context is cast to Rallelor, so it must be that application object; if it has been
            // collected, the signature field is sent empty.
            final String appSign = contextRef.get() != null ? ((Rallelor) contextRef.get()).getSignatureHash() : "";
            jsonData.put("signature", appSign);

            OutputStream wr = new BufferedOutputStream(connection.getOutputStream());
            wr.write(jsonData.toString().getBytes("UTF-8"));
            wr.flush();
            // A non-200 reply is neither read nor logged and simply returns 0.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
                final ObjectMapper mapper = new ObjectMapper();
                try {
                    JsonNode root = mapper.readValue(is, JsonNode.class);
                    // configStatus is stored in token even when it is not OK; if it is absent, the
                    // null node makes the next lines throw, and the inner catch logs that.
                    JsonNode status1 = root.get("configStatus");
                    final AppConfig appConfig = AppConfig.getInstance();
                    appConfig.token = status1.textValue();
                    if (appConfig.token.equals(AppConfig.ValidationResult.OK.name())) {
                        // Only the first element of config is used; an empty array leaves status
                        // at 0 without any log.
                        Iterator<JsonNode> iterator = root.get("config").elements();
                        if (iterator.hasNext()) {
                            JsonNode json = iterator.next();
                            appConfig.newVersionMessage = json.get("VER_MSG").asText();
                            appConfig.generalMessage = json.get("GEN_MSG").asText();
                            appConfig.rateMessage = json.get("RATE_MSG").asText();
                            // contentUrl is assigned first because the album, track and like URLs
                            // below are built by appending to it.
                            appConfig.contentUrl = json.get("DATA").asText();
                            appConfig.audioKey = "https://media-server.example/mapps/" + json.get("AUDIO").asText();
                            appConfig.videoKey = "https://media-server.example/mapps/" + json.get("VIDEO").asText();
                            appConfig.imageUrl = "https://media-server.example/mapps/" + json.get("ART").asText();
                            appConfig.thumbnailKey = json.get("ART_DIR").asText();
                            appConfig.albumUrl = appConfig.contentUrl + json.get("ALBUM").asText();
                            appConfig.trackUrl = appConfig.contentUrl + json.get("TRACK").asText();
                            appConfig.likeUrl = appConfig.contentUrl + json.get("POST_LIKE").asText();
                            appConfig.supportEmail = json.get("MAILTO").asText();
                            appConfig.streamFormat = json.get("ADAPTIVE_CONTENT_FORMAT").asText();
                            // enabled and status are set only after every field has been read; if
                            // a field is missing, asText on the null node throws, and fields
                            // assigned before it stay in AppConfig.
                            appConfig.enabled = true;
                            status = 1;
                        }
                    } else {
                        Log.w("ConfigLoaderTask", "Server didn't send config data. Can't load config");
                    }
                } catch (IOException e) {
                    Log.e("ConfigLoaderTask", "...Error in loading config..." + e.getLocalizedMessage());
                    e.printStackTrace();
                } catch (Exception ie){
                    Log.e("ConfigLoaderTask", "...Error in loading config..." + ie.getLocalizedMessage());
                    ie.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("ConfigLoaderTask", "..." + e.getLocalizedMessage());
        } finally {
            // Runs on every path once openConnection has returned a connection.
            if (connection != null ) {
                connection.disconnect();
            }
        }
        return status;
    }

    @Override
    protected Integer doInBackground(String... data) {
        // The task parameters are ignored; all inputs come from static fields and the context.
        return loadConfig();
    }

    @Override
    protected void onPostExecute(Integer status) {
        // If the listener was collected the status is dropped, and when restartActivity returns
        // true it is not delivered either.
        if (listenerRef.get() != null) {
            if (!listenerRef.get().restartActivity()) {
                listenerRef.get().onResult(this, status);
            }
        }
    }
}
