/*
 * Drives a slide-in panel of actions for one selected object: toggling a track's favorite flag,
 * adding it to the audio queue and removing a queue entry. Callers set the object, its type, the
 * queue index and the two show flags, then call initViews. initViews looks up the views in the
 * activity, wires the click handlers and hides the panel, and each handler slides the panel out
 * when it is done. The handlers read the fields at click time, so the selection and index can
 * change between clicks, but the show flags only take effect before initViews.
 */
package com.rallelor.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelor.audioplayer.AudioController;
import com.rallelor.database.Database;
import com.rallelor.model.Track;

import raagani.com.R;

public class ObjectContextMenu {
    private final Context appContext;
    private final Activity activity;
    private final AudioController audioPlayer;
    private RelativeLayout contextLayout;
    private TextView titleView;
    private ImageView closeButton;
    private LinearLayout favLayout;
    private ImageView favIcon;
    private LinearLayout addQueueLayout;
    private LinearLayout removeQueueLayout;
    /**
     * Cast to Track by the favorite handler for types 2 and 3, and by the add-to-queue handler for
     * any type.
     */
    private Object selectedObject;
    private int objectType;
    /**
     * Index passed to removeFromQueue; it stays 0 if never set.
     */
    private int queueIndex = 0;
    private boolean showAddQueue = true;
    private boolean showRemoveQueue = true;

    public ObjectContextMenu(Context appContext, Activity activity, AudioController audioPlayer) {
        this.appContext = appContext;
        this.activity = activity;
        this.audioPlayer = audioPlayer;
    }

    /**
     * Must run after the activity's layout is set and after setShowAddQueue or setShowRemoveQueue,
     * since those flags are read only here.
     */
    public void initViews() {
        contextLayout = activity.findViewById(R.id.objectContextLayout);
        // The panel starts hidden, and being clickable makes it consume touches so they do not
        // reach views underneath.
        contextLayout.setVisibility(View.INVISIBLE);
        contextLayout.setClickable(true);

        titleView = activity.findViewById(R.id.objectTitle);

        closeButton = activity.findViewById(R.id.closeContext);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.slideOut(appContext, contextLayout);
            }
        });

        favLayout = activity.findViewById(R.id.favLayout);
        favIcon = activity.findViewById(R.id.favicon);
        favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection, or with a type other than 2 or 3, the click only closes the
                // panel.
                if (selectedObject != null) {
                    switch (objectType) {
                        case 2:
                        case 3: {
                            // A favorite of 1 becomes 0 and any other value becomes 1, with the
                            // track, the database row and the icon all updated to the same value.
                            if (((Track) selectedObject).getFavorite() == 1) {
                                ((Track) selectedObject).setFavorite(0);
                                Database.getInstance(appContext).getTrackProvider().updateFavorite((Track) selectedObject, 0);
                                favIcon.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_add_to_favorites_24));
                            } else {
                                ((Track) selectedObject).setFavorite(1);
                                Database.getInstance(appContext).getTrackProvider().updateFavorite((Track) selectedObject, 1);
                                favIcon.setImageDrawable(ContextCompat.getDrawable(appContext, R.drawable.ic_add_to_favorites_24_red));
                            }
                            ((ObjectMenuListener) activity).onFavoriteChanged(selectedObject, objectType);
                        }
                        break;

                    }
                }
                UiUtils.slideOut(appContext, contextLayout);
            }
        });
        addQueueLayout = activity.findViewById(R.id.addQLayout);
        if (showAddQueue) {
            addQueueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both outcomes show the queue label followed by the current queue size in
                    // parentheses.
                    if (audioPlayer.addToQueue((Track) selectedObject)) {
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.queue) + " (" + audioPlayer.getQueueSize() + ")", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.queue) + " (" + audioPlayer.getQueueSize() + ")", Toast.LENGTH_LONG).show();
                    }
                    UiUtils.slideOut(appContext, contextLayout);
                }
            });
        } else {
            // GONE removes the row from the layout, so it takes no space.
            addQueueLayout.setVisibility(View.GONE);
        }

        removeQueueLayout = activity.findViewById(R.id.remQLayout);
        if (showRemoveQueue) {
            removeQueueLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioPlayer.removeFromQueue(queueIndex);
                    UiUtils.slideOut(appContext, contextLayout);
                }
            });
        } else {
            // GONE removes the row from the layout, so it takes no space.
            removeQueueLayout.setVisibility(View.GONE);
        }
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public void setSelectedObject(Object selectedObject) {
        this.selectedObject = selectedObject;
    }
    public void setShowAddQueue(boolean showAddQueue) {
        this.showAddQueue = showAddQueue;
    }

    public RelativeLayout getContextLayout() {
        return contextLayout;
    }

    public void setQueueIndex(int queueIndex) {
        this.queueIndex = queueIndex;
    }

    public void setShowRemoveQueue(boolean showRemoveQueue) {
        this.showRemoveQueue = showRemoveQueue;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getFavIcon() {
        return favIcon;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Does nothing before initViews, while the row is still null; only visibility changes here,
     * not the click handler.
     */
    public void hideAddQueue() {
        if (addQueueLayout != null) {
            addQueueLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before initViews, while the row is still null; only visibility changes here,
     * not the click handler.
     */
    public void showAddQueue() {
        if (addQueueLayout != null) {
            addQueueLayout.setVisibility(View.VISIBLE);
        }
    }
}
