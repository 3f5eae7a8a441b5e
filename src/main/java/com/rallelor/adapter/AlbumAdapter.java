/*
 * Fills a RecyclerView with album rows built from a cursor of album ids. The constructor and
 * swapCursor both pass the cursor through loadAlbums, which turns each id into an Album and closes
 * the cursor. Rows are then inflated by createAlbumViewHolder and filled by bindAlbum. The five
 * show flags are shared state: four of them are read only when a holder is created, so the enable,
 * disable and hide methods must be called before the list is first laid out, while showBadges is
 * also read on every bind.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.model.Album;
import com.rallelor.viewholders.AlbumViewHolder;

import java.util.ArrayList;
import java.util.List;

import raagani.com.R;

public class AlbumAdapter extends RecyclerView.Adapter {
    private final String TAG = "AlbumAdapter";
    private final Context context;
    private final BaseActivity activity;
    private final Picasso imageLoader;
    /**
     * Final and filled in place, so swapCursor clears and refills this same list rather than
     * replacing it.
     */
    private final List<Album> albums = new ArrayList<Album>();
    /**
     * Badges, separators and duration start on and the two click-listener flags start off; each
     * flag can be switched only once, in one direction, by the methods at the end of the class.
     */
    private boolean showBadges = true;
    private boolean showTitles = false;
    private boolean showSubtitles = false;
    private boolean showSeparators = true;
    private boolean showDuration = true;

    public AlbumAdapter(Context context, BaseActivity activity, Cursor cursor) {
        this.context = context;
        this.activity = activity;
        imageLoader = Picasso.with(this.context);
        albums.addAll(loadAlbums(cursor));
    }

    /**
     * Builds Album objects from column 0 of each row, in cursor order. A null or empty cursor
     * gives an empty list. A cursor passed in is read and then closed.
     */
    private ArrayList<Album> loadAlbums(Cursor albumIds) {
        ArrayList<Album> albumObjects = new ArrayList<Album>();
        if (albumIds != null && albumIds.getCount() > 0) {
            albumIds.moveToFirst();
            while (!albumIds.isAfterLast()) {
                albumObjects.add(new Album(context, albumIds.getInt(0)));
                albumIds.moveToNext();
            }
        }
        if (albumIds != null) {
            albumIds.close();
        }
        return albumObjects;
    }

    @Override
    public int getItemCount() {
        // Number of items in list
        return albums != null ? albums.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumViewHolder(parent, viewType);
    }

    /**
     * Replaces the whole list and redraws every row. A cursor passed in is consumed and closed.
     */
    public void swapCursor(Cursor cursor) {
        albums.clear();
        albums.addAll(loadAlbums(cursor));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.getTitleView().setText(album.getTitle());
        holder.getCategoryTitleView().setText(album.getCategory());
        holder.getArtistView().setText(album.getArtist());
        holder.setAlbum(album);
        holder.setPosition(position);
        // The image address joins a fixed prefix, the configured thumbnailKey and the album's
        // thumbnail path with slashes, so key k and path a.jpg give prefix/k/a.jpg; fit and
        // centerInside scale the image into the art view, with the placeholder shown until it
        // loads.
        String url = "https://cdn.example/" + AppConfig.getInstance().thumbnailKey + "/" +
                album.getThumbnailUrl();
        imageLoader.load(url).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(holder.getArtView());
        // When badges are off the buttons were already hidden at creation, so their visibility is
        // left untouched here. Each button shows only for a count of exactly one: an album with 2
        // audio items gets its play button set to GONE.
        if (showBadges) {
            if (album.getAudioCount() == 1) {
                holder.getPlayButton().setVisibility(View.VISIBLE);
            }
            else {
                holder.getPlayButton().setVisibility(View.GONE);
            }

            if (album.getVideoCount() == 1) {
                holder.getWatchButton().setVisibility(View.VISIBLE);
            }
            else {
                holder.getWatchButton().setVisibility(View.GONE);
            }
        }
    }

    public AlbumViewHolder createAlbumViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album, parent, false);
        AlbumViewHolder holder = new AlbumViewHolder(itemView, this.activity);
        // These flags take effect only here, at creation; a recycled holder keeps the setup it was
        // made with.
        if (!showSeparators)
            holder.hideCategoryTitle();
        if (!showDuration)
            holder.hideArtist();
        if (!showBadges)
            holder.hideButtons();
        // The titles flag turns on the audio click listener and the subtitles flag turns on the
        // video one.
        if (showTitles)
            holder.setAudioClickListener();
        if (showSubtitles)
            holder.setVideoClickListener();
        return holder;
    }

    public void disableBadges() {
        this.showBadges = false;
    }

    public void enableTitles() {
        this.showTitles = true;
    }

    public void enableSubtitles() {
        this.showSubtitles = true;
    }

    public void hideSeparators() {
        showSeparators = false;
    }

    public void hideDuration() {
        showDuration = false;
    }
}
