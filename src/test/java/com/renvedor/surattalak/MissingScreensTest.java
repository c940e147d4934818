package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Audio61799, a screen of issue #10, opened from the launcher with the real AudioService bound:
 * it lists its own tracks, plays one, seeks, shows the track-info dialog, and its cache-refresh
 * task brings the cache statuses in line with the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
    @Test
    public void audio61799PlaysSeeksShowsTrackInfoAndRefreshesTheCache() throws Exception {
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

        // the cache-refresh task: the playing track is marked PLAYING, a stale PLAYING one STOPPED
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        screen.audioCacheService = cache;
        cache.setItemStatus("track2.wav", ItemStatus.PLAYING);
        CacheRefreshTask5 task = new CacheRefreshTask5();
        task.audio = screen;
        task.execute();
        jobs.idle(0);
        assertEquals(ItemStatus.PLAYING, cache.getItem("track1.wav").getStatus());
        assertEquals(ItemStatus.STOPPED, cache.getItem("track2.wav").getStatus());
    }

    @Test
    public void audio61799PausesSkipsSwitchesModesAndShowsAbout() throws Exception {
        new ScreenJobs<>(Audio61799.class).pausesSkipsSwitchesModesAndShowsAbout();
    }

    @Test
    public void audio61799ContextMenuEntriesReachTheirServices() throws Exception {
        new ScreenJobs<>(Audio61799.class).contextMenuEntriesReachTheirServices();
    }

    @Test
    public void audio61799GoesToTheCurrentTrack() throws Exception {
        ScreenJobs.goesToTheCurrentTrack(Audio61799.class);
    }

    @Test
    public void audio61799SharesThePlayingTrack() throws Exception {
        new ScreenJobs<>(Audio61799.class).sharesThePlayingTrack();
    }
}
