/*
 * Drives the screen's playlist manager with the intents the screen sends and checks the broadcast
 * each request answers with and the playlist the manager then holds. Each test calls
 * onHandleIntent directly, so every request finishes on the test thread before its broadcast is
 * read. The manager's playlist is static, so setUp clears it before each test; setScreenPlaylist
 * plants the empty list that EXPAND fills from the screen's resource arrays. The tests cover
 * expanding and saving then loading back, the statuses of failed loads, saving or expanding with
 * no playlist, and a CANCEL that stops the requests after it.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives Audio61800_PlaylistManager with the intents its screen sends and checks the broadcasts
 * it answers with and the playlist it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Action and broadcast names carry the screen's name, while the extras below do not.
	 */
	private static final String ACTION = "com.renvedor.surattalak.Audio61800.PlaylistManager.action.";
	private static final String BROADCAST = "com.renvedor.surattalak.Audio61800.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.renvedor.surattalak.PlaylistManager.extra.";
	/**
	 * Written in the app's files folder, where the tests look for it.
	 */
	private static final String FILE = "Audio61800_playlist.json";

	private Application app;
	private Audio61800_PlaylistManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The manager's playlist is static, so it is cleared before each test.
		Audio61800_PlaylistManager.setPlaylist(null);
		// Only onCreate runs; intents go straight to onHandleIntent instead of through a worker
		// thread.
		manager = Robolectric.buildService(Audio61800_PlaylistManager.class).create().get();
	}

	private Intent intent(String action) {
		return new Intent(ACTION + action, null, app, Audio61800_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", FILE);
	}

	private Intent expandIntent() {
		// The screen's four resource arrays; SAVE_AFTER_EXPANDING makes an expand also save, so it
		// answers with two broadcasts.
		return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio61800_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio61800_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio61800_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio61800_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** The last broadcast sent, checked against the expected action. */
	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Fails with a readable message instead of an index error when nothing was sent.
		assertTrue("no broadcast", !sent.isEmpty());
		Intent last = sent.get(sent.size() - 1);
		assertEquals(BROADCAST + action, last.getAction());
		return last;
	}

	/** The screen's own empty playlist, as Audio61800.expandPlaylist sets it before EXPAND. */
	private void setScreenPlaylist() {
		// Built with no tracks; EXPAND adds them from the arrays.
		Audio61800_PlaylistManager.setPlaylist(new PlaylistExpander(app)
				.setFolder("Audio61800/playlist_464304_378700_61800")
				.setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner("com.renvedor.surattalak.Audio61800").build());
	}

	@Test
	public void expandsFromTheScreensArraysSavesAndLoadsBackFresh() {
		setScreenPlaylist();
		manager.onHandleIntent(expandIntent());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// With saving after expanding, PLAYLIST_EXPANDED is second to last and PLAYLIST_SAVED is
		// last.
		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		lastBroadcast("PLAYLIST_SAVED");
		Playlist expanded = Audio61800_PlaylistManager.getPlaylist();
		assertEquals(4, expanded.size());
		assertEquals("track1.wav", expanded.getItem(0).getUri());
		// The fourth entry of the track-types array is read as STREAM.
		assertEquals(TrackType.STREAM, expanded.getItem(3).getTrackType());
		assertTrue(new File(app.getFilesDir(), FILE).exists());

		// Cleared so the list checked below can only have come from the file.
		Audio61800_PlaylistManager.setPlaylist(null);
		manager.onHandleIntent(intent("LOAD"));
		assertEquals(FILE, lastBroadcast("PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
		Playlist loaded = Audio61800_PlaylistManager.getPlaylist();
		assertTrue(loaded.matches(expanded));
		assertEquals("Track Two", loaded.getItem(1).getTitle());
		// Just saved, so the file's age reads as FRESH.
		assertEquals(PlaylistStatus.FRESH, Audio61800_PlaylistManager.readStatus(app));
	}

	@Test
	public void loadReportsStaleMissingAndBadFilesAsNotLoaded() throws Exception {
		// No file has been written yet, so LOAD reports NOT_FOUND.
		manager.onHandleIntent(intent("LOAD"));
		assertEquals("NOT_FOUND", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		setScreenPlaylist();
		manager.onHandleIntent(intent("SAVE"));
		lastBroadcast("PLAYLIST_SAVED");
		// The 20 ms sleep makes the saved file older than the 5 ms MAX_AGE_MILLISECS below, so
		// LOAD reports STALE.
		Thread.sleep(20);
		manager.onHandleIntent(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
		assertEquals("STALE", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILE));
		// JSON cut off after the "playlist" key, so it cannot be parsed.
		out.write("{\"timestamp\": 1, \"playlist\": ".getBytes("UTF-8"));
		out.close();
		manager.onHandleIntent(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
		// With a max age of 0 the status is ERROR_LOADING rather than STALE, so the parse failure
		// is what gets reported.
		assertEquals("ERROR_LOADING", lastBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void saveAndExpandWithoutAPlaylistAreErrors() {
		// With no playlist set, SAVE answers ERROR with status ERROR_SAVING.
		manager.onHandleIntent(intent("SAVE"));
		assertEquals("ERROR_SAVING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
		manager.onHandleIntent(expandIntent());
		assertEquals("ERROR_EXPANDING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
		// The failed expand leaves the manager's playlist null.
		assertNull(Audio61800_PlaylistManager.getPlaylist());
	}

	@Test
	public void cancelStopsTheLoadAndExpansionThatFollow() {
		setScreenPlaylist();
		Playlist unexpanded = Audio61800_PlaylistManager.getPlaylist();
		// CANCEL goes through onStartCommand, the path a real start takes; both requests after it
		// report a cancelled status.
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		manager.onHandleIntent(intent("LOAD"));
		assertEquals("CANCELLED_LOADING", lastBroadcast("ERROR").getStringExtra(EXTRA + "STATUS"));
		manager.onHandleIntent(expandIntent());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent error = sent.get(sent.size() - 1);
		assertEquals(BROADCAST + "ERROR", error.getAction());
		assertEquals("CANCELLED_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
		// The cancelled expansion names the playlist it left alone by that playlist's id.
		assertEquals(unexpanded.getId(), error.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertNotNull(Audio61800_PlaylistManager.getPlaylist());
		// The planted list is still there and still empty.
		assertEquals(0, Audio61800_PlaylistManager.getPlaylist().size());
	}
}
