// Stand-in for the game's server (www.puzzle-api.example, www.tileserver.example and
// www.backuphost.example, over https): a plain server on 127.0.0.1, ports 443 and 80, that answers the
// actions the game calls, the way the game reads them. It keeps saved levels and comments in memory;
// login answers from login.properties beside this file, and getlevels with the bundled level file.
// The JVM reaches it through the hosts file beside this file and trusts its certificate through the
// trust store that the build makes (see pom.xml).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    private static final String SETTINGS = "stubs/server/login.properties";
    private static final String LEVELS = "src/main/res/raw/levels";
    // The level editor's board (DrawView) is 16 by 16 tiles.
    private static final int SIZE = 16;
    // The theme the editor gives a level it plays (LevelEditorActivity), before the background name.
    private static final String THEME = "#fdfdfd,#95c3ea,#ffffff,#33333333,#ff5160,#333333,#477ba7,";

    // Guards starting and stopping; replies take the class's own lock, and stop waits for them.
    private static final Object lock = new Object();
    private static HttpServer http;
    private static HttpsServer https;
    private static final Properties settings = new Properties();
    private static final Map<Integer, Level> levels = new LinkedHashMap<Integer, Level>();
    private static final Map<String, List<String>> comments = new HashMap<String, List<String>>();
    private static final List<String> log = new ArrayList<String>();
    // Ids above 1000 are the players' own levels; the bundled ones stay at or below it.
    private static int lastId = 1000;

    private static class Level {
        int id;
        String username;
        String name;
        String background;
        int par;
        String tiledata;
    }

    /**
     * Starts the server once per JVM and (again) reads the settings file, so every caller starts
     * from its values. Robolectric loads a copy of this class for each of its sandboxes; they all
     * hand over to the copy of the JVM's own class loader, which runs the one server.
     */
    public static void start() throws Exception {
        if (jvmCopy() != GameServer.class) {
            jvmCopy().getMethod("start").invoke(null);
            return;
        }
        synchronized (lock) {
            settings.clear();
            try (InputStream in = new FileInputStream(SETTINGS)) {
                settings.load(in);
            }
            if (http != null) {
                return;
            }
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);

            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", GameServer::answer);
            https.start();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", GameServer::answer);
            http.start();
        }
    }

    public static void stop() throws Exception {
        if (jvmCopy() != GameServer.class) {
            jvmCopy().getMethod("stop").invoke(null);
            return;
        }
        synchronized (lock) {
            if (http != null) {
                http.stop(0);
                https.stop(0);
                http = null;
                https = null;
            }
        }
    }

    /** Changes one field of the login answer until the next start. */
    public static void set(String key, String value) throws Exception {
        if (jvmCopy() != GameServer.class) {
            jvmCopy().getMethod("set", String.class, String.class).invoke(null, key, value);
            return;
        }
        settings.setProperty(key, value);
    }

    /** The texts that the game has sent with the log action. */
    @SuppressWarnings("unchecked")
    public static List<String> logged() {
        try {
            if (jvmCopy() != GameServer.class) {
                return (List<String>) jvmCopy().getMethod("logged").invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (GameServer.class) {
            return new ArrayList<String>(log);
        }
    }

    private static Class<?> jvmCopy() throws ClassNotFoundException {
        return Class.forName(GameServer.class.getName(), true, ClassLoader.getSystemClassLoader());
    }

    private static void answer(HttpExchange exchange) {
        try {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            // A POST (login) carries more fields, such as the password, in its form-encoded body.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : ((raw == null ? "" : raw) + "&" + form).split("&")) {
                int equalsSign = pair.indexOf('=');
                if (equalsSign > 0) {
                    query.put(pair.substring(0, equalsSign), URLDecoder.decode(pair.substring(equalsSign + 1), "UTF-8"));
                }
            }
            // The backup host's tplevels.php has no action: it gives the levels.
            String action = exchange.getRequestURI().getPath().endsWith("tplevels.php") ? "getlevels" : query.get("action");
            byte[] body = reply(String.valueOf(action), query).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static synchronized String reply(String action, Map<String, String> query) throws Exception {
        String username = String.valueOf(query.get("username"));
        switch (action) {
            case "login":
                Map<String, String> login = new LinkedHashMap<String, String>();
                for (String key : settings.stringPropertyNames()) {
                    login.put(key, settings.getProperty(key));
                }
                return object(login);
            case "getlevels":
                return new String(Files.readAllBytes(Paths.get(LEVELS)), StandardCharsets.UTF_8);
            case "getnewlevel":
                Level level = new Level();
                level.id = ++lastId;
                level.username = username;
                level.name = "Untitled Level";
                level.background = "";
                level.par = 10;
                level.tiledata = String.join(",", Collections.nCopies(SIZE * SIZE, "0"));
                return "{\"level\":" + level(level) + "}";
            case "savelevel":
                Level saved = new Level();
                saved.id = Integer.parseInt(query.get("id"));
                saved.username = username;
                saved.name = query.get("name");
                saved.background = query.get("background");
                saved.par = Integer.parseInt(query.get("par"));
                saved.tiledata = query.get("data");
                levels.put(saved.id, saved);
                return "{\"result\":\"ok\"}";
            case "getcustomlevel":
                Level found = levels.get(Integer.parseInt(query.get("id")));
                return found == null ? "{}" : "{\"level\":" + level(found) + "}";
            case "getcustomlevels":
            case "getmylevels":
                List<String> list = new ArrayList<String>();
                for (Level each : levels.values()) {
                    if (action.equals("getcustomlevels") || each.username.equals(username)) {
                        list.add(level(each));
                    }
                }
                return "{\"levels\":[" + String.join(",", list) + "]}";
            case "sendcomment":
                comments.computeIfAbsent(query.get("custom") + "/" + query.get("levelid"), key -> new ArrayList<String>())
                        .add(query.get("comment"));
                return "{\"result\":\"ok\"}";
            case "getcomments":
                List<String> these = comments.get(query.get("custom") + "/" + query.get("levelid"));
                // The game splits the comments at "/".
                return "{\"value\":" + quote(these == null ? "" : String.join("/", these)) + "}";
            case "log":
                log.add(query.get("text"));
                return "{\"result\":\"ok\"}";
            default:
                // usebooster, rewardbooster, unlockpack
                return "{\"result\":\"ok\"}";
        }
    }

    private static String level(Level level) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("id", String.valueOf(level.id));
        fields.put("name", level.name);
        fields.put("picture", "");
        fields.put("type", "customlevel");
        fields.put("details", "");
        fields.put("tiledata", level.tiledata);
        fields.put("levelnr", String.valueOf(level.id));
        fields.put("packid", "0");
        fields.put("width", String.valueOf(SIZE));
        fields.put("height", String.valueOf(SIZE));
        fields.put("par", String.valueOf(level.par));
        fields.put("bestsolution", String.valueOf(level.par));
        fields.put("threestarscore", "0");
        fields.put("highscorename", level.username);
        fields.put("difficulty", "unknown");
        fields.put("theme", THEME + level.background);
        fields.put("background", level.background);
        fields.put("status", "0");
        fields.put("hint", "");
        fields.put("hintnrplays", "0");
        fields.put("locked", "false");
        fields.put("maxrows", String.valueOf(SIZE));
        fields.put("fakelevelnr", String.valueOf(level.id));
        return object(fields);
    }

    private static String object(Map<String, String> fields) {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            pairs.add(quote(field.getKey()) + ":" + quote(field.getValue()));
        }
        return "{" + String.join(",", pairs) + "}";
    }

    private static String quote(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
