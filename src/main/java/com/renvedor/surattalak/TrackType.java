package com.renvedor.surattalak;

/**
 * The kind of a track, named in the screens' R.array.AudioNNNNN_track_types by a word: "local" for
 * an asset file in the playlist's folder, "remote" for an audio file at an http address, "stream"
 * for a live stream at an http address.
 */
public enum TrackType {
	LOCAL("local"),
	REMOTE("remote"),
	STREAM("stream");

	private final String word;

	private TrackType(String word) {
		this.word = word;
	}

	/**
	 * The word that names this type in the track type arrays and in saved playlists.
	 */
	String getWord() {
		return word;
	}

	/**
	 * True for a live stream, which has no end, cannot be downloaded and has no file to read
	 * track info from.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}

	/**
	 * Case and surrounding blanks are ignored. An unknown word throws IllegalArgumentException.
	 */
	static TrackType fromWord(String word) {
		if (word != null) {
			String trimmed = word.trim();
			for (TrackType type : values()) {
				if (type.word.equalsIgnoreCase(trimmed)) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Unknown track type: " + word);
	}
}
