/*
 * Shows one category with two links. Both open the album list screen, and they differ only in the
 * CONTENT_TYPE extra, "AUDIO" or "VIDEO". Each launch passes the category's name as "category" and
 * its value as "categoryHi". The listeners are set once in the constructor and read the category
 * field when tapped, so setCategory must run on each bind.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelor.AlbumListActivity;
import com.rallelor.c.model.NameValue;

import raagani.com.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

	private final Context context;
	private final String tag = "CategoryViewHolder";

	private final ImageView categoryArt;
	private final TextView categoryNameView;
	private final TextView audioLinkView;
	private final TextView videoLinkView;
	
	/**
	 * Set per bind and read only inside the two link listeners. It stays null until setCategory is
	 * called, and a tap before that throws.
	 */
	private NameValue category;

	public CategoryViewHolder(View itemView, Context context) {
		super(itemView);
		categoryArt = itemView.findViewById(R.id.categoryArt);
		categoryNameView = itemView.findViewById(R.id.categoryName);
		audioLinkView = itemView.findViewById(R.id.audioLink);
		videoLinkView = itemView.findViewById(R.id.videoLink);
		this.context = context;
		setupLinks();		
	}

	private void setupLinks() {
		audioLinkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Activity to open audio album list for category
				Intent intent = new Intent(context, AlbumListActivity.class);
				// The name and the value travel together so the album list screen gets both forms
				// of the category.
				intent.putExtra("category", category.getName());
				intent.putExtra("categoryHi", category.getValue());
				intent.putExtra("CONTENT_TYPE", "AUDIO");
				context.startActivity(intent);
			}
		});
		videoLinkView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				//Activity to open video album list for category
				Intent intent = new Intent(context, AlbumListActivity.class);
				intent.putExtra("category", category.getName());
				intent.putExtra("categoryHi", category.getValue());
				// The only difference from the audio link is this extra.
				intent.putExtra("CONTENT_TYPE", "VIDEO");
				context.startActivity(intent);
			}
		});
	}

	public ImageView getCategoryArt() {
		return categoryArt;
	}

	public TextView getCategoryNameView() {
		return categoryNameView;
	}	

	public void setCategory(NameValue category) {
		this.category = category;
	}
}
