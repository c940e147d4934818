package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio61792 opened from the launcher with the real AudioService bound: its tracks, a play, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61792Test {
    @Test
    public void opensFromLauncherListsPlaysAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61792> jobs = new ScreenJobs<>(Audio61792.class);
        Audio61792 screen = jobs.screen;
        assertSame(jobs.audio, screen.service);

        // its own 4 tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61792_track_titles)), jobs.titles());
        assertEquals("Audio61792/playlist_464304_378700_61792", screen.playlist.getFolder());

        // plays the first track
        jobs.play(0);
        assertEquals(PlaybackState.Playing, screen.service.getState());
        assertEquals("Track One", screen.service.getCurrentItem().getTitle());
        // its track-info dialog, from the context menu's track-info entry
        jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61792.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61792.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61792.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61792.class).sharesThePlayingTrack();
    }
}
