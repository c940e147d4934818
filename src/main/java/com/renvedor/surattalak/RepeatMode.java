package com.renvedor.surattalak;

/**
 * What a playlist does at its ends and when a track completes; see
 * {@link Playlist#moveToNext(AdvanceReason)}. The screens store the constant's name in their
 * preferences.
 */
public enum RepeatMode {
	/** Playback ends after the last track. */
	OFF,
	/** A completed track is played again. */
	ONE_TRACK,
	/** After the last track comes the first again. */
	ALL_TRACKS
}
