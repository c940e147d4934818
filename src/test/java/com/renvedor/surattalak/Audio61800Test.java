package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio61800 opened from the launcher with the real AudioService bound: its tracks, playing one, seeking, its track-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class Audio61800Test {
    @Test
    public void opensFromTheLauncherListsItsTracksPlaysSeeksAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61800> jobs = new ScreenJobs<>(Audio61800.class);
        Audio61800 screen = jobs.screen;
        assertSame(jobs.audio, screen.audioService);

        // its own 4 tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61800_track_titles)), jobs.titles());
        assertEquals("Audio61800/playlist_464304_378700_61800", screen.playlist.getFolder());

        // plays the first track: its title and length show
        jobs.play(0);
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertTrue(screen.playlist.matches(screen.audioService.getPlaylist()));
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());
        assertTrue(((TextView) screen.findViewById(R.id.track_title)).getText().toString().contains("Track One"));
        assertEquals("1:05", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());

        // seeks with the seek bar: the service position and the time text follow
        jobs.seek(1500);

        // its track-info dialog, from the context menu's track-info entry
        jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61800.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61800.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61800.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61800.class).sharesThePlayingTrack();
    }
}
