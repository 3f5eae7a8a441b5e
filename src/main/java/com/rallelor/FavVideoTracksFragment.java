/*
 * Fills a favorites tab with a FavoritesAdapter loaded with type 3 when the view is created. The
 * host must be a FavoritesActivityTabbed that implements FavVideoTracksListener; it fills the
 * adapter's two activity roles and supplies the audio controller. onAction and onActivityCreated
 * add no behaviour of their own.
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

import com.rallelor.adapter.FavoritesAdapter;
import com.rallelor.ui.ActionListener;

import raagani.com.R;

public class FavVideoTracksFragment extends Fragment
        implements ActionListener {

    public interface FavVideoTracksListener {
    }

    private Context appContext;
    private FavoritesActivityTabbed tabbedActivity;
    private FavVideoTracksListener listener;
    private FavoritesAdapter adapter;

    public FavVideoTracksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_video_tracks, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.favVideoTracksList);
        LinearLayoutManager llm = new LinearLayoutManager(tabbedActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Relies on tabbedActivity and appContext from onAttach, which runs before onCreateView.
        adapter = new FavoritesAdapter(appContext, tabbedActivity, tabbedActivity, tabbedActivity.getAudioController());
        recyclerView.setAdapter(adapter);
        adapter.loadFavorites(3, false);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast comes before the interface check, so a host of any other class fails with
        // ClassCastException first.
        tabbedActivity = (FavoritesActivityTabbed) context;
        appContext = tabbedActivity.getApplicationContext();
        if (context instanceof FavVideoTracksListener) {
            listener = (FavVideoTracksListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAction() {

    }

    /**
     * Returns null until onCreateView has run.
     */
    protected FavoritesAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
