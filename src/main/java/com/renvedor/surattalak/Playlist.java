package com.renvedor.surattalak;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * The tracks of one screen, in list order, with the state of playing them: the current track, the
 * play order (kept as an array of list indexes, which shuffle redraws), the repeat mode and the
 * player's state. List indexes are what the screens show and what getCurrentIndex returns; the
 * play order only decides which index comes next. Made by {@link PlaylistExpander} and
 * {@link PlaylistFile}; its tracks never change afterwards.
 */
public class Playlist {

	/**
	 * For each playlist, the first list index of each uri, filled on the first lookup. Weak keys,
	 * so a playlist nobody holds takes its table with it.
	 */
	private static final Map<Playlist, Map<String, Integer>> uriIndexes =
			new WeakHashMap<Playlist, Map<String, Integer>>();

	private static final Random random = new Random();

	private final String id;
	private final String name;
	private final String folder;
	private final String subfolder;
	private final String url;
	private final String format;
	private final String owner;
	private final List<AudioItem> items;

	/**
	 * order[n] is the list index played n-th. Always a permutation of 0 .. size - 1.
	 */
	private int[] order;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private PlaybackState playbackState = PlaybackState.Stopped;

	/**
	 * Starts in list order, with no current track.
	 */
	Playlist(String id, String name, String folder, String subfolder, String url,
			String format, String owner, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.folder = folder;
		this.subfolder = subfolder;
		this.url = url;
		this.format = format;
		this.owner = owner;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
		this.order = new int[this.items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	/**
	 * Whether the screen's tracks need expanding by the playlist manager before they are shown:
	 * true when some remote track or stream has an http address, which may turn out to be a list
	 * of tracks (see {@link PlaylistExpander}). A playlist of assets alone is built on the spot.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		String[] files = resources.getStringArray(trackFilesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromWord(types[i]) != TrackType.LOCAL
					&& PlaylistExpander.isHttpAddress(files[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the uri lookup tables of all playlists. Callers clear them before matching a new
	 * playlist against the service's, so tables of playlists on their way out are not kept; each
	 * is rebuilt on its playlist's next lookup.
	 */
	static void clearCache() {
		synchronized (uriIndexes) {
			uriIndexes.clear();
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The asset folder of the LOCAL tracks, e.g. "Audio61800/playlist_464304_378700_61800".
	 */
	public String getFolder() {
		return folder;
	}

	public String getSubfolder() {
		return subfolder;
	}

	public String getUrl() {
		return url;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * The class name of the screen the playlist was built for.
	 */
	String getOwner() {
		return owner;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Null for an index outside the list.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/**
	 * Null for an index outside the list.
	 */
	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/**
	 * The list index of the first track that is the same as item (see AudioItem.isSame), or -1.
	 */
	public int indexOf(AudioItem item) {
		if (item != null) {
			int index = indexOfUri(item.getUri());
			if (index != -1 && AudioItem.isSame(items.get(index), item)) {
				return index;
			}
			for (int i = 0; i < items.size(); i++) {
				if (AudioItem.isSame(items.get(i), item)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The list index of the first track with this uri, or -1.
	 */
	public int indexOfUri(String uri) {
		if (uri == null) {
			return -1;
		}
		Map<String, Integer> indexes;
		synchronized (uriIndexes) {
			indexes = uriIndexes.get(this);
			if (indexes == null) {
				indexes = new HashMap<String, Integer>();
				for (int i = items.size() - 1; i >= 0; i--) {
					indexes.put(items.get(i).getUri(), i);
				}
				uriIndexes.put(this, indexes);
			}
		}
		Integer index = indexes.get(uri);
		return index == null ? -1 : index;
	}

	/**
	 * -1 when no track is current.
	 */
	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * An index outside the list leaves no track current, the same as -1.
	 */
	public synchronized void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public synchronized boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	/**
	 * Null when no track is current.
	 */
	public synchronized AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public synchronized PlayOrder getPlayOrder() {
		return playOrder;
	}

	/**
	 * Switching to SEQUENTIAL puts the play order back to list order; switching to SHUFFLE draws a
	 * new random order. Setting the mode already in force keeps the present order, so a playlist
	 * loaded in SHUFFLE keeps its saved order.
	 */
	public synchronized void setPlayOrder(PlayOrder playOrder) {
		if (playOrder == null || playOrder == this.playOrder) {
			return;
		}
		this.playOrder = playOrder;
		if (playOrder == PlayOrder.SHUFFLE) {
			shuffle();
		} else {
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
		}
	}

	/**
	 * Draws a random play order. The current track, if any, goes first, so every other track
	 * plays once after it before the order runs out. It does not change getCurrentIndex.
	 */
	public synchronized void shuffle() {
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Fisher-Yates over the part after the first slot, with the current track in that slot.
		int start = 0;
		if (isValidIndex(currentIndex)) {
			order[currentIndex] = 0;
			order[0] = currentIndex;
			start = 1;
		}
		for (int i = order.length - 1; i > start; i--) {
			int j = start + random.nextInt(i - start + 1);
			int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
	}

	/**
	 * True when other holds the same tracks at the same list indexes and plays them in the same
	 * order, e.g. when it is this very playlist.
	 */
	public boolean hasSameOrder(Playlist other) {
		if (other == this) {
			return true;
		}
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return Arrays.equals(getOrder(), other.getOrder());
	}

	public synchronized RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public synchronized void setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null) {
			this.repeatMode = repeatMode;
		}
	}

	public synchronized PlaybackState getPlaybackState() {
		return playbackState;
	}

	public synchronized void setPlaybackState(PlaybackState playbackState) {
		if (playbackState != null) {
			this.playbackState = playbackState;
		}
	}

	/**
	 * True when other is the same playlist: it has this playlist's id, whichever load or
	 * expansion it came from.
	 */
	public boolean matches(Playlist other) {
		return other != null && (other == this || id != null && id.equals(other.id));
	}

	/**
	 * Moves the current track to the next one in play order. At the end of the order, OFF has no
	 * next track and ALL_TRACKS starts the order again; ONE_TRACK keeps the current track when it
	 * completed, and otherwise moves on as ALL_TRACKS does. Without a current track, the first in
	 * play order becomes current.
	 *
	 * @return false when there was no next track, which leaves the current track as it was
	 */
	public synchronized boolean moveToNext(AdvanceReason reason) {
		if (order.length == 0) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = order[0];
			return true;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason == AdvanceReason.TRACK_COMPLETED) {
			return true;
		}
		int position = positionInOrder(currentIndex) + 1;
		if (position >= order.length) {
			if (repeatMode == RepeatMode.OFF) {
				return false;
			}
			position = 0;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * Moves the current track to the one before it in play order. At the start of the order, OFF
	 * has no previous track, and ALL_TRACKS and ONE_TRACK go to the last one. Without a current
	 * track, the first in play order becomes current.
	 *
	 * @return false when there was no previous track, which leaves the current track as it was
	 */
	public synchronized boolean moveToPrevious() {
		if (order.length == 0) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = order[0];
			return true;
		}
		int position = positionInOrder(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode == RepeatMode.OFF) {
				return false;
			}
			position = order.length - 1;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * A copy of the play order, for saving it.
	 */
	synchronized int[] getOrder() {
		return order.clone();
	}

	/**
	 * Restores a saved play order mode and order, without drawing a new order. Anything but a
	 * permutation of this playlist's list indexes throws IllegalArgumentException.
	 */
	synchronized void restoreOrder(PlayOrder playOrder, int[] newOrder) {
		boolean[] seen = new boolean[items.size()];
		if (playOrder == null || newOrder.length != seen.length) {
			throw new IllegalArgumentException("Play order does not fit " + seen.length + " tracks");
		}
		for (int index : newOrder) {
			if (!isValidIndex(index) || seen[index]) {
				throw new IllegalArgumentException("Play order is not a permutation");
			}
			seen[index] = true;
		}
		this.playOrder = playOrder;
		order = newOrder.clone();
	}

	private int positionInOrder(int index) {
		for (int position = 0; position < order.length; position++) {
			if (order[position] == index) {
				return position;
			}
		}
		return -1;
	}
}
