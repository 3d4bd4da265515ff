/*
 * Drives the EagleCamera plug-in through Host's Cordova bridge and checks what each action
 * answers: getInfo's JSON fields, the exact error for each failed session, a password change that
 * replaces the old one, and the watch dialog with its monitor, audio toggle and close button. Each
 * test gets its own Host and plug-in, and run blocks on the main looper until the first result
 * arrives.
 */
package com.renvovia.plugins.ralnorio.eagleCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ralnorio.topaze.Host;
import com.ralnorio.topaze.R;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EagleCameraTest {

    private static final String GARDEN = "EAGLE1A2B3C4D5E6F7G8";
    private static final String PORCH = "EAGLE9Z8Y7X6W5V4U3T2";

    /**
     * Declared before plugin because field initialisers run in order, and plugin() needs this
     * host's activity and web view.
     */
    private final Host host = new Host(false);
    private final EagleCamera plugin = host.plugin(new EagleCamera(), "EagleCamera");

    private PluginResult run(String action, Object... args) throws Exception {
        return host.await(host.execute(plugin, action, args));
    }

    /**
     * Status is compared by ordinal because PluginResult holds it as an int, and getStrMessage
     * gives the message as plain text.
     */
    private static void assertResult(PluginResult.Status status, String message, PluginResult result) {
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
    }

    @Test
    public void getInfoAnswersTheCamerasAddressesAndFirmware() throws Exception {
        PluginResult result = run("getInfo", GARDEN, "admin", "garden42");

        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONObject info = new JSONObject(result.getMessage());
        assertEquals("192.168.1.31", info.getString("ipAddress"));
        assertEquals("00:1A:2B:3C:4D:5E", info.getString("macAddress"));
        assertEquals("3.2.7", info.getString("firmwareVersion"));
    }

    @Test
    public void sessionFailuresAnswerTheirError() throws Exception {
        // Each UID, or GARDEN with a wrong password, must fail with exactly the named error and
        // nothing more.
        assertResult(PluginResult.Status.ERROR, "UNKNOWN_DEVICE", run("getInfo", "EAGLENOSUCHCAMERA000", "admin", "x"));
        assertResult(PluginResult.Status.ERROR, "WRONG_PASSWORD", run("getInfo", GARDEN, "admin", "wrong"));
        assertResult(PluginResult.Status.ERROR, "TIMEOUT", run("getInfo", "EAGLE0FF11NE22OFF33L", "admin", "attic7"));
        assertResult(PluginResult.Status.ERROR, "UNSUPPORTED", run("getInfo", "EAGLE0LD22MODEL33XYZ", "admin", "shed1"));
    }

    @Test
    public void getInfoWithAnEmptyValueAnswersOneError() throws Exception {
        // The id is kept apart from await, and the first result must be an error naming the key
        // whose value came back empty.
        String id = host.execute(plugin, "getInfo", "EAGLE3N0MACADDRESS00", "admin", "cellar5");
        assertResult(PluginResult.Status.ERROR, "Bad response for !network.hwaddress", host.await(id));
    }

    @Test
    public void changePasswordLetsTheCameraTakeOnlyTheNewPassword() throws Exception {
        // Order matters: the change runs first, so later calls meet the new password, and the last
        // one shows that the old password cannot start another change.
        assertEquals(PluginResult.Status.OK.ordinal(), run("changePassword", PORCH, "admin", "porch2020", "porch2021").getStatus());

        assertResult(PluginResult.Status.ERROR, "WRONG_PASSWORD", run("getInfo", PORCH, "admin", "porch2020"));
        assertEquals(PluginResult.Status.OK.ordinal(), run("getInfo", PORCH, "admin", "porch2021").getStatus());
        assertResult(PluginResult.Status.ERROR, "WRONG_PASSWORD", run("changePassword", PORCH, "admin", "porch2020", "other"));
    }

    @Test
    public void watchShowsTheVideoOnTheFirstFrameAndClosesWithOk() throws Exception {
        // execute returns before any result, so the dialog can be fetched at once; the last
        // argument, 0, is the channel the audio log lines name.
        String id = host.execute(plugin, "watch", GARDEN, "Garden", "admin", "garden42", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View softMonitor = dialog.findViewById(R.id.softMonitorLayout);
        TextView status = dialog.findViewById(R.id.txtStatus);

        // The first frame shows the monitor and hides the status layout, while the status text
        // keeps its earlier message.
        assertTrue(Host.waitFor(() -> softMonitor.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, dialog.findViewById(R.id.statusLayout).getVisibility());
        assertEquals("Connected, waiting for video…", status.getText().toString());

        View audio = dialog.findViewById(R.id.toggleAudio);
        audio.performClick();
        // The clicks are checked through the IOTCamera log tag, where each one logs listening or
        // stopped in turn.
        assertTrue(Host.waitFor(() -> logged("audio on channel 0: listening"), 5000));
        audio.performClick();
        assertTrue(Host.waitFor(() -> logged("audio on channel 0: stopped"), 5000));

        dialog.findViewById(R.id.closeLiveView).performClick();
        assertResult(PluginResult.Status.OK, "OK", host.await(id));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void watchWithAWrongPasswordClosesWithWrongPassword() throws Exception {
        String id = host.execute(plugin, "watch", GARDEN, "Garden", "admin", "wrong", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertResult(PluginResult.Status.ERROR, "WRONG_PASSWORD", host.await(id));
        assertTrue(Host.waitFor(() -> !dialog.isShowing(), 5000));
        // The error is sent once; closing the dialog afterwards adds no second result.
        assertEquals(1, host.results(id).size());
    }

    @Test
    public void unknownActionsAndWrongArgumentCountsAnswerErrors() throws Exception {
        // An unknown action, and getInfo with two arguments instead of three, each answer an error
        // with exactly this text.
        assertResult(PluginResult.Status.ERROR, "record not found !", run("record", GARDEN));
        assertResult(PluginResult.Status.ERROR, "WRONG PARAMETERS NUMBERS. 3 parameters expected", run("getInfo", GARDEN, "admin"));
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("IOTCamera").stream().anyMatch(log -> log.msg.equals(message));
    }
}
