/*
 * Drives AudioService through a real binding, with Robolectric's shadow media player instead of a
 * decoder. setUp registers media info for the two asset tones and a provider that sizes the remote
 * track by fetching it from a loopback server, then binds. hand gives the service a playlist and
 * syncs it; send starts the service with an action and an optional track index, then advances the
 * main looper so the player can prepare. broadcasts reduces each broadcast to its name and main
 * extra and clears the record. Each test then compares that sequence, the state and the position
 * with what a screen bound to the service would see.
 */
package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.IBinder;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** AudioService bound as a screen binds it, playing the asset tones and a track from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.renvedor.surattalak.";
    /**
     * Asset folder holding the tones; every playlist here uses it too, so a LOCAL item's file
     * names the same asset that asset() registers.
     */
    private static final String FOLDER = "Audio61800/playlist_464304_378700_61800";
    /**
     * Duration in milliseconds of each asset tone; tests idle this long to reach the end of a
     * track.
     */
    private static final int LENGTH = 3000;
    /**
     * Its length, 1234, becomes the remote track's duration in milliseconds through the provider
     * below.
     */
    private static final byte[] BODY = new byte[1234];
    /**
     * The second argument is the preparation delay, 10 ms; kept in a field so one test can
     * schedule an error on this tone.
     */
    private final MediaInfo track1 = new MediaInfo(LENGTH, 10);
    private Application app;
    private HttpServer server;
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Raised by each send, so every start command carries a new start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow names a file descriptor by its identity; name an asset by its offset instead.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Registered before bind, so each prepare of these sources reports a LENGTH ms duration
        // after 10 ms.
        ShadowMediaPlayer.addMediaInfo(asset("track1.wav"), track1);
        ShadowMediaPlayer.addMediaInfo(asset("track2.wav"), new MediaInfo(LENGTH, 10));
        // Stands in for the decoder of a remote track: it reads the body, one millisecond a byte.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Only the loopback URL is sized here; any other source gets null from this provider.
            if (!source.equals(DataSource.toDataSource(url()))) return null;
            // This is a real HTTP request, so a wrong URL or a stopped server fails the test
            // through the AssertionError below.
            try (InputStream in = new URL(url()).openStream()) {
                // The 1234 bytes read become a 1234 ms duration, which the remote-track test
                // checks through getDuration.
                return new MediaInfo(in.readAllBytes().length, 10);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same audio/mpeg body.
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        });
        server.start();
        bind();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/remote_track.mp3";
    }

    private DataSource asset(String name) throws Exception {
        // The descriptor is closed once the DataSource is built; the transform in setUp names the
        // source by its offset alone.
        try (AssetFileDescriptor fd = app.getAssets().openFd(FOLDER + "/" + name)) {
            return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        }
    }

    /** Binds with the START intent and takes the service from the ServiceBinder, as the screens' connections do. */
    private void bind() {
        // The same START intent, with player type 0, is used to build, bind and hand out the
        // binder.
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 0);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // Tells the shadow which binder to return when this component is bound; the connection is
        // then called on the main looper, which the idle(0) below runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), controller.get().onBind(start));
        app.bindService(start, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The connection reaches the service through the ServiceBinder, and the assertion
                // after the idle checks that it is the controller's own instance.
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle(0);
        assertSame(controller.get(), service);
        // Robolectric files the binding's intent with the started ones.
        shadowOf(app).clearStartedServices();
    }

    private Playlist playlist(AudioItem... items) {
        return new Playlist("p", "Tones", FOLDER, "", "", "", "Audio61800", asList(items));
    }

    private Playlist tones() {
        // Two asset tones; the second is the last index, which the end-of-list tests rely on.
        return playlist(new AudioItem("track1.wav", "Track One", "", TrackType.LOCAL),
                new AudioItem("track2.wav", "Track Two", "", TrackType.LOCAL));
    }

    private void hand(Playlist list) {
        // syncPlaylist runs after setPlaylist; the reload check in the first test shows it copies
        // the player's current track and state onto a newly handed list.
        service.setPlaylist(list);
        service.syncPlaylist();
    }

    /** Starts the service as a screen does, delivers the start intent and lets the player prepare. */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (trackIndex != -1) intent.putExtra(P + "extra.TRACK_INDEX", trackIndex);
        // startService only records the intent; the controller then delivers it through
        // startCommand.
        app.startService(intent);
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++startId);
        // 10 ms covers the tones' 10 ms preparation delay, so a started track is already Playing
        // when send returns.
        idle(10);
    }

    private void idle(long millis) {
        // idleFor moves the looper clock forward and runs everything due by then, including track
        // completion and scheduled errors.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The broadcasts since the last call, each as its name and its main extra. */
    private List<String> broadcasts() {
        // Maps each broadcast name to the extra it is shown with; for example STATE_CHANGED is
        // shown with extra.STATE.
        Map<String, String> extras = Map.of("STATE_CHANGED", "STATE", "TRACK_CHANGED", "TRACK_INDEX", "POSITION_CHANGED", "SEEK_POSITION",
                "NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT", "ERROR", "ERROR_MESSAGE");
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Strips the prefix, so "com.renvedor.surattalak.broadcast.STATE_CHANGED" becomes
            // "STATE_CHANGED".
            String name = i.getAction().substring((P + "broadcast.").length());
            list.add(name + " " + i.getExtras().get(P + "extra." + extras.get(name)));
        }
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    private List<String> started(int index, String title) {
        // The order a freshly started track reports in: the track, its title, then preparing and
        // playing.
        return asList("TRACK_CHANGED " + index, "NOW_PLAYING_TEXT_CHANGED " + title, "STATE_CHANGED Preparing", "STATE_CHANGED Playing");
    }

    @Test
    public void playPauseNextPreviousSeekAndStopDriveTheAssetTracks() {
        // A newly bound service starts out idle.
        assertTrue(service.isIdle());
        Playlist list = tones();
        hand(list);
        send(service.getPlayAction(), 0);
        assertEquals(started(0, "Track One"), broadcasts());
        assertTrue(service.isPlaying());
        assertEquals(LENGTH, service.getDuration());
        assertEquals(PlaybackState.Playing, list.getPlaybackState());

        // The same PAUSE action toggles, pausing the first time and resuming the second.
        send(service.getPauseAction(), -1);
        assertEquals(asList("STATE_CHANGED Paused"), broadcasts());
        send(service.getPauseAction(), -1);
        assertEquals(asList("STATE_CHANGED Playing"), broadcasts());

        send(service.getNextAction(), -1);
        assertEquals(started(1, "Track Two"), broadcasts());
        // Seeking is a direct call, not an intent; idle(0) lets its POSITION_CHANGED go out.
        service.seekTo(1500);
        idle(0);
        assertEquals(asList("POSITION_CHANGED 1500"), broadcasts());
        assertEquals(1500, service.getPosition());
        // At the end of the list with repeat OFF, NEXT has nowhere to go.
        send(service.getNextAction(), -1);
        assertEquals(asList(), broadcasts());

        // A new load of the same list, handed over while playing, takes the player's track and state.
        Playlist reloaded = tones();
        hand(reloaded);
        // Index 1 is Track Two, reached by the NEXT above.
        assertEquals(1, reloaded.getCurrentIndex());
        assertEquals(PlaybackState.Playing, reloaded.getPlaybackState());

        send(service.getPreviousAction(), -1);
        assertEquals(started(0, "Track One"), broadcasts());
        send(service.getStopAction(), -1);
        assertEquals(asList("STATE_CHANGED Stopped"), broadcasts());
        assertTrue(service.isStopped() && !service.isIdle() && !service.hasTrack());
        // Once stopped there is no track, and the position is reported as -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void playResumesThePausedTrackUnlessAutoResumeIsOff() {
        hand(tones());
        send(service.getPlayAction(), 1);
        service.seekTo(1000);
        send(service.getPauseAction(), -1);
        broadcasts();
        // PLAY with the paused track's own index resumes it instead of restarting it.
        send(service.getPlayAction(), 1);
        assertEquals(asList("STATE_CHANGED Playing"), broadcasts());
        // The 20 ms tolerance allows for the clock moving during send's 10 ms idle.
        assertEquals(1000, service.getPosition(), 20);

        service.setAutoResume(false);
        // The track is playing again here, so with auto-resume off PLAY of the same index only
        // rewinds it: one POSITION_CHANGED 0 and no state change.
        send(service.getPlayAction(), 1);
        assertEquals(asList("POSITION_CHANGED 0"), broadcasts());
        assertEquals(0, service.getPosition(), 20);
    }

    @Test
    public void atTheLastTracksEndRepeatOffStopsAndAllTracksWraps() {
        hand(tones());
        // Index 1 is the last tone, so its end leaves NEXT nowhere to go while repeat is off.
        send(service.getPlayAction(), 1);
        broadcasts();
        idle(LENGTH);
        assertEquals(asList("STATE_CHANGED Stopped"), broadcasts());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), -1);
        broadcasts();
        // LENGTH reaches the end of the track; the extra 10 ms lets the wrapped-to first track
        // prepare and reach Playing.
        idle(LENGTH + 10);
        assertEquals(started(0, "Track One"), broadcasts());
    }

    @Test
    public void playsARemoteTrackFromALoopbackServer() {
        // A REMOTE item whose URI is the loopback URL, so the provider in setUp sizes it.
        hand(playlist(new AudioItem(url(), "Remote Track", "", TrackType.REMOTE)));
        send(service.getPlayAction(), 0);
        assertEquals(started(0, "Remote Track"), broadcasts());
        assertTrue(service.isStreaming());
        // 1234 ms, the body length turned into a duration by the provider.
        assertEquals(BODY.length, service.getDuration());
    }

    @Test
    public void aMediaErrorOrAMissingAssetStopsWithAnError() {
        // At 500 ms into playback the shadow reports a media error with these two codes.
        track1.scheduleErrorAtOffset(500, 1, -1004);
        hand(playlist(new AudioItem("track1.wav", "Track One", "", TrackType.LOCAL),
                new AudioItem("missing.wav", "Missing", "", TrackType.LOCAL)));
        send(service.getPlayAction(), 0);
        broadcasts();
        // Idling 500 ms brings playback to the scheduled error.
        idle(500);
        assertEquals(asList("STATE_CHANGED Stopped", "ERROR Unable to play Track One"), broadcasts());

        // missing.wav has no asset, so the failure and its broadcasts arrive within this send.
        send(service.getPlayAction(), 1);
        assertEquals(asList("STATE_CHANGED Stopped", "ERROR Unable to play Missing"), broadcasts());
    }
}
