package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio61796 opened from the launcher with the real AudioService bound: its own tracks, playing
 * one, seeking, and its track-info dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio61796Test {
    @Test
    public void opensFromTheLauncherPlaysSeeksAndShowsTrackInfo() throws Exception {
        ScreenJobs<Audio61796> jobs = new ScreenJobs<>(Audio61796.class);
        Audio61796 screen = jobs.screen;
        assertSame(jobs.audio, screen.audioService);

        // its own 4 tracks, from its own arrays and folder
        assertEquals(asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Audio61796_track_titles)), jobs.titles());
        assertEquals("Audio61796/playlist_464304_378700_61796", screen.playlist.getFolder());

        // plays the first track
        jobs.play(0);
        assertEquals(PlaybackState.Playing, screen.audioService.getState());
        assertTrue(screen.playlist.matches(screen.audioService.getPlaylist()));
        assertEquals("Track One", screen.audioService.getCurrentItem().getTitle());

        // seeks with the seek bar: the service position and the time text follow
        jobs.seek(1500);

        // its track-info dialog, from the context menu's track-info entry
        AlertDialog dialog = jobs.openTrackInfo(0);
        assertTrue(screen.showingTrackInfo);
        assertNull(screen.trackInfoTask);
        assertEquals("Track One", screen.trackInfoTitle);
        assertEquals("Tone Maker", screen.trackInfoArtist);
        assertEquals("track1.wav", screen.trackInfoFile);
        assertEquals("Tone Maker", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("track1.wav", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        jobs.turnsWhileGettingTrackInfo();
    }

    @Test
    public void pausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61796.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void contextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61796.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61796.class);
    }

    @Test
    public void sharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61796.class).sharesThePlayingTrack();
    }
}
