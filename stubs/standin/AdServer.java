// Stand-in for the ad and analytics servers that the SDKs call (they cannot be had on these machines): a small HTTP
// server on this machine (JDK com.sun.net.httpserver, 127.0.0.1 only) that serves the bodies it is given per path
// and keeps every request made to it, with what was posted.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String uri;
        public final byte[] body;

        Request(String method, String uri, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Response> responses = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Starts the server on the given port of the loopback address; 0 picks a free port. */
    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body));
            // Only the path is matched, so requests that differ only in their query get the same
            // response.
            Response response = responses.get(exchange.getRequestURI().getPath());
            // A path with nothing served gets 200 with an empty body, never a not-found status.
            if (response == null) response = new Response(200, "text/plain", new byte[0]);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        });
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves the body under the path (no query) with status 200. */
    public void serve(String path, String contentType, byte[] body) {
        respond(path, 200, contentType, body);
    }

    public void serve(String path, String contentType, String body) {
        serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the path with the given status and body. */
    public void respond(String path, int status, String contentType, byte[] body) {
        responses.put(path, new Response(status, contentType, body));
    }

    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
