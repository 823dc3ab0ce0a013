/*
 * Stand-in for the app's own server, which can't be had here: the update check (verchk), the APK
 * download and the visit log. The app reaches it with its addresses unchanged, through the JVM's
 * HTTP proxy (http.proxyHost 127.0.0.1, http.proxyPort this server's port), so requests arrive with
 * absolute URIs. The version, description and APK file are the server's settings, given at start.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final Pattern FORM_FIELD = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*?)\r\n", Pattern.DOTALL);
    private final String version;
    private final String description;
    private final File apk;
    private final List<Map<String, String>> visits = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AppServer(String version, String description, File apk) throws IOException {
        this.version = version;
        this.description = description;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The fields of each visit logged so far. */
    public List<Map<String, String>> getVisits() {
        return visits;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (query.endsWith("/verchk")) {
            String apkUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + apk.getName();
            reply(exchange, 200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>" + version + "</version><url>"
                    + apkUrl + "</url><description>" + description + "</description></info>").getBytes(StandardCharsets.UTF_8));
        } else if (query.endsWith("/visitlog")) {
            Map<String, String> visit = new HashMap<>();
            Matcher field = FORM_FIELD.matcher(new String(body, StandardCharsets.UTF_8));
            while (field.find()) {
                visit.put(field.group(1), field.group(2));
            }
            visits.add(visit);
            reply(exchange, 200, ("{\"code\":1,\"count\":" + visits.size() + "}").getBytes(StandardCharsets.UTF_8));
        } else if (exchange.getRequestURI().getPath().equals("/download/" + apk.getName()) && apk.isFile()) {
            reply(exchange, 200, Files.readAllBytes(apk.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
