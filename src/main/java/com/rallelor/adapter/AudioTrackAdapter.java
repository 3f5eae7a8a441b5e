/*
 * Shows a caller-supplied list of Track objects as audio track rows. The adapter keeps the
 * caller's list itself, not a copy, and setTracks replaces it and redraws. Every holder gets the
 * menu listener and the audio controller when it is created, and the whole list together with its
 * own position when it is bound. Call enableControls before the first layout: showControls is read
 * only when a holder is created, and that setup decides whether binding loads cover art or hides
 * the cover view.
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
import com.rallelor.audioplayer.AudioController;
import com.rallelor.database.Database;
import com.rallelor.database.TrackProvider;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.viewholders.AudioTrackViewHolder;

import java.util.ArrayList;

import raagani.com.R;

public class AudioTrackAdapter extends RecyclerView.Adapter {
    private final String TAG = "AudioTrackAdapter";
    private final Context context;
    private final BaseActivity activity;
    private final ObjectMenuListener menuListener;
    /**
     * Not final, because setTracks swaps it; it may be null, which getItemCount treats as 0 rows.
     */
    private ArrayList<Track> tracks;
    private final TrackProvider trackProvider;
    private boolean showControls = false;
    private final AudioController audioController;

    public AudioTrackAdapter(Context context, BaseActivity activity,
         ObjectMenuListener menuListener, ArrayList<Track> tracks, AudioController audioController) {
        this.context = context;
        this.activity = activity;
        this.menuListener = menuListener;
        this.tracks = tracks;
        this.audioController = audioController;
        this.trackProvider = Database.getInstance(context).getTrackProvider();
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTrackViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrack((AudioTrackViewHolder) holder, position);
    }

    public void bindTrack(AudioTrackViewHolder holder, int position) {
        Track track = tracks.get(position);
        holder.getTitleView().setText(track.getTitle());
        holder.getArtistView().setText(track.getArtist());
        holder.setTrack(track);
        holder.setPosition(position);
        holder.setTracks(tracks);
        // Cover art is loaded only for highlighted holders, from the thumbnail of the track's
        // album; otherwise the cover view is set GONE.
        if (holder.isHighlighted()) {
            AppConfig cfg = AppConfig.getInstance();
            String url = "https://cdn.example/" + cfg.thumbnailKey + "/" + track.getAlbum().getThumbnailUrl();
            Picasso.with(context).load(url).
                    placeholder(ContextCompat.getDrawable(this.context, R.drawable.album_placeholder_97)).fit().centerInside().
                    into(holder.getCoverArt());
        }
        else
            holder.getCoverArt().setVisibility(View.GONE);
    }

    /**
     * Keeps the given list by reference, and it may be null; notifyDataSetChanged rebinds every
     * row.
     */
    public void setTracks(ArrayList<Track> trackList) {
        this.tracks = trackList;
        notifyDataSetChanged();
    }

    public AudioTrackViewHolder createTrackViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.audio_track, parent, false);
        AudioTrackViewHolder holder = new AudioTrackViewHolder(itemView, parent.getContext());
        holder.setMenuController(this.menuListener);
        holder.setAudioController(this.audioController);
        // This is the only place showControls matters, so holders made before enableControls keep
        // their earlier setup.
        if (showControls) {
            holder.setPlaySingle(true);
            holder.setHighlighted(true);
        }
        return holder;
    }

    // Show player controls on track view
    public void enableControls() {
        showControls = true;
    }
}
