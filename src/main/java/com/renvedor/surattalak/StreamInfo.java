package com.renvedor.surattalak;

/**
 * The status of a live stream as its stream server reports it (see RemoteTrackInfoTask): the
 * title the stream plays, whether the source is online, and the listener counts and bitrate.
 * Callers compare against the shared {@link #empty()} instance by reference to tell "no status".
 */
public class StreamInfo {

	private static final StreamInfo EMPTY = new StreamInfo("", 0, 0, 0, 0, 0, 0);

	private final String streamTitle;
	private final int onlineStatus;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;

	StreamInfo(String streamTitle, int onlineStatus, int currentListeners, int uniqueListeners,
			int peakListeners, int maxListeners, int bitrate) {
		this.streamTitle = streamTitle != null ? streamTitle : "";
		this.onlineStatus = onlineStatus;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
	}

	/**
	 * The one instance that stands for "no status": the server could not be reached or its answer
	 * could not be read.
	 */
	public static StreamInfo empty() {
		return EMPTY;
	}

	/**
	 * The title the stream is playing now; empty when the server names none.
	 */
	public String getStreamTitle() {
		return streamTitle;
	}

	/**
	 * 1 while a source feeds the stream, 0 when it is offline.
	 */
	public int getOnlineStatus() {
		return onlineStatus;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	/**
	 * In kbit/s.
	 */
	public int getBitrate() {
		return bitrate;
	}
}
