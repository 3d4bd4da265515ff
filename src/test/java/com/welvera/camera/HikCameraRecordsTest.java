/*
 * Runs HikCamera's record actions through Host. searchSDRecords answers a JSON array of start and
 * stop times in epoch milliseconds, and activate answers according to the password and whether the
 * device was activated before. watchRecord starts HikCameraPlayer, whose time label, play button
 * and seek bar are driven on Robolectric's main looper, and idleFor moves that label by exactly
 * the seconds given.
 */
package com.welvera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnorio.topaze.Host;
import com.ralnorio.topaze.R;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * searchSDRecords, activate and watchRecord on the EZVIZ stand-in's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class HikCameraRecordsTest {

    /**
     * Also used by HikCameraViewerTest through a static import, wherever an access token is
     * passed.
     */
    static final String TOKEN = "at.k2tfq3v7cz0lj5m1-demo";

    private final Host host = new Host(false);
    private final HikCamera plugin = host.plugin(new HikCamera(), "HikCamera");

    private PluginResult run(String action, Object... args) throws Exception {
        return host.await(host.execute(plugin, action, args));
    }

    @Test
    public void searchSDRecordsAnswersTheRecordingsOfTheSpan() throws Exception {
        PluginResult result = run("searchSDRecords", "C12345678", "20240301T000000Z", "20240301T235959Z", "key");

        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONArray records = new JSONArray(result.getStrMessage());
        assertEquals(2, records.length());
        // 1709280000000 and 1709280900000 are 900000 ms apart, so this is a 15-minute recording
        // starting at 08:00 UTC, and the second one starts 90 minutes after the first.
        assertEquals(1709280000000L, records.getJSONObject(0).getLong("startTime"));
        assertEquals(1709280900000L, records.getJSONObject(0).getLong("stopTime"));
        assertEquals(1709285400000L, records.getJSONObject(1).getLong("startTime"));
    }

    @Test
    public void searchSDRecordsAnswersEmptyListsAndErrors() throws Exception {
        // A day with no recordings is an OK result whose text is the empty array.
        assertEquals("[]", run("searchSDRecords", "C12345678", "20240305T000000Z", "20240305T235959Z", "key").getStrMessage());

        // A dashed date is refused with the parse error text, which quotes the bad value.
        PluginResult badDate = run("searchSDRecords", "C12345678", "2024-03-01", "20240301T235959Z", "key");
        assertEquals(PluginResult.Status.ERROR.ordinal(), badDate.getStatus());
        assertEquals("Unparseable date: \"2024-03-01\"", badDate.getStrMessage());

        // An unknown serial answers the error text with its code in brackets.
        PluginResult unknown = run("searchSDRecords", "X00000000", "20240301T000000Z", "20240301T235959Z", "key");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        assertEquals("Device does not exist [120002]", unknown.getStrMessage());
    }

    @Test
    public void activateTakesOnlyAStrongPasswordAndOnlyOnce() throws Exception {
        // Order matters: "garden" is refused as weak and nothing is activated, "Garden2024"
        // succeeds, and repeating the call is answered already_activated.
        assertEquals("weak_password", run("activate", "00011", "garden").getStrMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), run("activate", "00011", "Garden2024").getStatus());
        assertEquals("already_activated", run("activate", "00011", "Garden2024").getStrMessage());
    }

    @Test
    public void activateTimesOutWhenNoCameraMatches() throws Exception {
        String id = host.execute(plugin, "activate", "NOSUCH", "Garden2024");
        // The second call starts 8 s after the first, so the two waits overlap.
        Thread.sleep(8000);
        // A second activation while the first waits: each times out on its own, to its own caller.
        String second = host.execute(plugin, "activate", "NOSUCH", "Garden2024");
        Thread.sleep(6000);
        // Neither callback has a result before await runs the main looper, and each one then gets
        // its own timeout.
        assertTrue(host.results(id).isEmpty());
        assertEquals("timeout", host.await(id).getStrMessage());
        assertTrue(host.results(second).isEmpty());
        assertEquals("timeout", host.await(second).getStrMessage());
    }

    @Test
    public void watchRecordPlaysTheSpanWithItsControls() throws Exception {
        // The span from 08:00 to 08:15 holds the first recording from the search test, so 15:00 is
        // the total; "QWERTY" is the validation code.
        String id = host.execute(plugin, "watchRecord", "C12345678", "Garden", "20240301T080000Z", "20240301T081500Z", TOKEN, "QWERTY", "key");
        Host.Screen<HikCameraPlayer> screen = host.startedScreen(HikCameraPlayer.class);
        TextView time = screen.activity.findViewById(R.id.camera_player_time);
        assertTrue(Host.waitFor(() -> screen.activity.findViewById(R.id.information_text_view).getVisibility() == View.GONE, 5000));
        // Once the video plays, three seconds of looper time read 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03/15:00", time.getText().toString());

        // The first tap pauses, so five seconds leave 00:03; the second tap resumes, and two more
        // seconds give 00:05.
        screen.activity.findViewById(R.id.main_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:03/15:00", time.getText().toString());
        screen.activity.findViewById(R.id.main_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:05/15:00", time.getText().toString());

        SeekBar seekBar = screen.activity.findViewById(R.id.camera_seek_bar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, as a drag would call it; 600000 ms is
        // 10:00.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(600000);
        seek.onStopTrackingTouch(seekBar);
        assertTrue(Host.waitFor(() -> time.getText().toString().equals("10:00/15:00"), 5000));

        // Close finishes the screen, and handBack passes its result to watchRecord's callback.
        screen.activity.findViewById(R.id.main_sound_button).performClick();
        screen.activity.findViewById(R.id.main_close_image_view).performClick();
        screen.handBack();
        assertEquals(PluginResult.Status.OK.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void watchRecordOfASpanWithoutRecordingsDoesNotPlay() throws Exception {
        host.execute(plugin, "watchRecord", "C12345678", "Garden", "20240305T080000Z", "20240305T081000Z", TOKEN, "QWERTY", "key");
        Host.Screen<HikCameraPlayer> screen = host.startedScreen(HikCameraPlayer.class);
        // The sleep gives background work time to run before the looper advances.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // With no recording in the span, the information text stays shown and the label stays at
        // zero of the 10-minute span.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.information_text_view).getVisibility());
        assertEquals("00:00 / 10:00", ((TextView) screen.activity.findViewById(R.id.camera_player_time)).getText().toString());
    }
}
