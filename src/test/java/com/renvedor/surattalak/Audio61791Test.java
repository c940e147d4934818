package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio61791 opened from the launcher with the real AudioService bound: its tracks, playing one, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61791Test {
    @Test
    public void opensFromTheLauncherListsItsTracksPlaysAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61791> jobs = new ScreenJobs<>(Audio61791.class);
        Audio61791 screen = jobs.screen;
        assertSame(jobs.audio, screen.audioService);

        // its own 4 tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61791_track_titles)), jobs.titles());
        assertEquals("Audio61791/playlist_464304_378700_61791", screen.playlist.getFolder());

        // plays the first track
        jobs.play(0);
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());
        // its track-info dialog, from the context menu's track-info entry
        jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        assertEquals("A short test tone", screen.trackInfoDescription);
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61791.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61791.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61791.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61791.class).sharesThePlayingTrack();
    }
}
