/*
 * Checks that the audio cache service downloads a track from a loopback HTTP server into the app's
 * cache folder, records it in an index that a new instance reads back, answers a repeated download
 * from that index, deletes the file, and reports failures. setUp starts the server and makes
 * AsyncTask bodies run inline. bind creates and binds a service and picks its cache file, and send
 * delivers one command intent. After each of these, pump runs every helper service the cache
 * started, on this thread, until none are left. broadcasts turns the recorded cache broadcasts
 * into short strings and clears them, so each assertion sees only what happened since the previous
 * call.
 */
package com.renvedor.surattalak;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** AudioCacheService with its loader, saver and downloader, against a loopback http server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of every action, broadcast and extra name the tests build.
     */
    private static final String P = "com.renvedor.surattalak.";
    /**
     * Body of every response; the saved file is compared with these bytes, which are never played
     * as audio.
     */
    private static final byte[] TRACK = "ID3 not really an mp3".getBytes();
    /**
     * Synchronized because the server handler adds entries on its own thread while the test reads
     * them. Each entry is the path, a space, then the request's Accept header.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private Application app;
    private String tmpDir;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android points java.io.tmpdir of an app process at its cache folder; Robolectric does not.
        tmpDir = System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Each AsyncTask body now runs at once on the calling thread, so its work is done before
        // pump returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, which url() reads back; the second 0 asks for
        // the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("Accept"));
            // The .html path is typed text/html so a download can be refused by its type; every
            // other path claims audio/mpeg.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A path starting with /broken answers 500 but still sends the full body with its
            // declared length.
            exchange.sendResponseHeaders(path.startsWith("/broken") ? 500 : 200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("java.io.tmpdir", tmpDir);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A new service instance, bound and switched to its screen's cache file as a screen does. */
    private void bind() {
        // create() runs onCreate only; the binder is taken by calling onBind directly instead of
        // going through bindService.
        controller = Robolectric.buildService(AudioCacheService.class, new Intent(P + "AudioCache.action.START")).create();
        service = (AudioCacheService) ((ServiceBinder) controller.get().onBind(controller.getIntent())).getService();
        service.switchCache("Audio61800_cache.dat");
        // Lets whatever the cache switch started run and broadcast before the test goes on.
        pump();
    }

    private void send(String action, String uri) {
        // Every command uses flags 0 and start id 1; the URI travels in the FROM_URI extra.
        controller.withIntent(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", uri)).startCommand(0, 1);
        pump();
    }

    /** Runs each service the cache started, its work on this thread, and delivers the broadcasts. */
    private void pump() {
        // Idling first runs pending main-looper work, which may itself start services.
        shadowOf(Looper.getMainLooper()).idle();
        // Each pass takes the next started-service intent, handles it, then idles the main looper
        // so the results posted there run and may start more services; the loop ends when none
        // remain.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            String name = i.getComponent().getClassName();
            // onHandleIntent is called on a freshly set up instance, so the work is synchronous;
            // any class that is neither the downloader nor the loader is treated as the saver.
            if (name.equals(FileDownloader.class.getName())) Robolectric.setupService(FileDownloader.class).onHandleIntent(i);
            else if (name.equals(AudioCacheLoader.class.getName())) Robolectric.setupService(AudioCacheLoader.class).onHandleIntent(i);
            else Robolectric.setupService(AudioCacheSaver.class).onHandleIntent(i);
        }
    }

    /** The AudioCache broadcasts since the last call: action, then FILE and STATUS when present. */
    private List<String> broadcasts() {
        List<String> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Skips every broadcast that is not one of the cache's own.
            if (!i.getAction().startsWith(P + "AudioCache.broadcast.")) continue;
            String status = i.getStringExtra(P + "extra.STATUS");
            // Skipping the prefix plus the 21 characters of "AudioCache.broadcast." turns a
            // STATUS_CHANGE broadcast with STATUS QUEUED into "STATUS_CHANGE QUEUED".
            list.add(i.getAction().substring(P.length() + 21) + (status != null ? " " + status : ""));
        }
        // Clearing here is what makes the next call report only newer broadcasts.
        shadowOf(app).clearBroadcastIntents();
        return list;
    }

    private Intent lastBroadcast() {
        // Unlike broadcasts(), this does not clear the record, and it throws if nothing has been
        // sent.
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return all.get(all.size() - 1);
    }

    @Test
    public void downloadsThenAnswersFromTheSavedIndexAndDeletes() throws Exception {
        bind();
        String uri = url("/tracks/one.mp3");
        send("DOWNLOAD", uri);
        String path = service.getFilePath(uri);
        // The file lands in the audio folder of the app's cache directory, named here after the
        // URL's last path segment.
        assertEquals(new File(app.getCacheDir(), "audio/one.mp3").getPath(), path);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, lastBroadcast().getStringExtra(P + "extra.TO_PATH"));
        // LOADED comes from the bind; the rest trace the item from queued through downloading to
        // downloaded.
        assertEquals(asList("LOADED", "STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING",
                "STATUS_CHANGE DOWNLOADED", "DOWNLOADED"), broadcasts());
        assertEquals(asList("/tracks/one.mp3 audio/*"), requests);

        // Destroying the instance and pumping runs whatever it starts on the way out; the index
        // file in the files folder must then exist for the next instance.
        controller.destroy();
        pump();
        assertTrue(new File(app.getFilesDir(), "Audio61800_cache.dat").exists());
        // A brand-new instance, so knowing the URI below proves the index was read back from disk.
        bind();
        assertTrue(service.isCached(uri));
        assertEquals(path, service.getFilePath(uri));
        send("DOWNLOAD", uri);
        // No DOWNLOADING this time, and the request count stays at one, so the answer came from
        // the cache.
        assertEquals(asList("LOADED", "STATUS_CHANGE READY", "ALREADY_IN_CACHE"), broadcasts());
        assertEquals(1, requests.size());

        // DELETE removes both the file and the index entry and reports only DELETED.
        send("DELETE", uri);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(uri));
        assertEquals(asList("DELETED"), broadcasts());
    }

    @Test
    public void serverErrorAndUnacceptableTypeGiveErrorWithoutFile() {
        bind();
        // One URL fails on its 500 status, the other on its HTML content type.
        for (String uri : asList(url("/broken.mp3"), url("/page.html"))) {
            send("DOWNLOAD", uri);
            assertEquals(ItemStatus.ERROR, service.getItemStatus(uri));
            assertEquals(P + "AudioCache.broadcast.ERROR", lastBroadcast().getAction());
            // the downloader's message goes out as the FILE extra
            String message = lastBroadcast().getStringExtra(P + "extra.FILE");
            // The message is passed first so a failing assertion prints it.
            assertTrue(message, message.endsWith(" for " + uri));
            // A path is still returned for an item in ERROR, but nothing is written there.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void noNetworkStartsNoDownload() {
        bind();
        // With no active network info the device looks offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // startDownload refuses up front: it returns false, starts no service and adds no item.
        assertFalse(service.startDownload(url("/one.mp3"), false, false));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.hasItem(url("/one.mp3")));
    }
}
