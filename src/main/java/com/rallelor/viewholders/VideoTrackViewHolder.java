/*
 * One video track row. A title tap launches the video player with the track's id, its album's id
 * and that album's category. A menu icon tap asks menuController to show the object menu for this
 * track and position, passing 3 where the audio row passes 2. Both listeners are built once and
 * read track, menuController and position at tap time, so the adapter must set all three on each
 * bind.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelor.VideoPlayerActivity;
import com.rallelor.model.Track;
import com.rallelor.ui.ObjectMenuListener;

import raagani.com.R;

public class VideoTrackViewHolder extends RecyclerView.ViewHolder {

	private final Context context;
	private final String tag = "VideoTrackViewHolder";

	private final ImageView thumbnail;
	private final TextView titleView;
	private final LinearLayout titleLayout;
	private final ImageView menuArt;
	
	private Track track;
	private ObjectMenuListener menuController;
	
	private int position;

	public VideoTrackViewHolder(View itemView, Context context) {
		super(itemView);
		thumbnail = itemView.findViewById(R.id.thumbnail);
		titleView = itemView.findViewById(R.id.trackTitle);
		titleLayout = itemView.findViewById(R.id.titleLayout);
		menuArt = itemView.findViewById(R.id.menuArt);
		this.context = context;
		setupListeners();
	}

	private void setupListeners() {
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				onTitleClick();
			}
		});
		menuArt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// menuController is not null-checked, so it must be set before the icon can be
				// tapped.
				menuController.showObjectMenu(track, 3, position);
			}
		});
	}

	/**
	 * Only delegates to playVideo, so a title tap always launches the player.
	 */
	private void onTitleClick(){
		playVideo();
	}

	private void playVideo() {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("trackId", track.getId());
		// The album id and the category both come from track.getAlbum(), so the track must carry
		// its album, not just its own id.
		intent.putExtra("albumId", track.getAlbum().getId());
		intent.putExtra("category", track.getAlbum().getCategory());
		context.startActivity(intent);		
	}

	public ImageView getThumbnail() {
		return thumbnail;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public void setMenuController(ObjectMenuListener menuController) {
		this.menuController = menuController;
	}

	/**
	 * The index passed to the object menu together with the track.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
