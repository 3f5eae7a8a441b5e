/*
 * A section header with a "view all" link. Tapping the link opens targetActivity, which is given
 * at construction, with the header text, header type and search text as extras. headerType starts
 * at 0 and searchText at null until their setters run.
 */
package com.rallelor.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import raagani.com.R;

public class ContentHeaderViewHolder extends RecyclerView.ViewHolder {

	private final Context context;
	private final String tag = "ContentHeaderViewHolder";

	private final TextView headerTextView;
	private final TextView viewAllView;

	private final Class targetActivity;
	private int headerType = 0;
	private String searchText;

	public ContentHeaderViewHolder(View itemView, int viewType, Context context, Class targetActivity) {
		super(itemView);
		this.context = context;
		this.targetActivity = targetActivity;
		
		headerTextView = itemView.findViewById(R.id.headerText);	
		
		viewAllView = itemView.findViewById(R.id.viewAll);
		viewAllView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openFullList();
			}
		});
	}

	private void openFullList(){
		Intent intent = new Intent(context, targetActivity);
		// getText returns a CharSequence, so the extra is stored as a CharSequence. It carries
		// whatever text the adapter last displayed.
		intent.putExtra("HEADER_TEXT", headerTextView.getText());
		intent.putExtra("HEADER_TYPE", headerType);
		intent.putExtra("SEARCH_TEXT", searchText);
		context.startActivity(intent);
	}
	
	/**
	 * GONE also removes the link's space from the layout.
	 */
	public void hideViewAll(){
		if(viewAllView != null){
			viewAllView.setVisibility(View.GONE);
		}
	}

	public TextView getHeaderTextView() {
		return headerTextView;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void setHeaderType(int headerType) {
		this.headerType = headerType;
	}
	
	
}
