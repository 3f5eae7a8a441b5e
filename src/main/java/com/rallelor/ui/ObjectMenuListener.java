package com.rallelor.ui;

/**
 * The hosting activity must implement this, since ObjectContextMenu casts its activity to it.
 */
public interface ObjectMenuListener {
    void onFavoriteChanged(Object track, int objectType);

    void onQueueChanged(Object track, int adapterIndex, int action);
}
