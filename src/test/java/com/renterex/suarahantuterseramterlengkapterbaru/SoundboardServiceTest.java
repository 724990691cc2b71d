/*
 * Drives SoundboardService through its start commands, playing stub sounds with Robolectric's
 * media player shadow. After each command it checks the playback state, audio focus state, player
 * position, title and notification. Each command goes to onStartCommand with a rising start id and
 * is followed by running the main looper, so the player's prepare and completion events land
 * before the asserts. playFor moves the simulated clock so a sound advances or ends. Sounds A and
 * B last 5000 ms and prepare at once, while SLOW takes 1000 ms to prepare.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {

    private static final String ACTION = "com.renterex.suarahantuterseramterlengkapterbaru.soundboard.action.";
    private static final Uri A = Uri.parse("file:///sdcard/sounds/A");
    private static final Uri B = Uri.parse("android.resource://com.renterex.suarahantuterseramterlengkapterbaru/raw/b");
    private static final Uri SLOW = Uri.parse("http://127.0.0.1/slow");

    private final Application context = RuntimeEnvironment.getApplication();
    private SoundboardService service;
    private int startId;

    @Before
    public void setUp() {
        for (Uri sound : new Uri[] {A, B}) {
            // Each stub entry gives a 5000 ms duration and a preparation delay of 0, so these
            // sounds start playing as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        service = Robolectric.buildService(SoundboardService.class).create().get();
    }

    /** Delivers the action as Android does, then lets the player's pending events run. */
    private void start(String action, Uri sound, String title) {
        Intent intent = new Intent(ACTION + action, sound);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        // The start id rises with each call, as it does for commands the system delivers.
        service.onStartCommand(intent, 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start(String action) {
        start(action, null, null);
    }

    private void playFor(long millis) {
        // Idling for a span advances the simulated clock, and the shadow player's position moves
        // with it. For example, 2000 ms of play after a start puts the position at 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ShadowAudioManager audio() {
        return shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    private String notificationText() {
        return shadowOf(notifications().getNotification(1)).getContentText().toString();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void assertPlaying(PlaybackState state, boolean playing) {
        // The service's state, focus and player fields are read directly. STOP sets the player to
        // null, so this check does not apply after STOP.
        assertEquals(state, service.playbackState);
        assertEquals(playing, service.player.isPlaying());
    }

    @Test
    public void urlPlaysSoundShownInNotificationWithFocus() {
        start("URL", A, null);
        assertPlaying(PlaybackState.Playing, true);
        // Without EXTRA_TITLE the title comes from the sound's last path segment, "A" here, and
        // the notification with id 1 shows it followed by " (playing)".
        assertEquals("A (playing)", notificationText());
        assertEquals(AudioFocusState.Focused, service.audioFocusState);
        assertEquals(AudioManager.STREAM_MUSIC, audio().getLastAudioFocusRequest().streamType);

        start("URL", B, "B");
        assertPlaying(PlaybackState.Playing, true);
        assertEquals("B", service.getCurrentTitle());
        assertEquals("B (playing)", notificationText());
        assertEquals(DataSource.toDataSource(context, B), shadowOf(service.player).getDataSource());
    }

    @Test
    public void pauseThenPlayIfPausedResumes() {
        start("URL", A, null);
        start("PAUSE");
        assertPlaying(PlaybackState.Paused, false);
        // Pausing gives up audio focus, and PAUSE_IF_PLAYING on a paused sound leaves it paused.
        assertEquals(AudioFocusState.NoFocusNoDuck, service.audioFocusState);

        start("PAUSE_IF_PLAYING");
        assertPlaying(PlaybackState.Paused, false);

        start("PLAY_IF_PAUSED");
        assertPlaying(PlaybackState.Playing, true);
        assertEquals(AudioFocusState.Focused, service.audioFocusState);

        start("PAUSE_IF_PLAYING");
        assertPlaying(PlaybackState.Paused, false);
    }

    @Test
    public void playWhilePlayingRestartsAndRewindGoesToStart() {
        start("URL", A, null);
        playFor(2000);
        assertEquals(2000, service.player.getCurrentPosition());

        // PLAY while already playing restarts from position 0 rather than continuing from 2000.
        start("PLAY");
        assertPlaying(PlaybackState.Playing, true);
        assertEquals(0, service.player.getCurrentPosition());

        playFor(1000);
        start("REWIND");
        assertEquals(0, service.player.getCurrentPosition());
        assertPlaying(PlaybackState.Playing, true);
    }

    @Test
    public void skipEndsSoundAndStopRemovesNotification() {
        start("URL", A, null);
        start("SKIP");
        // SKIP stops the sound but keeps the player. STOP below also releases the player, removes
        // the notification, drops focus and stops the service.
        assertPlaying(PlaybackState.Stopped, false);

        start("URL", B, "B");
        start("STOP");
        assertEquals(PlaybackState.Stopped, service.playbackState);
        assertNull(service.player);
        assertEquals(0, notifications().size());
        assertEquals(AudioFocusState.NoFocusNoDuck, service.audioFocusState);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void nullOrUnknownIntentChangesNothingAndBindingGivesService() {
        start("URL", A, null);
        // A null intent goes straight to onStartCommand. It and the unknown action leave sound A
        // playing with its title unchanged.
        service.onStartCommand(null, 0, ++startId);
        start("UNKNOWN", B, "B");
        assertPlaying(PlaybackState.Playing, true);
        assertEquals("A", service.getCurrentTitle());

        LocalBinder binder = (LocalBinder) service.onBind(new Intent());
        assertSame(service, binder.getService());
    }

    @Test
    public void soundEndsByItselfAndPlayLoadsOnlyAGivenSound() {
        start("URL", A, null);
        playFor(5000);
        assertPlaying(PlaybackState.Stopped, false);

        start("STOP");
        // After STOP, PLAY with no sound stays Stopped. With sound B it loads and plays B, titled
        // "b" from its path.
        start("PLAY");
        assertEquals(PlaybackState.Stopped, service.playbackState);
        start("PLAY", B, null);
        assertPlaying(PlaybackState.Playing, true);
        assertEquals("b", service.getCurrentTitle());
    }

    @Test
    public void soundIsRewoundOnlyOncePrepared() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, SLOW),
                new ShadowMediaPlayer.MediaInfo(5000, 1000));
        start("URL", SLOW, null);
        // The player now throws where a real one would fail: seeking an unprepared sound.
        shadowOf(service.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // While still Preparing, REWIND leaves the state alone. After the 1000 ms delay the sound
        // plays normally.
        start("REWIND");
        assertEquals(PlaybackState.Preparing, service.playbackState);
        playFor(1000);
        assertPlaying(PlaybackState.Playing, true);

        start("SKIP");
        // REWIND after SKIP leaves the sound stopped rather than starting it again.
        start("REWIND");
        assertPlaying(PlaybackState.Stopped, false);
    }

    @Test
    public void focusLossPausesGainRestoresAndDeniedFocusIsNotHeld() {
        start("URL", A, null);
        AudioManager.OnAudioFocusChangeListener listener = audio().getLastAudioFocusRequest().listener;
        // A transient loss that allows ducking still pauses playback and records NoFocusCanDuck.
        // Regaining focus sets Focused again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertPlaying(PlaybackState.Paused, false);
        assertEquals(AudioFocusState.NoFocusCanDuck, service.audioFocusState);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(AudioFocusState.Focused, service.audioFocusState);

        start("PAUSE");
        // When the next focus request is refused, PLAY_IF_PAUSED leaves the service without focus,
        // in NoFocusNoDuck.
        audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        start("PLAY_IF_PAUSED");
        assertEquals(AudioFocusState.NoFocusNoDuck, service.audioFocusState);
    }
}
