/*
 * Runs EagleCamera's and then HikCamera's jobs through Host against local ISAPI and backend
 * servers whose URLs go into system properties. join switches the phone's Wi-Fi between jobs. A
 * job that opens a screen or dialog is started with execute, driven by clicks and only then
 * awaited, while every other job is awaited at once.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.ralnorio.topaze.Host;
import com.ralnorio.topaze.R;
import com.renvovia.plugins.ralnorio.eagleCamera.EagleCamera;
import com.welvera.camera.HikCamera;
import com.welvera.camera.HikCameraOrientationViewerActivity;
import com.welvera.camera.HikCameraPlayer;
import com.welvera.camera.HikCameraViewerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.BackendServer;
import stubs.IsapiServer;

/**
 * The README's example: Cordova's part (Host) runs each plug-in from its start, execute, on the
 * stand-ins' simulated cameras and prints what each job answers. Run it with
 * mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * One token string shared by watch, watchRecord and displayOrientationScreen.
     */
    private static final String TOKEN = "at.k2tfq3v7cz0lj5m1-demo";

    @Test
    public void run() throws Exception {
        Host host = new Host(true);
        IsapiServer isapi = new IsapiServer();
        // Both properties are set before any plug-in is created or run, pointing hik.isapi.url and
        // hik.backend.url at the URLs the local servers' start calls return.
        System.setProperty("hik.isapi.url", isapi.start());
        BackendServer backend = new BackendServer();
        String backendUrl = backend.start();
        System.setProperty("hik.backend.url", backendUrl);

        EagleCamera eagle = host.plugin(new EagleCamera(), "EagleCamera");
        host.await(host.execute(eagle, "getInfo", "EAGLE1A2B3C4D5E6F7G8", "admin", "garden42"));
        host.await(host.execute(eagle, "changePassword", "EAQJJ5T2Z0E0M9J5M8V9", "admin", "porch2020", "porch2021"));
        String id = host.execute(eagle, "watch", "EAGLE1A2B3C4D5E6F7G8", "Garden", "admin", "garden42", 0);
        // The live view is the newest dialog, and waitFor gives its softMonitorLayout up to 5000
        // ms to become visible before the close button is clicked.
        Dialog live = ShadowDialog.getLatestDialog();
        Host.waitFor(() -> live.findViewById(R.id.softMonitorLayout).getVisibility() == View.VISIBLE, 5000);
        live.findViewById(R.id.closeLiveView).performClick();
        // The watch job's result is collected only after its dialog has been closed.
        host.await(id);

        HikCamera hik = host.plugin(new HikCamera(), "HikCamera");
        host.await(host.execute(hik, "searchSDRecords", "C12345678", "20240301T000000Z", "20240301T235959Z", "key"));
        host.await(host.execute(hik, "activate", "00011", "Garden2024"));
        // Each Wi-Fi job runs on the network the Wi-Fi test expects: Home for checkPassword and
        // getCurrentWifiSsid, a camera's network for initCurrentCameraWifi, and then Home again.
        join("Home");
        host.await(host.execute(hik, "checkPassword", "", "", "Home", "secret99"));
        host.await(host.execute(hik, "getCurrentWifiSsid"));
        join("C3W-ZXCVBN");
        host.await(host.execute(hik, "initCurrentCameraWifi", "Home", "secret99"));
        join("Home");

        // Each camera is added as a JSON string rather than an object, so cameras is an array of
        // two strings, and the second one has no isPtzCamera or hasTalkSupport.
        String cameras = new JSONArray()
                .put(new JSONObject().put("uid", "C12345678").put("validationCode", "QWERTY").put("name", "Garden")
                        .put("isPtzCamera", true).put("hasTalkSupport", true).put("cameraNumber", 1).toString())
                .put(new JSONObject().put("uid", "D87654321").put("validationCode", "ZXCVBN").put("name", "Porch")
                        .put("cameraNumber", 1).toString())
                .toString();
        // watch gets x and one JSONArray of nine values, among them the cameras text, the uid
        // C12345678, the token and the backend URL.
        id = host.execute(hik, "watch", "x", new JSONArray().put(cameras).put("C12345678").put(TOKEN)
                .put("session-1").put("SYS1").put(backendUrl).put("").put("key").put("Session"));
        Host.Screen<HikCameraViewerActivity> viewer = host.startedScreen(HikCameraViewerActivity.class);
        Host.giveSurface(viewer.activity);
        // WRITE_EXTERNAL_STORAGE is granted before the photo button is clicked, and the alert
        // dialog that follows gets up to 5000 ms to appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.activity.findViewById(R.id.main_photo_button).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_button_positive).performClick();
        viewer.activity.findViewById(R.id.main_close_image_view).performClick();
        viewer.handBack();
        host.await(id);

        // The recording window runs from 08:00 to 08:15 UTC on the same day, 15 minutes, in the
        // same basic ISO form that searchSDRecords used.
        id = host.execute(hik, "watchRecord", "C12345678", "Garden", "20240301T080000Z", "20240301T081500Z", TOKEN, "QWERTY", "key");
        Host.Screen<HikCameraPlayer> player = host.startedScreen(HikCameraPlayer.class);
        // information_text_view is expected to go GONE within 5000 ms, before the player is
        // closed.
        Host.waitFor(() -> player.activity.findViewById(R.id.information_text_view).getVisibility() == View.GONE, 5000);
        player.activity.findViewById(R.id.main_close_image_view).performClick();
        player.handBack();
        host.await(id);

        id = host.execute(hik, "displayOrientationScreen", "C12345678", "QWERTY", "SYS1", true, false, "", "", "", "", "",
                "session-7", JSONObject.NULL, TOKEN, "key", "Session");
        Host.Screen<HikCameraOrientationViewerActivity> orientation = host.startedScreen(HikCameraOrientationViewerActivity.class);
        Host.giveSurface(orientation.activity);
        orientation.activity.findViewById(R.id.camera_valid_button).performClick();
        orientation.handBack();
        host.await(id);

        isapi.stop();
        backend.stop();
    }

    /** The OS's part: the phone is on this Wi-Fi network. */
    private static void join(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Besides the SSID, a connected Wi-Fi network is made the active one, so both system
        // services agree on the network just joined.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
