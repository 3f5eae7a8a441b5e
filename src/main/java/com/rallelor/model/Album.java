/*
 * Holds one album row read from the database, plus lists of its audio and video tracks that load
 * only when asked for. The constructor that takes a context and an id runs loadAlbum at once.
 * loadAlbum fills the fields, builds the image paths and, when the app asks for Hindi, swaps in
 * the Hindi text. Track lists come from TrackProvider.queryTracks, filtered by album and OBJ_TYPE,
 * and each id is then loaded as a Track. Only some fields cross a Parcel, and equality and hashing
 * use the id alone.
 */
package com.rallelor.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallelor.app.Rallelor;
import com.rallelor.database.Database;

import java.util.ArrayList;
import java.util.HashMap;

public class Album implements Parcelable {

	private long albumId;
	private String title;
	private String titleHi;
	private String company;
	private String companyHi;
	private String label;
	private String labelHi;
	private String category;
	private String categoryHi;
	private String artist;
	private String artistHi;
	private String composer;
	private String composerHi;
	private String lyrics;
	private String lyricsHi;
	private int audioCount;
	private int videoCount;
	private int likes;
	private int favorite;
	private String thumbnailUrl;
	private String imageUrl;

	/**
	 * Null until first requested; getVideoTracks and getAudioTracks fill these lists.
	 */
	private ArrayList<Track> audioTracks = null;
	private ArrayList<Track> videoTracks = null;

	/**
	 * loadAlbum casts this to Rallelor. It stays null in albums rebuilt from a Parcel.
	 */
	private Context context = null;

	/**
	 * Used only by CREATOR, which sets the parceled fields directly.
	 */
	private Album() {
	}

	public Album(Context context, long albumId) {
		this.albumId = albumId;
		this.context = context;
		loadAlbum();
	}

	/**
	 * Returns the video track ids of an album in display order without building Track objects; an
	 * album with no video rows gives an empty list.
	 */
	public static ArrayList<Long> getVideoIds(Context context, long albumId) {
		ArrayList<Long> videoIds = new ArrayList<Long>();
		Database database = Database.getInstance(context);
		Cursor videoTrackCursor = database.getTrackProvider().queryTracks(new String[] { "_id" },
				"ALBUM = ? AND OBJ_TYPE = 'VIDEO'", new String[] { String.valueOf(albumId) }, "DISPLAY_ORDER ASC");
		if (videoTrackCursor != null && videoTrackCursor.getCount() > 0) {
			videoTrackCursor.moveToFirst();
			while (!videoTrackCursor.isAfterLast()) {
				videoIds.add(videoTrackCursor.getLong(0));
				videoTrackCursor.moveToNext();
			}
		}
		videoTrackCursor.close();
		return videoIds;
	}

	/**
	 * Same as getVideoIds, but for rows whose OBJ_TYPE is 'AUDIO'.
	 */
	public static ArrayList<Long> getAudioIds(Context context, long albumId) {
		ArrayList<Long> audioIds = new ArrayList<Long>();
		Database database = Database.getInstance(context);
		Cursor audioTrackCursor = database.getTrackProvider().queryTracks(new String[] { "_id" },
				"ALBUM = ? AND OBJ_TYPE = 'AUDIO'", new String[] { String.valueOf(albumId) }, "DISPLAY_ORDER ASC");
		if (audioTrackCursor != null && audioTrackCursor.getCount() > 0) {
			audioTrackCursor.moveToFirst();
			while (!audioTrackCursor.isAfterLast()) {
				audioIds.add(audioTrackCursor.getLong(0));
				audioTrackCursor.moveToNext();
			}
		}
		audioTrackCursor.close();
		return audioIds;
	}

