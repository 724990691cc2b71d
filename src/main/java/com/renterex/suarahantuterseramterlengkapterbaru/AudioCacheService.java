/*
 * Keeps an in-memory audio cache and coordinates it with separate download, save and load
 * services, starting them with intents and listening for their result broadcasts. Callers reach it
 * through onStartCommand actions or a bound LocalBinder, and the CacheStore methods pass straight
 * through to the current cache map, returning empty defaults once that map has been dropped. Saves
 * and loads are tracked by savingFileName and loadingFileName, which the three nested receivers
 * compare against each incoming file name so that results for other files are ignored. Switching
 * to a different cache file saves the loaded one first and loads the new one when the saver
 * reports back. Each result is broadcast again under this service's own action names.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Store that every CacheStore method delegates to. The loader receiver replaces it wholesale
     * with the map carried in a LOADED broadcast, and onDestroy sets it to null, which is why each
     * delegating method checks for null first.
     */
    CacheStore cache = new AudioCacheMap();
    /**
     * Name of the file whose contents are in cache. It stays empty until the first matching LOADED
     * broadcast; requestLoad compares requests against it, and onDestroy saves back to it.
     */
    String loadedFileName = "";
    /**
     * File to load once the current save finishes. requestLoad sets it, and the saver receiver
     * consumes it on SAVED, CANCELLED or ERROR.
     */
    String pendingLoadFileName = "";
    /**
     * Set only by setObserver; it is kept here and not handed on to the cache map.
     */
    CacheObserver observer;
    /**
     * The saving and loading flags pair with the file-name fields below, which also act as guards:
     * saveCache and loadCache skip a request for the file already in progress, and the receivers
     * act only on broadcasts whose file name matches.
     */
    boolean saving;
    boolean loading;
    String savingFileName;
    String loadingFileName;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new LocalBinder built around this service instance.
        return new LocalBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // The field initialiser already provides a map, so this only replaces a null cache or the
        // AudioCacheMap.EMPTY instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // Observe changes of the cache
        cache.setObserver(new ServiceCacheObserver(this));
        // Each receiver is created and registered at most once per instance; the null checks keep
        // a second registration from happening.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.ERROR");
            // A filter matches an intent only if it lists every category the intent carries, so
            // adding the default category lets broadcasts that include it, like the ones this
            // class sends, still match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerPackageReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerPackageReceiver(saverReceiver, filter);
                // No save can be outstanding when the receiver is first registered, so the
                // save-tracking state starts cleared.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerPackageReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and
     * limits delivery to broadcasts from this app or the system. Older versions use the plain
     * two-argument overload.
     */
    private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; a receiver left registered
        // after the service is destroyed would leak.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName before the final saveCache below keeps its duplicate-name
            // guard from blocking that save.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Last save of the loaded cache. It must come before cache is nulled, because saveCache
        // does nothing without a cache. It also does nothing when loadedFileName is empty because
        // nothing was ever loaded. The saver receiver is already unregistered at this point, so
        // this save's result broadcast is not handled here.
        saveCache(loadedFileName);
        if (cache != null) {
            // The observer is detached before the reference is dropped.
            cache.setObserver(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.START")) {
            // Intent to launch this service; nothing else to do
        } else if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.SAVE_CACHE")) {
            String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
            // A missing or empty FILENAME extra falls back to the fixed default cache file name;
            // LOAD_CACHE uses the same default.
            if (cacheFileName == null || cacheFileName.length() == 0) {
                cacheFileName = "com.exampledev.suarahantuterseramterlengkapterbaru_cache.dat";
            }
            saveCache(cacheFileName);
        } else if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.LOAD_CACHE")) {
            String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
            if (cacheFileName == null || cacheFileName.length() == 0) {
                cacheFileName = "com.exampledev.suarahantuterseramterlengkapterbaru_cache.dat";
            }
            loadCache(cacheFileName);
        } else if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.SET_ITEM")) {
                // Not handled
        } else if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.DOWNLOAD")) {
            // Start a file download
            String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.OVERWRITE", false); // Overwrite if file exists
            boolean autoplay = intent.getBooleanExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
            // The boolean result of startDownload is ignored on this path; success and failure
            // reach listeners only through broadcasts.
            startDownload(fromUri, overwrite, autoplay);
        } else if (action.equals("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.action.DELETE")) {
            // Delete an item from the cache
            String uri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
            // The boolean result of deleteCache is ignored here as well.
            deleteCache(uri);
        }
        // START_NOT_STICKY means the system will not recreate the service after killing its
        // process unless another explicit start arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Sends a snapshot of the cache to AudioCacheSaver as a parcelable extra; the cast requires
     * cache to be an AudioCacheMap, which is the only type onCreate and the loader receiver
     * assign. Example: if "a.dat" is being saved, saveCache("a.dat") is skipped.
     * saveCache("b.dat") starts another save and sets savingFileName to "b.dat", after which
     * results for "a.dat" no longer match.
     */
    private void saveCache(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0 && cache != null && !cacheFileName.equals(savingFileName)) {
            Intent saverservice = new Intent(this, AudioCacheSaver.class);
            saverservice.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            saverservice.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
            // The tracking fields are set before startService so the saver receiver can match the
            // result broadcast.
            saving = true;
            savingFileName = cacheFileName;
            startService(saverservice);
        }
    }
    /**
     * Only the file name goes to AudioCacheLoader; the loaded map comes back in the LOADED
     * broadcast handled by AudioCacheLoaderReceiver. The same duplicate guard as saveCache
     * applies, using loadingFileName.
     */
    void loadCache(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0 && cache != null && !cacheFileName.equals(loadingFileName)) {
            Intent loaderservice = new Intent(this, AudioCacheLoader.class);
            loaderservice.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
            loading = true;
            loadingFileName = cacheFileName;
            startService(loaderservice);
            // Starting the pending file directly fulfils that pending request, so it is cleared.
            if (cacheFileName.equals(pendingLoadFileName)) {
                pendingLoadFileName = "";
            }
        }
    }
    /**
     * Example: with "a.dat" loaded, requestLoad("b.dat") stores "b.dat" as pending and saves
     * "a.dat". When the saver reports on "a.dat" with any outcome, its receiver calls
     * loadCache("b.dat"). requestLoad("a.dat") only clears any pending request. Null or empty
     * names are ignored.
     */
    public void requestLoad(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.length() > 0) {
            if (loadedFileName == null || loadedFileName.length() == 0) {
                // Nothing loaded yet, so requestLoad = load
                loadCache(cacheFileName);
            } else if (!cacheFileName.equals(loadedFileName)) {
                // A different cache is loaded; save it first and load the requested one once saving is done
                pendingLoadFileName = cacheFileName;
                // If a save of the loaded file is already running, saveCache skips this call, and
                // the pending load still starts when that earlier save reports back.
                saveCache(loadedFileName);
            } else {
                // Nothing changed. Clear pending request
                pendingLoadFileName = "";
            }
        }
    }

    /**
     * The broadcast helpers below each build an implicit intent carrying CATEGORY_DEFAULT, which
     * lets filters declared like the ones in onCreate match them.
     */
    void broadcastSaved(String cacheFileName)
    {
        Intent saverIntent = new Intent();
        saverIntent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.SAVED");
        saverIntent.addCategory(Intent.CATEGORY_DEFAULT);
        saverIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
        this.sendBroadcast(saverIntent);
    }

    void broadcastLoaded(String cacheFileName)
    {
        Intent loaderIntent = new Intent();
        loaderIntent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.LOADED");
        loaderIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
        this.sendBroadcast(loaderIntent);
    }

    void broadcastCancelled(String cacheFileName)
    {
        Intent cacheSVCIntent = new Intent();
        cacheSVCIntent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.CANCELLED");
        cacheSVCIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheSVCIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
        this.sendBroadcast(cacheSVCIntent);
    }

    /**
     * The FILE extra is always present; here it is the empty string, so listeners cannot tell
     * which file failed.
     */
    void broadcastError()
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    void broadcastErrorFile(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILE", filename);
        this.sendBroadcast(intent);
    }

    /**
     * autoplay is passed through unchanged from the extra on the downloader's DOWNLOADED
     * broadcast.
     */
    void broadcastDownloaded(String fromUri, String toLocalPath, boolean autoplay)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", fromUri);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH", toLocalPath);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", autoplay);
        this.sendBroadcast(intent);
    }

    void broadcastErrorMessage(String filename, String errorMessage)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILE", filename);
        this.sendBroadcast(intent);
    }

    /**
     * The status goes out as the enum constant's name, so a listener can turn it back with
     * CacheStatus.valueOf.
     */
    void broadcastStatusChange(String uri, CacheStatus newstatus)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.STATUS", newstatus.name());
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILE", uri);
        this.sendBroadcast(intent);
    }

    /**
     * Sent only after the downloader reports DOWNLOADING for a tracked uri and the status has been
     * updated.
     */
    void broadcastDownloading(String uri, String localPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH", localPath);
        sendBroadcast(intent);
    }

    /**
     * Neither onStartCommand nor the receivers here call this; deleteCache does not call it
     * either.
     */
    void broadcastDeleted(String uri, String localPath)
    {
        Intent intent = new Intent();
        intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
        intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH", localPath);
        sendBroadcast(intent);
    }

    @Override
    public CacheItem getItem(String uri) {
        // Every delegating method from here on returns a neutral default when cache is null (after
        // onDestroy): CacheItem.empty(), false, CacheStatus.NONE or an empty string. The setters
        // do nothing in that case.
        return (cache != null) ? cache.getItem(uri) : CacheItem.empty();
    }

    @Override
    public boolean isCached(String uri) {
        return (cache != null) ? cache.isCached(uri) : false;
    }

    @Override
    public boolean isTracked(String uri) {
        return (cache != null) ? cache.isTracked(uri) : false;
    }

    @Override
    public CacheStatus getStatus(String uri) {
        return (cache != null) ? cache.getStatus(uri) : CacheStatus.NONE;
    }

    @Override
    public void setStatus(String uri, CacheStatus status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    @Override
    public String getFilePath(String uri) {
        return (cache != null) ? cache.getFilePath(uri) : "";
    }

    @Override
    public void setPath(String uri, String path) {
        if (cache != null) {
            cache.setPath(uri, path);
        }
    }

    @Override
    public String getFileName(String uri) {
        return (cache != null) ? cache.getFileName(uri) : "";
    }

    @Override
    public String getCacheDirPath() {
        return (cache != null) ? cache.getCacheDirPath() : "";
    }

    @Override
    public String generatePath(String uri) {
        return (cache != null) ? cache.generatePath(uri) : "";
    }

    @Override
    public void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public void setFlag(String uri, boolean flag) {
        if (cache != null) {
            cache.setFlag(uri, flag);
        }
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheStatus status) {
        if (cache != null) {
            cache.setProgressStatus(uri, progress, status);
        }
    }

    @Override
    public void setObserver(final CacheObserver observer) {
        // The observer is only stored; the cache map keeps the observer that onCreate or the
        // loader receiver attached.
        this.observer = observer;
    }

    /**
     * Returns false for a missing cache, an empty or null uri, or no network. Returns true either
     * when the file is already cached and present on disk, which sends ALREADY_IN_CACHE and marks
     * it READY, or when a FileDownloader start has been requested. A cached uri whose file is
     * missing falls through to a fresh download.
     */
    public boolean startDownload(String uri, boolean overwrite, boolean autoplay) {
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }
        if (!overwrite && cache.isCached(uri)) {
            String path = cache.getFilePath(uri);
            File f = new File(path);
            if (f.exists()) {
                cache.setStatus(uri, CacheStatus.READY);
                Intent intent = new Intent();
                intent.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
                intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH", path);
                intent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", autoplay);
                this.sendBroadcast(intent);
                return true;
            }
        }
        // The network check comes after the cache shortcut, so files already on disk are still
        // served offline.
        if (NetworkUtil.isConnected() == false) return false;
        // Mark the uri as Queued for download
        cache.setStatus(uri, CacheStatus.QUEUED);
        // Make sure the cache directory exists
        File dir = new File(cache.getCacheDirPath());
        // The result of mkdirs is ignored; it is also false when the directory already exists,
        // which is harmless here.
        dir.mkdirs();
        // Generate a full path for the downloaded file
        String path = cache.generatePath(uri);
        cache.setPath(uri, path); // Save path for future reference
        // Fire up download service
        Intent downloaderIntent = new Intent(this, FileDownloader.class);
        downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
        // The target path is read back from the cache after setPath, so the downloader writes
        // where the cache records the file.
        downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH", cache.getFilePath(uri));
        downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.ACCEPT_HEADER", "audio/*");
        downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", autoplay);
        // The downloader is always told not to overwrite; the overwrite parameter only decides
        // whether the already-cached shortcut above is skipped.
        downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
        unacceptableMimeTypes.add("text/html");  // Don't download an HTML file when we are expecting audio
        downloaderIntent.putStringArrayListExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(downloaderIntent);
        return true;
    }

    /**
     * A cancel request goes to FileDownloader only while the status is DOWNLOADING. For QUEUED and
     * every other status nothing is sent. The downloader's CANCELLED broadcast then sets the
     * status through FileDownloaderReceiver.
     */
    public void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheStatus status = cache.getStatus(uri);
            if (status == CacheStatus.QUEUED) {
                // Not downloading yet; nothing to cancel
            } else if (status == CacheStatus.DOWNLOADING) {
                // Ask the downloader to cancel this uri
                Intent downloaderIntent = new Intent("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                downloaderIntent.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI", uri);
                startService(downloaderIntent);
            }
        }
    }

    /**
     * Returns false for no cache, an empty or null uri, or a uri that is not cached. It returns
     * true in all other cases, including when no path is recorded, even though nothing is then
     * removed.
     */
    public boolean deleteCache(String uri) {
        if (cache == null || uri == null || uri.length() <= 0) {
            return false;
        }
        // Make sure the uri is cached before trying to delete its file
        if (!cache.isCached(uri)) {
            return false;
        }
        String path = cache.getFilePath(uri);
        if (path == null || path.isEmpty()) {
            return true;
        }
        File f = new File(path);
        if (f.exists()) {
            // Handle the existing file in a background task
            FileCheckArgs argsobj = new FileCheckArgs(this, uri, path);
            MultipleFilesCheck filecheck = new MultipleFilesCheck(argsobj);
            filecheck.execute(path);
        } else {
            // File is already gone
            cache.setFlag(uri, false);
            cache.setStatus(uri, CacheStatus.READY);
        }
        return true;
    }

    /**
     * File Downloader service broadcast receiver. Updates cache based on progress messages broadcast by FileDownloader,
     * and then rebroadcasts specific messages as to this class's, AudioCacheService's, level.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * The receivers read and write the owning service's package-private fields directly. They
         * use service.cache without a null check, which holds because onDestroy unregisters them
         * before cache is set to null.
         */
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            // Each branch acts only on a non-empty FROM_URI that the cache tracks, so broadcasts
            // for uris never queued through this cache are ignored.
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    String toLocalPath = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toLocalPath);
                }
            } if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    String toLocalPath = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH");
                    // The flag is set before the status changes to DOWNLOADED; deleteCache clears
                    // it again when the file turns out to be missing.
                    service.cache.setFlag(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toLocalPath, autoplay);
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    // A cancelled download only updates the status; no broadcast of this service's
                    // own is sent for it.
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    // A non-empty ERROR_MESSAGE is passed to broadcastErrorFile, which puts it in
                    // the FILE extra. Without one, broadcastError sends an empty FILE extra.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorFile(errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

    // AudioCache Saver service broadcast receiver
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * All three saver outcomes end a save the same way: announce it, clear the saving state,
         * then start any pending load.
         */
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                // A broadcast whose name differs from the save in progress belongs to an earlier
                // or unrelated save and is ignored.
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastSaved(cacheFileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        // loadCache already clears the pending name when it starts that file. The
                        // reset on the next line also covers the case where loadCache skipped the
                        // file because it was already being loaded.
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(cacheFileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

    // AudioCache Loader service broadcast receiver
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * Only a LOADED broadcast for the file being loaded changes loadedFileName and the cache
         * map. CANCELLED and ERROR leave both as they were.
         */
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    service.loadedFileName = cacheFileName;
                    // The whole cache is replaced by the map parcelled in the broadcast, so every
                    // later CacheStore call and save uses this new map.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE");
                    if (cacheFileName.equals(service.pendingLoadFileName)) {
                        service.pendingLoadFileName = "";
                    }
                    // The new map gets a LoaderCacheObserver built around this receiver, not the
                    // ServiceCacheObserver that onCreate attached to the first map.
                    service.cache.setObserver(new LoaderCacheObserver(this));
                    service.broadcastLoaded(cacheFileName);
                    // The loading state is cleared only after the LOADED broadcast has gone out.
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    // After a cancelled or failed load, the previously loaded file name and map
                    // stay in place.
                    service.broadcastCancelled(cacheFileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
}
