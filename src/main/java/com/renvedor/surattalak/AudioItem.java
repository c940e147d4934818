package com.renvedor.surattalak;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its uri is the file name of an asset inside the playlist's folder for a
 * LOCAL track, and an http address for a REMOTE track or a STREAM. Items never change once made,
 * and travel in intents and saved instance state as Parcelables.
 */
public class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR =
			new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String album;
	private final String artist;
	private final String year;

	AudioItem(String uri, String title, String description, TrackType trackType) {
		this(uri, title, description, trackType, null, null, null);
	}

	/**
	 * Album, artist and year may be null; the resource arrays carry none of them.
	 */
	AudioItem(String uri, String title, String description, TrackType trackType,
			String album, String artist, String year) {
		if (uri == null || trackType == null) {
			throw new IllegalArgumentException("An audio item needs a uri and a track type");
		}
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
		this.album = album;
		this.artist = artist;
		this.year = year;
	}

	/**
	 * An item with an empty uri, which no track of a playlist is the same as. Callers compare
	 * against it when no track is current.
	 */
	static AudioItem empty() {
		return new AudioItem("", "", "", TrackType.LOCAL);
	}

	/**
	 * Two items are the same track when both are null, or both have the same uri and track type.
	 * Titles and descriptions may differ between two loads of one track.
	 */
	static boolean isSame(AudioItem first, AudioItem second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.uri.equals(second.uri) && first.trackType == second.trackType;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	/**
	 * True for a LOCAL track, whose uri is relative to the playlist's asset folder.
	 */
	public boolean isAsset() {
		return trackType == TrackType.LOCAL;
	}

	/**
	 * True for a REMOTE track, the only kind the download cache can hold: an asset needs no
	 * download and a live stream never ends.
	 */
	public boolean isCacheable() {
		return trackType == TrackType.REMOTE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
	}
}
