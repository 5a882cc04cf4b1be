// Stand-in for the theme catalogue server (cannot be had): a JDK HTTP server on 127.0.0.1 answering from a folder of theme files.
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The folder holds catalogue.properties (version, password), video/&lt;category&gt;/thum/&lt;name&gt;.jpg with
 * video/&lt;category&gt;/&lt;name&gt;.mp4, and photo/&lt;n&gt;.jpg with photo/thum/&lt;n&gt;.jpg (n = 1, 2, ...).
 * POST /api/catalogue with password and cache (form or JSON body) answers the catalogue as JSON, or
 * {"success":0} for a wrong password or a cache equal to the current version; any other path is a
 * file of the folder (GET or POST).
 */
public class CatalogueServer {

    public static final String CATALOGUE_PATH = "/api/catalogue";

    private final HttpServer server;
    private final File root;
    private final Properties settings = new Properties();

    private CatalogueServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        try (InputStream in = new FileInputStream(new File(this.root, "catalogue.properties"))) {
            settings.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "catalogue-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the placeholder folder (system property catalogue.dir, else stubs/catalogue/themes). */
    public static CatalogueServer start(int port) throws IOException {
        return start(new File(System.getProperty("catalogue.dir", "stubs/catalogue/themes")), port);
    }

    /**
     * Serves folder on 127.0.0.1:port (0 = any free port) and points the app's Remote Config
     * setting (system properties remoteconfig.API_URL_V2 and remoteconfig.Password) at it.
     */
    public static CatalogueServer start(File folder, int port) throws IOException {
        CatalogueServer s = new CatalogueServer(folder, port);
        System.setProperty("remoteconfig.API_URL_V2", "http://127.0.0.1:" + s.getPort() + CATALOGUE_PATH);
        System.setProperty("remoteconfig.Password", s.settings.getProperty("password", ""));
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CatalogueServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Catalogue at http://127.0.0.1:" + s.getPort() + CATALOGUE_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("POST")) {
                send(exchange, 405, "text/plain", new byte[0]);
            } else if (path.equals(CATALOGUE_PATH) && method.equals("POST")) {
                send(exchange, 200, "application/json", catalogue(exchange).getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(root, path).getCanonicalFile();
                if (file.isFile() && file.toPath().startsWith(root.toPath())) {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String catalogue(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int version = Integer.parseInt(settings.getProperty("version", "1").trim());
        if (!settings.getProperty("password", "").equals(params.get("password"))
                || String.valueOf(version).equals(params.get("cache"))) {
            return "{\"success\":0}";
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        StringBuilder list = new StringBuilder();
        for (String category : sortedNames(new File(root, "video"), true)) {
            StringBuilder names = new StringBuilder();
            for (String name : sortedNames(new File(root, "video/" + category + "/thum"), false)) {
                names.append(names.length() > 0 ? "," : "").append(quote(name));
            }
            list.append(list.length() > 0 ? "," : "").append(quote(category)).append(":[").append(names).append(']');
        }
        int imgCnt = 0;
        while (new File(root, "photo/" + (imgCnt + 1) + ".jpg").isFile()) {
            imgCnt++;
        }
        return "{\"success\":1,\"cache\":" + version + ",\"url\":" + quote(base + "/video")
                + ",\"imgUrl\":" + quote(base + "/photo/") + ",\"imgCnt\":" + imgCnt + ",\"list\":{" + list + "}}";
    }

    /** password and cache from a form body (a=1&b=2) or a flat JSON object. */
    private static Map<String, String> params(String body) {
        Map<String, String> params = new HashMap<>();
        if (body.trim().startsWith("{")) {
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)\"?").matcher(body);
            while (m.find()) {
                params.put(m.group(1), m.group(2).trim());
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String[] sortedNames(File dir, boolean directories) {
        File[] files = dir.listFiles(f -> directories ? f.isDirectory() : f.isFile());
        String[] names = files == null ? new String[0] : Arrays.stream(files).map(File::getName).toArray(String[]::new);
        Arrays.sort(names);
        return names;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String contentType(String name) {
        return name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
