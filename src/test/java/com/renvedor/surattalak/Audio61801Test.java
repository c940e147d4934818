/*
 * Drives the Audio61801 screen through the shared ScreenJobs helper. The first test checks the
 * bound service, the track titles from its resources, its folder, playback of the first track and
 * the track-info fields. The other four tests each hand off to one shared ScreenJobs scenario.
 */
package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio61801 opened from the launcher with the real AudioService bound: its own tracks, playing, track info. */
@RunWith(RobolectricTestRunner.class)
public class Audio61801Test {
    @Test
    public void opensFromLauncherListsItsTracksPlaysAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61801> jobs = new ScreenJobs<>(Audio61801.class);
        Audio61801 screen = jobs.screen;
        // assertSame requires the very service object the helper holds, not just an equal one.
        assertSame(jobs.audio, screen.audioService);

        // its own 4 tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61801_track_titles)), jobs.titles());
        // The folder ends in this screen's own number, so a screen that reads another screen's
        // assets fails here.
        assertEquals("Audio61801/playlist_464304_378700_61801", screen.playlist.getFolder());

        // plays the first track
        jobs.play(0);
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());
        // its track-info dialog, from the context menu's track-info entry
        jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        // These values belong to the first track, which is the one playing, so the dialog shows
        // the tapped item's data.
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoDescription);
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61801.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61801.class).contextMenuEntriesReachTheirServices();
    }

    /**
     * Unlike the other shared scenarios, this one is static and takes the screen class rather than
     * a ScreenJobs instance.
     */
    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61801.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61801.class).sharesThePlayingTrack();
    }
}
