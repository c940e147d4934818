package com.renvedor.surattalak;

/**
 * How the player gets remote tracks, as chosen in the preferences.
 */
public enum PlayerMode {
	/** Remote tracks are played while they download. */
	STREAM
}
