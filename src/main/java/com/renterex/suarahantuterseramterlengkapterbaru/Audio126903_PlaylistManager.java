/*
 * Runs playlist work on a background queue: LOAD reads a cached playlist from a file, EXPAND
 * appends tracks from string-array resources to the current playlist and can save it, SAVE writes
 * the current playlist, and CANCEL stops work. Each step records a PlaylistStatus both in a field
 * and in private SharedPreferences, so the static is* helpers can poll progress from any context
 * without a reference to the service. Results go out as broadcasts carrying the file name or
 * playlist id. A loaded or expanded playlist becomes the static current playlist, which EXPAND and
 * SAVE read later. CANCEL is acted on in onStartCommand, before the queue reaches it.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, its intents reach onHandleIntent one after another on a single worker
 * thread, while onStartCommand and onDestroy run on the main thread; the volatile fields are read
 * across those two threads.
 */
public class Audio126903_PlaylistManager extends IntentService {

    /**
     * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast copy its name,
     * so the specific status must be set before those are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The cache object of the most recent load or save; each call replaces it, and CANCEL or
     * onDestroy may mark it cancelled from the main thread.
     */
    private volatile PlaylistCache cache;

    /**
     * Static, so it is not tied to one service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Builder for the latest EXPAND, kept in a field so CANCEL and onDestroy can cancel it while
     * it runs.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and not cleared in this class, so after one CANCEL every later
     * LOAD on this instance ends as CANCELLED_LOADING and every EXPAND as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;



    public Audio126903_PlaylistManager() {
        super("Audio126903_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the cached playlist only when it loaded, was neither cancelled nor failed, and is
     * not older than maxAgeMillisecs; every other path returns null and leaves the reason in
     * status.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        cache = new PlaylistCache();

        if (cache != null) {
            try {
                // The clock is read before load, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                cache.load(this, filename);
                // If the cache was cancelled, no status is set here and null is returned. A cache
                // that failed without throwing gives ERROR_LOADING.
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    long age = now - cache.timestamp;
                    // A maxAge of zero or less turns the age check off. Example: with the default
                    // 86400000 ms and a cache timestamp 90000000 ms before now, age exceeds the
                    // limit and the result is STALE with no playlist; a timestamp later than now
                    // gives a negative age and is also STALE.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (cache.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass of it and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;

    }

    /**
     * Reads the status last committed by setStatus from the shared preferences file, giving
     * UNKNOWN if none was stored; usable from any context, whether or not the service is running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences data =
                context.getSharedPreferences("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager", MODE_PRIVATE);
        if (data != null) {
            if (data.contains("STATUS")) {
                // valueOf needs the exact constant name, which setStatus stores with name(); a
                // stored string matching no constant makes valueOf throw IllegalArgumentException.
                status = PlaylistStatus.valueOf(data.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistCache and broadcasts PLAYLIST_SAVED with the file
     * name; a null playlist, a null or empty file name, or an IOException falls through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist (Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistCache(playlist);

            if (cache == null) {
                return;
            }
            try {
                cache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // broadcast message to notify about the successful save
                Intent broadcast = new Intent();
                broadcast.setAction("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename );
                sendBroadcast(broadcast);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when the guard fails or save throws, since the success path returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * Updates the in-memory status and persists its name under STATUS; commit writes
     * synchronously, so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        SharedPreferences data = getSharedPreferences("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager", MODE_PRIVATE);
        if (data != null) {
            SharedPreferences.Editor editor = data.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }

    }

    /**
     * The ERROR broadcast carries the current status name, so callers set the specific error or
     * cancel status first; file name and playlist id extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename );
        }
        if (playlistId != null) {
            broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }

        sendBroadcast(broadcast);

    }

    /**
     * These helpers read the persisted status, not the instance field, so they need no service
     * reference; they report only the last step recorded.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return  status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return  status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A pending or running cache is marked CANCELLED on destroy, except while status is
        // SAVING, when the cache is left alone.
        if (status != PlaylistStatus.SAVING) {
            if (cache != null && (cache.isPending() || cache.isRunning())) {
                cache.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whenever it is pending or running, whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Dispatches on the action; LOAD, EXPAND and SAVE each set an in-progress status first, so the
     * is* helpers report the work as started before any file or resource access.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age defaults to 86400000 ms, one day.
                final long maxAge = intent.getLongExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Tested before the result is used, so a CANCEL that arrived during loading
                    // wins even if a playlist came back; the expander test reads whatever expander
                    // the last EXPAND left.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is set before sendBroadcast, so a receiver
                            // calling getCurrentPlaylist sees the new one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty file name becomes ERROR_LOADING without touching the cache.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copies the static playlist into a local so a setCurrentPlaylist call from
                // another thread cannot swap it partway through the expansion.
                final Playlist currentPlaylist_safe = currentPlaylist;
                if (currentPlaylist_safe != null) {
                    final String playlistId = currentPlaylist_safe.getId();
                    // Each of these four extras names a string-array resource; an absent extra
                    // arrives as 0.
                    final int files_array_res_id = intent.getIntExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_array_res_id = intent.getIntExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_array_res_id = intent.getIntExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypes_array_res_id = intent.getIntExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test because "".equals(null) is false, so with
                    // the flag set savePlaylist is still called and reports ERROR_SAVING; only an
                    // empty name turns saving off here.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Cancelled before any resource is read: report with the original playlist's
                    // id and return without building.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist_safe.getId());
                        return;
                    } else if(currentPlaylist_safe != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(currentPlaylist_safe.getId(), currentPlaylist_safe.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(files_array_res_id);
                                String[] titles = res.getStringArray(titles_array_res_id);
                                String[] descriptions = res.getStringArray(descriptions_array_res_id);
                                String[] trackTypes = res.getStringArray(trackTypes_array_res_id);
                                // The new playlist starts from the current one's tracks,
                                // description, current track and repeat mode, then appends the
                                // tracks described by the four arrays; id and name come from the
                                // expander's constructor.
                                playlist = expander.withTracks(currentPlaylist_safe.getTracks())
                                        .withDescription(currentPlaylist_safe.getDescription())
                                        .withCurrentTrack(currentPlaylist_safe.getCurrentTrack())
                                        .withRepeatMode(currentPlaylist_safe.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel during build overrides any playlist build returned, and the static
                    // playlist keeps its old value.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before the broadcast
                            // and before the optional save.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Status then moves from EXPANDED to SAVING and on to SAVED or
                        // ERROR_SAVING, so a later poll sees the save result, not EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither file name nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // Saves whichever playlist is current at this moment; with none set, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action.CANCEL".equals(action)){
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued for
     * onHandleIntent, which lets CANCEL reach the running cache and expander while the worker is
     * busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if ("com.renterex.suarahantuterseramterlengkapterbaru.Audio126903.PlaylistManager.action.CANCEL".equals(action)){
                // LOAD and EXPAND test this flag after their work, while marking the cache and
                // expander lets those objects see the cancel themselves.
                cancelled = true;
                if (cache != null) {
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }

        // super is still called for CANCEL, so the intent is also handed to onHandleIntent's
        // queue, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
