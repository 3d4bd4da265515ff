package com.ralnorio.topaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;

import com.welvera.camera.HikCameraFragment;
import com.welvera.camera.services.CameraService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Cordova's part, under Robolectric: an activity with the real CordovaInterfaceImpl, plug-ins
 * initialised as the host does, execute calls whose results the web view receives, and the screens
 * that a plug-in starts run and handed back as Android and Cordova would.
 */
public class Host {

    /**
     * setup() creates, starts and resumes the activity before Cordova wraps it.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
    /**
     * Concurrent collections, because plug-ins may send results from background threads while the
     * test thread reads them.
     */
    private final Map<String, List<PluginResult>> results = new ConcurrentHashMap<>();
    private final boolean print;
    private final CordovaWebView webView;
    private int nextCallback;

    public Host(boolean print) {
        this.print = print;
        // Only sendPluginResult does anything; every other web view call returns null. A method
        // with a primitive return type would therefore throw NullPointerException.
        webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CordovaWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        PluginResult result = (PluginResult) args[0];
                        // args[1] is the callback id. Results are kept per id in the order they
                        // arrive.
                        results.computeIfAbsent((String) args[1], id -> new CopyOnWriteArrayList<>()).add(result);
                        if (this.print) {
                            System.out.println("  -> " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
                        }
                    }
                    return null;
                });
    }

    public <T extends CordovaPlugin> T plugin(T plugin, String service) {
        // As Cordova does, this sets the service name that execute builds callback ids from, then
        // runs the plug-in's initialisation.
        plugin.privateInitialize(service, cordova, webView, new CordovaPreferences());
        return plugin;
    }

    /** Calls execute as the bridge does and returns the callback's id. */
    public String execute(CordovaPlugin plugin, String action, Object... args) throws Exception {
        // The counter belongs to the host, not to the plug-in. Example: the host's third execute,
        // on "EagleCamera", gets the id "EagleCamera2".
        String id = plugin.getServiceName() + (nextCallback++);
        if (print) {
            System.out.println(plugin.getServiceName() + "." + action + " " + new JSONArray(args));
        }
        // The boolean that execute returns is not looked at; only results sent through the
        // callback count.
        plugin.execute(action, new JSONArray(args), new CallbackContext(id, webView));
        return id;
    }

    /** The results the callback got so far. */
    public List<PluginResult> results(String id) {
        // Creates the list on first request, so the caller and the web view proxy share the same
        // list and later results appear in it.
        return results.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>());
    }

    /** Runs the main looper until the callback has a result (20 s at most), and returns its first. */
    public PluginResult await(String id) {
        if (!waitFor(() -> !results(id).isEmpty(), 20000)) {
            throw new AssertionError("no result for " + id);
        }
        // Later results, for example updates on a kept callback, stay in results(id).
        return results(id).get(0);
    }

    /** Runs the main looper until the condition holds, for at most the time given. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling first runs work that background threads posted to the main thread. The
            // condition is therefore checked after each pass, and at least once even when millis
            // is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // An interrupt ends the wait as a failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Gives the current camera's player its surface, as Android would once the view is on screen,
     * and waits until the video plays.
     */
    public static void giveSurface(AppCompatActivity activity) {
        int position = CameraService.Instance().getCurrentCameraPosition();
        Fragment fragment = null;
        for (Fragment candidate : activity.getSupportFragmentManager().getFragments()) {
            // Takes the first HikCameraFragment, then any later one that has no tag or a tag
            // ending in ":" plus the position. Example: position 1 picks a fragment tagged "…:1".
            if (candidate instanceof HikCameraFragment && (fragment == null || candidate.getTag() == null
                    || candidate.getTag().endsWith(":" + position))) {
                fragment = candidate;
            }
        }
        TextureView surface = fragment.getView().findViewById(R.id.camera_surface_view);
        // The player receives 640x360 as the view's size; the landscape test checks that the video
        // is fitted to it.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        View information = fragment.getView().findViewById(R.id.information_text_view);
        // The information text is hidden once the video plays.
        if (!waitFor(() -> information.getVisibility() == View.GONE, 10000)) {
            throw new AssertionError("the video does not play");
        }
    }

    /** Builds the screen the plug-in started for a result, as Android would, and runs it. */
    public <A extends Activity> Screen<A> startedScreen(Class<A> type) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The next started activity is taken from the queue, so each call checks the following
        // one.
        if (started == null || !started.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("no " + type.getSimpleName() + " started");
        }
        // The screen is built from the exact intent the plug-in started, so it sees the plug-in's
        // extras.
        return new Screen<>(Robolectric.buildActivity(type, started.intent).setup(), started.requestCode);
    }

    /** A started screen; closing it hands its result to the plug-in through Cordova. */
    public class Screen<A extends Activity> {
        public final ActivityController<A> controller;
        public final A activity;
        private final int requestCode;

        Screen(ActivityController<A> controller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.requestCode = requestCode;
        }

        /** After the screen finished itself: destroys it and hands its result back. */
        public void handBack() {
            // Only a screen that called finish() itself can hand back.
            if (!activity.isFinishing()) {
                throw new AssertionError(activity.getClass().getSimpleName() + " did not finish");
            }
            // Torn down first, so its pause, stop and destroy work has run before the plug-in sees
            // the result.
            controller.pause().stop().destroy();
            ShadowActivity shadow = shadowOf(activity);
            Intent data = shadow.getResultIntent();
            // Cordova passes the result to the plug-in that started the screen with this
            // requestCode.
            cordova.onActivityResult(requestCode, shadow.getResultCode(), data);
        }
    }
}
