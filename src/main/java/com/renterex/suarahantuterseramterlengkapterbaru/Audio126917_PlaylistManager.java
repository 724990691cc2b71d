/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, keeps the result
 * in a static playlist shared with callers, and reports each outcome as a broadcast.
 * onHandleIntent dispatches on the intent action: LOAD reads a file through PlaylistCache and
 * checks its age, EXPAND copies the current playlist into a PlaylistExpander and appends tracks
 * from four string-array resources, and SAVE writes the current playlist through a new
 * PlaylistCache. Every status change goes through setStatus, which mirrors it into shared
 * preferences so static helpers can query it without a service instance. A CANCEL is acted on in
 * onStartCommand on the main thread, which sets a flag, cancels the cache or expander task held in
 * the fields, and stops the service.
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

public class Audio126917_PlaylistManager extends IntentService
{
    /**
     * Last status set by setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast read it,
     * so each handler sets the status before broadcasting. Volatile because onDestroy reads it on
     * the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile             PlaylistStatus status         = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance and is what getCurrentPlaylist and
     * setCurrentPlaylist reach. LOAD and EXPAND replace it only on success, and EXPAND and SAVE
     * take it as their input.
     */
    private static               Playlist       currentPlaylist         ;
    /**
     * Holds the cache task of the latest load or save, so onStartCommand and onDestroy on the main
     * thread can mark it CANCELLED while the worker thread is using it.
     */
    private volatile             PlaylistCache  playlistStorage         ;
    /**
     * Set only by a CANCEL in onStartCommand and not cleared in this class; LOAD and EXPAND check
     * it to report a cancelled result.
     */
    private volatile             boolean        cancelled              ;
    /**
     * The expander of the latest EXPAND, kept so a CANCEL or onDestroy can cancel it; LOAD checks
     * it too after reading.
     */
    private volatile             PlaylistExpander playlistExpander     ;

