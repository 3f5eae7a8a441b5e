/*
 * Shows recent albums in a vertical list. onAttach stores the host activity and its application
 * context. onCreateView then builds the list and an AlbumAdapter from a query to the album
 * provider. reloadAlbums runs the same query again and passes the new cursor to that adapter. The
 * host must implement OnFragmentInteractionListener, or attaching fails.
 */
package com.rallelor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelor.adapter.AlbumAdapter;
import com.rallelor.database.Database;

import raagani.com.R;

/**
 * "New albums" tab: albums created in the last 30 days, newest first. reloadAlbums queries again.
 */
public class NewAlbumsFragment extends Fragment {

    /**
     * The application context, not the activity, goes to Database.getInstance and the adapter. It
     * is set in onAttach and never cleared.
     */
    private Context appContext;
    private BaseActivity activity;
    private OnFragmentInteractionListener listener;
    private AlbumAdapter adapter;

    public interface OnFragmentInteractionListener {
    }

    public NewAlbumsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework calls onAttach before onCreateView, so activity and appContext are already
        // set when they are used below.
        View rootView = inflater.inflate(R.layout.fragment_new_albums, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.newAlbumsList);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new AlbumAdapter(appContext, activity,
                Database.getInstance(appContext).getAlbumProvider().queryRecentAlbums());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast comes before the listener check, so a host that is not a BaseActivity fails
        // here with ClassCastException rather than with the RuntimeException below.
        activity = (BaseActivity) context;
        appContext = activity.getApplicationContext();
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is dropped on detach; activity and appContext keep their values.
        listener = null;
    }

    /**
     * Does nothing before the list exists; onCreateView queries then.
     */
    public void reloadAlbums() {
        if (adapter != null) {
            // The adapter from onCreateView is reused, so the list keeps its layout manager and
            // only its data changes.
            adapter.swapCursor(Database.getInstance(appContext).getAlbumProvider().queryRecentAlbums());
        }
    }
}
