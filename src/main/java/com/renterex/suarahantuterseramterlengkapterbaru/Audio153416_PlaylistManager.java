/*
 * Handles playlist load, expand and save requests in sequence on a worker thread, keeping the
 * working playlist in a static field that callers share and announcing each outcome by broadcast.
 * onHandleIntent branches on the action: LOAD reads a file through PlaylistCache and accepts it
 * only within a maximum age, EXPAND feeds the current playlist into a PlaylistExpander and adds
 * tracks from four string-array resources, and SAVE writes the current playlist through a fresh
 * PlaylistCache. Each status change passes through setStatus, which also stores it in shared
 * preferences so the static helpers can read it from any context. onStartCommand handles CANCEL on
 * the main thread by setting a flag, cancelling the cache or expander task held in the fields and
 * stopping the service.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding, and saving playlists in a background
 * thread. The current status is persisted in shared preferences, and results are reported
 * through broadcasts.
 */

public class Audio153416_PlaylistManager extends IntentService
{
    /**
     * Latest status from setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it,
     * so the handlers set it before broadcasting. Volatile because the worker thread writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile             PlaylistStatus status         = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it survives the service instance and is shared through getCurrentPlaylist and
     * setCurrentPlaylist. Only a successful LOAD or EXPAND replaces it here; EXPAND and SAVE read
     * it as input.
     */
    private static               Playlist       currentPlaylist         ;
    /**
     * The cache task of the most recent load or save, kept so the main thread can mark it
     * CANCELLED while the worker thread runs it.
     */
    private volatile             PlaylistCache  playlistStorage         ;
    /**
     * Only a CANCEL in onStartCommand sets it, and this class never clears it; LOAD and EXPAND
     * check it to report cancellation.
     */
    private volatile             boolean        cancelled              ;
    /**
     * The most recent EXPAND's expander, held so a CANCEL or onDestroy can cancel it; LOAD checks
     * it as well.
     */
    private volatile             PlaylistExpander playlistExpander     ;

