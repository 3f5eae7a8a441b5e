/*
 * Runs a text search over albums, audio tracks, video tracks and artist names in the local
 * database and shows the matches as one mixed RecyclerView list. search clears the shared items
 * list, sets the flags and calls searchByType, which runs one section search or all four. Each
 * section appends an optional header ItemRecord followed by Album, Track or KeyValue entries.
 * Albums and tracks are found with LIKE queries through the providers, while artist names come
 * from a raw recursive SQL query on the database. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then map each entry to a row type from 1 to 5 and fill the matching holder.
 */
package com.rallelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.rallelor.BaseActivity;
import com.rallelor.SearchViewAllActivity;
import com.rallelor.app.AppConfig;
import com.rallelor.audioplayer.AudioController;
import com.rallelor.database.Database;
import com.rallelor.database.DatabaseManager;
import com.rallelor.model.Album;
import com.rallelor.model.Track;
import com.rallelor.c.model.ItemRecord;
import com.rallelor.c.model.KeyValue;
import com.rallelor.ui.ObjectMenuListener;
import com.rallelor.viewholders.AlbumViewHolder;
import com.rallelor.viewholders.ArtistViewHolder;
import com.rallelor.viewholders.AudioTrackViewHolder;
import com.rallelor.viewholders.ContentHeaderViewHolder;
import com.rallelor.viewholders.VideoTrackViewHolder;

import java.util.ArrayList;

