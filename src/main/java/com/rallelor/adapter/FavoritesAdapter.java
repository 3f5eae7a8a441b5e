/*
 * Builds one mixed list of favorite albums, audio tracks and video tracks from the local database
 * and shows it in a RecyclerView. loadFavorites clears the shared items list, sets the header and
 * limit flags, and calls loadSection, which runs one or more of the three loaders. Each loader
 * queries only row IDs, wraps each ID in an Album or Track model and appends it, after an optional
 * header ItemRecord. getItemViewType maps each entry to a numeric row type, onCreateViewHolder
 * inflates a holder for that type, and onBindViewHolder casts the entry at the same position back
 * to its model to fill the holder.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.SearchViewAllActivity2;
import com.rallelor.app.AppConfig;
import com.rallelor.audioplayer.AudioController;
import com.rallelor.database.Database;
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

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String logTag = "FavoritesAdapter";

    /**
     * Headers and models in display order; an index in this list is the adapter position used by
     * getItemViewType and onBindViewHolder, so entries of different classes sit side by side.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    /**
     * Read by each loader to decide whether a header row goes before its first item; set in
     * loadFavorites.
     */
    private boolean showHeaders = false;
    /**
     * When true, each loader stops after adding 3 models to its section.
     */
    private boolean limitResults = false;

    private final Context context;
    private final BaseActivity activity;
    private final ObjectMenuListener trackListener;
    private final AudioController audioPlayer;

    /**
     * Only stores the collaborators; the list stays empty until loadFavorites is called.
     */
    public FavoritesAdapter(Context context, BaseActivity activity, ObjectMenuListener trackListener, AudioController audioPlayer) {

        this.context = context;
        this.activity = activity;
        this.trackListener = trackListener;
        this.audioPlayer = audioPlayer;
    }



    /**
     * Header type 1, 2 or 3 loads only that section. Any other value, including 0, loads all three in
     * the order albums, audio, video.
     */
    private void loadSection(int headerType) {

        switch (headerType) {
            case 1:
                loadAlbums();
                break;
            case 2:
                loadAudioTracks();
                break;
            case 3:
                loadVideoTracks();
                break;
            default:
                loadAlbums();
                loadAudioTracks();
                loadVideoTracks();
                break;
        }
    }



    private void loadAlbums() {

        // Only the _ID column is fetched, and each Album is then built from that ID, so the cursor
        // holds one integer per favorite album, sorted by title.
        Cursor cursor = Database.getInstance(context).getAlbumProvider().queryAlbums(new String[]{BaseColumns._ID},
                "FAVORITE = 1 ",
                null, "TITLE ASC");

        // The header is added inside this check, so a section with no favorites gets no header
        // row.
        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 1 matches the album case in loadSection and the album row type.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.album), 1,"Albums");
                items.add(itemRecord);
            }

            cursor.moveToFirst();
            int count = 0;

            // Example with limitResults true and 5 favorites: rows 1 to 3 are added, count reaches
            // 3 after the third and the loop breaks with 2 rows unread; with limitResults false
            // all 5 are added and the loop ends once the cursor moves past the last row.
            while (!cursor.isAfterLast()) {

                // Column 0 is _ID, the only projected column.
                Album album = new Album(context, cursor.getInt(0));
                items.add(album);

                cursor.moveToNext();
                count++;
                if (limitResults && count >= 3) {
                    break;
                }
            }
        }
        cursor.close();
    }



    private void loadAudioTracks() {

        // Same pattern as loadAlbums, but limited to audio rows and ordered by DISPLAY_ORDER
        // instead of title.
        Cursor cursor = Database.getInstance(context).getTrackProvider().queryTracks(new String[]{BaseColumns._ID},
                "FAVORITE = 1 AND OBJ_TYPE = 'AUDIO'",
                null, "DISPLAY_ORDER ASC");

        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 2 matches the audio case in loadSection.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.audioTrack), 2,"Audio Tracks");
                items.add(itemRecord);
            }

            cursor.moveToFirst();
            int count = 0;

            while (!cursor.isAfterLast()) {

                Track track = new Track(context, cursor.getInt(0));
                items.add(track);

                cursor.moveToNext();
                count++;

                if (limitResults && count >= 3) {
                    break;
                }
            }
        }
        cursor.close();
    }



    private void loadVideoTracks() {

        // Only the OBJ_TYPE filter differs from the audio loader; getItemViewType reads the same
        // object type to tell audio rows (2) from video rows (3).
        Cursor cursor = Database.getInstance(context).getTrackProvider().queryTracks(new String[]{BaseColumns._ID},
                "FAVORITE = 1 AND OBJ_TYPE = 'VIDEO'",
                null, "DISPLAY_ORDER ASC");

        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 3 matches the video case in loadSection.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.videoTrack), 3,"Video Tracks");
                items.add(itemRecord);

            }

            cursor.moveToFirst();

            int count = 0;
            while (!cursor.isAfterLast()) {

                Track track = new Track(context, cursor.getInt(0));
                items.add(track);

                cursor.moveToNext();
                count++;

                if (limitResults && count >= 3) {
                    break;
                }
            }
        }
        cursor.close();
    }



    @Override
    public int getItemCount() {

            return items.size();
        }



    @Override
    public int getItemViewType(int position) {

            // Row type codes: 1 album, 2 audio track, 3 video track, 5 header, and -1 for any
            // other entry; a Track whose object type is anything other than "AUDIO" is treated as
            // video.
            if (items.get(position) instanceof Album) {
                return 1;
            } else if (items.get(position) instanceof Track) {
                if (((Track) items.get(position)).getObjType().equals("AUDIO"))
                {
                    return 2;
                }
                else
                {
                    return 3;
                }
            } else if (items.get(position) instanceof ItemRecord) {
                return 5;
            } else {
                return -1;
            }
        }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Stays null when the view type matches no case; the default branch only logs a
            // warning.
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {

                case 1:
                    View album = LayoutInflater.from(parent.getContext()).inflate(R.layout.album, parent, false);
                    viewHolder = new AlbumViewHolder(album, activity);
                    break;

                case 2:
                    // Built with the parent's context rather than the activity;
                    // setHighlighted(true) below is what makes onBindViewHolder load cover art for
                    // audio rows instead of hiding it.
                    View audioTrack = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_track, parent, false);
                    viewHolder = new AudioTrackViewHolder(audioTrack, parent.getContext());
                    ((AudioTrackViewHolder) viewHolder).setMenuController(trackListener);
                    ((AudioTrackViewHolder) viewHolder).setAudioController(audioPlayer);
                    ((AudioTrackViewHolder) viewHolder).setPlaySingle(false);
                    ((AudioTrackViewHolder) viewHolder).setHighlighted(true);
                    break;

                case 3:
                    View videoTrack = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_track, parent, false);
                    viewHolder = new VideoTrackViewHolder(videoTrack, activity);
                    ((VideoTrackViewHolder) viewHolder).setMenuController(trackListener);
                    break;

                case 5:
                    View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_header, parent, false);
                    // Header holders receive SearchViewAllActivity2 as their class argument,
                    // whereas SearchAdapter passes SearchViewAllActivity.
                    viewHolder = new ContentHeaderViewHolder(header, viewType, activity, SearchViewAllActivity2.class);
                    break;

                default:
                    Log.w(logTag, "onCreateViewHolder(): no match for viewType...");

            }

            return viewHolder;
        }



    /**
     * Rebuilds the whole list: clear, load the requested section, then refresh every row. Header
     * type 0 switches on section headers and any other type off, and limitResults caps each
     * section at 3 rows.
     */
    public void loadFavorites(int headerType, boolean limitResults) {

            // Clearing first makes each call replace the list rather than add to it.
            items.clear();
            // Example: loadFavorites(0, true) shows headers and loads all three sections with up
            // to 3 items each; loadFavorites(2, false) hides headers and loads every audio
            // favorite.
            showHeaders = headerType == 0;
            this.limitResults = limitResults;
            // The flags must be set before this call because the loaders read them while adding
            // rows.
            loadSection(headerType);

            // A full refresh is used because the list may have changed in size and order.
            notifyDataSetChanged();
        }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Switches on the holder's view type, which getItemViewType produced for this
            // position, so each cast below matches the class of the entry.
            switch (viewHolder.getItemViewType()) {
                case 1:
                    AlbumViewHolder albumViewHolder = (AlbumViewHolder) viewHolder;

                    Album album = (Album) items.get(position);
                    albumViewHolder.getTitleView().setText(album.getTitle());
                    albumViewHolder.getCategoryTitleView().setText(album.getCategory());
                    albumViewHolder.setAlbum(album);
                    albumViewHolder.setPosition(position);

                    // Album art URL is the fixed base, then the configured thumbnail key, then the
                    // album's thumbnail path.
                    String imageUrl = "https://media.example/" + AppConfig.getInstance().thumbnailKey + "/" + album.getThumbnailUrl();

                    // Picasso shows the placeholder until the image arrives and scales it to fit
                    // the view, centred; a recycled holder gets a new request for the new album.
                    Picasso.with(context).load(imageUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(albumViewHolder.getArtView());

                    // The play and watch buttons are shown only when the album has exactly one
                    // audio or video item, so counts of 0 or 2 and more hide them; both branches
                    // set visibility because recycled holders would otherwise keep the previous
                    // album's state.
                    if (album.getAudioCount() == 1) {
                        albumViewHolder.getPlayButton().setVisibility(View.VISIBLE);
                    } else {
                        albumViewHolder.getPlayButton().setVisibility(View.GONE);
                    }

                    if (album.getVideoCount() == 1) {
                        albumViewHolder.getWatchButton().setVisibility(View.VISIBLE);
                    } else {
                        albumViewHolder.getWatchButton().setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    AudioTrackViewHolder audioTrackViewHolder = (AudioTrackViewHolder) viewHolder;

                    Track track = (Track) items.get(position);
                    audioTrackViewHolder.getTitleView().setText(track.getTitle());
                    audioTrackViewHolder.getArtistView().setText(track.getArtist());
                    audioTrackViewHolder.setTrack(track);
                    // The holder receives the whole mixed list, headers, albums and video tracks
                    // included, along with this row's position.
                    audioTrackViewHolder.setTracks(items);
                    audioTrackViewHolder.setPosition(position);

                    // onCreateViewHolder sets this flag to true for audio rows, so the cover art
                    // here comes from the thumbnail of the track's album.
                    if (audioTrackViewHolder.isHighlighted()) {
                        String imageUrl1 = "https://media.example/" + AppConfig.getInstance().thumbnailKey + "/" + track.getAlbum().getThumbnailUrl();
                        Picasso.with(context).load(imageUrl1).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside()
                                .into(audioTrackViewHolder.getCoverArt());
                    } else {
                        audioTrackViewHolder.getCoverArt().setVisibility(View.GONE);
                    }

                    break;

                case 3:
                    VideoTrackViewHolder videoTrackViewHolder = (VideoTrackViewHolder) viewHolder;

                    track = (Track) items.get(position);
                    videoTrackViewHolder.getTitleView().setText(track.getTitleHi());
                    videoTrackViewHolder.getTitleView().setText(track.getTitle());
                    videoTrackViewHolder.setTrack(track);
                    videoTrackViewHolder.setPosition(position);

                    // Video thumbnails use the configured image base URL and the track ID twice,
                    // as folder and file name; for ID 42 the path ends in /track/42/42.jpeg.
                    String imageUrl2 = AppConfig.getInstance().imageUrl + "/track/" + track.getId() + "/" + track.getId() + ".jpeg";
                    Picasso.with(context).load(imageUrl2).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(videoTrackViewHolder.getThumbnail());
                    break;

                case 5:
                    ContentHeaderViewHolder contentHeaderViewHolder = (ContentHeaderViewHolder) viewHolder;

                    ItemRecord itemRecord = (ItemRecord) items.get(position);
                    // The title, header type and search text all come from the ItemRecord the
                    // loader added for this section.
                    contentHeaderViewHolder.getHeaderTextView().setText(itemRecord.getTitle());
                    contentHeaderViewHolder.setHeaderType(itemRecord.getHeaderType());
                    contentHeaderViewHolder.setSearchText(itemRecord.getSearchText());
                    break;
            }

        }

}
