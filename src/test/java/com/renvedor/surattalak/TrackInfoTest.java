/*
 * Robolectric tests drive each track-info task on the kind of source a screen hands it and check
 * the one result its callback gets. The file-style tasks read album, artist and year that `tag`
 * registers with the shadow metadata retriever, so no real audio is decoded. The remote task is
 * pointed at a local HTTP server that serves a comma-separated status page, or at a closed port.
 * Each test tags first, then calls `run`, which executes the task, drains the main looper and
 * reads the collected result.
 */
package com.renvedor.surattalak;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks, each on the source kind a screen hands it. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Every task's callback is `results::add`, and JUnit builds a new instance per test, so the
     * list starts empty; `run` insists on exactly one entry, which catches a task that reports
     * twice or never.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Background work runs on the test thread; the result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The shadow retriever answers only for a data source equal to this one, so the key must be
     * built the same way the task opens its source (descriptor with offset and length, path, or
     * URL with headers).
     */
    private static void tag(DataSource source, String album, String artist, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /**
     * With the executor from `setUp`, `execute` finishes the background work at once, and `idle`
     * then delivers the result that was posted to the main looper.
     */
    @SafeVarargs
    private final <P> Object run(AsyncTask<P, ?, ?> task, P... params) {
        task.execute(params);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static void assertTags(Object result, String album, String artist, String year) {
        TrackMetadata metadata = (TrackMetadata) result;
        assertEquals(album, metadata.getAlbum());
        assertEquals(artist, metadata.getArtist());
        assertEquals(year, metadata.getYear());
    }

    @Test
    public void assetTaskReadsTheAssetTrack() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio61791/playlist_464304_378700_61791/track1.wav");
        // The key uses the same descriptor, start offset and length that the task receives through
        // `afd`.
        tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()), "Tones", "Asset Band", "2001");
        assertTags(run(new AssetTrackInfoTask(results::add), afd), "Tones", "Asset Band", "2001");
    }

    @Test
    public void fileTaskReadsAFilePath() throws Exception {
        File file = File.createTempFile("cached", ".mp3");
        file.deleteOnExit();
        tag(DataSource.toDataSource(file.getPath()), "Cache", "File Band", "2002");
        assertTags(run(new FileTrackInfoTask(results::add), file.getPath()), "Cache", "File Band", "2002");
    }

    @Test
    public void fileTaskReadsARemoteUrl() {
        String url = "http://127.0.0.1:8089/Audio61791/remote_track.mp3";
        // Nothing listens on this port; the result comes only from the registered metadata, and
        // the empty header map matches the URL-with-headers data source.
        tag(DataSource.toDataSource(url, Collections.emptyMap()), "Remote", "Web Band", "2003");
        assertTags(run(new FileTrackInfoTask(results::add), url), "Remote", "Web Band", "2003");
    }

    @Test
    public void remoteTaskParsesTheStreamServersStatusPage() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            // The fields map as 12 current listeners, 1 online status, 40 peak, 100 max, 9 unique
            // and 128 bitrate; the rest, comma included, is the title.
            byte[] page = "<html><body>12,1,40,100,9,128,Artist - Song, live</body></html>".getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/Audio61791/live_stream";
            StreamInfo info = (StreamInfo) run(new RemoteTrackInfoTask(results::add), stream);
            assertEquals("Artist - Song, live", info.getStreamTitle());
            assertEquals(1, info.getOnlineStatus());
            assertEquals(12, info.getCurrentListeners());
            assertEquals(9, info.getUniqueListeners());
            assertEquals(40, info.getPeakListeners());
            assertEquals(100, info.getMaxListeners());
            assertEquals(128, info.getBitrate());
            // The stream path is ignored: the task asks the same host and port for /7.html,
            // sending a Mozilla/5.0 User-Agent.
            assertEquals(List.of("/7.html Mozilla/5.0"), requests);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void remoteTaskGivesEmptyWhenTheServerCannotBeReached() throws Exception {
        int port;
        // Binding and then closing the socket yields a port where nothing listens, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // `assertSame` requires the shared `StreamInfo.empty()` instance itself, not an equal
        // copy.
        assertSame(StreamInfo.empty(), run(new RemoteTrackInfoTask(results::add), "http://127.0.0.1:" + port + "/live_stream"));
    }
}
