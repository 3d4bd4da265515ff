/*
 * Drives HikCamera's watch and displayOrientationScreen through Host. Each action starts a viewer
 * activity that the test builds from the started intent, gives a surface so the current camera
 * plays, and then works by clicks, touches and permission answers. Checks cover tabs, the buttons
 * shown for each camera's abilities, files saved, log lines, the camera stubs' state, the actions
 * the backend server records, and the result that handBack returns. Before each test the
 * CameraService singleton is cleared and both servers start; after each test they stop.
 */
package com.welvera.camera;

import static com.welvera.camera.HikCameraRecordsTest.TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.ralnorio.topaze.Host;
import com.ralnorio.topaze.R;
import com.welvera.camera.services.CameraService;
import com.welvera.camera.tasks.GetInPrivateTask;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

import stubs.BackendServer;
import stubs.EzvizCameras;
import stubs.IsapiServer;

/**
 * watch and displayOrientationScreen: their screens and fragments on the EZVIZ stand-in, with
 * the ISAPI and backend stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class HikCameraViewerTest {

    /**
     * GARDEN is listed first, with PTZ and talk; PORCH is listed second, with neither.
     */
    static final String GARDEN = "C12345678";
    static final String PORCH = "D87654321";

    final Host host = new Host(false);
    final HikCamera plugin = host.plugin(new HikCamera(), "HikCamera");
    final IsapiServer isapi;
    final BackendServer backend;
    /**
     * The running backend server's URL, passed in the watch arguments and in
     * aPlayFailureShowsItsReason.
     */
    String backendUrl;

    /**
     * The servers are created once per test instance but started and stopped around each test.
     */
    public HikCameraViewerTest() throws Exception {
        isapi = new IsapiServer();
        backend = new BackendServer();
    }

    @Before
    public void startServers() throws Exception {
        // Each test starts with the service as a freshly started app has it.
        Field instance = CameraService.class.getDeclaredField("instance");
        // instance is private, so setAccessible comes first; the target is null because the field
        // is static.
        instance.setAccessible(true);
        instance.set(null, null);
        // The URL of IsapiServer goes into a system property, while the backend URL is kept in a
        // field.
        System.setProperty("hik.isapi.url", isapi.start());
        backendUrl = backend.start();
        // Resetting the flag keeps a mask left on by one test from carrying into the next.
        EzvizCameras.find(GARDEN).privateMaskOn = false;
    }

    @After
    public void stopServers() {
        isapi.stop();
        backend.stop();
    }

    /**
     * Returns one camera as JSON text rather than as an object, with cameraNumber always 1.
     */
    static String camera(String serial, String code, String name, boolean ptz, boolean talk) throws Exception {
        return new JSONObject().put("uid", serial).put("validationCode", code).put("name", name)
                .put("isPtzCamera", ptz).put("hasTalkSupport", talk).put("cameraNumber", 1).toString();
    }

    String open(String current) throws Exception {
        // The array holds the camera texts and is then turned to text itself, so watch gets nested
        // JSON strings, with GARDEN at index 0 and PORCH at index 1.
        String cameras = new JSONArray().put(camera(GARDEN, "QWERTY", "Garden", true, true))
                .put(camera(PORCH, "ZXCVBN", "Porch", false, false)).toString();
        // watch takes "x" and one array of nine entries, in order: cameras, current serial, token,
        // session id, "SYS1", backend URL, an empty text, "key" and "Session".
        return host.execute(plugin, "watch", "x",
                new JSONArray().put(cameras).put(current).put(TOKEN).put("session-1").put("SYS1").put(backendUrl).put("").put("key").put("Session"));
    }

    /** The viewer opened on the garden camera, its video playing. */
    Host.Screen<HikCameraViewerActivity> playing() throws Exception {
        open(GARDEN);
        Host.Screen<HikCameraViewerActivity> screen = host.startedScreen(HikCameraViewerActivity.class);
        // giveSurface gives the current fragment a 640 by 360 surface and waits up to 10 s for the
        // video to play.
        Host.giveSurface(screen.activity);
        return screen;
    }

    /**
     * performClick is true only when a click listener ran, so a button without one fails the test.
     */
    static void click(Host.Screen<?> screen, int id) {
        assertTrue(screen.activity.findViewById(id).performClick());
    }

    static void touch(View view, int action) {
        // The point and both times are 0; only the action changes between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static String latestDialogTitle() {
        // At least one alert must have been built; the result is null once the latest alert is no
        // longer showing, so waits can poll it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString() : null;
    }

    static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void watchShowsATabPerCameraAndPlaysTheCurrentOne() throws Exception {
        // PORCH is the second camera, so tab 1 is selected even though GARDEN comes first.
        String id = open(PORCH);
        Host.Screen<HikCameraViewerActivity> screen = host.startedScreen(HikCameraViewerActivity.class);
        TabLayout tabs = screen.activity.findViewById(R.id.main_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Porch", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        Host.giveSurface(screen.activity);
        // The porch camera has no talk, PTZ or privacy mask.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.main_micro_button).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.ptw_left_image_view).getVisibility());
        assertEquals(View.GONE, screen.activity.findViewById(R.id.main_private_button).getVisibility());
        assertTrue(screen.activity.findViewById(R.id.main_speaker_button).isEnabled());

        // Another call while the viewer is open is answered on its own; the viewer's result still
        // goes to watch.
        assertEquals(PluginResult.Status.OK.ordinal(), host.await(host.execute(plugin, "checkPassword", "a", "b", "Home", "secret99")).getStatus());
        // Close finishes the viewer, and handBack goes through Cordova to watch's callback, not to
        // checkPassword's.
        click(screen, R.id.main_close_image_view);
        screen.handBack();
        assertEquals(PluginResult.Status.OK.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void aPhotoIsSavedThenTheSavedDialogShows() throws Exception {
        Host.Screen<HikCameraViewerActivity> screen = playing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(screen, R.id.main_photo_button);

        // The dialog shows after saving, so the test polls its title for up to 5 s.
        assertTrue(Host.waitFor(() -> "Photo saved".equals(latestDialogTitle()), 5000));
        // Pictures go to a Hik folder under the shared Pictures folder, so exactly one file there
        // means the tap saved one photo.
        File[] pictures = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "Hik").listFiles();
        assertEquals(1, pictures.length);
        // Only the end of the name, _CAMERA plus the serial plus .png, is checked.
        assertTrue(pictures[0].getName().endsWith("_CAMERA" + GARDEN + ".png"));
    }

    @Test
    public void recordingShowsItsTimeLocksTheTabsAndWarnsOnLeaving() throws Exception {
        String id = open(GARDEN);
        Host.Screen<HikCameraViewerActivity> screen = host.startedScreen(HikCameraViewerActivity.class);
        Host.giveSurface(screen.activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(screen, R.id.main_video_button);
        TextView duration = screen.activity.findViewById(R.id.duration_text_view);
        // The elapsed time counts up from the start of recording, so 00:01 means one second has
        // passed.
        assertTrue(Host.waitFor(() -> "00:01".equals(duration.getText().toString()), 5000));
        assertEquals(View.VISIBLE, duration.getVisibility());

        TabLayout tabs = screen.activity.findViewById(R.id.main_tab_layout);
        // A lift on the porch tab's view is refused while recording: the warning shows and tab 0
        // stays selected.
        touch(tabs.getTabAt(1).getCustomView(), MotionEvent.ACTION_UP);
        assertEquals("Recording in progress", latestDialogTitle());
        assertEquals(0, tabs.getSelectedTabPosition());

        // Back shows the same warning, and its positive button saves the recording, shows the
        // saved dialog and finishes the viewer, which handBack checks.
        screen.activity.onBackPressed();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recording in progress", latestDialogTitle());
        assertTrue(warning.findViewById(R.id.dialog_button_positive).performClick());
        assertEquals("Video saved", latestDialogTitle());

        // One non-empty file under Movies/Hik is the saved recording.
        File[] videos = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), "Hik").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);
        screen.handBack();
        assertEquals(PluginResult.Status.OK.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void voiceTalkAsksForThePermissionAndSoundToggles() throws Exception {
        Host.Screen<HikCameraViewerActivity> screen = playing();
        View micro = screen.activity.findViewById(R.id.main_micro_button);

        // The first tap asks for RECORD_AUDIO and leaves the button off.
        click(screen, R.id.main_micro_button);
        assertFalse(micro.isActivated());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denied once, it is asked for again on the next tap.
        ShadowActivity.PermissionsRequest first = shadowOf(screen.activity).getLastRequestedPermission();
        screen.activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // The rationale flag is set after the denial, and a new request object proves the second
        // tap asked again.
        shadowOf(screen.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(screen, R.id.main_micro_button);
        assertNotSame(first, shadowOf(screen.activity).getLastRequestedPermission());
        // The app holds the permission before the granted answer arrives, and only then does the
        // button turn on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(micro.isActivated());

        View speaker = screen.activity.findViewById(R.id.main_speaker_button);
        click(screen, R.id.main_speaker_button);
        assertTrue(speaker.isActivated());
        click(screen, R.id.main_speaker_button);
        assertFalse(speaker.isActivated());
    }

    @Test
    public void privateModeGoesOnAndOffThroughIsapi() throws Exception {
        Host.Screen<HikCameraViewerActivity> screen = playing();
        View privateButton = screen.activity.findViewById(R.id.main_private_button);
        View overlay = screen.activity.findViewById(R.id.camera_in_private_container);

        // The switch goes through the server to the camera stub, so the test waits for the button
        // and then checks the stub's flag, the overlay and the disabled photo button.
        click(screen, R.id.main_private_button);
        assertTrue(Host.waitFor(privateButton::isActivated, 5000));
        assertTrue(EzvizCameras.find(GARDEN).privateMaskOn);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(screen.activity.findViewById(R.id.main_photo_button).isEnabled());

        click(screen, R.id.main_private_button);
        // Off is done only when the button is inactive and enabled again.
        assertTrue(Host.waitFor(() -> !privateButton.isActivated() && privateButton.isEnabled(), 5000));
        assertFalse(EzvizCameras.find(GARDEN).privateMaskOn);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(screen.activity.findViewById(R.id.main_photo_button).isEnabled());
    }

    @Test
    public void readingPrivateModeFailsWhenTheServerAnswersAnError() throws Exception {
        // A one-slot array lets the anonymous callback store the answer.
        String[] answer = new String[1];
        // The task's two params are a serial and TOKEN; for this serial the server answers with an
        // error.
        new GetInPrivateTask(new GetInPrivateTask.TaskResult() {
            @Override
            public void onGetInPrivateSuccess(Boolean privateEnable) {
                answer[0] = "success";
            }

            @Override
            public void onGetInPrivateFail(String message) {
                answer[0] = message;
            }
        }).execute("F00000404", TOKEN);
        assertTrue(Host.waitFor(() -> answer[0] != null, 5000));
        // The failure message is the reason text of the server's error status.
        assertEquals("Service Unavailable", answer[0]);
    }

    @Test
    public void aRecordingEndsWhenItsPlayerIsGoneBeforeItStops() throws Exception {
        Host.Screen<HikCameraViewerActivity> screen = playing();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, R.id.main_video_button);
        assertTrue(CameraService.Instance().isVideoRecording(GARDEN));

        // The player is dropped, as on a play failure, then the screen leaves the foreground.
        CameraService.Instance().setPlayer(GARDEN, null);
        // Pausing and stopping the screen must end the recording even though the player has
        // already been dropped.
        screen.controller.pause().stop();
        assertFalse(CameraService.Instance().isVideoRecording(GARDEN));
    }

    @Test
    public void ptzArrowsMoveTheCameraAndPresetGoesThroughTheBackend() throws Exception {
        Host.Screen<HikCameraViewerActivity> screen = playing();
        View left = screen.activity.findViewById(R.id.ptw_left_image_view);
        assertEquals(View.VISIBLE, left.getVisibility());

        // Down starts a left move and up stops it, both at speed 2, as the EZGlobalSDK log lines
        // show.
        touch(left, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> logged("EZGlobalSDK", "PTZ " + GARDEN + ": EZPTZActionSTART EZPTZCommandLeft speed 2"), 5000));
        touch(left, MotionEvent.ACTION_UP);
        assertTrue(Host.waitFor(() -> logged("EZGlobalSDK", "PTZ " + GARDEN + ": EZPTZActionSTOP EZPTZCommandLeft speed 2"), 5000));

        // The preset goes through the backend, which records goto with SYS1 and the serial from
        // watch's arguments.
        click(screen, R.id.move_preset_image_view);
        assertTrue(Host.waitFor(() -> backend.actions().contains("goto SYS1 " + GARDEN), 5000));
    }

    @Test
    public void settingsRecordsBackAndBadEntriesAnswerThePage() throws Exception {
        String id = open(GARDEN);
        Host.Screen<HikCameraViewerActivity> screen = host.startedScreen(HikCameraViewerActivity.class);
        // Settings finishes the viewer with a JSON result naming the action and the camera;
        // records names videos, and back gives a plain OK.
        click(screen, R.id.main_settings_button);
        screen.handBack();
        JSONObject settings = new JSONObject(host.await(id).getMessage());
        assertEquals("settings", settings.getString("action"));
        assertEquals(GARDEN, settings.getString("camera"));

        id = open(GARDEN);
        screen = host.startedScreen(HikCameraViewerActivity.class);
        click(screen, R.id.main_records_button);
        screen.handBack();
        assertEquals("videos", new JSONObject(host.await(id).getMessage()).getString("action"));

        id = open(GARDEN);
        screen = host.startedScreen(HikCameraViewerActivity.class);
        screen.activity.onBackPressed();
        screen.handBack();
        assertEquals(PluginResult.Status.OK.ordinal(), host.await(id).getStatus());

        // A cameras entry that is not camera JSON still starts the viewer, which finishes itself
        // with an error.
        id = host.execute(plugin, "watch", "x", new JSONArray().put("not cameras"));
        host.startedScreen(HikCameraViewerActivity.class).handBack();
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void landscapeShowsOnePlayerWithABottomBarThatHidesAndComesBack() throws Exception {
        // +land makes the configuration landscape before the viewer is built, and then only one
        // player fragment is made.
        RuntimeEnvironment.setQualifiers("+land");
        open(GARDEN);
        Host.Screen<HikCameraViewerActivity> screen = host.startedScreen(HikCameraViewerActivity.class);
        assertEquals(1, screen.activity.getSupportFragmentManager().getFragments().size());
        Host.giveSurface(screen.activity);
        // The video is fitted to the view's size given with the surface.
        View video = screen.activity.findViewById(R.id.camera_surface_view);
        assertEquals(640, video.getLayoutParams().width);
        assertEquals(360, video.getLayoutParams().height);
        View bar = screen.activity.findViewById(R.id.bottom_bar_constraint_layout);
        View dot = screen.activity.findViewById(R.id.main_dot_button);

        // Closing the bar swaps it for the dot button, and the dot brings the bar back.
        click(screen, R.id.main_bar_close_image_view);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(screen, R.id.main_dot_button);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, dot.getVisibility());
    }

    /**
     * Fifteen arguments, in order: serial, its code (QWERTY for GARDEN, otherwise ZXCVBN), "SYS1",
     * ptz, false, empty, title, empty, flip label, empty, session id, JSONObject.NULL, token,
     * "key", "Session".
     */
    String orientation(String serial, boolean ptz, String title, String flip) throws Exception {
        return host.execute(plugin, "displayOrientationScreen", serial, serial.equals(GARDEN) ? "QWERTY" : "ZXCVBN", "SYS1", ptz, false,
                "", title, "", flip, "", "session-7", JSONObject.NULL, TOKEN, "key", "Session");
    }

    @Test
    public void orientationScreenPlaysWithPtzFlipsAndConfirms() throws Exception {
        // backendUrl goes into hik.backend.url, while orientation() passes JSONObject.NULL in the
        // place where aPlayFailureShowsItsReason passes the URL.
        System.setProperty("hik.backend.url", backendUrl);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured only while the action runs and the screen is built, and
        // finally restores it even if either step throws.
        System.setOut(new PrintStream(printed, true));
        String id;
        Host.Screen<HikCameraOrientationViewerActivity> screen;
        try {
            id = orientation(GARDEN, true, "Aim the camera", "Turn over");
            screen = host.startedScreen(HikCameraOrientationViewerActivity.class);
        } finally {
            System.setOut(out);
        }
        // The access token is neither printed nor logged.
        assertFalse(printed.toString().contains(TOKEN));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(TOKEN)));
        assertEquals("Aim the camera", ((TextView) screen.activity.findViewById(R.id.orientation_viewer_title)).getText().toString());
        assertEquals("Turn over", ((TextView) screen.activity.findViewById(R.id.camera_flip_button)).getText().toString());
        Host.giveSurface(screen.activity);
        View up = screen.activity.findViewById(R.id.ptw_up_image_view);
        assertEquals(View.VISIBLE, up.getVisibility());

        // On this screen the up arrow moves at speed 1.
        touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(Host.waitFor(() -> logged("EZGlobalSDK", "PTZ " + GARDEN + ": EZPTZActionSTART EZPTZCommandUp speed 1"), 5000));
        // A touch that the system cancels stops the move as a lift does.
        touch(up, MotionEvent.ACTION_CANCEL);
        assertTrue(Host.waitFor(() -> logged("EZGlobalSDK", "PTZ " + GARDEN + ": EZPTZActionSTOP EZPTZCommandUp speed 1"), 5000));
        // Flip goes to the backend, which records flip with SYS1 and the serial; confirm then
        // answers "ok".
        click(screen, R.id.camera_flip_button);
        assertTrue(Host.waitFor(() -> backend.actions().contains("flip SYS1 " + GARDEN), 5000));

        click(screen, R.id.camera_valid_button);
        screen.handBack();
        assertEquals("ok", host.await(id).getStrMessage());
    }

    @Test
    public void orientationScreenClosesGoesBackAndRefusesBadEntries() throws Exception {
        String id = orientation(PORCH, false, "", "");
        Host.Screen<HikCameraOrientationViewerActivity> screen = host.startedScreen(HikCameraOrientationViewerActivity.class);
        // An empty title falls back to "Camera orientation", and without PTZ the arrows stay
        // hidden.
        assertEquals("Camera orientation", ((TextView) screen.activity.findViewById(R.id.orientation_viewer_title)).getText().toString());
        Host.giveSurface(screen.activity);
        assertEquals(View.GONE, screen.activity.findViewById(R.id.ptw_up_image_view).getVisibility());
        // Close and back each finish the screen with their own text.
        click(screen, R.id.main_close_image_view);
        screen.handBack();
        assertEquals("close", host.await(id).getStrMessage());

        id = orientation(PORCH, false, "", "");
        screen = host.startedScreen(HikCameraOrientationViewerActivity.class);
        click(screen, R.id.main_back_image_view);
        screen.handBack();
        assertEquals("back", host.await(id).getStrMessage());

        // With only the serial, the screen still starts, finishes itself and answers an error.
        id = host.execute(plugin, "displayOrientationScreen", PORCH);
        host.startedScreen(HikCameraOrientationViewerActivity.class).handBack();
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void aPlayFailureShowsItsReason() throws Exception {
        // WRONG1 is not GARDEN's code, so playing fails; here the backend URL is in the twelfth
        // place.
        host.execute(plugin, "displayOrientationScreen", GARDEN, "WRONG1", "SYS1", true, false,
                "", "", "", "", "", "session-7", backendUrl, TOKEN, "key", "Session");
        Host.Screen<HikCameraOrientationViewerActivity> screen = host.startedScreen(HikCameraOrientationViewerActivity.class);
        // The surface is given by hand because giveSurface waits for the information text to hide
        // and would throw.
        android.support.v4.app.Fragment fragment = screen.activity.getSupportFragmentManager().getFragments().get(0);
        TextureView surface = fragment.getView().findViewById(R.id.camera_surface_view);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);

        TextView information = fragment.getView().findViewById(R.id.information_text_view);
        assertTrue(Host.waitFor(() -> "The device is encrypted.".equals(information.getText().toString()), 5000));
        // ptz is passed as true, yet the arrows stay hidden when the video does not play.
        assertEquals(View.GONE, screen.activity.findViewById(R.id.ptw_up_image_view).getVisibility());
    }
}
