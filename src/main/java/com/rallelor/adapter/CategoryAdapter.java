/*
 * Turns a cursor of category name/value pairs into a fixed list of NameValue entries and shows
 * each as a tile with a label and an image. The list is read once in the constructor, and the
 * class has no method to replace it later. bindCategory picks which text to show from the
 * activity's language state and builds the image address from the category name, so the image
 * files must follow that naming rule.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.c.model.NameValue;
import com.rallelor.viewholders.CategoryViewHolder;

import java.util.ArrayList;

import raagani.com.R;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final String TAG = "CategoryAdapter";
    private final Context context;
    private final BaseActivity activity;
    /**
     * Stays null, not an empty list, when the cursor had no rows.
     */
    private ArrayList<NameValue> categories = null;

    public CategoryAdapter(Context context, BaseActivity activity, Cursor cursor) {
        this.context = context;
        this.activity = activity;
        loadCategories(cursor);
    }

    /**
     * Column 0 is the name and column 1 is the value. A null or empty cursor leaves categories
     * null, so getItemCount returns 0. A cursor passed in is closed once read.
     */
    private void loadCategories(Cursor categoryList) {
        if (categoryList != null && categoryList.getCount() > 0) {
            categoryList.moveToFirst();
            categories = new ArrayList<NameValue>();
            while (!categoryList.isAfterLast()) {
                NameValue categoryNameValue = new NameValue(categoryList.getString(0),
                        categoryList.getString(1));
                categories.add(categoryNameValue);
                categoryList.moveToNext();
            }
        } else {
            // A missing or empty cursor only logs at info level, and the list then shows no tiles.
            Log.i(TAG, "Category cursor is null or have 0 records");
        }
        if (categoryList != null) {
            categoryList.close();
        }
    }

    @Override
    public int getItemCount() {
        // Number of items in list
        return categories != null ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        NameValue category = categories.get(position);
        // The value is shown only when the Hindi locale is applied and the value is non-null. Otherwise the
        // name is shown.
        if (activity.isHindiApplied() && category.getValue() != null)
            holder.getCategoryNameView().setText(category.getValue());
        else
            holder.getCategoryNameView().setText(category.getName());
        holder.setCategory(category);
        // The image file comes from the name only, never from the value: spaces become hyphens,
        // the result is lowercased and .jpeg is appended, so Folk Songs gives folk-songs.jpeg
        // under the thumbnailKey folder. Any other punctuation in the name is kept unchanged in
        // the address.
        String url = "https://cdn.example/" + AppConfig.getInstance().thumbnailKey + "/" +
                category.getName().replace(" ", "-").toLowerCase() + ".jpeg";
        Picasso.with(this.context).load(url).
                placeholder(ContextCompat.getDrawable(this.context, R.drawable.album_placeholder_97)).fit().centerInside().
                into(holder.getCategoryArt());
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(itemView, this.activity);
        return holder;
    }
}
