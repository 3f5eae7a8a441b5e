/*
 * Binds one album row in a RecyclerView: the constructor looks up the art, title, category title,
 * artist, play and watch views, then builds two click listeners once. The play button opens the
 * audio track list and the watch button opens the video track list, and each passes the current
 * album's id under "albumId". The listeners read the album when tapped, not when they are built,
 * so rebinding with setAlbum points both buttons at the new album without creating new listeners.
 * The adapter fills in text and images through the getters, and it can hide parts of the row.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelor.AudioTrackListActivity;
import com.rallelor.VideoTrackListActivity;
import com.rallelor.model.Album;

import raagani.com.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {

	private final Context context;
	private final String tag = "AlbumViewHolder";

	private final ImageView artView;
	private final TextView titleView;
	private final TextView categoryTitleView;
	private final TextView artistView;
	private final ImageView playButton;
	private final ImageView watchButton;
	private final LinearLayout titleLayout;

	private View.OnClickListener audioClickListener;
	private View.OnClickListener videoClickListener;

	private int position;

	private Album album;

	public AlbumViewHolder(final View itemView, Context context) {
		super(itemView);
		this.context = context;		
		artView = itemView.findViewById(R.id.albumArt);
		titleView = itemView.findViewById(R.id.albumTitle);
		categoryTitleView = itemView.findViewById(R.id.categoryTitle);
		artistView = itemView.findViewById(R.id.albumArtist);
		playButton = itemView.findViewById(R.id.play);
		watchButton = itemView.findViewById(R.id.watch);
		titleLayout = itemView.findViewById(R.id.titleLayout);
		// Listeners are built only after every view has been found, because they attach to the
		// play and watch buttons.
		setupClickListeners();
	}

	private void setupClickListeners() {
		audioClickListener = new View.OnClickListener() {
			private void launchAudioList() {
				// Activity to open audio tracks list for Album
				Intent intent = new Intent(context, AudioTrackListActivity.class);
				// The album is read when the button is tapped, so setAlbum must have been called
				// first; otherwise album is null and getId throws.
				intent.putExtra("albumId", album.getId());
				context.startActivity(intent);
			}

			@Override
			public void onClick(View view) {
				launchAudioList();
			}
		};
		playButton.setOnClickListener(audioClickListener);
		videoClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Activity to open video tracks list for Album
				Intent intent = new Intent(context, VideoTrackListActivity.class);
				intent.putExtra("albumId", album.getId());
				context.startActivity(intent);
			}
		};
		watchButton.setOnClickListener(videoClickListener);
	}

	/**
	 * GONE removes both buttons from the layout, so they also take up no space.
	 */
	public void hideButtons() {
		playButton.setVisibility(View.GONE);
		watchButton.setVisibility(View.GONE);
	}

	/**
	 * Gives the title area the same listener instance as the play button, so a title tap acts
	 * exactly like play. A view keeps one click listener, so a later call to setVideoClickListener
	 * replaces it.
	 */
	public void setAudioClickListener() {
		titleLayout.setOnClickListener(audioClickListener);
	}

	public void setVideoClickListener() {
		titleLayout.setOnClickListener(videoClickListener);
	}

	public void hideCategoryTitle() {
		categoryTitleView.setVisibility(View.GONE);		
	}	

	public void hideArtist() {
		artistView.setVisibility(View.GONE);		
	}

	public ImageView getArtView() {
		return artView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getCategoryTitleView() {
		return categoryTitleView;
	}

	public TextView getArtistView() {
		return artistView;
	}

	public ImageView getPlayButton() {
		return playButton;
	}

	public ImageView getWatchButton() {
		return watchButton;
	}

	/**
	 * Call on every bind, because both listeners read this field at tap time.
	 */
	public void setAlbum(Album album) {
		this.album = album;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
}
