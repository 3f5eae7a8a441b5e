/*
 * ObjectContextMenu casts its activity to this type and reports favorite toggles through it.
 */
package com.rallelor.ui;

public interface ObjectMenuListener {
    void onFavoriteChanged(Object object, int objectType);

    void showObjectMenu(Object object, int objectType, int queueIndex);
}
