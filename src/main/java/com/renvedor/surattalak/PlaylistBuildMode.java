package com.renvedor.surattalak;

/**
 * How {@link PlaylistExpander#build()} names the playlist it builds.
 */
public enum PlaylistBuildMode {
	/** The playlist's id is its folder, so every build from one folder gives the same id. */
	AUTOMATIC
}
