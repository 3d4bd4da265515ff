package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK IOTC SDK's Camera (stubs/): no registry serves the SDK, and it drives a
 * device. Each Camera talks to one of the simulated cameras listed in the file that the system
 * property tutk.cameras names (stubs/tutk-cameras.properties by default). The simulated camera
 * answers from this Camera's own thread, through the registered listeners, as a real one would:
 * session and channel states, frames while shown, CGI values and password changes.
 */
public class Camera {

    public static final int DEFAULT_AV_CHANNEL = 0;

    static final int CONNECTION_STATE_CONNECTING = 1;
    static final int CONNECTION_STATE_CONNECTED = 2;
    static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    static final int CONNECTION_STATE_TIMEOUT = 6;
    static final int CONNECTION_STATE_UNSUPPORTED = 7;

    static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 818;
    static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 819;
    static final int IOTYPE_CGI_GET_REQ = -33554432;
    static final int IOTYPE_CGI_GET_RESP = -33554431;

    private static final String TAG = "IOTCamera";
    private static final long FRAME_INTERVAL_MS = 200;
    private static final Map<String, Device> devices = new HashMap<>();
    private static final Set<Integer> openSessions = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextSessionId = new AtomicInteger(1);

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IOTC camera");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, ScheduledFuture<?>> shows = new HashMap<>();
    private final Set<Integer> startedChannels = ConcurrentHashMap.newKeySet();
    private volatile Device device;
    private volatile int sessionId = -1;

    /**
     * Reads the simulated cameras once per process.
     */
    public static synchronized void init() {
        if (!devices.isEmpty()) {
            return;
        }
        Properties properties = new Properties();
        String path = System.getProperty("tutk.cameras", "stubs/tutk-cameras.properties");
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("IOTC: no camera list at " + path, e);
        }
        for (String key : properties.stringPropertyNames()) {
            int dot = key.indexOf('.');
            Device device = devices.computeIfAbsent(key.substring(0, dot), uid -> new Device());
            device.values.put(key.substring(dot + 1), properties.getProperty(key));
        }
    }

    static boolean isSessionOpen(int sid) {
        return openSessions.contains(sid);
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        // Snapshots are never taken here, so the listener is never called.
    }

    public boolean isSessionConnected() {
        return openSessions.contains(sessionId);
    }

    public int getMSID() {
        return sessionId;
    }

    /**
     * Opens a session: connecting, then connected, unknown device, timeout (offline camera) or
     * unsupported.
     */
    public void connect(String uid) {
        worker.execute(() -> {
            sessionInfo(CONNECTION_STATE_CONNECTING);
            Device found;
            synchronized (Camera.class) {
                found = devices.get(uid);
            }
            if (found == null) {
                sessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
            } else if ("offline".equals(found.values.get("status"))) {
                sessionInfo(CONNECTION_STATE_TIMEOUT);
            } else if ("unsupported".equals(found.values.get("status"))) {
                sessionInfo(CONNECTION_STATE_UNSUPPORTED);
            } else {
                device = found;
                sessionId = nextSessionId.getAndIncrement();
                openSessions.add(sessionId);
                sessionInfo(CONNECTION_STATE_CONNECTED);
            }
        });
    }

    /**
     * Logs in on a channel of the open session: connected, or wrong password.
     */
    public void start(int channel, String user, String password) {
        worker.execute(() -> {
            Device current = device;
            if (current == null || !isSessionConnected()) {
                return;
            }
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveChannelInfo(this, channel, CONNECTION_STATE_CONNECTING);
            }
            boolean accepted;
            synchronized (current) {
                accepted = user.equals(current.values.get("user")) && password.equals(current.values.get("password"));
            }
            if (accepted) {
                startedChannels.add(channel);
            }
            for (IRegisterIOTCListener listener : listeners) {
                listener.receiveChannelInfo(this, channel, accepted ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
            }
        });
    }

    /**
     * Hands a request to the camera. It answers a CGI get with the values asked for and a password
     * change with its result; it takes the other requests without an answer.
     */
    public void sendIOCtrl(int channel, int type, byte[] data) {
        worker.execute(() -> {
            Device current = device;
            if (current == null || !startedChannels.contains(channel)) {
                return;
            }
            if (type == IOTYPE_CGI_GET_REQ) {
                reply(channel, IOTYPE_CGI_GET_RESP, current.cgi(data));
            } else if (type == IOTYPE_USER_IPCAM_SETPASSWORD_REQ) {
                reply(channel, IOTYPE_USER_IPCAM_SETPASSWORD_RESP, current.changePassword(data));
            }
        });
    }

    /**
     * Sends a frame every 200 ms on a logged-in channel until stopShow or disconnect.
     */
    public void startShow(int channel, boolean audio, boolean softwareDecode) {
        worker.execute(() -> {
            if (!startedChannels.contains(channel) || shows.containsKey(channel)) {
                return;
            }
            AtomicInteger frameNumber = new AtomicInteger();
            shows.put(channel, worker.scheduleAtFixedRate(() -> {
                int number = frameNumber.getAndIncrement();
                Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.rgb(number * 16 % 256, 96, 160));
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveFrameData(this, channel, frame, System.currentTimeMillis());
                }
            }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS));
        });
    }

    public void stopShow(int channel) {
        worker.execute(() -> {
            ScheduledFuture<?> show = shows.remove(channel);
            if (show != null) {
                show.cancel(false);
            }
        });
    }

    public void startListening(int channel, boolean arg1, boolean arg2) {
        worker.execute(() -> Log.i(TAG, "audio on channel " + channel + ": listening"));
    }

    public void stopListening(int channel) {
        worker.execute(() -> Log.i(TAG, "audio on channel " + channel + ": stopped"));
    }

    public void disconnect() {
        worker.execute(() -> {
            for (ScheduledFuture<?> show : shows.values()) {
                show.cancel(false);
            }
            shows.clear();
            startedChannels.clear();
            openSessions.remove(sessionId);
            device = null;
        });
    }

    private void sessionInfo(int state) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveSessionInfo(this, state);
        }
    }

    private void reply(int channel, int type, byte[] data) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveIOCtrlData(this, channel, type, data);
        }
    }

    /**
     * One simulated camera: its settings by key, as in the camera list.
     */
    private static class Device {
        final Map<String, String> values = new LinkedHashMap<>();

        /** "key=value" for each key asked that the camera has, joined with ';'. */
        synchronized byte[] cgi(byte[] request) {
            ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            byte[] text = new byte[in.getInt()];
            in.get(text);
            StringBuilder answer = new StringBuilder();
            for (String key : new String(text, StandardCharsets.UTF_8).replaceFirst("^group=", "").split(",")) {
                if (values.containsKey(key) && !key.equals("user") && !key.equals("password")) {
                    answer.append(answer.length() == 0 ? "" : ";").append(key).append('=').append(values.get(key));
                }
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).put(bytes).array();
        }

        /** Result 0 and the new password when the old one matches, -1 otherwise. */
        synchronized byte[] changePassword(byte[] request) {
            boolean matches = AVIOCTRLDEFs.field(request, 0).equals(values.get("password"));
            if (matches) {
                values.put("password", AVIOCTRLDEFs.field(request, AVIOCTRLDEFs.FIELD_SIZE));
            }
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(matches ? 0 : -1).array();
        }
    }
}
