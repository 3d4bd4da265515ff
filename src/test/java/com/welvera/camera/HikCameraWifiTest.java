/*
 * Drives HikCamera's Wi-Fi actions while join rewrites Robolectric's Wi-Fi and connectivity
 * shadows, so a test can move the phone between the home network and a camera's network in the
 * middle of a job. A job that must outlive such a move is started with host.execute and collected
 * later with host.await, while run does both at once. atHome runs before every test and leaves the
 * phone on Home, with checkPassword accepted and C12345678 holding no network.
 */
package com.welvera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralnorio.topaze.Host;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.EzvizCameras;

/**
 * The Wi-Fi jobs, with Robolectric's Wi-Fi; the test moves the phone between networks as the OS
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class HikCameraWifiTest {

    private final Host host = new Host(false);
    private final HikCamera plugin = host.plugin(new HikCamera(), "HikCamera");
    private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

    @Before
    public void atHome() throws Exception {
        join("Home");
        assertEquals(PluginResult.Status.OK.ordinal(), run("checkPassword", "a", "b", "Home", "secret99").getStatus());
        // awaitCameraWifi waits while this is null and a later assertNull reads it, so both need
        // the camera to start each test with no network.
        EzvizCameras.find("C12345678").wifiSsid = null;
    }

    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private PluginResult run(String action, Object... args) throws Exception {
        return host.await(host.execute(plugin, action, args));
    }

    /** Waits, without running the main thread, until the camera has the home network. */
    private void awaitCameraWifi(String serial) throws InterruptedException {
        // Polls every 20 ms for at most 500 rounds, about 10 seconds, so a camera that never gets
        // the network fails the assert below instead of hanging the test.
        for (int i = 0; i < 500 && EzvizCameras.find(serial).wifiSsid == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Home", EzvizCameras.find(serial).wifiSsid);
    }

    @Test
    public void checkPasswordAndCurrentSsid() throws Exception {
        assertEquals("Error", run("checkPassword", "a", "b", "Home", "").getStrMessage());
        assertEquals("Home", run("getCurrentWifiSsid").getStrMessage());
        shadowOf(wifi).setConnectionInfo(null);
        assertEquals("Error", run("getCurrentWifiSsid").getStrMessage());
    }

    @Test
    public void initWifiHandsTheHomeNetworkToTheCameraAndComesBack() throws Exception {
        // Not awaited, so the job keeps running while the test switches networks under it; the 100
        // ms sleep gives it time to add the camera's network.
        String id = host.execute(plugin, "initWifi", "QWERTY", "C6N", "Home", "secret99");
        Thread.sleep(100);
        // The newest configured network is expected to be C6N-QWERTY, built from the second and
        // first arguments, in the double quotes that WifiConfiguration uses for SSIDs.
        assertEquals("\"C6N-QWERTY\"", wifi.getConfiguredNetworks().get(wifi.getConfiguredNetworks().size() - 1).SSID);
        join("C6N-QWERTY");
        awaitCameraWifi("C12345678");
        assertEquals("secret99", EzvizCameras.find("C12345678").wifiKey);
        // Rejoining Home is what separates this OK result from the Cannot reconnect case in the
        // next test.
        join("Home");

        assertEquals(PluginResult.Status.OK.ordinal(), host.await(id).getStatus());
    }

    @Test
    public void initWifiFailsWhenTheCameraRefusesOrTheHomeNetworkDoesNotComeBack() throws Exception {
        String id = host.execute(plugin, "initWifi", "QWERTY", "C6N", "", "secret99");
        join("C6N-QWERTY");
        assertEquals("Error", host.await(id).getStrMessage());
        assertNull(EzvizCameras.find("C12345678").wifiSsid);

        // This time the phone stays on the camera's network after the camera gets Home, so the job
        // is expected to end with Cannot reconnect.
        id = host.execute(plugin, "initWifi", "QWERTY", "C6N", "Home", "secret99");
        join("C6N-QWERTY");
        awaitCameraWifi("C12345678");
        assertEquals("Cannot reconnect", host.await(id).getStrMessage());

        // The phone refuses to add the camera's network.
        shadowOf(wifi).setAddNetworkFailure();
        assertEquals("Error", run("initWifi", "QWERTY", "C6N", "Home", "secret99").getStrMessage());
    }

    @Test
    public void initCurrentCameraWifiPushesTheSettingsOverTheCurrentNetwork() throws Exception {
        // On C3W-ZXCVBN the settings are expected to reach D87654321, and on Home the same call is
        // expected to fail.
        join("C3W-ZXCVBN");
        assertEquals(PluginResult.Status.OK.ordinal(), run("initCurrentCameraWifi", "Home", "secret99").getStatus());
        assertEquals("Home", EzvizCameras.find("D87654321").wifiSsid);

        join("Home");
        assertEquals("Error", run("initCurrentCameraWifi", "Home", "secret99").getStrMessage());
    }
}
