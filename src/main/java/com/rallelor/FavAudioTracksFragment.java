/*
 * Lists favorite audio tracks, with Play all and Queue all buttons that hand those favorites to
 * the host's audio controller. The adapter fills the list with type 2. The button handlers instead
 * query the track table directly, so they act on the database state at click time. onAction,
 * called through ActionListener, shows or hides both buttons based on the adapter's current item
 * count.
 */
package com.rallelor;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallelor.adapter.FavoritesAdapter;
import com.rallelor.database.Database;
import com.rallelor.model.Track;
import com.rallelor.ui.ActionListener;

import java.util.ArrayList;

import raagani.com.R;

public class FavAudioTracksFragment extends Fragment
        implements ActionListener {

    public interface FavAudioTracksListener {
    }

    private final String TAG = "FavAudioTracksFragment";

    private Context appContext;
    private FavoritesActivityTabbed tabbedActivity;
    private FavAudioTracksListener listener;
    private FavoritesAdapter adapter;
    private LinearLayout playAllLayout, queueAllLayout;


    public FavAudioTracksFragment() {
    }

    /**
     * Reads the ids of favorite audio tracks in DISPLAY_ORDER and builds a Track for each id. It
     * returns an empty list when the cursor is null or has no rows, and closes any non-null
     * cursor.
     */
    private ArrayList<Track> loadAudioTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        Cursor c = Database.getInstance(appContext).getTrackProvider().queryTracks(new String[]{"_id"},
                "FAVORITE = 1 AND OBJ_TYPE = 'AUDIO'", null,
                "DISPLAY_ORDER ASC");
        if (c != null) {
            if (c.getCount()>0) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Track track = new Track(appContext, c.getInt(0));
                    tracks.add(track);
                    c.moveToNext();
                }
            }
            c.close();
        }
        return tracks;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fav_audio_tracks, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.favAudioTracksList);
        LinearLayoutManager llm = new LinearLayoutManager(tabbedActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        this.adapter = new FavoritesAdapter(appContext, tabbedActivity, tabbedActivity,
                tabbedActivity.getAudioController());
        recyclerView.setAdapter(adapter);
        this.adapter.loadFavorites(2, false);

        playAllLayout = rootView.findViewById(R.id.playAllLayout);
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the list queried at click time and starts playback at index 0, the
                // first favorite in display order.
                tabbedActivity.getAudioController()
                        .queueAndPlay(loadAudioTracks(), 0);
            }
        });

        queueAllLayout = rootView.findViewById(R.id.queueAllLayout);
        queueAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast with the resulting queue size appears only when queueTracks reports
                // success.
                if (tabbedActivity.getAudioController()
                        .queueTracks(loadAudioTracks())) {
                    Toast.makeText(appContext, getResources().getString(R.string.queue) + " ( " +
                            tabbedActivity.getAudioController().getQueueSize() + " )",
                                Toast.LENGTH_LONG).show();
                }
            }
        });

        // Checked right after loadFavorites, so an empty favorites list opens with both buttons
        // hidden. INVISIBLE keeps their space in the layout.
        if (this.adapter.getItemCount() < 1 ) {
            playAllLayout.setVisibility(View.INVISIBLE);
            queueAllLayout.setVisibility(View.INVISIBLE);
        }

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast comes before the interface check, so a host of any other class fails with
        // ClassCastException first.
        tabbedActivity = (FavoritesActivityTabbed) context;
        appContext = tabbedActivity.getApplicationContext();
        if (context instanceof FavAudioTracksListener) {
            listener = (FavAudioTracksListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    protected FavoritesAdapter getAdapter() {
        return this.adapter;
    }


    @Override
    public void onAction() {
        // Unlike onCreateView, this can also make the buttons visible again. It relies on
        // onCreateView having set the button fields.
        if (this.adapter.getItemCount() < 1 ) {
            playAllLayout.setVisibility(View.INVISIBLE);
            queueAllLayout.setVisibility(View.INVISIBLE);
        } else {
            playAllLayout.setVisibility(View.VISIBLE);
            queueAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
