/*
 * Runs a database sync on a background thread, choosing the provider by the first string
 * parameter, and passes the provider's integer result to the listener on the UI thread unless the
 * listener is gone or restartActivity returns true.
 */
package com.rallelor.task;

import android.content.Context;
import android.os.AsyncTask;

import com.rallelor.database.Database;
import com.rallelor.c.model.TaskCallback;

import java.lang.ref.WeakReference;

/**
 * Runs the database load for object type "1" or "2".
 * Responds to listener with the result of the load.
 */
public class LibraryLoaderTask extends AsyncTask<String, Integer, Integer> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<TaskCallback> listenerRef;

    public LibraryLoaderTask(Context context, TaskCallback listener) {
        listenerRef = new WeakReference<>(listener);
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected Integer doInBackground(String... data) {

        // Stays 0 when the context was collected before the sync could start.
        Integer status = 0;
        // The whole array, selector included, is passed to the chosen provider method; an empty
        // array fails here with an index error.
        switch (data[0]) {
            case "1": {
                if (contextRef.get() != null) {
                    status = Database.getInstance(contextRef.get()).getAlbumProvider().syncCategory(data);
                }
            }break;
            case "2": {
                if (contextRef.get() != null) {
                    status = Database.getInstance(contextRef.get()).getTrackProvider().syncAlbum(data);
                }
            }break;
            // Any other selector throws on the background thread instead of returning a status.
            default : {
                throw new IllegalArgumentException("Unknown Object to load " + data[0]);
            }
        }
        return status;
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
