package com.renvedor.surattalak;

/**
 * Where a playlist manager stands with its last LOAD, EXPAND or SAVE request. The managers store
 * the constant's name in their preferences and send it in broadcasts, so a renamed constant breaks
 * values already stored.
 */
public enum PlaylistStatus {
	/** Nothing stored yet. */
	UNKNOWN,
	LOADING,
	/** The saved file was read and is young enough. */
	FRESH,
	/** The saved file was read but is older than the maximum age, or dated in the future. */
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	CANCELLED_EXPANDING,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
