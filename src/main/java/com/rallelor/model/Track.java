/*
 * Holds one TRACK row, loaded by id at construction through TrackProvider.queryTracks, together
 * with the Album it belongs to. The caller may pass that Album, as Album.loadAudioTracks does, or
 * the track loads one from its ALBUM column. When the app asks for Hindi, the Hindi title and
 * artist replace the English ones. A Parcel keeps only the album, id, title and favorite, and
 * equality and hashing use the id alone.
 */
package com.rallelor.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallelor.app.Rallelor;
import com.rallelor.database.Database;

import java.util.HashMap;

public class Track implements Parcelable {
	private long trackId;
	private String title;
	private String titleHi;
	private String artist;
	private String artistHi;
	private int displayOrder;
	private String duration;
	private int adaptiveContent;
	private String objType;
	private int favorite;
	private long lastPosition;
	private long lastPlayed;

	private Context context = null;
	private Album album;

	/**
	 * Used only by CREATOR; fields that are not parceled keep their defaults.
	 */
	private Track() {
	}

	public Track(Context context, long trackId) {
		this.trackId = trackId;
		this.context = context;
		loadTrack(null);
	}

	public Track(Context context, long trackId, Album album) {
		this.trackId = trackId;
		this.context = context;
		loadTrack(album);
	}

	/**
	 * The column order in the projection fixes the indexes read below. With no row for the id,
	 * album stays null and the other fields keep their defaults.
	 */
	private void loadTrack(Album album) {
		Database database = Database.getInstance(context);
		Cursor trackCursor = database.getTrackProvider().queryTracks(
				new String[] { "ALBUM", "_id", "DISPLAY_ORDER", "TITLE", "TITLE_HI", "ARTIST",
						"ARTIST_HI", "DURATION", "ADAPTIVE_CONTENT", "OBJ_TYPE", "FAVORITE",
						"LAST_POSITION", "LAST_PLAYED" }, "_id = ?",
				new String[] { String.valueOf(trackId) }, "DISPLAY_ORDER ASC");
		if (trackCursor != null && trackCursor.getCount() > 0) {
			trackCursor.moveToFirst();
			// A null album leads to a fresh Album built from the ALBUM column, which runs one more
			// query each time.
			this.album = album == null ? new Album(context, trackCursor.getInt(0)) : album;
			trackId = trackCursor.getInt(1);
			displayOrder = trackCursor.getInt(2);
			title = trackCursor.getString(3);
			titleHi = trackCursor.getString(4);
			artist = trackCursor.getString(5);
			artistHi = trackCursor.getString(6);

			// load the hindi titles incase of Hindi support
			if (((Rallelor) context).isHindi()) {
				// Same rule as Album: the context must be the Rallelor application. Null, empty or
				// "null" Hindi values keep the English text.
				if (titleHi != null && (!titleHi.equals("")) && (!titleHi.equals("null"))) {
					title = titleHi;
				}
				if (artistHi != null && (!artistHi.equals("")) && (!artistHi.equals("null"))) {
					artist = artistHi;
				}
			}

			// Read after the Hindi swap, which changes only title and artist.
			duration = trackCursor.getString(7);
			adaptiveContent = trackCursor.getInt(8);
			objType = trackCursor.getString(9);
			favorite = trackCursor.getInt(10);
			lastPosition = trackCursor.getLong(11);
			lastPlayed = trackCursor.getLong(12);
		}
		trackCursor.close();
	}

	public Album getAlbum() {
		return album;
	}

	/**
	 * @param favorite
	 *            the favorite to set
	 */
	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	/**
	 * @param lastPosition
	 *            the lastPosition to set
	 */
	public void setLastPosition(long lastPosition) {
		// Changes only this object; TrackProvider.updateLastPosition writes the value to the
		// table.
		this.lastPosition = lastPosition;
	}

	/**
	 * @return the trackId
	 */
	public long getId() {
		return trackId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the titleHi
	 */
	public String getTitleHi() {
		return titleHi;
	}

	/**
	 * @return the artist
	 */
	public String getArtist() {
		return artist;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the adaptiveContent
	 */
	public int getAdaptiveContent() {
		return adaptiveContent;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Track) {
			// Equal ids mean equal tracks, which matches hashCode below.
			return this.getId() == ((Track) o).getId();
		}
		return false;
	}

	/**
	 * @return the objType
	 */
	public String getObjType() {
		return objType;
	}

	/**
	 * @return the favorite
	 */
	public int getFavorite() {
		return favorite;
	}

	@Override
    public int hashCode() {
    	// Hashes the decimal text of the id. For id 5, "5" hashes to 53, giving 31 * 17 + 53 =
    	// 580.
    	int hash = 17;
    	hash = 31  * hash + String.valueOf(trackId).hashCode();
    	return hash;
    }

	/**
	 * @return the lastPosition
	 */
	public long getLastPosition() {
		return lastPosition;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The album is written first and must be read first; its own writeToParcel runs here.
		out.writeParcelable(album, 0);
		out.writeLong(trackId);
		out.writeString(title);
		out.writeInt(favorite);
	}

	public static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();
	static {
		PROJECTION_MAP.put("ALBUM", "ALBUM");
		PROJECTION_MAP.put("_id", "_id");
		PROJECTION_MAP.put("DISPLAY_ORDER", "DISPLAY_ORDER");
		PROJECTION_MAP.put("TITLE", "TITLE");
		PROJECTION_MAP.put("TITLE_HI", "TITLE_HI");
		PROJECTION_MAP.put("ARTIST", "ARTIST");
		PROJECTION_MAP.put("ARTIST_HI", "ARTIST_HI");
		PROJECTION_MAP.put("DURATION", "DURATION");
		PROJECTION_MAP.put("ADAPTIVE_CONTENT", "ADAPTIVE_CONTENT");
		PROJECTION_MAP.put("OBJ_TYPE", "OBJ_TYPE");
		PROJECTION_MAP.put("VERSION", "VERSION");
		PROJECTION_MAP.put("OBJ_STATE", "OBJ_STATE");
		PROJECTION_MAP.put("FAVORITE", "FAVORITE");
		PROJECTION_MAP.put("LAST_POSITION", "LAST_POSITION");
		PROJECTION_MAP.put("LAST_PLAYED", "LAST_PLAYED");
	}

	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {

		@Override
		public Track createFromParcel(Parcel in) {
			Track track = new Track();
			// Album's class loader lets the Parcel find Album.CREATOR.
			track.album = in.readParcelable(Album.class.getClassLoader());
			track.trackId = in.readLong();
			track.title = in.readString();
			track.favorite = in.readInt();
			return track;
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};
}
