/*
 * Copies a URL's response body to a file, one queued request at a time, on the IntentService
 * worker thread. A fetch broadcasts DOWNLOADING with FROM_URI and TO_PATH, then DOWNLOADED, ERROR
 * or CANCELLED, each in the default category and carrying FROM_URI. Cancelling works through
 * shared state. onStartCommand, on the main thread, sets the volatile cancelled flag when a CANCEL
 * names the uri in downloadingUri, and the copy loop checks that flag between buffer reads. A file
 * already present is reported DOWNLOADED at once unless OVERWRITE is set.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH on a worker thread, one request at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED, ERROR or CANCELLED. CANCEL is acted on in onStartCommand, so it
 * reaches the download that is running.
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA = "com.exampledev.suarahantuterseramterlengkapterbaru.extra.";
    private static final String BROADCAST = "com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.";
    private static final String CANCEL = "com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.action.CANCEL";

    /**
     * Set only while a fetch runs, so a CANCEL for a queued or finished uri matches nothing.
     */
    private volatile String downloadingUri;
    /**
     * Volatile because the main thread writes it and the worker's copy loop reads it.
     */
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each request arrives, while a download may be running.
        if (intent != null && CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            // Only the running download can be cancelled; a CANCEL for a request still waiting in
            // the queue is dropped.
            if (fromUri != null && fromUri.equals(downloadingUri)) {
                cancelled = true;
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was already acted on in onStartCommand, so here it is skipped.
        if (intent == null || CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        String acceptHeader = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra(EXTRA + "OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
        File file = new File(toPath);
        // An existing file counts as done without any request, and no DOWNLOADING is sent.
        if (!overwrite && file.exists()) {
            broadcastDownloaded(fromUri, toPath, autoplay);
            return;
        }
        // Cleared before downloadingUri is set, so a cancel left from an earlier download does not
        // stop this one.
        cancelled = false;
        downloadingUri = fromUri;
        Intent downloading = broadcast("DOWNLOADING", fromUri);
        downloading.putExtra(EXTRA + "TO_PATH", toPath);
        sendBroadcast(downloading);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            String contentType = connection.getContentType();
            // A Content-Type of text/html; charset=UTF-8 gives text/html for the comparison; a
            // missing type gives an empty string.
            String mimeType = (contentType != null) ? contentType.split(";")[0].trim() : "";
            // A non-2xx code such as 404, or a listed type, ends in the catch below. That catch
            // deletes TO_PATH, including an older file kept there when OVERWRITE was set, and
            // broadcasts ERROR.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP status " + code);
            }
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("Unacceptable content type " + mimeType);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                // The flag is checked before each read, so a cancel takes effect within one
                // 8192-byte buffer, once a blocking read returns.
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            // A cancelled download leaves no partial file behind.
            if (cancelled) {
                file.delete();
                sendBroadcast(broadcast("CANCELLED", fromUri));
            } else {
                broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } catch (IOException e) {
            file.delete();
            Intent error = broadcast("ERROR", fromUri);
            // String.valueOf turns a null message into the text null, so the extra is always
            // present.
            error.putExtra(EXTRA + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
            sendBroadcast(error);
        } finally {
            // Cleared in every outcome, so a later CANCEL cannot match once the fetch has ended.
            downloadingUri = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent broadcast(String name, String fromUri) {
        // Every broadcast carries the default category and FROM_URI, so receivers filter on the
        // action and match on the uri.
        Intent broadcast = new Intent(BROADCAST + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA + "FROM_URI", fromUri);
        return broadcast;
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent downloaded = broadcast("DOWNLOADED", fromUri);
        downloaded.putExtra(EXTRA + "TO_PATH", toPath);
        // AUTOPLAY is passed on from the request unchanged.
        downloaded.putExtra(EXTRA + "AUTOPLAY", autoplay);
        sendBroadcast(downloaded);
    }
}
