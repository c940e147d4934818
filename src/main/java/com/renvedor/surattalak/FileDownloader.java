/*
 * Runs download requests one after another on the IntentService worker thread, while cancellations
 * are recorded on the main thread. onStartCommand adds the URI of each non-CANCEL request to
 * pending, and turns a CANCEL for a pending URI into an entry in cancelled; both sets are guarded
 * by the lock on pending. onHandleIntent hands each request to download, which checks isCancelled
 * before starting and after each buffer read, then clears the URI from both sets when it returns
 * or throws. Each outcome goes through answer, which copies the request's extras onto the
 * broadcast.
 */
package com.renvedor.surattalak;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads the FROM_URI of each intent over http(s) to its TO_PATH, one at a time, and reports
 * with the FileDownloader broadcasts DOWNLOADING, DOWNLOADED, CANCELLED and ERROR (with
 * ERROR_MESSAGE), each carrying FROM_URI, TO_PATH and AUTOPLAY. The request sends ACCEPT_HEADER
 * as its Accept header and fails on a Content-Type listed in UNACCEPTABLE_MIME_TYPES. The file is
 * written beside TO_PATH and renamed to it once complete, so TO_PATH never holds a partial file.
 */
public class FileDownloader extends IntentService {
    /**
     * Applied separately to the connect and to each read: 30000 ms, or 30 s.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * URIs whose download intents are queued or running; a CANCEL counts only for these.
     */
    private final Set<String> pending = new HashSet<>();
    /**
     * URIs whose CANCEL arrived while they were pending.
     */
    private final Set<String> cancelled = new HashSet<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A CANCEL is noted here, on the main thread, because onHandleIntent would reach it only after
     * the download it cancels.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
            synchronized (pending) {
                if ("com.renvedor.surattalak.FileDownloader.action.CANCEL".equals(intent.getAction())) {
                    // A CANCEL for a URI that is not pending is dropped, so it cannot cancel a
                    // later request for that URI.
                    if (pending.contains(uri)) cancelled.add(uri);
                } else {
                    pending.add(uri);
                }
            }
        }
        // The superclass queues every intent for the worker thread, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL has already done its work in onStartCommand, so here it is skipped.
        if (intent == null || "com.renvedor.surattalak.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        String uri = intent.getStringExtra("com.renvedor.surattalak.extra.FROM_URI");
        try {
            download(intent, uri, intent.getStringExtra("com.renvedor.surattalak.extra.TO_PATH"));
        } finally {
            // Clearing both entries lets a later request for the same URI start without being
            // cancelled.
            synchronized (pending) {
                pending.remove(uri);
                cancelled.remove(uri);
            }
        }
    }

    private boolean isCancelled(String uri) {
        synchronized (pending) {
            return cancelled.contains(uri);
        }
    }

    private void download(Intent request, String uri, String path) {
        if (uri == null || uri.length() == 0 || path == null || path.length() == 0) {
            answer("ERROR", request, "No URI or no path to download to");
            return;
        }
        File target = new File(path);
        // OVERWRITE defaults to false, so an existing target is refused unless the request asks
        // otherwise.
        if (target.exists() && !request.getBooleanExtra("com.renvedor.surattalak.extra.OVERWRITE", false)) {
            answer("ERROR", request, "File exists: " + path);
            return;
        }
        // A cancel noted before the work began ends here, so listeners get CANCELLED without a
        // DOWNLOADING first.
        if (isCancelled(uri)) {
            answer("CANCELLED", request, null);
            return;
        }
        answer("DOWNLOADING", request, null);
        // For a TO_PATH of /x/a.mp3, the data goes to /x/a.mp3.part.
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(uri).openConnection();
            // https gives HttpsURLConnection, a subclass, and passes; other schemes end as ERROR.
            if (!(urlConnection instanceof HttpURLConnection)) throw new IOException("Not an http URI: " + uri);
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            String accept = request.getStringExtra("com.renvedor.surattalak.extra.ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            int code = connection.getResponseCode();
            // Only 200 is accepted; a 404, for example, fails with "HTTP 404 for" and the URI.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + uri);
            String type = connection.getContentType();
            // "Audio/MPEG; charset=x" becomes "audio/mpeg"; a missing type becomes "".
            String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
            ArrayList<String> refused = request.getStringArrayListExtra("com.renvedor.surattalak.extra.UNACCEPTABLE_MIME_TYPES");
            if (refused != null && refused.contains(mimeType)) throw new IOException("Unacceptable type " + mimeType + " for " + uri);
            // This is -1 when the server gives no length, which skips the check after the loop.
            long length = connection.getContentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                // The cancel check comes after each read, so the chunk read at that moment is not
                // written.
                while ((n = in.read(buffer)) != -1 && !isCancelled(uri)) {
                    out.write(buffer, 0, n);
                    written += n;
                }
            }
            // A cancel that arrives just after the last byte also lands here and discards the
            // file.
            if (isCancelled(uri)) {
                part.delete();
                answer("CANCELLED", request, null);
                return;
            }
            // With a length of 1000 and a stream that ends after 900 bytes, this reports ERROR and
            // deletes the part file.
            if (length >= 0 && written != length) throw new IOException("Incomplete download of " + uri);
            if (!part.renameTo(target)) throw new IOException("Could not write " + path);
            answer("DOWNLOADED", request, null);
        } catch (IOException | RuntimeException e) {
            part.delete();
            // The message falls back to toString when the exception has none.
            answer("ERROR", request, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            // This runs on every path after the connection opens, early return included.
            if (connection != null) connection.disconnect();
        }
    }

    private void answer(String broadcast, Intent request, String errorMessage) {
        // "DOWNLOADED" gives the action
        // com.renvedor.surattalak.FileDownloader.broadcast.DOWNLOADED.
        Intent intent = new Intent("com.renvedor.surattalak.FileDownloader.broadcast." + broadcast);
        intent.addCategory("android.intent.category.DEFAULT");
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        intent.putExtra("com.renvedor.surattalak.extra.FROM_URI", request.getStringExtra("com.renvedor.surattalak.extra.FROM_URI"));
        intent.putExtra("com.renvedor.surattalak.extra.TO_PATH", request.getStringExtra("com.renvedor.surattalak.extra.TO_PATH"));
        intent.putExtra("com.renvedor.surattalak.extra.AUTOPLAY", request.getBooleanExtra("com.renvedor.surattalak.extra.AUTOPLAY", false));
        if (errorMessage != null) intent.putExtra("com.renvedor.surattalak.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }
}
