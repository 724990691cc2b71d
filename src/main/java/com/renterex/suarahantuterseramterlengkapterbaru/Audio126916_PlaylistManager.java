package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles intents one at a time on one worker thread, while onStartCommand and
 * onDestroy run on the main thread. A running load or expansion learns of a cancel only through
 * the volatile fields below.
 */
public class Audio126916_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.action.CANCEL";
    /**
     * Unlike the actions, broadcasts and preferences name, the extra keys have no Audio126916
     * segment. They are the same keys Audio126910_PlaylistManager uses, so the two managers are
     * told apart by action.
     */
    public static final String EXTRA_FILES_RES_ID = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.renterex.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager.broadcast.ERROR";
    /**
     * Status lives in its own preferences file. It survives the process, and the static helpers
     * can read it with no service running.
     */
    private static final String PERSISTED_SHARED_PREFS = "com.renterex.suarahantuterseramterlengkapterbaru.Audio126916.PlaylistManager";
    private static final String PERSISTED_STATUS_KEY = "STATUS";
    // The current playlist is kept in a static member so it is shared
    // between service instances.
    private static Playlist currentPlaylist = null;

    /**
     * Volatile, since the worker thread assigns these and the main thread reads them in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistCache store;
    private volatile PlaylistExpander expander;
    /**
     * No code here resets this to false. Once a cancel arrives, every later LOAD or EXPAND on the
     * same instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio126916_PlaylistManager() {
        super("Audio126916_PlaylistManager");
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * UNKNOWN is returned when no status was ever stored. Otherwise the last written value is
     * returned, so a process killed mid-operation leaves LOADING, EXPANDING or SAVING. valueOf
     * throws IllegalArgumentException for a stored name that no PlaylistStatus constant matches
     * any more, so renaming a constant breaks reading values already stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PERSISTED_SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PERSISTED_STATUS_KEY)) {
                return PlaylistStatus.valueOf(prefs.getString(
                        PERSISTED_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * One field for all instances in the process, lost when the process ends. It is written on the
     * worker thread after a successful load or expansion.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Loads a previously saved playlist if it is not older than
    // maxAgeMillis and records the outcome in the status.
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistCache();
        if (store != null) {
            try {
                // find out if the saved playlist was ever even persisted and
                // load it up
                long nowMillis = System.currentTimeMillis();
                // nowMillis is read before loading, so load time does not count toward the age.
                store.load(this, filename);
                // A cancelled load that throws nothing sets no status here and null comes back,
                // so onHandleIntent reports it cancelled. A failed one gives ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    // check whether the persisted file is still fresh...
                    long diffMillis = nowMillis - store.timestamp;
                    // A saved time in the future is treated as stale, and a maxAgeMillis of zero
                    // or less disables the check. Example with the default 86,400,000 ms: saved
                    // 90,000,000 ms ago gives STALE, saved 3,600,000 ms ago gives FRESH.
                    if (maxAgeMillis > 0
                            && ((diffMillis < 0) || (diffMillis > maxAgeMillis))) {
                        // Data stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Data still fresh. Rehydrate playlist
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // No saved playlist.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                // Error loading data.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void broadcastError(String filename, String playlistId) {
        // broadcast error message with the current status
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(broadcastIntent);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the save and leads to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // saving playlist
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistCache(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                // playlist saved. Broadcast PLAYLIST
                // SAVED
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                this.sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Error saving playlist. Either the playlist is null or
        // the filename is null or blank or persisting
        // returned an error. Broadcast ERROR.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename can be null here, and then the ERROR broadcast has no filename extra.
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // basically synchronize this.status with shared preferences
        SharedPreferences prefs = this.getSharedPreferences(
                PERSISTED_SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PERSISTED_STATUS_KEY, status.name());
                // commit is synchronous, so the new status is visible to getStatus before any
                // broadcast sent after this call.
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is SAVING is not cancelled, so a save in progress can finish during
        // teardown.
        if (this.status != PlaylistStatus.SAVING && this.store != null
                && (this.store.isPending() || this.store.isRunning())) {
            // loading a persisted playlist in progress. Cancel this.
            this.store.state = TaskState.CANCELLED;
        }
        if (this.expander != null
                && (this.expander.isPending() || this.expander.isRunning())) {
            // expanding the playlist in progress. Cancel this.
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // parse action or ignore if null.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // read in the other parameters we expect for this operation and
                // then try to load the corresponding persisted playlist.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is int arithmetic: 24 * 60 * 60 * 1000 = 86,400,000, far below the
                // int limit, then widened to long.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24 hours by default
                // getStringExtra returns null for an absent extra, so both tests are needed.
                if (filename == null || "".equals(filename)) {
                    // the filename is either not present or is blank.
                    // Can't do much with this.
                    // Send ERROR.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // expander may still hold a cancelled expansion from an earlier EXPAND on this
                    // instance, and that alone turns this load into CANCELLED_LOADING.
                    if (cancelled
                            || (this.store != null && this.store.isCancelled())
                            || (this.expander != null && this.expander
                            .isCancelled())) {
                        // Either loading the saved playlist or
                        // expanding the playlist
                        // has been cancelled in the middle. Broadcast
                        // ERROR.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // If we actually managed to get a
                        // playlist back,
                        // Broadcast PLAYLIST_LOADED.
                        if (playlist != null) {
                            if (playlist != null) {
                                // broadcast playlist available message
                                Intent broadcastIntent = new Intent();
                                broadcastIntent
                                        .setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // store it at the class level before
                                // broadcasting it
                                // in case anyone wants
                                // a crack at it immediately.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra(EXTRA_FILENAME,
                                        filename);
                                this.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Nothing from persisted store.
                            // Broadcast PLAYLIST_NOT_LOADED.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // This status is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS,
                                    this.status.name());
                            broadcastIntent
                                    .putExtra(EXTRA_FILENAME, filename);
                            this.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the currentPlaylist using the resource
                // arrays named in the intent.
                //
                // broadcast either error or playlist expanded
                boolean savePlaylistAfterExpanding = false;
                // Only the playlist already in the static field is expanded, so a LOAD or a
                // setCurrentPlaylist call has to happen first.
                Playlist source = getCurrentPlaylist();
                if (source != null) {
                    final String playlistId = source.getId();
                    // Each of the four resource ids must be supplied. 0 is never a valid resource
                    // id, and getStringArray then throws Resources.NotFoundException. That
                    // exception is not caught here, so the status remains EXPANDING and nothing is
                    // broadcast.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saving can still be requested.
                    // savePlaylist then refuses the null filename and sends ERROR after the
                    // EXPANDED broadcast.
                    if (!"".equals(filename)) {
                        savePlaylistAfterExpanding = intent
                                .getBooleanExtra(
                                        EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist playlist = null;
                    // The flag is read once, before expanding. A cancel arriving during the
                    // expansion shows up only through expander.isCancelled below.
                    if (this.cancelled) {
                        // Send an ERROR broadcast, throw in the
                        // id of the playlist as a convenience
                        // extra.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else {
                        // Start expanding the playlist.
                        if (source != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(
                                        source.getId(), source.getName());
                                if (expander != null) {
                                    String[] files = resources
                                            .getStringArray(filesResId);
                                    String[] titles = resources
                                            .getStringArray(titlesResId);
                                    String[] descriptions = resources
                                            .getStringArray(descriptionsResId);
                                    String[] types = resources
                                            .getStringArray(trackTypesResId);
                                    // Description, tracks, extras and options come from the source
                                    // before the resource arrays are added.
                                    playlist = expander
                                            .withDescription(source.getDescription())
                                            .withTracks(source.getTracks())
                                            .withExtras(source.getExtras())
                                            .withOptions(source.getOptions())
                                            .addTracks(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    if (this.expander != null && this.expander.isCancelled()) {
                        // expanding has been cancelled.
                        // Send an ERROR broadcast, throw in the
                        // id of the playlist as a convenience
                        // extra.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // got the playlist. Broadcast the play list
                        // expanded message.
                        if (playlist != null) {
                            // broadcast playlist available message
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // store it at the class level before
                            // broadcasting it
                            // in case anyone wants
                            // a crack at it immediately.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            this.sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so receivers get that first and
                        // then SAVED or ERROR.
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Error expanding the playlist. Broadcast
                        // ERROR. Throw in the id of the playlist as
                        // a
                        // convenience extra.
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist.
                    // Broadcast ERROR with null
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saving the currentPlaylist under the filename
                // read in from the intent.
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING once more itself, but only for a non-null playlist and
                // a non-empty filename.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
                // broadcasts either playlist saved or error.
                // Throws in value of passed in filename
                // as a convenience extra so consumers don't
                // have to remember what they passed in.
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel any running load or expansion and stop the service.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread while the worker may be busy, so the cancel flags are
            // set here rather than in onHandleIntent.
            this.cancelled = true;
            if (this.store != null) {
                // wipe out this.store in progress
                this.store.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                // wipe out this.expander in progress
                this.expander.cancel();
            }
            // stopSelf without a start id ends the service even with other intents still queued.
            this.stopSelf();
        }
        // The cancel intent is still queued to the worker, where it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
