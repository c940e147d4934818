/*
 * Builds the screen's four-track playlist from its resource arrays with a chosen play order and
 * repeat mode, then steps it with moveToNext and moveToPrevious, whose boolean result says whether
 * the current index moved.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Playlist's rules for play order, repeat, next and previous, on a screen's four tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private Playlist playlist(PlayOrder order, RepeatMode repeat) {
		return new PlaylistExpander(RuntimeEnvironment.getApplication())
				.setFolder("Audio61800/playlist_464304_378700_61800")
				.setBuildMode(PlaylistBuildMode.AUTOMATIC).setPlayOrder(order).setRepeatMode(repeat)
				.addTracks(RuntimeEnvironment.getApplication(), R.array.Audio61800_track_files,
						R.array.Audio61800_track_titles, R.array.Audio61800_track_descriptions,
						R.array.Audio61800_track_types)
				.build();
	}

	@Test
	public void sequentialNextAndPreviousStopAtTheEndsWithRepeatOff() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		assertEquals(4, list.size());
		// A new list sits before its first track, so the first MANUAL next lands on 0.
		assertEquals(-1, list.getCurrentIndex());
		assertTrue(list.moveToNext(AdvanceReason.MANUAL));
		assertEquals(0, list.getCurrentIndex());
		// At index 0 with repeat OFF there is no previous track; the call returns false and leaves
		// the index alone.
		assertFalse(list.moveToPrevious());
		assertEquals(0, list.getCurrentIndex());
		list.setCurrentIndex(3);
		// A completed last track with repeat OFF returns false and leaves the index at 3.
		assertFalse(list.moveToNext(AdvanceReason.TRACK_COMPLETED));
		assertEquals(3, list.getCurrentIndex());
		assertTrue(list.moveToPrevious());
		assertEquals(2, list.getCurrentIndex());
	}

	@Test
	public void repeatAllWrapsAndRepeatOneKeepsACompletedTrack() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
		list.setCurrentIndex(3);
		// With ALL_TRACKS, next from 3 wraps to 0 and previous from 0 wraps back to 3.
		assertTrue(list.moveToNext(AdvanceReason.TRACK_COMPLETED));
		assertEquals(0, list.getCurrentIndex());
		assertTrue(list.moveToPrevious());
		assertEquals(3, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ONE_TRACK);
		list.setCurrentIndex(1);
		// ONE_TRACK keeps a completed track at 1, but a MANUAL next still moves on to 2.
		assertTrue(list.moveToNext(AdvanceReason.TRACK_COMPLETED));
		assertEquals(1, list.getCurrentIndex());
		assertTrue(list.moveToNext(AdvanceReason.MANUAL));
		assertEquals(2, list.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndSequentialRestoresListOrder() {
		Playlist list = playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		list.setCurrentIndex(2);
		list.setPlayOrder(PlayOrder.SHUFFLE);
		// Switching to shuffle keeps the current track, index 2, as the first in the new order.
		assertEquals(2, list.getCurrentIndex());
		List<Integer> played = new ArrayList<Integer>();
		played.add(list.getCurrentIndex());
		// Walks next until it returns false; four entries with four distinct values mean each
		// track came up exactly once.
		while (list.moveToNext(AdvanceReason.MANUAL)) {
			played.add(list.getCurrentIndex());
		}
		assertEquals(4, new HashSet<Integer>(played).size());
		assertEquals(4, played.size());
		// Previous retraces the shuffled order from its third entry back to its first, then
		// returns false at the start.
		for (int i = 2; i >= 0; i--) {
			assertTrue(list.moveToPrevious());
			assertEquals(played.get(i).intValue(), list.getCurrentIndex());
		}
		assertFalse(list.moveToPrevious());

		list.setPlayOrder(PlayOrder.SEQUENTIAL);
		list.setCurrentIndex(0);
		assertTrue(list.moveToNext(AdvanceReason.MANUAL));
		assertEquals(1, list.getCurrentIndex());
		// hasSameOrder against a freshly built sequential list shows list order is fully restored.
		assertTrue(list.hasSameOrder(playlist(PlayOrder.SEQUENTIAL, RepeatMode.OFF)));
	}
}
