/*
 * Holds one audio track row. A tap on the title area becomes a play request to an AudioController,
 * and a tap on the menu icon becomes an object menu request. The adapter sets it up on each bind
 * through setters: the controller, the track, the track list, the position and two flags that
 * choose the play mode. All of these are read at tap time, so they must be set before the user
 * taps.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelor.audioplayer.AudioController;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectMenuListener;

import java.util.ArrayList;

import raagani.com.R;

public class AudioTrackViewHolder extends RecyclerView.ViewHolder {

	private final TextView titleView;
	private final TextView artistView;
	private final LinearLayout titleLayout;
	private final ImageView coverArt;
	private final ImageView menuArt;
	private final Context context;
	private final String tag = "AudioTrackViewHolder";
	
	/**
	 * Stored so the adapter can read it back through isHighlighted. Nothing in this class changes
	 * the row's look based on it.
	 */
	private boolean highlighted = false;
	
	private AudioController audioController;
	private ObjectMenuListener menuController;
	
	

	public boolean isHighlighted() {
		return highlighted;
	}

	private Track track;
	private boolean singleTrackSet = true;
	private boolean playSingle = false;
	private ArrayList<Track> tracks = null;
	private boolean playAll = true;
	private int position;

	public AudioTrackViewHolder(View itemView, Context context) {
		super(itemView);
		titleView = itemView.findViewById(R.id.trackTitle);
		artistView = itemView.findViewById(R.id.trackArtist);
		coverArt = itemView.findViewById(R.id.coverArt);
		menuArt = itemView.findViewById(R.id.menuArt);
		titleLayout = itemView.findViewById(R.id.titleLayout);
		this.context = context;
		setupListeners();
	}

	private void setupListeners() {
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(context, context.getResources().getString(R.string.playingAudioTrack), Toast.LENGTH_LONG).show();
				if (audioController != null) {
					// The flags are checked in order: playSingle first, then playAll, otherwise
					// only this track plays. With the defaults (playSingle false, playAll true), a
					// tap at position 3 calls queueAndPlay(tracks, 3), so setTracks is needed in
					// that mode.
					if (playSingle) {
						// Plays the entry at this index in whatever the controller already has
						// queued, without sending a new list.
						audioController.playAtPosition(position);
					} else if (playAll){
						audioController.queueAndPlay(tracks, position);
					} else {
						audioController.playTrack(track);
					}
				} else {
					// Without a controller the tap only logs a warning, though the toast has
					// already been shown.
					Log.w(tag, "AudioController is null. Can't play audio track.");
				}
			}
		});		
		menuArt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// menuController is not null-checked, so setMenuController must be called before
				// the menu icon can be tapped.
				menuController.showObjectMenu(track, 2, position);				
			}
		});
	}
	
	public ImageView getCoverArt() {
		return coverArt;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getArtistView() {
		return artistView;
	}

	public void setAudioController(AudioController audioController) {
		this.audioController = audioController;
	}

	public void setTrack(Track track) {
		this.track = track;
	}
	
	public void setMenuController(ObjectMenuListener menuController) {
		this.menuController = menuController;
	}

	/**
	 * The list is used only in playAll mode, where it goes to queueAndPlay together with position.
	 */
	public void setTracks(ArrayList tracks) {
		this.tracks = tracks;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setPlaySingle(boolean playSingle) {
		this.playSingle = playSingle;
	}
	
	/**
	 * The same index drives playAtPosition, queueAndPlay and the object menu.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setPlayAll(boolean playAll) {
		this.playAll = playAll;
	}
}
