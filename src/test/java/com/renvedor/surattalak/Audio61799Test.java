package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio61799 opened from the launcher with the real AudioService bound: its tracks, playing one, seeking, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61799Test {
    @Test
    public void opensFromTheLauncherListsItsTracksPlaysSeeksAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61799> jobs = new ScreenJobs<>(Audio61799.class);
        Audio61799 screen = jobs.screen;
        assertSame(jobs.audio, screen.audioService);

        // its own tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61799_track_titles)), jobs.titles());
        assertEquals("Audio61799/playlist_464304_378700_61799", screen.playlist.getFolder());

        // plays the first track
        jobs.play(0);
        assertTrue(screen.audioService.isPlaying());
        assertTrue(screen.playlist.matches(screen.audioService.getPlaylist()));
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());

        // seeks with the seek bar: the service position and the time text follow
        jobs.seek(1500);

        // opens the track-info dialog from the context menu
        jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoDescription);
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61799.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61799.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61799.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61799.class).sharesThePlayingTrack();
    }
}
