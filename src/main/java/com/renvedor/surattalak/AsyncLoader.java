package com.renvedor.surattalak;

/**
 * A track-info task that a screen keeps while it runs, so that it can cancel it when the screen
 * goes away. AssetTrackInfoTask, FileTrackInfoTask and RemoteTrackInfoTask are AsyncTasks, whose
 * own cancel implements this one; a cancelled task never calls its listener.
 */
interface AsyncLoader {

	/**
	 * Cancels the task, interrupting its background work when mayInterruptIfRunning is true.
	 * Returns false when the task had already ended or been cancelled.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