    public Audio126917_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audio126917_PlaylistManager");
    }

    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns a playlist only when the read succeeds and the data is within maxAgeMillis.
     * Otherwise it returns null and leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING as the status.
     * A cancelled read returns null without changing the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        // A new cache per load, stored in the field before reading so a CANCEL arriving during the
        // read can reach it.
        playlistStorage = new PlaylistCache();
        if (null != playlistStorage)
        {
            try
            {
                // Taken before the read, so the time spent loading does not count toward the age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
                {
                    // Example: timestamp one hour ago gives an age of 3,600,000 ms, within the
                    // 86,400,000 ms default, so the data is FRESH. A timestamp in the future gives a
                    // negative age, which is STALE unless maxAgeMillis is at most 0.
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
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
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
     * Reads the status setStatus last persisted, so any ContextWrapper can query it without a
     * service instance; returns UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper cw)
    {
        PlaylistStatus status    = PlaylistStatus.UNKNOWN;
        SharedPreferences          prefs = cw.getSharedPreferences("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
        {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant, and nothing here catches it.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Replaces the shared playlist that a later SAVE or EXPAND will use.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Broadcasts PLAYLIST_SAVED with the filename on success, or sets ERROR_SAVING and sends an
     * ERROR broadcast otherwise.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename fails before any write; the filename still
        // goes into the error broadcast unless it is null.
        if (playlist == null || filename == null || "".equals(filename)) { setStatus(PlaylistStatus.ERROR_SAVING); broadcastError(filename, null); return; }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field like a load task, but onDestroy leaves it alone while the status is
        // SAVING.
        playlistStorage = new PlaylistCache(playlist);
        if (playlistStorage == null) return;
        try
        {
            playlistStorage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcast = new Intent();
            broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcast);
            // Returning here keeps the failure steps below for the IOException path only.
            return;
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the constant's name under STATUS; commit writes
     * synchronously, so readStoredStatus sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager", Context.MODE_PRIVATE);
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
     * The STATUS extra is whatever status was set last; FILENAME and PLAYLIST_ID are added only
     * when non-null, so receivers must allow for their absence.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();
        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS", status.name());
        if (filename   != null) broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
        if (playlistId != null) broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * These three helpers read the persisted status, not the field, so they report the last value
     * written by any instance.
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
        // Any pending or running cache task is marked CANCELLED unless the status is SAVING.
        // Example: a load in progress is cancelled, a save in progress is not.
        if  (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
        {
            playlistStorage.state = TaskState.CANCELLED;
        }
        // A pending or running expander is cancelled whatever the status.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread, one queued intent at a time, so LOAD, EXPAND and SAVE never
        // overlap within one instance.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is persisted before validation, so an empty filename still passes
                // through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String   filename      = intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // noinspection PointlessArithmeticExpression
                long maxAge = intent.getLongExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);
                if (filename == null || "".equals(filename)) { setStatus(PlaylistStatus.ERROR_LOADING); broadcastError(filename, null); return; }
                Playlist playlist    = loadPlaylist(filename, maxAge);
                // Cancellation outranks the result: a playlist read just before a CANCEL is
                // dropped and CANCELLED_LOADING is reported.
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
                        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so a receiver calling getCurrentPlaylist gets
                        // the new playlist; the stored status stays FRESH.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
                        sendBroadcast(broadcast);
                    }
                }
                else
                {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS",      status.name());
                    broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME",    filename);
                    sendBroadcast(broadcast);
                }
            }
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPAND uses the shared playlist as it stands when this intent is handled, so a
                // LOAD queued earlier decides its base.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist basePlaylist      = currentPlaylist;
                if (basePlaylist   == null) { setStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null); return; }
                String   basePlaylistId    = basePlaylist.getId();
                // A missing resource-id extra gives 0, which is not a valid resource id, so
                // getStringArray below throws Resources.NotFoundException for it.
                int                      filesResId    = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID",        0);
                int                      titlesResId   = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID",       0);
                int                      descResId     = intent.getIntExtra(   "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int                      trackTypesResId= intent.getIntExtra(  "com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);
                String                   playlistFilename = intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME");
                // A null filename passes this check; with the flag set, savePlaylist then rejects
                // it and reports ERROR_SAVING after EXPANDED.
                boolean saveAfterExpanding = (!"".equals(playlistFilename) && intent.getBooleanExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                Playlist                  updatedPlaylist   = null;

                // A CANCEL already received ends the request before any resources are read.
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
                        // Kept in the field before building so a CANCEL arriving meanwhile can
                        // cancel it.
                        playlistExpander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                        if (playlistExpander != null)
                        {
                            String[] files        = resources.getStringArray(    filesResId);
                            String[] titles       = resources.getStringArray(    titlesResId);
                            String[] descriptions = resources.getStringArray(    descResId);
                            String[] trackTypes   = resources.getStringArray(    trackTypesResId);
                            // The result keeps the base playlist's id, name, description,
                            // artwork, category and tracks, then appends the tracks built from the
                            // four arrays.
                            updatedPlaylist       = playlistExpander.withDescription(basePlaylist.getDescription()).withArtwork(basePlaylist.getArtwork()).withCategory(basePlaylist.getCategory()).withTracks(basePlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // As with LOAD, a cancelled expander outranks a built playlist, which is then
                // dropped.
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
                        broadcast.setAction("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = updatedPlaylist;
                        broadcast.putExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID",    updatedPlaylist.getId());
                        sendBroadcast(broadcast);
                    }
                    // Saving comes after the EXPANDED broadcast, so receivers get that broadcast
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
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // If no shared playlist is set, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.example.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
        // instead of waiting behind the work it is meant to stop.
        if (intent != null && "com.example.suarahantuterseramterlengkapterbaru.Audio126917.PlaylistManager.action.CANCEL".equals(intent.getAction()))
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
            // Asks the service to stop, which leads to onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
