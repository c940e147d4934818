package com.renvedor.surattalak;

/**
 * The player's state, kept with the playlist it plays. The constants' names travel in broadcasts
 * and preferences, and are read back with valueOf, so their spelling is fixed.
 */
public enum PlaybackState {
	Preparing,
	Stopped,
	Playing,
	Paused
}
