/*
 * Stand-in for the app's web backend, http://api.example/myapp/, which can't be had here.
 * A small HTTP server on 127.0.0.1 that serves a folder of PDFs; the app reaches it through
 * the JVM's http.proxyHost/http.proxyPort.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {
    private static final String BASE = "http://api.example/myapp/";
    private final HttpServer server;
    private final File folder;
    private final String version;
    private final Map<String, String> configstrs = new HashMap<>();
    private final Map<String, Set<String>> sent = new HashMap<>();

    /** Serves the PDFs in folder, answering that the app's newest version is version. */
    public BackendServer(File folder, String version) throws IOException {
        this.folder = folder;
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/myapp/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String body;
        if (path.endsWith("/homea.php")) {
            String configstr = configstrs.computeIfAbsent(params.get("imei"), imei -> UUID.randomUUID().toString());
            body = "{\"data\":{\"status\":\"" + !unsent(configstr).isEmpty() + "\",\"configstr\":\"" + configstr
                    + "\",\"server\":\"" + version + "\",\"versionupdateurl\":\"" + BASE + "update.apk\"}}";
        } else if (path.endsWith("/offline.php")) {
            StringBuilder list = new StringBuilder();
            int sno = 0;
            if ("true".equals(params.get("sync"))) {
                for (File pdf : unsent(params.get("configstr"))) {
                    list.append(list.length() > 0 ? "," : "").append("{\"sno\":\"").append(++sno)
                            .append("\",\"pdfurl\":\"").append(BASE).append("pdf/").append(pdf.getName())
                            .append("\",\"pdfname\":\"").append(pdf.getName().replaceFirst("\\.pdf$", ""))
                            .append("\",\"lastupdate\":\"").append(pdf.lastModified()).append("\"}");
                    sent.computeIfAbsent(params.get("configstr"), c -> new HashSet<>()).add(pdf.getName());
                }
            }
            body = "{\"data\":[" + list + "]}";
        } else if (path.endsWith("/uninstall.php")) {
            sent.remove(params.get("configstr"));
            configstrs.values().remove(params.get("configstr"));
            body = "{}";
        } else if (path.startsWith("/myapp/pdf/") && new File(folder, path.substring(11)).isFile()) {
            reply(exchange, Files.readAllBytes(new File(folder, path.substring(11)).toPath()));
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private List<File> unsent(String configstr) {
        List<File> pdfs = new ArrayList<>();
        for (File pdf : folder.listFiles()) {
            if (pdf.isFile() && !sent.getOrDefault(configstr, Set.of()).contains(pdf.getName())) {
                pdfs.add(pdf);
            }
        }
        return pdfs;
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static void reply(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
