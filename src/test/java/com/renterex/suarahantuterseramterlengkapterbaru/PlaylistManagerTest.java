/*
 * Runs the same playlist scenarios against seven IntentService playlist managers, which differ in
 * package prefix and in the names of their status helpers. Each request is an intent whose action,
 * extras and reply broadcasts use names derived from the manager's class. The test calls
 * onHandleIntent directly and then reads the newest broadcast with a given name. Each manager
 * class keeps the current playlist as static state, which the test sets and reads by reflection,
 * and the stored status sits in SharedPreferences under the derived name. Scenarios cover expand,
 * save and load, their failures, cancelling, and the status helpers.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The seven playlist managers, each driven by its own action, extra and broadcast names. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * The run name "{0}" shows the manager class, so a failure names the manager that broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers() {
        // Each array holds the package prefix, the status getter, the loading-or-expanding helper
        // and the saving-or-expanding helper, in that order. The helper methods index into it by
        // position.
        String[] renterex = {"com.renterex", "readStatus", "isLoadingOrExpanding", "isSavingOrExpanding"};
        String[] renamed = {"com.renterex", "getStatus", "isLoadingOrExpanding", "isSavingOrExpanding"};
        String[] example = {"com.example", "readStoredStatus", "isLoadingOrExpanding", "isSavingOrExpanding"};
        return Arrays.asList(new Object[][] {
                {Audio126903_PlaylistManager.class, renterex},
                {Audio126905_PlaylistManager.class, renterex},
                {Audio126910_PlaylistManager.class, renamed},
                {Audio126916_PlaylistManager.class, renamed},
                {Audio126917_PlaylistManager.class, example},
                {Audio153416_PlaylistManager.class, example},
                {Audio153420_PlaylistManager.class,
                        new String[] {"com.examplestudio", "readStatus", "isLoading", "isSaving"}},
        });
    }

    private final Class<? extends IntentService> cls;
    private final String base;
    private final String prefs;
    private final String[] helpers;
    private final Application context = RuntimeEnvironment.getApplication();
    private IntentService service;

    public PlaylistManagerTest(Class<? extends IntentService> cls, String[] names) {
        this.cls = cls;
        // For example, "com.renterex" gives base
        // "com.renterex.suarahantuterseramterlengkapterbaru.", and extras become base +
        // "PlaylistManager.extra." + name.
        base = names[0] + ".suarahantuterseramterlengkapterbaru.";
        // Audio126903_PlaylistManager -> <base>Audio126903.PlaylistManager
        prefs = base + cls.getSimpleName().replace('_', '.');
        helpers = names;
    }

    @Before
    public void setUp() {
        // The current playlist is static, so it survives from earlier tests on the same class.
        // Clearing it here lets each test start empty.
        service = Robolectric.buildService(cls).create().get();
        setCurrent(null);
    }

    private String extra(String name) {
        return base + "PlaylistManager.extra." + name;
    }

    /** The request intent; keyValues alternate extra names and String/int/long/boolean values. */
    private Intent request(String action, Object... keyValues) {
        Intent intent = new Intent(prefs + ".action." + action);
        // keyValues must alternate name and value, so an odd count runs past the array. A value
        // that is not Integer, Long or Boolean is cast to String and fails if it is anything else.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = extra((String) keyValues[i]);
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                // Each value keeps its own type: a resource id goes in as an int extra, 0L as a
                // long and true as a boolean.
                intent.putExtra(key, (int) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) value);
            } else {
                intent.putExtra(key, (String) value);
            }
        }
        return intent;
    }

    private void handle(IntentService on, Intent intent) {
        // onHandleIntent is protected, so it is reached by reflection. Calling it directly runs
        // the work on the test thread, so every broadcast it sends is already recorded when this
        // returns.
        ReflectionHelpers.callInstanceMethod(on, "onHandleIntent",
                ClassParameter.from(Intent.class, intent));
    }

    /** The last broadcast of that name. */
    private Intent sent(String name) {
        List<Intent> all = shadowOf(context).getBroadcastIntents();
        // The search runs from the end because one test can send the same broadcast name more than
        // once, such as ERROR for a failed save and then a failed expand. The newest one is the
        // one to check.
        for (int i = all.size() - 1; i >= 0; i--) {
            if ((prefs + ".broadcast." + name).equals(all.get(i).getAction())) {
                return all.get(i);
            }
        }
        throw new AssertionError("no broadcast " + name + " in " + all);
    }

    private String sentStatus(String name) {
        return sent(name).getStringExtra(extra("STATUS"));
    }

    private void setCurrent(Playlist playlist) {
        ReflectionHelpers.callStaticMethod(cls, "setCurrentPlaylist",
                ClassParameter.from(Playlist.class, playlist));
    }

    private Playlist current() {
        return ReflectionHelpers.callStaticMethod(cls, "getCurrentPlaylist");
    }

    private <T> T helper(String name) {
        // Every status helper is a static method taking a ContextWrapper, and the Application is
        // one. The result type T is inferred from the assert, unchecked.
        return ReflectionHelpers.callStaticMethod(cls, name,
                ClassParameter.from(ContextWrapper.class, context));
    }

    private static String tracks(Playlist playlist) {
        StringBuilder text = new StringBuilder();
        // Each track becomes "file,title,description,type;", so the order and all four fields take
        // part in comparisons.
        for (Playlist.Track track : playlist.getTracks()) {
            text.append(track.getFile()).append(',').append(track.getTitle()).append(',')
                    .append(track.getDescription()).append(',').append(track.getType()).append(';');
        }
        return text.toString();
    }

    private static String values(Playlist p) {
        // All playlist fields and the track text go into one string, so two playlists compare
        // equal only when every field prints alike.
        return Arrays.asList(p.getId(), p.getName(), p.getDescription(), p.getCurrentTrack(),
                p.getRepeatMode(), p.getExtras(), p.getOptions(), p.getArtwork(), p.getCategory(),
                p.getAuthor(), p.getVersion(), p.getDate(), tracks(p)).toString();
    }

    @Test
    public void expandSavesAndLoadReadsTheSameBack() {
        // The expander supplies id, name and description. EXPAND adds one track per entry of the
        // four array resources, three here, and saves because SAVE_AFTER_EXPANDING is true.
        setCurrent(new PlaylistExpander("p1", "Ghosts").withDescription("Scary").build());
        handle(service, request("EXPAND", "FILES_RES_ID", R.array.playlist_files,
                "TITLES_RES_ID", R.array.playlist_titles,
                "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions,
                "TRACK_TYPES_RES_ID", R.array.playlist_track_types,
                "FILENAME", "ghosts", "SAVE_AFTER_EXPANDING", true));

        assertEquals("p1", sent("PLAYLIST_EXPANDED").getStringExtra(extra("PLAYLIST_ID")));
        Playlist expanded = current();
        assertEquals(Arrays.asList("p1", "Ghosts", "Scary"),
                Arrays.asList(expanded.getId(), expanded.getName(), expanded.getDescription()));
        assertEquals("sound_1.mp3,Sound 1,First sound,audio;sound_2.mp3,Sound 2,Second sound,audio;"
                + "sound_3.mp3,Sound 3,Third sound,audio;", tracks(expanded));
        assertEquals("ghosts", sent("PLAYLIST_SAVED").getStringExtra(extra("FILENAME")));
        assertEquals(PlaylistStatus.SAVED, helper(helpers[1]));

        // Clearing the current playlist proves that LOAD rebuilds it from the "ghosts" file rather
        // than finding it still in memory.
        setCurrent(null);
        handle(service, request("LOAD", "FILENAME", "ghosts"));
        assertEquals("ghosts", sent("PLAYLIST_LOADED").getStringExtra(extra("FILENAME")));
        assertEquals(values(expanded), values(current()));
    }

    @Test
    public void saveKeepsEveryValueAndFailsWithoutPlaylist() {
        // Every builder field is set, so the later comparison checks that saving and loading keep
        // each one, including extras, options, date and the single track.
        Playlist full = new PlaylistExpander("p2", "Night").withDescription("Dark")
                .withCurrentTrack(1).withRepeatMode(2).withExtras(Map.of("e", "1"))
                .withOptions(Map.of("o", "2")).withArtwork("art.png").withCategory("horror")
                .withAuthor("me").withVersion("3").withDate(44L)
                .addTracks(new String[] {"f"}, new String[] {"t"}, new String[] {"d"},
                        new String[] {"y"}).build();
        setCurrent(full);
        handle(service, request("SAVE", "FILENAME", "night"));
        assertEquals("night", sent("PLAYLIST_SAVED").getStringExtra(extra("FILENAME")));
        setCurrent(null);
        // A maximum age of 0 still loads the file here, as the comparison on the next line
        // requires.
        handle(service, request("LOAD", "FILENAME", "night", "MAX_AGE_MILLISECS", 0L));
        assertEquals(values(full), values(current()));

        setCurrent(null);
        // With no current playlist, SAVE and EXPAND each report ERROR with their own STATUS value,
        // not PLAYLIST_NOT_LOADED.
        handle(service, request("SAVE", "FILENAME", "night"));
        assertEquals("ERROR_SAVING", sentStatus("ERROR"));
        handle(service, request("EXPAND", "FILENAME", "night"));
        assertEquals("ERROR_EXPANDING", sentStatus("ERROR"));
    }

    @Test
    public void loadReportsWhyNothingWasLoaded() throws Exception {
        setCurrent(new PlaylistExpander("p3", "Old").build());
        handle(service, request("SAVE", "FILENAME", "old"));
        // Waiting 5 ms makes the saved file older than the 1 ms maximum age used next, so the load
        // is refused as STALE.
        Thread.sleep(5);
        handle(service, request("LOAD", "FILENAME", "old", "MAX_AGE_MILLISECS", 1L));
        assertEquals("STALE", sentStatus("PLAYLIST_NOT_LOADED"));

        // A name with no file behind it gives NOT_FOUND on the same broadcast as STALE.
        handle(service, request("LOAD", "FILENAME", "absent"));
        assertEquals("NOT_FOUND", sentStatus("PLAYLIST_NOT_LOADED"));

        // LOAD without a FILENAME extra is an ERROR with ERROR_LOADING, unlike the two not-loaded
        // cases above.
        handle(service, request("LOAD"));
        assertEquals("ERROR_LOADING", sentStatus("ERROR"));

        // A file that reads but does not decode: the cache fails without a throw.
        try (OutputStream out = context.openFileOutput("garbled", 0)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        handle(service, request("LOAD", "FILENAME", "garbled"));
        assertEquals("ERROR_LOADING", sentStatus("PLAYLIST_NOT_LOADED"));
        // The failure is stored as the status too, so the status getter returns ERROR_LOADING
        // afterwards.
        assertEquals(PlaylistStatus.ERROR_LOADING, helper(helpers[1]));
    }

    @Test
    public void cancelThenLoadIsCancelled() {
        // CANCEL goes through the normal start path with start id 1, on a service instance of its
        // own. The LOAD handled on that same instance is then reported as CANCELLED_LOADING.
        IntentService cancelled = Robolectric.buildService(cls, request("CANCEL"))
                .create().startCommand(0, 1).get();
        handle(cancelled, request("LOAD", "FILENAME", "ghosts"));
        assertEquals("CANCELLED_LOADING", sentStatus("ERROR"));
    }

    @Test
    public void statusHelpersAnswerFromTheStoredStatus() {
        // With no status stored yet, the getter returns UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, helper(helpers[1]));
        for (PlaylistStatus stored : new PlaylistStatus[] {PlaylistStatus.LOADING,
                PlaylistStatus.EXPANDING, PlaylistStatus.SAVING, PlaylistStatus.SAVED}) {
            // commit writes at once, so the helpers called next read this value. The key is
            // "STATUS" in preferences named by prefs.
            context.getSharedPreferences(prefs, 0).edit().putString("STATUS", stored.name()).commit();
            assertEquals(stored, helper(helpers[1]));
            // Worked cases: LOADING makes only the loading helper true; EXPANDING makes
            // isExpanding and both combined helpers true; SAVING makes only the saving helper
            // true; SAVED makes all of them false.
            assertEquals(stored == PlaylistStatus.EXPANDING, helper("isExpanding"));
            assertEquals(stored == PlaylistStatus.LOADING || stored == PlaylistStatus.EXPANDING,
                    helper(helpers[2]));
            assertEquals(stored == PlaylistStatus.SAVING || stored == PlaylistStatus.EXPANDING,
                    helper(helpers[3]));
        }
    }
}
