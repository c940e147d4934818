package com.renvedor.surattalak;

/**
 * The order in which a playlist plays its tracks. The screens store the constant's name in their
 * preferences.
 */
public enum PlayOrder {
	/** List order. */
	SEQUENTIAL,
	/** A random order, drawn by {@link Playlist#shuffle()}. */
	SHUFFLE
}
