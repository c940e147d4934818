package com.renvedor.surattalak;

/**
 * Told on the main thread by RemoteTrackInfoTask the status of a live stream.
 */
interface StreamInfoListener2 {

	/**
	 * The info is the shared StreamInfo.empty() when the stream server could not be reached or
	 * gave no status.
	 */
	void onStreamInfo(StreamInfo info);
}