    public Audio153416_PlaylistManager()
    {
        // Names the IntentService worker thread.
        super("Audio153416_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Yields a playlist only for a successful read within maxAgeMillis. Otherwise it yields null
     * with FRESH, STALE, NOT_FOUND or ERROR_LOADING stored. A cancelled read leaves the status
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        // Each load gets a new cache, put in the field before reading so a CANCEL during the read
        // can reach it.
        playlistStorage = new PlaylistCache();
        if (null != playlistStorage)
        {
            try
            {
                // Read before loading, so load time is not counted in the age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
                {
                    // Example: data saved 2 hours ago has an age of 7,200,000 ms, below the
                    // 86,400,000 ms default, so it is FRESH. A future timestamp gives a negative
                    // age, which counts as STALE unless maxAgeMillis is 0 or less.
                    long playlistAge = now - playlistStorage.timestamp;
                    // A non-positive max age accepts data of any age
                    if (maxAgeMillis <= 0 || (  0 <= playlistAge && playlistAge <= maxAgeMillis))
                    {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStorage.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf)
            {
                // Caught before its superclass IOException, so a missing file shows as NOT_FOUND
                // and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ios)
            {
                ios.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the persisted status so any ContextWrapper can check it without a service instance;
     * UNKNOWN when no status has been stored.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper cw)
    {
        PlaylistStatus status    = PlaylistStatus.UNKNOWN;
        SharedPreferences          prefs = cw.getSharedPreferences("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // Enum.valueOf throws IllegalArgumentException if the stored name matches no
            // PlaylistStatus constant; it is not caught here.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Sets the shared playlist that a later SAVE or EXPAND will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * On success broadcasts PLAYLIST_SAVED with the filename; on any failure sets ERROR_SAVING and
     * sends an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename fails before writing; a non-null filename is
        // still included in the error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) { setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null); return; }
        setStatus(PlaylistStatus.SAVING);
        // Held in the field like a load task, though onDestroy does not cancel it while the status
        // is SAVING.
        playlistStorage = new PlaylistCache(playlist);
        if (playlistStorage == null) return;
        try
        {
            playlistStorage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcast = new Intent();
            broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcast);
            // This return keeps the failure steps below for the IOException path.
            return;
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and stores the constant's name under STATUS; commit is synchronous, so
     * readStoredStatus returns the new value right after this call.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * STATUS carries the last status set; FILENAME and PLAYLIST_ID appear only when non-null, so
     * receivers must cope with either missing.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        if (filename   != null) broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
        if (playlistId != null) broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * The three helpers check the persisted status rather than the field, so they see the last
     * value any instance wrote.
     */
    static boolean isExpanding(ContextWrapper cw) { return readStoredStatus(cw) == PlaylistStatus.EXPANDING; }

    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStoredStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStoredStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public void onDestroy()
    {
        // Pending or running cache tasks are marked CANCELLED except while the status is SAVING.
        // Example: an unfinished load is cancelled, an unfinished save is not.
        if  (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
        {
            playlistStorage.state = TaskState.CANCELLED;
        }
        // An unfinished expander is cancelled regardless of status.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Called on the worker thread for one queued intent at a time, so LOAD, EXPAND and SAVE
        // never overlap within one instance.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.LOAD".equals(action))
            {
                // Stored before the filename check, so an empty filename goes through LOADING
                // before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String   filename      = intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // noinspection PointlessArithmeticExpression
                long maxAge = intent.getLongExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);
                if (filename == null || "".equals(filename)) { setStatus(PlaylistStatus.ERROR_LOADING); broadcastError(filename, null); return; }
                Playlist playlist    = loadPlaylist(filename, maxAge);
                // A cancel takes priority: even a playlist that was read is discarded and
                // CANCELLED_LOADING is reported.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before broadcasting so receivers calling getCurrentPlaylist see
                        // the new playlist; the status remains FRESH.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Reports the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS",      status.name());
                    broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
                    sendBroadcast(broadcast);
                }
            }
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.EXPAND".equals(action))
            {
                // The base is the shared playlist at the moment this intent is handled, so an
                // earlier queued LOAD determines it.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist      = currentPlaylist;
                if (basePlaylist   == null) { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null); return; }
                String   basePlaylistId    = basePlaylist.getId();
                // Without the extra the id is 0, not a valid resource id, so getStringArray below
                // throws Resources.NotFoundException.
                int                      filesResId    = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID",        0);
                int                      titlesResId   = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID",       0);
                int                      descResId     = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int                      trackTypesResId= intent.getIntExtra(  "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);
                String                   playlistFilename = intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // A null filename gets through this check; if the flag is set, savePlaylist
                // rejects it and ERROR_SAVING follows EXPANDED.
                boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                Playlist                  updatedPlaylist   = null;

                // A CANCEL that already arrived ends the request before resources are touched.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.getId());
                    return;
                }
                else if (basePlaylist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // Put in the field before building so a concurrent CANCEL can cancel it.
                        playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                        if (playlistExpander != null)
                        {
                            String[] files        = resources.getStringArray(    filesResId);
                            String[] titles       = resources.getStringArray(    titlesResId);
                            String[] descriptions = resources.getStringArray(    descResId);
                            String[] trackTypes   = resources.getStringArray(    trackTypesResId);
                            // The built playlist keeps the base playlist's id, name, description,
                            // artwork, category and tracks, then appends tracks made from the four
                            // arrays.
                            updatedPlaylist       = playlistExpander.withDescription(basePlaylist.getDescription()).withArtwork(basePlaylist.getArtwork()).withCategory(basePlaylist.getCategory()).withTracks(basePlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // A cancelled expander wins over a built playlist, which is then discarded.
                if (playlistExpander != null && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylistId);
                }
                else if (updatedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (updatedPlaylist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = updatedPlaylist;
                        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID",    updatedPlaylist.getId());
                        sendBroadcast(broadcast);
                    }
                    // The save runs after the EXPANDED broadcast, so that broadcast goes out
                    // before the status moves to SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) savePlaylist(updatedPlaylist, playlistFilename);
                }
                else
                {
                    // Reached when no playlist was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, basePlaylistId);
                }
            }
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // With no shared playlist set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Called on the main thread before the intent is queued, so a CANCEL acts immediately
        // rather than waiting behind the work it targets.
        if (intent != null && "com.example.suarahantuterseramterlengkapterbaru.Audio153416.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (playlistStorage != null)
            {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null)
            {
                playlistExpander.cancel();
            }
            // Requests the service to stop, which leads to onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
