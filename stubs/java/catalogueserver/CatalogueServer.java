// Stand-in for the catalogue server, which can't be had here: a small HTTP server (JDK only) that
// answers the app's check, sync, login, cart and request-form calls and serves images and
// documents, all computed from the data files in stubs/catalogue.
package catalogueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final File dataDir;
    private int nextCart = 1;
    /** Request forms received through sendmail, in arrival order. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    public CatalogueServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app is pointed at, ending in "/". */
    public String address() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/catalogue");
        CatalogueServer server = new CatalogueServer(port, data);
        System.out.println("Catalogue server at " + server.address() + " serving " + data.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // the app's addresses may carry "//", which java.net.URI would read as a host
            String uri = exchange.getRequestURI().toString();
            int query = uri.indexOf('?');
            String path = URLDecoder.decode(query < 0 ? uri : uri.substring(0, query), "UTF-8").replaceAll("/+", "/");
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (path.equals("/syncapp/check")) {
                send(exchange, 200, check(form.get("lastSync")));
            } else if (path.startsWith("/syncapp/sync/")) {
                send(exchange, 200, sync(path));
            } else if (path.equals("/syncapp/login")) {
                String[] user = user(form);
                send(exchange, 200, user == null ? "ko" : "ok\n" + String.join("||", user[2], user[3], user[4], user[5], user[6], user[7]));
            } else if (path.equals("/syncapp/populatecart")) {
                send(exchange, 200, user(form) != null && form.containsKey("articoli[0]") ? "ok\n" + (nextCart++) : "ko");
            } else if (path.startsWith("/syncapp/opencart/")) {
                send(exchange, 200, "<html><body>Carrello " + path.substring(path.indexOf("/cart/") + 6) + "</body></html>");
            } else if (path.equals("/syncapp/sendmail")) {
                boolean complete = form.containsKey("nome") && form.containsKey("email") && form.containsKey("richiesta");
                if (complete) {
                    synchronized (requests) {
                        requests.add(form);
                    }
                }
                send(exchange, 200, complete ? "ok" : "ko");
            } else if (path.equals("/scripts/imgresize.php")) {
                sendFile(exchange, parseForm(query < 0 ? null : uri.substring(query + 1)).get("pic"));
            } else {
                sendFile(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "errore");
        }
    }

    /** updateok when some catalogue row is newer than lastSync or lastSync is empty. */
    private String check(String lastSync) throws IOException, ParseException {
        return rowsAfter(lastSync).isEmpty() ? "updateno" : "updateok";
    }

    /** The server time, then the rows changed after the lastSync segment of the path. */
    private String sync(String path) throws IOException {
        // an empty lastSync may come as "lastSync//version" or, with the slashes merged, "lastSync/version"
        Matcher matcher = Pattern.compile("/lastSync/([^/]*)/?version/").matcher(path);
        String lastSync = matcher.find() ? matcher.group(1) : null;
        try {
            StringBuilder out = new StringBuilder(new SimpleDateFormat(FORMAT).format(new Date()));
            for (String row : rowsAfter(lastSync)) {
                out.append('\n').append(row);
            }
            return out.append('\n').toString();
        } catch (ParseException e) {
            return "***Data di sincronizzazione non valida: " + lastSync + "\n";
        }
    }

    private List<String> rowsAfter(String lastSync) throws IOException, ParseException {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        Date since = lastSync == null || lastSync.isEmpty() ? null : format.parse(lastSync);
        List<String> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int cut = line.indexOf("||");
            if (since == null || format.parse(line.substring(0, cut)).after(since)) {
                rows.add(line.substring(cut + 2).replace("{server}", address()));
            }
        }
        return rows;
    }

    /**
     * The users.txt row (username||md5 password||tipo||id||nome||cognome||azienda||codice) whose
     * password matches and whose check is SHA1(username + md5 password + secret), or null.
     */
    private String[] user(Map<String, String> form) throws Exception {
        List<String> lines = Files.readAllLines(new File(dataDir, "users.txt").toPath(), StandardCharsets.UTF_8);
        String secret = lines.get(0).split("\\|\\|")[1];
        String username = form.get("username"), password = form.get("password");
        for (String line : lines.subList(1, lines.size())) {
            String[] user = line.split("\\|\\|", -1);
            if (user[0].equals(username) && user[1].equals(password)
                    && sha1(username + password + secret).equals(form.get("check"))) {
                return user;
            }
        }
        return null;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = name == null ? null : new File(new File(dataDir, "www"), name);
        if (file == null || !file.isFile()) {
            send(exchange, 404, "non trovato");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
