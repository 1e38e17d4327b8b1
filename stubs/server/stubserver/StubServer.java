// Stand-in for the web services the app calls (Naver local search, raw.githubusercontent.com
// secret config, files.example downloads); used only for local runs and tests.
// CLI: java stubs/server/stubserver/StubServer.java DATADIR KEYSTORE.p12 PASSWORD [PORT=443]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String XML = "text/xml;charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final Pattern DOWNLOAD = Pattern.compile("/downloads/([A-Za-z0-9_-]+)\\.sbk");

    private final Path dataDir;
    private final List<String[]> places = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService pool;

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(dataDir.resolve("places.tsv"))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 6) places.add(f);
        }
    }

    public static StubServer start(Path dataDir, Path keystore, char[] password, int port) throws Exception {
        StubServer s = new StubServer(dataDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.start();
        System.out.println("StubServer listening on https://127.0.0.1:" + s.server.getAddress().getPort() + " data=" + dataDir);
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            Matcher m = DOWNLOAD.matcher(path);
            if (host.equals("openapi.naver.com") && path.equals("/v1/search/local.xml")) {
                search(ex);
            } else if (host.equals("raw.githubusercontent.com") && path.equals("/sample-owner/Secret/master/secret.json")) {
                sendFile(ex, dataDir.resolve("secret.json"), TEXT);
            } else if (host.equals("files.example") && m.matches()) {
                sendFile(ex, dataDir.resolve("downloads").resolve(m.group(1) + ".sbk"), "application/octet-stream");
            } else {
                send(ex, 404, TEXT, "Not Found");
            }
        } finally {
            ex.close();
        }
    }

    private void search(HttpExchange ex) throws IOException {
        // Only the presence of both headers is checked, not their values, unlike the real service,
        // which rejects unknown credentials.
        if (ex.getRequestHeaders().getFirst("X-Naver-Client-Id") == null
                || ex.getRequestHeaders().getFirst("X-Naver-Client-Secret") == null) {
            send(ex, 401, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><error>"
                    + "<message>Not Exist Client ID : Authentication failed. (인증에 실패했습니다.)</message>"
                    + "<errorCode>024</errorCode></error></result>");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String query = params.getOrDefault("query", "").trim();
        String needle = query.toLowerCase(Locale.ROOT);
        int display = Math.max(0, Integer.parseInt(params.getOrDefault("display", "10")));
        int start = Math.max(1, Integer.parseInt(params.getOrDefault("start", "1")));
        List<String[]> hits = new ArrayList<>();
        for (String[] p : places) {
            if (!needle.isEmpty() && (p[0] + "\n" + p[2] + "\n" + p[3]).toLowerCase(Locale.ROOT).contains(needle)) hits.add(p);
        }
        int from = Math.min(hits.size(), start - 1);
        List<String[]> page = hits.subList(from, Math.min(hits.size(), from + Math.min(display, hits.size())));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>")
                .append("<title>Naver Open API - local ::'").append(esc(query)).append("'</title>")
                .append("<total>").append(hits.size()).append("</total><start>").append(start)
                .append("</start><display>").append(page.size()).append("</display>");
        for (String[] p : page) {
            sb.append("<item><title>").append(esc(p[0])).append("</title><link/><category>").append(esc(p[1]))
                    .append("</category><description/><telephone/><address>").append(esc(p[2]))
                    .append("</address><roadAddress>").append(esc(p[3])).append("</roadAddress><mapx>").append(p[4])
                    .append("</mapx><mapy>").append(p[5]).append("</mapy></item>");
        }
        send(ex, 200, XML, sb.append("</channel></rss>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (Files.isRegularFile(file)) send(ex, 200, type, Files.readAllBytes(file));
        else send(ex, 404, TEXT, "Not Found");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length); // fixed length, never chunked
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: StubServer DATADIR KEYSTORE.p12 PASSWORD [PORT]");
            System.exit(2);
        }
        start(Path.of(args[0]), Path.of(args[1]), args[2].toCharArray(), args.length > 3 ? Integer.parseInt(args[3]) : 443);
    }
}
