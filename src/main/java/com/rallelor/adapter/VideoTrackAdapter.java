/*
 * Shows a list of video tracks in a RecyclerView, one row per Track in the supplied list.
 * onCreateViewHolder and onBindViewHolder delegate to the public createVideoViewHolder and
 * bindVideoTrack, which inflate the video row with the menu listener attached and fill it with the
 * track's title and a Picasso-loaded thumbnail. setTracks swaps the list and refreshes every row.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.viewholders.VideoTrackViewHolder;

import java.util.ArrayList;

import raagani.com.R;

public class VideoTrackAdapter extends RecyclerView.Adapter {

    private final String logTag = "VideoTrackAdapter";

    private final Context context;
    private final BaseActivity activity;
    private final ObjectMenuListener trackListener;

    /**
     * Replaced by setTracks; when null, getItemCount reports 0 rows.
     */
    private ArrayList<Track> tracks;

    public VideoTrackAdapter(Context context, BaseActivity activity, ObjectMenuListener trackListener, ArrayList<Track> tracks) {

        this.context = context;
        this.activity = activity;
        this.trackListener = trackListener;
        this.tracks = tracks;
    }



    @Override
    public int getItemCount() {

        return (tracks != null) ? tracks.size() : 0;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createVideoViewHolder(parent, viewType);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because every holder this adapter creates comes from
        // createVideoViewHolder.
        bindVideoTrack((VideoTrackViewHolder) viewHolder, position);
    }



    public void bindVideoTrack(VideoTrackViewHolder videoTrackViewHolder, int position) {

        Track track = tracks.get(position);
        videoTrackViewHolder.setTrack(track);
        videoTrackViewHolder.setPosition(position);
        videoTrackViewHolder.getTitleView().setText(track.getTitle());

        // Thumbnail path uses the track ID as folder and file name; for ID 7 it ends in
        // /track/7/7.jpeg under the configured image base URL.
        String imageUrl = AppConfig.getInstance().imageUrl + "/track/" + track.getId() + "/" + track.getId() + ".jpeg";
        Picasso.with(context).load(imageUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(videoTrackViewHolder.getThumbnail());
    }



    public void setTracks(ArrayList<Track> tracks) {

        this.tracks = tracks;
        // A full refresh is used because the new list may differ in size and content.
        notifyDataSetChanged();
    }



    public VideoTrackViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {

        View videoTrack = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_track, parent, false);
        VideoTrackViewHolder videoTrackViewHolder = new VideoTrackViewHolder(videoTrack, activity);
        videoTrackViewHolder.setMenuController(trackListener);

        return videoTrackViewHolder;
    }

}
