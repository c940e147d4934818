package com.renvedor.surattalak;

/**
 * The progress of a {@link PlaylistFile} or {@link PlaylistExpander}. CANCELLED may be set from
 * another thread while the task runs; the task then stops at its next check.
 */
public enum TaskState {
	/** Created, not started. */
	PENDING,
	LOADING,
	SAVING,
	EXPANDING,
	FINISHED,
	FAILED,
	CANCELLED
}
