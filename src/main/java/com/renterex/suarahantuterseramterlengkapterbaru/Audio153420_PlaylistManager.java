/*
 * Loads, expands and saves a playlist on a background worker, reporting each outcome by broadcast.
 * LOAD reads a cached playlist file and checks its age, EXPAND rebuilds the current playlist with
 * tracks taken from four resource string arrays, and SAVE writes the current playlist to a file.
 * The playlist that was loaded or expanded last is held in a static field that other code reads
 * and sets. Each step's status is kept in a field and also written to shared preferences, so the
 * static helpers can read it from any context. A CANCEL intent is caught in onStartCommand, before
 * queued work runs, and it stops the cache reader and the expander.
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

public class Audio153420_PlaylistManager extends IntentService {
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
	 * hence volatile. The code here only ever sets it to true, so any later request on the same
	 * instance also sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Reader or writer for the latest load or save; onStartCommand and onDestroy mark it CANCELLED
	 * through its state field.
	 */
	private volatile PlaylistCache playlistFile;
	private volatile PlaylistExpander expander;
	
	/**
	 * Shared by all instances. LOAD and EXPAND replace it, and EXPAND and SAVE take it as their
	 * input.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the persisted status. broadcastError and the PLAYLIST_NOT_LOADED broadcast
	 * send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Extras
	/** Name of the playlist file. (String) */
	private static final String EXTRA_FILENAME = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILENAME";
	/** ID of the playlist. (String) */
	private static final String EXTRA_PLAYLIST_ID = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.PLAYLIST_ID";
	/** Maximum age of the locally-cached playlist, in milliseconds. (long) */
	private static final String EXTRA_MAX_AGE_MSC = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** Resource ID of the array containing unique file names of the tracks. (int) */
	private static final String EXTRA_FILES_RES_ID = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.FILES_RES_ID";
	/** Resource ID of the array containing the tracks' titles. (int) */
	private static final String EXTRA_TITLES_RES_ID = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TITLES_RES_ID";
	/** Resource ID of the array containing the tracks' descriptions. (int) */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** Resource ID of the array containing the tracks' types. (int) */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** Name of the shared preferences for PlaylistManager. */
	private static final String PREFS_NAME = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager";
	// Actions
	public static final String ACTION_CANCEL = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.action.SAVE";
	// Outgoing broadcasts
	private static final String EXTRA_STATUS = "com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.STATUS";
	/**
	 * Every outgoing broadcast is sent with CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_ERROR = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.examplestudio.suarahantuterseramterlengkapterbaru.Audio153420.PlaylistManager.broadcast.PLAYLIST_SAVED";

	
	// Private helper functions
	private Playlist loadPlaylist(String filename, long maxAgeMsc) {
		// Returns a playlist only when the read completes without failure and the file is fresh.
		// Otherwise it returns null and leaves the reason in the status.
		Playlist playlist = null;
		playlistFile = new PlaylistCache();
		if (playlistFile != null) {
			try {
				// The time is taken before the read, so the time spent reading does not count
				// toward the file's age.
				long timeNow = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled read returns null and leaves the status unchanged, which is LOADING
				// when called from onHandleIntent. A failed read gives ERROR_LOADING.
				if (!playlistFile.isCancelled()) {
					if (!playlistFile.hasFailed()) {
						// With the default maximum of 86400000 ms (24 hours), a timestamp 90000000
						// ms old gives an age above the maximum, so the result is STALE. A
						// timestamp in the future gives a negative age, which is also STALE.
						long age = timeNow - playlistFile.timestamp;
						// A non-positive maximum age means the cached playlist never goes stale
						if (maxAgeMsc > 0 && (age < 0 || age > maxAgeMsc))
							 setStatus(PlaylistStatus.STALE);
						else {
							playlist = playlistFile.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
				// can tell "nothing cached" apart from "cache unreadable".
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has ever been stored. valueOf throws
		// IllegalArgumentException if the stored text is not a constant name, but setStatus only
		// ever writes name().
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != settings && settings.contains("STATUS")) {
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;		
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void setStatus(PlaylistStatus stat) {
		// commit() writes synchronously, so the static readers see the new status as soon as this
		// returns.
		status = stat;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", stat.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field, so callers set the status before calling this. The filename
	 * and ID extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent stateIntent = new Intent();
		stateIntent.setAction(BROADCAST_ERROR);
		stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
		stateIntent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename)
			stateIntent.putExtra(EXTRA_FILENAME, filename);
		if (null != playlistId)
			stateIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(stateIntent);	
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Missing input is rejected with ERROR_SAVING before anything is written.
		if (null == playlist || null == filename || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
			return;
		}
		// Save playlist
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistCache(playlist);
		if (null != playlistFile) {
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast PLAYLIST_SAVED event
				Intent stateIntent = new Intent();
				stateIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
				stateIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(stateIntent);		
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}		
	}	
	
	public Audio153420_PlaylistManager() {
		super("Audio153420_PlaylistManager");
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		// EXPANDING also counts as loading and as saving in the two checks below, so a caller
		// polling either one waits through an expansion.
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus state = readStatus(ctx);	
		return state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING;
	}		
	
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus state = readStatus(ctx);
		return state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING;
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The cache is not cancelled while a save is in progress, so a pending write is not cut
		// short by the service stopping.
		if (status != PlaylistStatus.SAVING && null != playlistFile && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the maximum age defaults to 24 hours.
				long maxAgeMsc = intent.getLongExtra(EXTRA_MAX_AGE_MSC, 86400000L);
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMsc);
				// Three cancellation sources are checked: the service flag, the cache reader, and
				// an expander left over from an earlier EXPAND on this instance. If any is set,
				// the request ends as CANCELLED_LOADING.
				if (!cancelled && (null == playlistFile || !playlistFile.isCancelled())
						&& (null == expander || ! expander.isCancelled())) {
					if (null != playlist) {
						// Broadcast PLAYLIST_LOADED event
						if (null != playlist) {
							Intent stateIntent = new Intent();
							stateIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before the broadcast, so receivers can read
							// the playlist through getCurrentPlaylist.
							currentPlaylist = playlist;
							stateIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(stateIntent);					
						}
					} else {
						// Broadcast PLAYLIST_NOT_LOADED event
						Intent stateIntent = new Intent();
						stateIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						stateIntent.putExtra(EXTRA_STATUS, status.name());
						stateIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(stateIntent);					
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;					
				}				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (null == playlist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.getId();
				// Each ID defaults to 0, and getStringArray throws Resources.NotFoundException for
				// an ID that does not exist, so all four extras must be supplied.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean save = false;
				// A null filename passes this test. If the flag is set, savePlaylist then rejects
				// that null with ERROR_SAVING after the expand has succeeded.
				if (!"".equals(filename)) {
					save = intent.getBooleanExtra("com.examplestudio.suarahantuterseramterlengkapterbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);						
				}
				Playlist fullPlaylist = null;
				// If async task was cancelled, return id
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (null != playlist) {
					Resources res = getResources();
					if (null != res) {
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (null != expander) {
							String[] filenames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);								
							fullPlaylist = expander.withDescription(playlist.getDescription())
								.withAuthor(playlist.getAuthor())
								.withVersion(playlist.getVersion())
								.withDate(playlist.getDate())
								.addTracks(filenames, titles, descriptions, trackTypes)
								.build();						
						}
					}
				}
				// If async task was cancelled, return id
				if (null != expander && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;							
				} else if (null != fullPlaylist) {
					setStatus(PlaylistStatus.EXPANDED);
					// Broadcast PLAYLIST_EXPANDED event
					if (null != fullPlaylist) {
						Intent stateIntent = new Intent();
						stateIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the one it was built from, and a later
						// SAVE writes this expanded version.
						currentPlaylist = fullPlaylist;
						stateIntent.putExtra(EXTRA_PLAYLIST_ID, fullPlaylist.getId());
						sendBroadcast(stateIntent);					
					}
					// Save playlist if option was selected
					if (save)
						savePlaylist(fullPlaylist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;									
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again for valid input, or ERROR_SAVING if the playlist
				// or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread as each intent arrives, before earlier queued
			// intents finish. This lets a cancel reach work already running in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				// Set cancelled flag to break out of IntentService's onHandleIntent()
				cancelled = true;
				if (null != playlistFile)
					playlistFile.state = TaskState.CANCELLED;
				if (null != expander)
					expander.cancel();
				// stopSelf lets the service be destroyed once the queue drains, and onDestroy
				// cancels anything still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it when it arrives.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
