// Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): the server, its command registry and file serving.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Plays every host of stubs/hosts on 127.0.0.1:443 (https) and 127.0.0.1:80 (http).
 * POST: dispatches on the "command" field to a registered {@link Command}, whatever the host and path; replies JSON.
 * GET: a path registered with {@link #registerGet}, else serves the uploads folder, then data/files/, then a placeholder PNG
 * for image paths, else 404.
 * Args: [data folder (default stubs/server/data)] [uploads folder (default target/server-uploads)], relative to the working dir.
 */
public class Server {
    /** The area command sets: each adds its commands with {@link #register}. Add new areas here. */
    static final List<Consumer<Server>> REGISTRARS = List.of(
            ConfigCommands::register,
            FaqsCommands::register,
            TransactionsCommands::register,
            CardsCommands::register,
            BuyCommands::register,
            SupportCommands::register,
            MessagesCommands::register,
            VerifyCommands::register, // after SupportCommands: its send_file takes the other uploads on
            DigiCommands::register,
            AccountCommands::register,
            HavaleCommands::register);

    static final Path KEYSTORE = Path.of("stubs/server/keystore.p12"); // PKCS12, alias "server", made by keystore.sh
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final Map<String, Command> commands = new TreeMap<>();
    private final Map<String, Command> gets = new TreeMap<>();
    final Path data;
    final Path uploads;

    Server(Path data, Path uploads) {
        this.data = data;
        this.uploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/server/data").toAbsolutePath().normalize();
        Path uploads = Path.of(args.length > 1 ? args[1] : "target/server-uploads").toAbsolutePath().normalize();
        Data.dir = data;
        Server server = new Server(data, uploads);
        REGISTRARS.forEach(r -> r.accept(server));

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        ExecutorService pool = Executors.newFixedThreadPool(16);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", server::handle);
            s.setExecutor(pool);
            s.start();
        }
        log("listening on https://127.0.0.1:443 and http://127.0.0.1:80; data " + data + ", uploads " + uploads);
        log("commands: " + server.commands.keySet());
    }

    /** Adds a command; returns the one it replaces under that name (or null), for a command that hands requests on. */
    public Command register(String name, Command command) {
        return commands.put(name, command);
    }

    /** A GET path (any host) answered by a command from the query's parameters; replies JSON. */
    public void registerGet(String path, Command command) {
        gets.put(path, command);
    }

    /** A timestamped line on stdout (also the stand-in for the SMS and mail gateways). */
    public static void log(String line) {
        System.out.println(LocalDateTime.now().format(TIME) + " " + line);
    }

    /** Stores bytes in the uploads folder under a URL path (e.g. /app/api/v3/chat/uploads/pic/x.jpg); GET then serves them. Returns the path. */
    public String storeUpload(String path, byte[] bytes) throws IOException {
        Path file = inside(uploads, path);
        if (file == null) throw new IllegalArgumentException("bad upload path: " + path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        log("stored upload " + path + " (" + bytes.length + " bytes)");
        return "/" + uploads.relativize(file).toString().replace('\\', '/');
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            switch (ex.getRequestMethod()) {
                case "POST" -> post(ex);
                case "GET" -> get(ex);
                default -> send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + e);
            e.printStackTrace(System.out);
            send(ex, 500, JSON, Json.write(Json.obj("success", 0, "message", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex) throws Exception {
        Request req = new Request(ex);
        String name = req.param("command", "");
        Command command = commands.get(name);
        log("POST " + req.host() + req.path() + " command=" + name + (command == null ? " (unknown)" : ""));
        Object reply = command == null ? Json.obj("success", 0, "message", "unknown command") : command.run(req);
        send(ex, 200, JSON, Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Command route = gets.get(path);
        if (route != null) {
            log("GET " + path + "?" + ex.getRequestURI().getRawQuery());
            send(ex, 200, JSON, Json.write(route.run(new Request(ex))).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = existing(inside(uploads, path));
        if (file == null) file = existing(inside(data.resolve("files"), path));
        if (file == null && looksLikeImage(path)) file = existing(data.resolve("img/placeholder.png"));
        if (file == null) {
            log("GET " + path + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        if (type == null) type = file.toString().endsWith(".webp") ? "image/webp" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static boolean looksLikeImage(String path) {
        String p = path.toLowerCase();
        return p.matches(".*\\.(png|jpe?g|gif|webp)") || p.contains("/assets/") || p.contains("/pic/");
    }

    /** The file under root for a URL path, or null if the path leaves root. */
    private static Path inside(Path root, String urlPath) {
        Path p = root.resolve(urlPath.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    private static Path existing(Path p) {
        return p != null && Files.isRegularFile(p) ? p : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }
}
