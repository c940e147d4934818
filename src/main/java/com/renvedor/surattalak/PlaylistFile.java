package com.renvedor.surattalak;

import android.content.Context;
import android.util.AtomicFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist saved as JSON in a file of the app's files folder, with the time it was saved:
 * <pre>
 * {"timestamp": 1700000000000,
 *  "playlist": {"id": ..., "name": ..., "folder": ..., "subfolder": ..., "url": ..., "format": ...,
 *               "owner": ..., "playOrder": "SHUFFLE", "repeatMode": "OFF", "currentIndex": 2,
 *               "order": [2, 0, 1],
 *               "items": [{"uri": ..., "title": ..., "description": ..., "type": "local",
 *                          "album": ..., "artist": ..., "year": ...}, ...]}}
 * </pre>
 * Members that are null are left out. A playlist manager loads or saves one file per instance on
 * its worker thread; its main thread may set state to CANCELLED meanwhile, which stops a load at
 * its next check. A save, once started, always finishes.
 */
public class PlaylistFile {

	/**
	 * When the file was saved, in milliseconds since the epoch: set by save and read by load.
	 */
	public long timestamp;

	public volatile TaskState state = TaskState.PENDING;

	private static final AtomicReferenceFieldUpdater<PlaylistFile, TaskState> STATE =
			AtomicReferenceFieldUpdater.newUpdater(PlaylistFile.class, TaskState.class, "state");

	private Playlist playlist;

	/**
	 * For loading.
	 */
	PlaylistFile() {
	}

	/**
	 * For saving playlist.
	 */
	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads and parses the file; read then returns the playlist and timestamp holds its save
	 * time. When cancelled, it returns without a playlist and the state stays CANCELLED.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 * @throws IOException when the file cannot be read or does not hold a playlist
	 */
	void load(Context context, String filename) throws IOException {
		TaskState current;
		do {
			current = state;
			if (current == TaskState.CANCELLED) {
				return;
			}
		} while (!STATE.compareAndSet(this, current, TaskState.LOADING));
		try {
			AtomicFile file = new AtomicFile(new File(context.getFilesDir(), filename));
			String text = new String(file.readFully(), "UTF-8");
			if (isCancelled()) {
				return;
			}
			JSONObject json = new JSONObject(text);
			long savedAt = json.getLong("timestamp");
			Playlist loaded = fromJson(json.getJSONObject("playlist"));
			if (isCancelled()) {
				return;
			}
			timestamp = savedAt;
			playlist = loaded;
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + filename, e);
		} catch (IllegalArgumentException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + filename, e);
		} catch (IOException e) {
			if (!isCancelled()) {
				state = TaskState.FAILED;
			}
			throw e;
		}
	}

	/**
	 * The playlist that load read, or the one given for saving; null before a load finished.
	 * It has no current track unless one was saved, and is stopped.
	 */
	Playlist read(Context context) {
		return playlist;
	}

	/**
	 * Writes the playlist with the present time as its timestamp. The old file is replaced only
	 * once the new one is complete.
	 *
	 * @throws IOException when the file cannot be written, or there is no playlist to save
	 */
	void save(Context context, String filename) throws IOException {
		state = TaskState.SAVING;
		AtomicFile file = new AtomicFile(new File(context.getFilesDir(), filename));
		FileOutputStream out = null;
		try {
			if (playlist == null) {
				throw new IOException("No playlist to save");
			}
			long now = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			json.put("timestamp", now);
			json.put("playlist", toJson(playlist));
			out = file.startWrite();
			out.write(json.toString().getBytes("UTF-8"));
			file.finishWrite(out);
			timestamp = now;
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			if (out != null) {
				file.failWrite(out);
			}
			state = TaskState.FAILED;
			throw new IOException("Cannot write playlist " + filename, e);
		} catch (IOException e) {
			if (out != null) {
				file.failWrite(out);
			}
			state = TaskState.FAILED;
			throw e;
		}
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isLoading() {
		return state == TaskState.LOADING;
	}

	boolean isSaving() {
		return state == TaskState.SAVING;
	}

	boolean isRunning() {
		return isLoading() || isSaving();
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("id", playlist.getId());
		json.putOpt("name", playlist.getName());
		json.putOpt("folder", playlist.getFolder());
		json.putOpt("subfolder", playlist.getSubfolder());
		json.putOpt("url", playlist.getUrl());
		json.putOpt("format", playlist.getFormat());
		json.putOpt("owner", playlist.getOwner());
		json.put("playOrder", playlist.getPlayOrder().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		json.put("currentIndex", playlist.getCurrentIndex());
		JSONArray order = new JSONArray();
		for (int index : playlist.getOrder()) {
			order.put(index);
		}
		json.put("order", order);
		JSONArray items = new JSONArray();
		for (int i = 0; i < playlist.size(); i++) {
			AudioItem item = playlist.getItem(i);
			JSONObject itemJson = new JSONObject();
			itemJson.put("uri", item.getUri());
			itemJson.putOpt("title", item.getTitle());
			itemJson.putOpt("description", item.getDescription());
			itemJson.put("type", item.getTrackType().getWord());
			itemJson.putOpt("album", item.getAlbum());
			itemJson.putOpt("artist", item.getArtist());
			itemJson.putOpt("year", item.getYear());
			items.put(itemJson);
		}
		json.put("items", items);
		return json;
	}

	/**
	 * Missing uri or type, unknown type words or modes, or an order that does not fit the items
	 * throw JSONException or IllegalArgumentException.
	 */
	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray itemsJson = json.getJSONArray("items");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < itemsJson.length(); i++) {
			JSONObject itemJson = itemsJson.getJSONObject(i);
			items.add(new AudioItem(itemJson.getString("uri"), optString(itemJson, "title"),
					optString(itemJson, "description"),
					TrackType.fromWord(itemJson.getString("type")), optString(itemJson, "album"),
					optString(itemJson, "artist"), optString(itemJson, "year")));
		}
		Playlist playlist = new Playlist(optString(json, "id"), optString(json, "name"),
				optString(json, "folder"), optString(json, "subfolder"), optString(json, "url"),
				optString(json, "format"), optString(json, "owner"), items);
		JSONArray orderJson = json.getJSONArray("order");
		int[] order = new int[orderJson.length()];
		for (int i = 0; i < order.length; i++) {
			order[i] = orderJson.getInt(i);
		}
		playlist.restoreOrder(PlayOrder.valueOf(json.getString("playOrder")), order);
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		playlist.setCurrentIndex(json.optInt("currentIndex", -1));
		return playlist;
	}

	/**
	 * The string at key, or null when it is missing or JSON null.
	 */
	private static String optString(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? null : json.getString(key);
	}
}
