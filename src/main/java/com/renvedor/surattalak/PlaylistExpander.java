package com.renvedor.surattalak;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a {@link Playlist} from the parallel track arrays of a screen (files, titles,
 * descriptions, types). A screen builds with {@code new PlaylistExpander(this).setFolder(...)}, a
 * playlist manager with {@code new PlaylistExpander(id, folder)} to rebuild a playlist it was
 * handed.
 * <p>
 * Building expands the tracks: a remote track or stream whose http address turns out to be a
 * playlist file (M3U or PLS, told by the address's extension or the content type the server
 * sends) is replaced by the tracks that file lists, each of the same type and description. Every
 * other track, and one whose address cannot be read, is kept as it is. This reads the network,
 * so a playlist with http tracks is built on a worker thread (see Playlist.isExpandable);
 * {@link #cancel()} may be called from another thread meanwhile.
 */
public class PlaylistExpander {

	/** Longest playlist file read, so an audio stream sent as a playlist cannot run forever. */
	private static final int MAX_LIST_BYTES = 256 * 1024;
	private static final int TIMEOUT_MILLIS = 10000;

	private String id;
	private String name;
	private String folder;
	private String subfolder;
	private String url;
	private String format;
	private String owner;
	private PlaylistBuildMode buildMode;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<String[]> entries = new ArrayList<String[]>();
	/** Set when the track arrays were unusable; build then returns null. */
	private boolean invalidTracks;

	private volatile TaskState state = TaskState.PENDING;
	private volatile HttpURLConnection connection;

	/**
	 * For a screen: the owner starts as the context's class name.
	 */
	PlaylistExpander(Context context) {
		this.owner = context.getClass().getName();
	}

	/**
	 * For a playlist manager rebuilding a playlist: the new one keeps its id and folder.
	 */
	PlaylistExpander(String id, String folder) {
		this.id = id;
		this.folder = folder;
	}

	/**
	 * True for an address starting with http:// or https://.
	 */
	static boolean isHttpAddress(String address) {
		String lower = address == null ? "" : address.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * The asset folder holding the LOCAL tracks, e.g. "Audio61800/playlist_464304_378700_61800".
	 */
	PlaylistExpander setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	PlaylistExpander setBuildMode(PlaylistBuildMode buildMode) {
		this.buildMode = buildMode;
		return this;
	}

	/**
	 * SHUFFLE draws a random order once the tracks are built.
	 */
	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		if (playOrder != null) {
			this.playOrder = playOrder;
		}
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null) {
			this.repeatMode = repeatMode;
		}
		return this;
	}

	PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	PlaylistExpander withName(String name) {
		this.name = name;
		return this;
	}

	PlaylistExpander withSubfolder(String subfolder) {
		this.subfolder = subfolder;
		return this;
	}

	PlaylistExpander withUrl(String url) {
		this.url = url;
		return this;
	}

	PlaylistExpander withFormat(String format) {
		this.format = format;
		return this;
	}

	/**
	 * Adds the tracks of four string-array resources; see {@link #withLabels}.
	 */
	PlaylistExpander addTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId) {
		Resources resources = context.getResources();
		return withLabels(resources.getStringArray(filesResId),
				resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId),
				resources.getStringArray(trackTypesResId));
	}

	/**
	 * Adds one track per file, with the title, description and type word ("local", "remote" or
	 * "stream") at the same index. Arrays of different lengths or an unknown type word make
	 * build return null.
	 */
	PlaylistExpander withLabels(String[] files, String[] titles, String[] descriptions,
			String[] trackTypes) {
		if (files == null || titles == null || descriptions == null || trackTypes == null
				|| titles.length != files.length || descriptions.length != files.length
				|| trackTypes.length != files.length) {
			invalidTracks = true;
			return this;
		}
		for (int i = 0; i < files.length; i++) {
			try {
				TrackType.fromWord(trackTypes[i]);
			} catch (IllegalArgumentException e) {
				invalidTracks = true;
				return this;
			}
			entries.add(new String[] { files[i].trim(), titles[i], descriptions[i], trackTypes[i] });
		}
		return this;
	}

	/**
	 * Builds the playlist, expanding its http tracks. With the build mode AUTOMATIC, the id is
	 * the folder. The result has no current track, the repeat mode set and the play order set.
	 *
	 * @return null when the track arrays were unusable or the build was cancelled
	 */
	Playlist build() {
		synchronized (this) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			state = TaskState.EXPANDING;
		}
		if (invalidTracks) {
			state = TaskState.FAILED;
			return null;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (String[] entry : entries) {
			if (isCancelled()) {
				return null;
			}
			TrackType type = TrackType.fromWord(entry[3]);
			if (type != TrackType.LOCAL && isHttpAddress(entry[0])) {
				items.addAll(expand(entry[0], entry[1], entry[2], type));
			} else {
				items.add(new AudioItem(entry[0], entry[1], entry[2], type));
			}
		}
		if (isCancelled()) {
			return null;
		}
		String playlistId = buildMode == PlaylistBuildMode.AUTOMATIC ? folder : id;
		Playlist playlist = new Playlist(playlistId, name, folder, subfolder, url, format, owner,
				items);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlayOrder(playOrder);
		state = TaskState.FINISHED;
		return playlist;
	}

	/**
	 * Stops a build at its next track, or at once if it is waiting on the network.
	 */
	void cancel() {
		synchronized (this) {
			state = TaskState.CANCELLED;
		}
		HttpURLConnection running = connection;
		if (running != null) {
			running.disconnect();
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.EXPANDING;
	}

	/**
	 * The tracks a playlist file at address lists, or the track itself when the address does not
	 * name a playlist file or cannot be read.
	 */
	private List<AudioItem> expand(String address, String title, String description,
			TrackType type) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(address).openConnection();
			http.setConnectTimeout(TIMEOUT_MILLIS);
			http.setReadTimeout(TIMEOUT_MILLIS);
			connection = http;
			if (!isCancelled() && http.getResponseCode() == HttpURLConnection.HTTP_OK) {
				URL base = http.getURL();
				String listFormat = listFormat(base.getPath(), http.getContentType());
				if (listFormat != null) {
					String text = readText(http.getInputStream());
					Map<Integer, String[]> tracks = "pls".equals(listFormat)
							? parsePls(text) : parseM3u(text);
					for (String[] track : tracks.values()) {
						try {
							String trackTitle = track[1] != null && track[1].length() > 0
									? track[1] : title;
							items.add(new AudioItem(new URL(base, track[0]).toString(),
									trackTitle, description, type));
						} catch (MalformedURLException e) {
							// An entry that is no address is left out.
						}
					}
				}
			}
		} catch (IOException e) {
			// Unreachable now, but the address may still play later: the track is kept.
		} catch (ClassCastException e) {
			// Not an http connection after all: the track is kept.
		} finally {
			connection = null;
			if (http != null) {
				http.disconnect();
			}
		}
		if (items.isEmpty()) {
			items.add(new AudioItem(address, title, description, type));
		}
		return items;
	}

	/**
	 * "m3u", "pls" or null, from the path's extension or else the content type.
	 */
	private static String listFormat(String path, String contentType) {
		String lowerPath = path == null ? "" : path.toLowerCase(Locale.US);
		String lowerType = contentType == null ? "" : contentType.toLowerCase(Locale.US);
		if (lowerPath.endsWith(".pls") || lowerType.startsWith("audio/x-scpls")) {
			return "pls";
		}
		if (lowerPath.endsWith(".m3u") || lowerType.startsWith("audio/x-mpegurl")
				|| lowerType.startsWith("audio/mpegurl")) {
			return "m3u";
		}
		return null;
	}

	private String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1 && !isCancelled()) {
				if (bytes.size() + count > MAX_LIST_BYTES) {
					throw new IOException("Playlist file longer than " + MAX_LIST_BYTES + " bytes");
				}
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Entries in file order, each {address, title or null}. "#EXTINF:seconds,title" names the
	 * entry after it; other lines starting with # are comments.
	 */
	private static Map<Integer, String[]> parseM3u(String text) {
		Map<Integer, String[]> tracks = new TreeMap<Integer, String[]>();
		String title = null;
		for (String line : text.split("\r\n|\r|\n")) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				title = comma == -1 ? null : line.substring(comma + 1).trim();
			} else if (line.length() > 0 && !line.startsWith("#")) {
				tracks.put(tracks.size(), new String[] { line, title });
				title = null;
			}
		}
		return tracks;
	}

	/**
	 * Entries by number, each {address, title or null}, from the FileN= and TitleN= keys.
	 */
	private static Map<Integer, String[]> parsePls(String text) {
		Map<Integer, String[]> tracks = new TreeMap<Integer, String[]>();
		Map<Integer, String> titles = new TreeMap<Integer, String>();
		for (String line : text.split("\r\n|\r|\n")) {
			int equals = line.indexOf('=');
			if (equals == -1) {
				continue;
			}
			String key = line.substring(0, equals).trim().toLowerCase(Locale.US);
			String value = line.substring(equals + 1).trim();
			try {
				if (key.startsWith("file") && value.length() > 0) {
					tracks.put(Integer.valueOf(key.substring(4)), new String[] { value, null });
				} else if (key.startsWith("title")) {
					titles.put(Integer.valueOf(key.substring(5)), value);
				}
			} catch (NumberFormatException e) {
				// Not a numbered entry, e.g. NumberOfEntries.
			}
		}
		for (Map.Entry<Integer, String[]> track : tracks.entrySet()) {
			track.getValue()[1] = titles.get(track.getKey());
		}
		return tracks;
	}
}
