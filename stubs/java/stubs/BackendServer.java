package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (stubs/), on loopback: PUT
 * /v3/systems/{system}/cameras/hik/{serial}/default-position/goto and .../image/flip, with a
 * session in x-SessionId or a Bearer Authorization header. It answers 200 to a well-formed,
 * authorised request and keeps what it was asked to do, as "goto {system} {serial}" or
 * "flip {system} {serial}".
 */
public class BackendServer {

    private static final String PATH = "/mediator-service";
    private static final Pattern CAMERA_ACTION = Pattern.compile(PATH + "/v3/systems/([^/]+)/cameras/hik/([^/]+)/(default-position/goto|image/flip)");

    private final HttpServer server;
    private final List<String> actions = new CopyOnWriteArrayList<>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
    }

    /**
     * Starts the server and returns its base URL, the one the plug-ins' arguments (or the setting
     * hik.backend.url) give.
     */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the backend was asked to do, oldest first.
     */
    public List<String> actions() {
        return actions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = CAMERA_ACTION.matcher(exchange.getRequestURI().getPath());
        String session = exchange.getRequestHeaders().getFirst("x-SessionId");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean authorised = (session != null && !session.isEmpty())
                || (authorization != null && authorization.matches("Bearer \\S+"));
        exchange.getRequestBody().close();
        if (!matcher.matches()) {
            reply(exchange, 404);
        } else if (!"PUT".equals(exchange.getRequestMethod())) {
            reply(exchange, 405);
        } else if (!authorised) {
            reply(exchange, 401);
        } else {
            actions.add((matcher.group(3).startsWith("default") ? "goto " : "flip ") + matcher.group(1) + " " + matcher.group(2));
            reply(exchange, 200);
        }
    }

    private static void reply(HttpExchange exchange, int code) throws IOException {
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