import raagani.com.R;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String logTag = "SearchAdapter";

    /**
     * Headers and result models in display order; an index here is the adapter position used by
     * getItemViewType and onBindViewHolder.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    /**
     * Read by each section search to decide whether a header row goes before its first match; set
     * in search when the header type is 0.
     */
    private boolean showHeaders = false;
    /**
     * When true, each section search stops after adding 3 entries.
     */
    private boolean limitResults = false;

    private final Context context;
    private final BaseActivity activity;
    private final ObjectMenuListener trackListener;
    private final AudioController audioPlayer;

    public SearchAdapter(Context context, BaseActivity activity, ObjectMenuListener trackListener, AudioController audioPlayer) {

        this.context = context;
        this.activity = activity;
        this.trackListener = trackListener;
        this.audioPlayer = audioPlayer;
    }



    private void searchAlbums(String searchText) {

        // Single quotes are doubled so the text stays inside the SQL literal
        String escapedText = searchText.replace("'", "''");

        // The text is wrapped in % wildcards, so any title containing it matches; for the text
        // love the clause becomes TITLE like '%love%'.
        Cursor cursor = Database.getInstance(context).getAlbumProvider().queryAlbums(new String[]{BaseColumns._ID},
                "TITLE like " + "'%" + escapedText + "%' ",
                null, "TITLE ASC");

        // The header is added inside this check, so a section with no matches gets no header row.
        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 1 marks the album section, and the header keeps the text as typed,
                // not the escaped form.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.album), 1, searchText);
                items.add(itemRecord);
            }

            cursor.moveToFirst();
            int count = 0;

            // Example with limitResults true and 10 matching titles: the loop breaks once count
            // reaches 3, so the section shows 3 albums; without the limit all 10 are added.
            while (!cursor.isAfterLast()) {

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



    /**
     * Header type 1 to 4 searches one section. Any other value, including 0, runs all four in the
     * order albums, audio, video, artists. Null or empty text runs no query, so the list stays
     * empty after search clears it.
     */
    private void searchByType(String searchText, int headerType) {

        if (searchText != null && !searchText.equals("")) {

            switch (headerType) {

                case 1:
                    searchAlbums(searchText);
                    break;

                case 2:
                    searchAudioTracks(searchText);
                    break;

                case 3:
                    searchVideoTracks(searchText);
                    break;

                case 4:
                    searchArtists(searchText);
                    break;

                default:
                    searchAlbums(searchText);
                    searchAudioTracks(searchText);
                    searchVideoTracks(searchText);
                    searchArtists(searchText);
                    break;
            }
        } else {
            Log.w(logTag, "searchText is null or blank. Skipping search Queries...");
        }

    }



    private void searchAudioTracks(String searchText) {

        // Single quotes are doubled so the text stays inside the SQL literal
        String escapedText = searchText.replace("'", "''");

        // Adds the audio filter to the same title match and orders by DISPLAY_ORDER instead of
        // title.
        Cursor cursor = Database.getInstance(context).getTrackProvider().queryTracks(new String[]{BaseColumns._ID},
                "TITLE like " + "'%" + escapedText + "%' AND OBJ_TYPE = 'AUDIO'",
                null, "DISPLAY_ORDER ASC");

        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.audioTrack), 2, searchText);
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



    private void searchVideoTracks(String searchText) {

        // Single quotes are doubled so the text stays inside the SQL literal
        String escapedText = searchText.replace("'", "''");

        // Only the OBJ_TYPE filter differs from searchAudioTracks; getItemViewType reads the same
        // object type to give these rows type 3.
        Cursor cursor = Database.getInstance(context).getTrackProvider().queryTracks(new String[]{BaseColumns._ID},
                "TITLE like " + "'%" + escapedText + "%' AND OBJ_TYPE = 'VIDEO'",
                null, "DISPLAY_ORDER ASC");

        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 3 matches the video case in searchByType.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.videoTrack), 3, searchText);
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



    private void searchArtists(String searchText) {

        Cursor cursor = null;

        if (Build.VERSION.SDK_INT < 21) {

            // Artist search is skipped before API 21

        } else {

            // Artist names are taken from several text columns rather than a table of their own,
            // so this query runs on the raw database instead of through a provider.
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);

            SQLiteDatabase db = databaseManager.getDatabase();

            // Single quotes are doubled so the text stays inside the SQL literal
            String escapedText = searchText.replace("'", "''");

            // Splits the comma separated artist, composer and lyrics columns into single names
            String sql = "WITH RECURSIVE cte(artist, rest) AS (" +

                            "SELECT '', trim(ARTIST) FROM TRACK " +
                            "UNION " +
                            "SELECT '', trim(ARTIST) FROM ALBUM " +
                            "UNION " +
                            "SELECT '',TRIM(COMPOSER) FROM ALBUM " +
                            "UNION " +
                            "SELECT '', trim(LYRICS) FROM ALBUM " +
                            "UNION " +
                            "SELECT CASE WHEN INSTR(rest, ',') = 0 THEN trim(SUBSTR(rest, 0)) ELSE trim(SUBSTR(rest, 0, INSTR(rest, ','))) END, " +
                            "SUBSTR(rest, INSTR(rest, ',')+1) " +
                            "FROM cte " +
                            "WHERE rest <> ''" +

                            ") SELECT distinct(artist) FROM cte " +
                            "WHERE artist like '%" + escapedText + "%' order by artist asc";

            // Each recursive step takes the trimmed text before the first comma as one name and
            // carries the remainder forward, so an ARTIST value of A, B yields the names A and B;
            // UNION drops repeated rows, and the outer DISTINCT removes a name found in several
            // columns or rows.
            cursor = db.rawQuery(sql, new String[]{});

        }


        // Before API 21 the cursor stays null, so this check leaves the artist section empty.
        if (cursor != null && cursor.getCount() > 0) {

            if (showHeaders) {
                // Header type 4 matches the artist case in searchByType and the artist row type.
                ItemRecord itemRecord = new ItemRecord(activity.getResources().getString(R.string.artist), 4, searchText);
                items.add(itemRecord);
            }

            cursor.moveToFirst();

            int count = 0;
            while (!cursor.isAfterLast()) {

                // Each name becomes a KeyValue with the name as key and a null value.
                KeyValue keyValue = new KeyValue(cursor.getString(0), null);
                items.add(keyValue);

                count++;
                if (limitResults && count >= 3) {
                    break;
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }



    @Override
    public int getItemCount() {

        return items.size();
    }



    @Override
    public int getItemViewType(int position) {

        // Row type codes: 1 album, 2 audio track, 3 video track, 4 artist KeyValue, 5 header, and
        // -1 for any other entry; a Track whose object type is anything other than "AUDIO" counts
        // as video.
        if (items.get(position) instanceof Album) {

            return 1;

        } else if (items.get(position) instanceof Track) {

            if (((Track) items.get(position)).getObjType().equals("AUDIO")) {
                return 2;
            } else {
                return 3;
            }

        } else if (items.get(position) instanceof ItemRecord) {

            return 5;

        } else if (items.get(position) instanceof KeyValue) {

            return 4;

        } else {
            return -1;
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null when the view type matches no case; the default branch only logs a warning.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case 1:
                View album = LayoutInflater.from(parent.getContext()).inflate(R.layout.album, parent, false);
                viewHolder = new AlbumViewHolder(album, activity);
                break;

            case 2:
                View audioTrack = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_track, parent, false);
                // Unlike FavoritesAdapter, the audio holder is built with the activity;
                // setHighlighted(true) below makes onBindViewHolder load cover art for these rows.
                viewHolder = new AudioTrackViewHolder(audioTrack, activity);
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

            case 4:
                View artist = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist, parent, false);
                viewHolder = new ArtistViewHolder(artist, viewType, activity);
                break;

            case 5:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_header, parent, false);
                // Header holders receive SearchViewAllActivity as their class argument, where
                // FavoritesAdapter passes SearchViewAllActivity2.
                viewHolder = new ContentHeaderViewHolder(header, viewType, activity, SearchViewAllActivity.class);
                break;

            default:
                Log.w(logTag, "onCreateViewHolder(): no match for viewType...");

        }

        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Switches on the holder's view type, which getItemViewType produced for this position, so
        // each cast below matches the class of the entry.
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

                Picasso.with(context).load(imageUrl).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(albumViewHolder.getArtView());

                // Buttons show only for exactly one audio or video item; both branches set
                // visibility because recycled holders would otherwise keep the previous album's
                // state.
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
                // Audio rows here get setPlayAll(false) and neither the list nor a position,
                // whereas FavoritesAdapter hands the holder the whole items list and the row
                // position.
                audioTrackViewHolder.setPlayAll(false);
                audioTrackViewHolder.setTrack(track);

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

                // Video thumbnails use the configured image base URL and the track ID twice; for
                // ID 42 the path ends in /track/42/42.jpeg.
                String imageUrl2 = AppConfig.getInstance().imageUrl + "/track/" + track.getId() + "/" + track.getId() + ".jpeg";
                Picasso.with(context).load(imageUrl2).placeholder(ContextCompat.getDrawable(context, R.drawable.album_placeholder_97)).fit().centerInside().into(videoTrackViewHolder.getThumbnail());
                break;

            case 4:
                ArtistViewHolder artistViewHolder = (ArtistViewHolder) viewHolder;

                KeyValue keyValue = (KeyValue) items.get(position);
                // The value is shown only when the Hindi locale is applied and a value exists. Artist rows
                // built by this adapter have a null value, so they show the key.
                if (activity.isHindiApplied() && keyValue.getValue() != null) {
                    artistViewHolder.getNameView().setText(keyValue.getValue());
                } else {
                    artistViewHolder.getNameView().setText(keyValue.getKey());
                }
                break;

            case 5:
                ContentHeaderViewHolder contentHeaderViewHolder = (ContentHeaderViewHolder) viewHolder;

                ItemRecord itemRecord = (ItemRecord) items.get(position);
                // The title, header type and search text all come from the ItemRecord added by the
                // section search.
                contentHeaderViewHolder.getHeaderTextView().setText(itemRecord.getTitle());
                contentHeaderViewHolder.setHeaderType(itemRecord.getHeaderType());
                contentHeaderViewHolder.setSearchText(itemRecord.getSearchText());
                break;
        }

    }



    /**
     * Clears and rebuilds the list for one query, then refreshes every row. Header type 0 switches on
     * headers, and limitResults caps each section at 3 rows.
     */
    public void search(String searchText, int headerType, boolean limitResults) {

        // Example: search("rain", 0, true) shows headers and up to 3 matches in each of the four
        // sections; search("rain", 4, false) lists every matching artist with no header.
        items.clear();

        if (headerType == 0) {
            showHeaders = true;
        }

        // The flags must be set before searchByType because the section searches read them while
        // adding rows.
        this.limitResults = limitResults;
        searchByType(searchText, headerType);

        // A full refresh is used because the whole list may have changed in size and order.
        notifyDataSetChanged();
    }

}