	/**
	 * Load the album with all details from the database
	 */
	private void loadAlbum() {
		Database database = Database.getInstance(context);
		// The column order here fixes the indexes read below, from 0 for _id to 18 for FAVORITE;
		// adding or moving a column means shifting those indexes.
		Cursor albumCursor = database.getAlbumProvider().queryAlbums(
				new String[] { "_id", "TITLE", "TITLE_HI", "COMPANY", "COMPANY_HI", "LABEL",
						"LABEL_HI", "CATEGORY", "CATEGORY_HI", "ARTIST", "ARTIST_HI",
						"COMPOSER", "COMPOSER_HI", "LYRICS", "LYRICS_HI", "AUDIO", "VIDEO",
						"LIKES", "FAVORITE" }, "_id = ?", new String[] { String.valueOf(albumId) },
				"TITLE ASC");
		// With no matching row, every field keeps its default: strings and both image paths stay
		// null, and the counts stay 0.
		if (albumCursor != null && albumCursor.getCount() > 0) {
			albumCursor.moveToFirst();
			albumId = albumCursor.getInt(0);
			title = albumCursor.getString(1);
			titleHi = albumCursor.getString(2);
			company = albumCursor.getString(3);
			companyHi = albumCursor.getString(4);
			label = albumCursor.getString(5);
			labelHi = albumCursor.getString(6);
			category = albumCursor.getString(7);
			categoryHi = albumCursor.getString(8);
			artist = albumCursor.getString(9);
			artistHi = albumCursor.getString(10);
			composer = albumCursor.getString(11);
			composerHi = albumCursor.getString(12);
			lyrics = albumCursor.getString(13);
			lyricsHi = albumCursor.getString(14);
			audioCount = albumCursor.getInt(15);
			videoCount = albumCursor.getInt(16);
			likes = albumCursor.getInt(17);
			favorite = albumCursor.getInt(18);

			// Built before the Hindi swap, so it uses the English title, and the title appears
			// twice. Category 'Folk Songs' with title 'My Album' gives
			// 'folk-songs/my-album/my-album.jpg'. CATEGORY must not be null here, or the replace
			// call throws.
			imageUrl = (getCategory().replace(" ", "-").toLowerCase() + "/" + title + "/" + getTitle()).toLowerCase()
					.replace(" ", "-") + ".jpg";
			// Same path with a t_ prefix on the file name, for example
			// 'folk-songs/my-album/t_my-album.jpg'.
			thumbnailUrl = (getCategory().replace(" ", "-").toLowerCase() + "/" + title + "/t_" + getTitle())
					.toLowerCase().replace(" ", "-") + ".jpg";

			// load the hindi titles incase of Hindi support
			if (((Rallelor) context).isHindi()) {
				// The context must be the Rallelor application, or the cast above throws. A Hindi
				// value replaces the English one only when it is not null, not empty and not the
				// text "null".
				if (titleHi != null && (!titleHi.equals("")) && (!titleHi.equals("null"))) {
					title = titleHi;
				}
				if (companyHi != null && (!companyHi.equals("")) && (!companyHi.equals("null"))) {
					company = companyHi;
				}
				if (labelHi != null && (!labelHi.equals("")) && (!labelHi.equals("null"))) {
					label = labelHi;
				}
				if (artistHi != null && (!artistHi.equals("")) && (!artistHi.equals("null"))) {
					artist = artistHi;
				}
			}
		}
		albumCursor.close();
	}

	private void loadAudioTracks() {
		audioTracks = new ArrayList<Track>();
		Database database = Database.getInstance(context);
		Cursor audioTrackCursor = database.getTrackProvider().queryTracks(new String[] { "_id" },
				"ALBUM = ? AND OBJ_TYPE = 'AUDIO'", new String[] { String.valueOf(albumId) }, "DISPLAY_ORDER ASC");
		if (audioTrackCursor != null && audioTrackCursor.getCount() > 0) {
			audioTrackCursor.moveToFirst();
			while (!audioTrackCursor.isAfterLast()) {
				// Passes this album, so each Track reuses it instead of querying the album again.
				Track track = new Track(context, audioTrackCursor.getInt(0), this);
				audioTracks.add(track);
				audioTrackCursor.moveToNext();
			}
		}
		audioTrackCursor.close();
	}

	private void loadVideoTracks() {
		videoTracks = new ArrayList<Track>();
		Database database = Database.getInstance(context);
		Cursor videoTrackCursor = database.getTrackProvider().queryTracks(new String[] { "_id" },
				"ALBUM = ? AND OBJ_TYPE = 'VIDEO'", new String[] { String.valueOf(albumId) }, "DISPLAY_ORDER ASC");
		if (videoTrackCursor != null && videoTrackCursor.getCount() > 0) {
			videoTrackCursor.moveToFirst();
			while (!videoTrackCursor.isAfterLast()) {
				// No album is passed here, so each video Track loads its own Album from the
				// database.
				Track track = new Track(context, videoTrackCursor.getInt(0));
				videoTracks.add(track);
				videoTrackCursor.moveToNext();
			}
		}
		videoTrackCursor.close();
	}

	/**
	 * @return the albumId
	 */
	public long getId() {
		return albumId;
	}

