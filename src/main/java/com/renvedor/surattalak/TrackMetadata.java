package com.renvedor.surattalak;

import android.media.MediaMetadataRetriever;

/**
 * The album, artist and year tags of a track as MediaMetadataRetriever reads them (the screens
 * take the title from the AudioItem). A tag the track lacks is an empty string, never null.
 */
public class TrackMetadata {

	private final String album;
	private final String artist;
	private final String year;

	TrackMetadata(String album, String artist, String year) {
		this.album = album != null ? album : "";
		this.artist = artist != null ? artist : "";
		this.year = year != null ? year : "";
	}

	/**
	 * Reads the tags of the source that the retriever has been given.
	 */
	static TrackMetadata extract(MediaMetadataRetriever retriever) {
		return new TrackMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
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
}
