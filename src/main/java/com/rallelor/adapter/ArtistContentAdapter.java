/*
 * Builds one mixed list for an artist's content page: first the albums whose ARTIST contains the
 * name, then the audio tracks whose ARTIST contains it. Each group is led by a header record and
 * is left out entirely when it has no rows. The list is filled once in the constructor and is not
 * changed afterwards. getItemViewType maps each entry's class to a code (1 album, 2 audio track, 3
 * other track, 5 header), onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder switches on the holder's code to cast the entry at the same position and fill
 * the row.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.audioplayer.AudioController;
import com.rallelor.database.Database;
import com.rallelor.database.DatabaseManager;
import com.rallelor.model.Album;
import com.rallelor.model.Track;
import com.rallelor.c.model.ItemRecord;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.viewholders.AlbumViewHolder;
import com.rallelor.viewholders.AudioTrackViewHolder;
import com.rallelor.viewholders.ContentHeaderViewHolder;
import com.rallelor.viewholders.VideoTrackViewHolder;

import java.util.ArrayList;

import raagani.com.R;

public class ArtistContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final BaseActivity activity;
    /**
     * Holds ItemRecord headers and Album and Track objects in display order; the view-type codes
     * are the only way the other methods tell them apart.
     */
    private final ArrayList<Object> items = new ArrayList<Object>();
    private final boolean showHeaders = true;
    /**
     * The menu listener and the audio controller are only handed on to holders at creation; the
     * adapter itself calls nothing on them.
     */
    private final ObjectMenuListener menuListener;
    private final AudioController audioController;

    /***************************************************************************************/
    // Constructor
    /***************************************************************************************/
    public ArtistContentAdapter(Context context, BaseActivity activity, String artistName,
            ObjectMenuListener optionsMenuListener, AudioController audioController) {
        this.context = context;
        this.activity = activity;
        this.menuListener = optionsMenuListener;
        this.audioController = audioController;
        items.clear();
        loadContent(artistName);
    }

    /***************************************************************************************/
    // Lookup artistName in multiple tables
    /***************************************************************************************/
    private void loadContent(String artistName) {
        // A null or empty name loads nothing, leaving the list empty so getItemCount returns 0.
        if ((artistName == null) || (artistName.equals(""))) {
            Log.w("ArtistContentAdapter", "artistName is null or blank. Skipping content search...");
        } else {
            // Albums are loaded first, so their header and rows always come before the track
            // group.
            loadAlbumsByArtist(artistName);
            loadTracksByArtist(artistName);
        }
    }

    /***************************************************************************************/
    // Lookup artistName is ALBUM table and load the results
    /***************************************************************************************/
    private void loadAlbumsByArtist(String artistName) {
        Cursor cursor;
        // sqlEscapeString wraps the pattern in quotes and doubles any single quote, so a name
        // containing an apostrophe stays one literal. The % added on both ends makes this a
        // substring match, and LIKE still treats a % or _ in the name as a wildcard. Only _id is
        // read, and rows come back sorted by TITLE ascending.
        cursor = Database.getInstance(this.context).getAlbumProvider().queryAlbums(new String[] {"_id"},
                "ARTIST like " + DatabaseUtils.sqlEscapeString("%" + artistName + "%") + " ",
                null, "TITLE ASC");
        if (cursor != null && cursor.getCount() > 0) {
            // The header is added only when at least one album matched; header type 1 and the
            // search text travel with it to the header holder.
            ItemRecord headerRecord = new ItemRecord(activity.getResources().getString(R.string.album), 1, artistName);
            items.add(headerRecord);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(new Album(context, cursor.getInt(0)));
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /***************************************************************************************/
    // Lookup artistName is AUDIO TRACK table and load the results
    /***************************************************************************************/
    private void loadTracksByArtist(String artistName) {
        // Here the pattern goes in as a bound ? argument instead of being escaped into the SQL
        // text, with the same % wrapping for a substring match; only rows whose OBJ_TYPE is
        // exactly AUDIO come back, ordered by DISPLAY_ORDER.
        String[] params = {"%" + artistName + "%"};
        Cursor cursor = DatabaseManager.getInstance(context).getDatabase().
            rawQuery("SELECT _id " +
                    "FROM TRACK " +
                    "WHERE ARTIST LIKE ?" +
                    " AND OBJ_TYPE = 'AUDIO'" +
                    " ORDER BY DISPLAY_ORDER", params);
        if (cursor != null && cursor.getCount() > 0) {
            // Same rule as for albums: the header is added only when rows exist, here with header
            // type 2.
            ItemRecord headerRecord = new ItemRecord(activity.getResources().getString(R.string.audioTrack), 2, artistName);
            items.add(headerRecord);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Track track = new Track(this.context, cursor.getInt(0));
                items.add(track);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /***************************************************************************************/
    // Return the size of your items set. (invoked by framework)
    /***************************************************************************************/
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries are tested by class in this order. A Track is then split by its object type, and
        // the string comparison is case-sensitive, so only exactly AUDIO gives 2 and every other
        // type gives 3.
        if (items.get(position) instanceof Album) {
            return 1; // Special recordType for albums
        } else if (items.get(position) instanceof Track) {
            String recordType = ((Track)items.get(position)).getObjType();
            if (recordType.equals("AUDIO"))
                return 2; // Special recordType for audio tracks
            else
                return 3; // Special recordType for video tracks
        } else if (items.get(position) instanceof ItemRecord) {
            return 5;
        } else {
            return -1;
        }
    }

    /***************************************************************************************/
    // Inflate the view based on the viewType provided.
    /***************************************************************************************/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        switch(viewType) {
            case 5:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_result_header, parent, false);
                // The header holder receives its view type and a null fourth argument; its text
                // and header type are filled in at bind.
                vh = new ContentHeaderViewHolder(v, viewType, this.activity, null);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.album, parent, false);
                vh = new AlbumViewHolder(v, this.activity);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.audio_track, parent, false);
                // Audio holders here are always created not play-single and highlighted, and the
                // bind step checks the highlighted state before loading cover art.
                vh = new AudioTrackViewHolder(v, parent.getContext());
                ((AudioTrackViewHolder) vh).setMenuController(this.menuListener);
                ((AudioTrackViewHolder) vh).setAudioController(this.audioController);
                ((AudioTrackViewHolder) vh).setPlaySingle(false);
                ((AudioTrackViewHolder) vh).setHighlighted(true);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_track, parent, false);
                vh = new VideoTrackViewHolder(v, this.activity);
                ((VideoTrackViewHolder) vh).setMenuController(this.menuListener);
                break;
            default:
                Log.w("ArtistContentAdapter", "onCreateViewHolder(): no match for viewType...");
                break;
        }
        return vh;
    }

    /***************************************************************************************/
    // Replace the contents of a view (invoked by the layout manager)
    /***************************************************************************************/
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppConfig cfg = AppConfig.getInstance();
        // Switches on the holder's view type, which RecyclerView set from getItemViewType for this
        // same position, so each cast below matches the entry's class.
        switch (holder.getItemViewType()) {
            case 5:
                ContentHeaderViewHolder contentHeaderVH = ((ContentHeaderViewHolder) holder);
                ItemRecord headerRecord = (ItemRecord)items.get(position);
                contentHeaderVH.getHeaderTextView().setText(headerRecord.getTitle());
                contentHeaderVH.setHeaderType(headerRecord.getHeaderType());
                contentHeaderVH.setSearchText(headerRecord.getSearchText());
                // hideViewAll runs on every bind, so headers in this list never show that control.
                contentHeaderVH.hideViewAll();
                break;

            case 1:
                AlbumViewHolder albumViewHolder = (AlbumViewHolder)holder;
                Album album = (Album)items.get(position);
                albumViewHolder.getTitleView().setText(album.getTitle());
                albumViewHolder.getCategoryTitleView().setText(album.getCategory());
                albumViewHolder.setAlbum(album);
                albumViewHolder.setPosition(position);
                // Uses the same address form as AlbumAdapter: prefix, thumbnailKey and thumbnail
                // path. There is no badge flag here, so both buttons are set on every bind.
                String url = "https://cdn.example/" + cfg.thumbnailKey + "/" +
                        album.getThumbnailUrl();
                Picasso.with(this.context).load(url).
                        placeholder(ContextCompat.getDrawable(this.context, R.drawable.album_placeholder_97)).fit().centerInside().into(albumViewHolder.getArtView());
                // Exactly one audio item shows the play button and exactly one video item shows
                // the watch button; a count of 0 or 2 hides it.
                if (album.getAudioCount() == 1) {
                    albumViewHolder.getPlayButton().setVisibility(View.VISIBLE);
                }
                else {
                    albumViewHolder.getPlayButton().setVisibility(View.GONE);
                }

                if (album.getVideoCount() == 1) {
                    albumViewHolder.getWatchButton().setVisibility(View.VISIBLE);
                }
                else {
                    albumViewHolder.getWatchButton().setVisibility(View.GONE);
                }
                break;

            case 2:
                AudioTrackViewHolder trackViewHolder = (AudioTrackViewHolder)holder;
                Track track = (Track)items.get(position);
                trackViewHolder.getTitleView().setText(track.getTitle());
                trackViewHolder.getArtistView().setText(track.getArtist());
                trackViewHolder.setPlayAll(false);
                trackViewHolder.setTrack(track);
                if (trackViewHolder.isHighlighted()) {
                    // The url local was declared in the album case and track in the audio case.
                    // Java scopes a case's locals to the whole switch block, so later cases may
                    // assign and reuse them, but wrapping those earlier cases in braces would stop
                    // this from compiling.
                    url = "https://cdn.example/" + cfg.thumbnailKey + "/" + track.getAlbum().getThumbnailUrl();
                    Picasso.with(this.context).load(url).
                            placeholder(ContextCompat.getDrawable(this.context, R.drawable.album_placeholder_97)).fit().centerInside().
                            into(trackViewHolder.getCoverArt());
                } else
                    trackViewHolder.getCoverArt().setVisibility(View.GONE);
                break;

            case 3:
                VideoTrackViewHolder videoTrackViewHolder = (VideoTrackViewHolder)holder;
                track = (Track)items.get(position);
                videoTrackViewHolder.getTitleView().setText(track.getTitle());
                videoTrackViewHolder.setTrack(track);
                // Video thumbnails come from a different base, imageUrl, with the track id used as
                // both folder and file name: id 42 gives imageUrl/track/42/42.jpeg.
                url = cfg.imageUrl + "/track/" + track.getId() + "/" + track.getId() + ".jpeg";
                Picasso.with(this.context).load(url).
                        placeholder(ContextCompat.getDrawable(this.context, R.drawable.album_placeholder_97)).fit().centerInside().
                        into(videoTrackViewHolder.getThumbnail());
                break;
        } // switch
    } // method
}