	/**
	 * @param likes
	 *            the likes to set
	 */
	public void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param favorite
	 *            the favorite to set
	 */
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the audioCount
	 */
	public int getAudioCount() {
		return audioCount;
	}

	@Override
	public boolean equals(Object o) {
		// Two albums are equal when their ids match, whatever their other fields hold.
		if (o instanceof Album) {
			return this.getId() == ((Album) o).getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash depends only on the id, matching equals.
		return Long.valueOf(albumId).hashCode();
	}

	/**
	 * @return the videoCount
	 */
	public int getVideoCount() {
		return videoCount;
	}

	/**
	 * @return the likes
	 */
	public int getLikes() {
		return likes;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @return the categoryHi
	 */
	public String getCategoryHi() {
		return categoryHi;
	}

	/**
	 * @return the artist
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * @return the favorite
	 */
	public int getFavorite() {
		return favorite;
	}

	public ArrayList<Track> getVideoTracks() {
		// Loads when the list was never loaded or came back empty; otherwise returns the list
		// loaded earlier.
		if (videoTracks == null || videoTracks.size() == 0) {
			loadVideoTracks();
		}
		return videoTracks;
	}

	public ArrayList<Track> getAudioTracks() {
		// Queries again on every call and replaces the list, so rows changed by a sync show up;
		// callers still hold any list returned earlier.
		loadAudioTracks();
		return audioTracks;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order must match createFromParcel exactly. Only these eight fields travel, so
		// counts, company, label, artist and the track lists hold defaults after unparceling.
		out.writeLong(albumId);
		out.writeString(title);
		out.writeString(titleHi);
		out.writeString(category);
		out.writeString(categoryHi);
		out.writeInt(favorite);
		out.writeString(imageUrl);
		out.writeString(thumbnailUrl);
	}

	/**
	 * Identity map of album column names, in the same form as Track.PROJECTION_MAP, for a query
	 * builder's setProjectionMap.
	 */
	public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put("_id", "_id");
		PROJECTION_MAP.put("TITLE", "TITLE");
		PROJECTION_MAP.put("TITLE_HI", "TITLE_HI");
		PROJECTION_MAP.put("YEAR", "YEAR");
		PROJECTION_MAP.put("COMPANY", "COMPANY");
		PROJECTION_MAP.put("COMPANY_HI", "COMPANY_HI");
		PROJECTION_MAP.put("LABEL", "LABEL");
		PROJECTION_MAP.put("LABEL_HI", "LABEL_HI");
		PROJECTION_MAP.put("ARTIST", "ARTIST");
		PROJECTION_MAP.put("ARTIST_HI", "ARTIST_HI");
		PROJECTION_MAP.put("COMPOSER", "COMPOSER");
		PROJECTION_MAP.put("COMPOSER_HI", "COMPOSER_HI");
		PROJECTION_MAP.put("LYRICS", "LYRICS");
		PROJECTION_MAP.put("LYRICS_HI", "LYRICS_HI");
		PROJECTION_MAP.put("ALBUM_GROUP", "ALBUM_GROUP");
		PROJECTION_MAP.put("ALBUM_GROUP_HI", "ALBUM_GROUP_HI");
		PROJECTION_MAP.put("CATEGORY", "CATEGORY");
		PROJECTION_MAP.put("CATEGORY_HI", "CATEGORY_HI");
		PROJECTION_MAP.put("AUDIO", "AUDIO");
		PROJECTION_MAP.put("VIDEO", "VIDEO");
		PROJECTION_MAP.put("LIKES", "LIKES");
		PROJECTION_MAP.put("CREATED", "CREATED");
		PROJECTION_MAP.put("OBJ_STATE", "OBJ_STATE");
		PROJECTION_MAP.put("VERSION", "VERSION");
		PROJECTION_MAP.put("FAVORITE", "FAVORITE");
		PROJECTION_MAP.put("LAST_PLAYED", "LAST_PLAYED");
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		@Override
		public Album createFromParcel(Parcel in) {
			// Reads in the same order that writeToParcel wrote; the context stays null.
			Album album = new Album();
			album.albumId = in.readLong();
			album.title = in.readString();
			album.titleHi = in.readString();
			album.category = in.readString();
			album.categoryHi = in.readString();
			album.favorite = in.readInt();
			album.imageUrl = in.readString();
			album.thumbnailUrl = in.readString();
			return album;
		}

		@Override
		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
