package stubs;

import com.videogo.exception.BaseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Part of the EZVIZ SDK stand-in (stubs/): the simulated cameras and the access tokens that the
 * vendor's cloud accepts, read once from the file that the system property ezviz.cameras names
 * (stubs/ezviz-cameras.properties by default). The SDK stand-in and the ISAPI stand-in server
 * share them, as the SDK and the cloud reach the same cameras.
 */
public final class EzvizCameras {

    public static final int ERROR_DEVICE_OFFLINE = 400901;
    public static final int ERROR_TOKEN_INVALID = 400902;
    public static final int ERROR_DEVICE_NOT_EXIST = 120002;

    private static Map<String, Camera> cameras;
    private static List<String> tokens;

    private EzvizCameras() {
    }

    /** One simulated camera; the fields a camera can change are volatile. */
    public static final class Camera {
        public final String serial;
        public final String code;
        public final String type;
        public final boolean online;
        public final boolean ptz;
        public final boolean talk;
        public final boolean privacyMask;
        public final String resolution;
        public final String accessPoint;
        /** Start and end of each recording on the SD card, in epoch milliseconds. */
        public final List<long[]> records = new ArrayList<>();
        public volatile boolean activated;
        public volatile boolean privateMaskOn;
        public volatile String wifiSsid;
        public volatile String wifiKey;

        Camera(String serial, Properties p) {
            this.serial = serial;
            code = p.getProperty(serial + ".code", "");
            type = p.getProperty(serial + ".type", "");
            online = Boolean.parseBoolean(p.getProperty(serial + ".online"));
            ptz = Boolean.parseBoolean(p.getProperty(serial + ".ptz"));
            talk = Boolean.parseBoolean(p.getProperty(serial + ".talk"));
            privacyMask = Boolean.parseBoolean(p.getProperty(serial + ".privacyMask"));
            resolution = p.getProperty(serial + ".resolution", "640:360");
            accessPoint = p.getProperty(serial + ".ap", "");
            activated = Boolean.parseBoolean(p.getProperty(serial + ".activated"));
            for (String span : p.getProperty(serial + ".records", "").split(",")) {
                if (!span.trim().isEmpty()) {
                    String[] ends = span.trim().split("-");
                    records.add(new long[]{parse(ends[0]), parse(ends[1])});
                }
            }
        }
    }

    public static synchronized List<Camera> all() {
        load();
        return new ArrayList<>(cameras.values());
    }

    public static synchronized Camera find(String serial) {
        load();
        return cameras.get(serial);
    }

    public static synchronized boolean isTokenValid(String token) {
        load();
        return token != null && tokens.contains(token);
    }

    /**
     * The camera that a cloud request with this token reaches, or the cloud's error: a bad token, a
     * serial it doesn't know, an offline camera.
     */
    public static Camera reach(String token, String serial) throws BaseException {
        if (!isTokenValid(token)) {
            throw new BaseException("AccessToken is invalid", ERROR_TOKEN_INVALID);
        }
        Camera camera = find(serial);
        if (camera == null) {
            throw new BaseException("Device does not exist", ERROR_DEVICE_NOT_EXIST);
        }
        if (!camera.online) {
            throw new BaseException("Device is offline", ERROR_DEVICE_OFFLINE);
        }
        return camera;
    }

    private static void load() {
        if (cameras != null) {
            return;
        }
        Properties p = new Properties();
        String path = System.getProperty("ezviz.cameras", "stubs/ezviz-cameras.properties");
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("EZVIZ: no camera list at " + path, e);
        }
        cameras = new LinkedHashMap<>();
        tokens = Arrays.asList(p.getProperty("tokens", "").split(","));
        for (String key : p.stringPropertyNames()) {
            int dot = key.indexOf('.');
            if (dot > 0 && !cameras.containsKey(key.substring(0, dot))) {
                cameras.put(key.substring(0, dot), new Camera(key.substring(0, dot), p));
            }
        }
    }

    private static long parse(String utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("EZVIZ: bad recording time " + utc, e);
        }
    }
}
