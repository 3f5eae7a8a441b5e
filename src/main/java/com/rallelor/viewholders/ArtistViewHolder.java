/*
 * Represents one artist row in which the whole item view is clickable and the holder handles its
 * own clicks. A tap shows a long toast and opens the artist content screen. The artist name sent
 * under "ARTIST_NAME" is read from the name view's current text.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelor.ArtistContentActivity;

import raagani.com.R;

public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private final Context context;
	private final String tag = "ArtistViewHolder";
	
	private final ImageView thumbnail;
	private final TextView nameView;

	public ArtistViewHolder(View itemView, int viewType, Context context) {
		super(itemView);
		itemView.setClickable(true);
		itemView.setOnClickListener(this);
		this.context = context;		
		thumbnail = itemView.findViewById(R.id.thumbnail);
		nameView = itemView.findViewById(R.id.name);
	}

	public TextView getNameView() {
		return nameView;
	}

	@Override
	public void onClick(View view) {
		Toast.makeText(context, "Loading albums and tracks for Artist", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(context, ArtistContentActivity.class);
		// Sends whatever text the adapter last put in the name view, so a blank view sends an
		// empty string.
		intent.putExtra("ARTIST_NAME", nameView.getText().toString());
		context.startActivity(intent);
	}
}
