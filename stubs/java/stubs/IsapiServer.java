/*
 * Answers loopback HTTP GET and PUT of System/Hardware, checking the token, then the serial, then
 * the online flag against EzvizCameras, so a bad token gives 401 even for an unknown camera.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's ISAPI proxy (stubs/), on loopback: GET and PUT of System/Hardware for
 * the camera that the EZO-DeviceSerial header names, allowed by a valid EZO-AccessToken. A camera
 * with a privacy mask answers its enablePrivateMask state and takes a new one; a camera without
 * one leaves the element out and refuses the change.
 */
public class IsapiServer {

    private static final Pattern PRIVATE_MASK = Pattern.compile("<enablePrivateMask>\\s*(true|false)\\s*</enablePrivateMask>");

    private final HttpServer server;

    public IsapiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/hikvision/ISAPI/System/Hardware", this::hardware);
    }

    /**
     * Starts the server and returns the ISAPI base URL that the setting hik.isapi.url takes.
     */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/hikvision/ISAPI/";
    }

    public void stop() {
        server.stop(0);
    }

    private void hardware(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("EZO-AccessToken");
        EzvizCameras.Camera camera = EzvizCameras.find(String.valueOf(exchange.getRequestHeaders().getFirst("EZO-DeviceSerial")));
        if (!EzvizCameras.isTokenValid(token)) {
            reply(exchange, 401, status("Unauthorized"));
        } else if (camera == null) {
            reply(exchange, 404, status("Device does not exist"));
        } else if (!camera.online) {
            reply(exchange, 503, status("Device is offline"));
        } else if ("GET".equals(exchange.getRequestMethod())) {
            // Only enablePrivateMask follows the camera's state here; the IR light mode and
            // rotation are fixed text, whereas a real camera reports its current settings.
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<HardwareService version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\">\n"
                    + "<IrLightSwitch>\n<mode>open</mode>\n</IrLightSwitch>\n"
                    + (camera.privacyMask ? "<enablePrivateMask>" + camera.privateMaskOn + "</enablePrivateMask>\n" : "")
                    + "<enableRotate>false</enableRotate>\n</HardwareService>");
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            Matcher mask;
            try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                mask = PRIVATE_MASK.matcher(body.hasNext() ? body.next() : "");
            }
            if (!camera.privacyMask || !mask.find()) {
                reply(exchange, 403, status("Invalid operation"));
            } else {
                camera.privateMaskOn = Boolean.parseBoolean(mask.group(1));
                reply(exchange, 200, status("OK"));
            }
        } else {
            reply(exchange, 405, status("Method not allowed"));
        }
    }

    private static String status(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResponseStatus version=\"2.0\"><statusString>" + text + "</statusString></ResponseStatus>";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
