package com.renterex.suarahantuterseramterlengkapterbaru;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    private static final String P = "com.exampledev.suarahantuterseramterlengkapterbaru.";
    private static final String DEFAULT_FILE = "com.exampledev.suarahantuterseramterlengkapterbaru_cache.dat";
    private static final byte[] SOUND = new byte[20000];
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger hits = new AtomicInteger();
    private final CountDownLatch requested = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    static {
        for (int i = 0; i < SOUND.length; i++) {
            SOUND[i] = (byte) (i * 31);
        }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        // The delete task's background part runs at execute(), its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    /** /missing* answers 404, *.html text/html, /slow* stops after 1000 bytes until released. */
    private void serve(HttpExchange exchange) throws IOException {
        hits.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
        boolean missing = path.startsWith("/missing");
        exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : SOUND.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.startsWith("/slow")) {
                out.write(SOUND, 0, 1000);
                out.flush();
                requested.countDown();
                release.await(10, SECONDS);
                out.write(SOUND, 1000, SOUND.length - 1000);
            } else if (!missing) {
                out.write(SOUND);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private Intent command(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        if (extra != null) {
            intent.putExtra(P + "extra." + extra, value);
        }
        return intent;
    }

    private void send(Intent intent) {
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Android's part: the intent the app started, parcelled as Android passes it, starts its service. */
    private ServiceController<? extends Service> start() throws Exception {
        Intent asked = shadowOf(app).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        asked.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(getClass().getClassLoader());
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** Waits for the service's worker to finish its queue, then delivers the broadcasts. */
    private void idle(ServiceController<? extends Service> started) {
        shadowOf((Looper) ReflectionHelpers.getField(started.get(), "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runNext() throws Exception {
        idle(start());
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private List<String> extras(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : sent(action)) {
            values.add(intent.getStringExtra(P + "extra." + extra));
        }
        return values;
    }

    private List<String> statuses(String uri) {
        List<String> found = new ArrayList<>();
        for (Intent intent : sent("AudioCache.broadcast.STATUS_CHANGE")) {
            if (uri.equals(intent.getStringExtra(P + "extra.FILE"))) {
                found.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return found;
    }

    private String download(String uri) throws Exception {
        send(command("DOWNLOAD", "FROM_URI", uri));
        runNext();
        return service.getFilePath(uri);
    }

    @Test
    public void downloadsServesCachedAndRefusesHtml() throws Exception {
        String a = base + "sounds/a.mp3";
        String b = base + "sounds/b.mp3";
        send(command("DOWNLOAD", "FROM_URI", a).putExtra(P + "extra.AUTOPLAY", true));
        send(command("DOWNLOAD", "FROM_URI", b));
        runNext();
        runNext();
        assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(a));
        assertEquals(asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(b));
        List<Intent> done = sent("AudioCache.broadcast.DOWNLOADED");
        assertEquals(asList(a, b), extras("AudioCache.broadcast.DOWNLOADED", "FROM_URI"));
        assertTrue(done.get(0).getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertFalse(done.get(1).getBooleanExtra(P + "extra.AUTOPLAY", true));
        String pathA = done.get(0).getStringExtra(P + "extra.TO_PATH");
        String pathB = done.get(1).getStringExtra(P + "extra.TO_PATH");
        assertNotEquals(pathA, pathB);
        assertTrue(pathA.endsWith(".mp3"));
        assertArrayEquals(SOUND, Files.readAllBytes(new File(pathA).toPath()));
        assertArrayEquals(SOUND, Files.readAllBytes(new File(pathB).toPath()));

        send(command("DOWNLOAD", "FROM_URI", a));
        assertEquals(asList(pathA), extras("AudioCache.broadcast.ALREADY_IN_CACHE", "TO_PATH"));
        assertEquals(CacheStatus.READY, service.getStatus(a));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, hits.get());

        String page = base + "page.html";
        assertFalse(new File(download(page)).exists());
        assertEquals(CacheStatus.ERROR, service.getStatus(page));
        assertFalse(service.isCached(page));
        assertFalse(service.startDownload("", false, false));
    }

    @Test
    public void downloaderReportsHttpErrorsAndKeepsAnExistingFile() throws Exception {
        String missing = base + "missing.mp3";
        assertFalse(new File(download(missing)).exists());
        assertEquals(CacheStatus.ERROR, service.getStatus(missing));
        assertTrue(extras("AudioCache.broadcast.ERROR", "FILE").get(0).contains("404"));

        // A file already at the path is kept and reported as downloaded without a request.
        String kept = base + "kept.mp3";
        File file = new File(service.generatePath(kept));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2});
        hits.set(0);
        download(kept);
        assertEquals(0, hits.get());
        assertTrue(service.isCached(kept));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void savesLoadsAndSwitchesCacheFiles() throws Exception {
        String a = base + "a.mp3";
        String b = base + "b.mp3";
        service.setPath(a, "/sounds/a.mp3");
        service.setFlag(a, true);
        send(command("SAVE_CACHE", "FILENAME", "other.dat"));
        runNext();
        service.setStatus(b, CacheStatus.READY);
        send(command("SAVE_CACHE", null, null));
        runNext();
        send(command("LOAD_CACHE", null, null));
        runNext();
        assertEquals(asList("other.dat", DEFAULT_FILE), extras("AudioCache.broadcast.SAVED", "FILENAME"));
        assertEquals(asList(DEFAULT_FILE), extras("AudioCache.broadcast.LOADED", "FILENAME"));
        assertTrue(service.isCached(a));
        assertEquals("a.mp3", service.getFileName(a));
        assertEquals(CacheStatus.READY, service.getStatus(b));
        // The loaded map still reports its status changes.
        service.setStatus(a, CacheStatus.QUEUED);
        assertEquals(asList("QUEUED"), statuses(a));

        service.requestLoad("other.dat");
        runNext();
        runNext();
        assertEquals(asList("other.dat", DEFAULT_FILE, DEFAULT_FILE), extras("AudioCache.broadcast.SAVED", "FILENAME"));
        assertEquals(asList(DEFAULT_FILE, "other.dat"), extras("AudioCache.broadcast.LOADED", "FILENAME"));
        assertTrue(service.isCached(a));
        assertFalse(service.isTracked(b));

        // A file that cannot be read leaves the loaded map in place.
        send(command("LOAD_CACHE", "FILENAME", "missing.dat"));
        runNext();
        assertEquals(1, sent("AudioCache.broadcast.ERROR").size());
        assertTrue(service.isCached(a));
    }

    @Test
    public void deletesACachedFileAndReportsOneItCannotDelete() throws Exception {
        String a = base + "a.mp3";
        String path = download(a);
        send(command("DELETE", "FROM_URI", a));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(a));
        assertEquals(CacheStatus.READY, service.getStatus(a));
        assertEquals(asList(path), extras("AudioCache.broadcast.DELETED", "TO_PATH"));

        // A folder that is not empty cannot be deleted: the entry stays cached.
        String b = base + "b.mp3";
        File folder = new File(service.getCacheDirPath(), "folder");
        new File(folder, "inside").mkdirs();
        service.setPath(b, folder.getPath());
        service.setFlag(b, true);
        send(command("DELETE", "FROM_URI", b));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(folder.exists());
        assertTrue(service.isCached(b));
        assertEquals(asList(folder.getPath()), extras("AudioCache.broadcast.ERROR", "FILE"));
    }

    /** A device with no network up. */
    @Implements(NetworkUtil.class)
    public static class ShadowNoNetwork {
        @Implementation
        public static boolean isConnected() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowNoNetwork.class)
    public void deletesACachedFileWithoutNetwork() throws Exception {
        String a = base + "a.mp3";
        File file = new File(service.getCacheDirPath(), "a.mp3");
        file.getParentFile().mkdirs();
        file.createNewFile();
        service.setPath(a, file.getPath());
        service.setFlag(a, true);
        send(command("DELETE", "FROM_URI", a));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(service.isCached(a));
        assertEquals(asList(file.getPath()), extras("AudioCache.broadcast.DELETED", "TO_PATH"));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        String slow = base + "slow.mp3";
        assertTrue(service.startDownload(slow, false, false));
        ServiceController<? extends Service> downloader = start();
        assertTrue(requested.await(10, SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CacheStatus.DOWNLOADING, service.getStatus(slow));

        service.cancelDownload(slow);
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        release.countDown();
        idle(downloader);
        assertEquals(CacheStatus.CANCELLED, service.getStatus(slow));
        assertFalse(new File(service.getFilePath(slow)).exists());
        assertEquals(1, sent("FileDownloader.broadcast.CANCELLED").size());
    }

    @Test
    public void boundServiceAnswersUntilDestroyed() {
        LocalBinder binder = (LocalBinder) service.onBind(new Intent(app, AudioCacheService.class));
        assertSame(service, binder.getService());
        CacheStore store = (CacheStore) binder.getService();
        String a = base + "a.mp3";
        store.setProgressStatus(a, 50, CacheStatus.DOWNLOADING);
        store.setPath(a, "/sounds/a.mp3");
        store.setFlag(a, true);
        assertTrue(store.isCached(a));
        assertEquals(CacheStatus.DOWNLOADING, store.getStatus(a));
        assertEquals("/sounds/a.mp3", store.getFilePath(a));

        controller.destroy();
        assertFalse(store.isCached(a));
        assertFalse(store.isTracked(a));
        assertEquals(CacheStatus.NONE, store.getStatus(a));
        assertEquals("", store.getFilePath(a));
        assertEquals("", store.getCacheDirPath());
    }
}
