/*
 * Fills a navigation drawer in which row 0 is a header and each later row shows a title and icon
 * from two parallel arrays, offset by one. Each row's holder handles its own clicks, mapping the
 * adapter position to a fixed action: opening a screen, sharing, opening the Play Store, sending
 * feedback mail or exiting the process. The click cases are tied to positions, not to titles, so
 * the order of the titles array must match the case order in onClick.
 */
package com.rallelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelor.AppInfoActivity;
import com.rallelor.LanguageActivity;
import com.rallelor.app.Rallelor;

import raagani.com.R;

public class DrawerAdapter extends RecyclerView.Adapter {
    private final String TAG = "DrawerAdapter";
    /**
     * Parallel with icons: icons must be at least as long as titles, since row n reads titles[n-1]
     * and icons[n-1].
     */
    private final String[] titles;
    private final int[] icons;
    private final Context context;
    private final Activity activity;

    public DrawerAdapter(Context context, Activity activity, String[] titles, int[] icons) {
        this.context = context;
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
    }

    public static class DrawerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final String TAG = "DrawerAdapterViewHolder";
        TextView titleView;
        ImageView iconView;
        /**
         * 0 for the header, which never looks up its title and icon views, so they stay null; 1
         * for a normal row.
         */
        final int itemType;
        final Activity activity;

        DrawerViewHolder(View itemView, int viewType, Activity activity) {
            super(itemView);
            // Every row, the header included, is made clickable with its own holder as the
            // listener.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            this.activity = activity;
            if (viewType == 1) {
                this.titleView = itemView.findViewById(R.id.rowText);
                this.iconView = itemView.findViewById(R.id.rowIcon);
                this.itemType = 1;
            }
            else {
                this.itemType = 0;
            }
        }

        @Override
        public void onClick(View view) {
            Intent nextActivity;
            // getAdapterPosition is read at click time, so the action follows the row's current
            // position. The header at 0 and NO_POSITION (-1), which is returned while the list is
            // being laid out, both fall to the default branch and only log.
            switch (getAdapterPosition()) {
                case 1: // Language
                    nextActivity = new Intent(this.activity, LanguageActivity.class);
                    this.activity.startActivity(nextActivity);
                    break;
                case 2: // Share App
                    // The share, Play Store and feedback actions cast the application context to
                    // the app's Rallelor application class to reach its helpers.
                    view.getContext().startActivity(((Rallelor) activity.getApplicationContext()).createShareIntent());
                    break;
                case 3: // Rate Us
                    ((Rallelor)activity.getApplicationContext()).openPlayStore(activity);
                    break;
                case 4: // Report Bug
                    ((Rallelor)activity.getApplicationContext()).sendFeedbackEmail(activity, activity.getResources().getString(R.string.subject_bugReport));
                    break;
                case 5: // Contact us
                    ((Rallelor)activity.getApplicationContext()).sendFeedbackEmail(activity, activity.getResources().getString(R.string.subject_contactUs));
                    break;
                case 6: // About us
                    nextActivity = new Intent(this.activity, AppInfoActivity.class);
                    this.activity.startActivity(nextActivity);
                    break;
                case 7: // Exit App
                    // System.exit(0) ends the whole process at once instead of finishing the
                    // activity.
                    System.exit(0);
                    break;
                default:
                    Log.w(TAG, "Unknown click. Adapter position: " + getAdapterPosition());
            }
        } // method
    } // class

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Number of items in list = Application Icon and Text + Item list
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DrawerViewHolder) holder, position);
    }

    public void bindItem(DrawerViewHolder holder, int position) {
        if (holder.itemType == 1) {
            // Position 3 reads titles[2] and icons[2]; header holders are skipped by their type,
            // not by their position.
            holder.titleView.setText(titles[position - 1]);
            holder.iconView.setImageResource(icons[position - 1]);
        }
    }

    public DrawerViewHolder createDrawerViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_item, parent, false);
            DrawerViewHolder holder = new DrawerViewHolder(itemView, viewType, this.activity);
            return holder;
        } else if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.drawer_header, parent, false);
            DrawerViewHolder holder = new DrawerViewHolder(itemView, viewType, this.activity);
            return holder;
        }
        else {
            // getItemViewType only produces 0 and 1, and any other value gets no holder.
            return null;
        }
    }
}
