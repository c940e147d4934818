package com.renvedor.surattalak;

/**
 * Why a playlist moves on to its next track; the repeat mode ONE_TRACK treats the two differently.
 */
public enum AdvanceReason {
	/** The user asked for the next track. */
	MANUAL,
	/** The current track played to its end. */
	TRACK_COMPLETED
}
