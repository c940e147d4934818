package com.renvedor.surattalak;

/**
 * Told on the main thread by AssetTrackInfoTask or FileTrackInfoTask what they read from a track.
 */
interface MetadataListener {

	/**
	 * The metadata is null when the track could not be read.
	 */
	void onTrackMetadata(TrackMetadata metadata);
}
