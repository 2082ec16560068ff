// A stand-in for the app's own HTTP backend (the real one can't be had). It serves every URL the
// app's controllers call, keeps all state in memory, and is started in-process by the tests and by
// the start example. Data comes from stubs/backend/data.json, images from stubs/backend/news.png.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;

public class BackendServer {

    private static final Path DIR = Path.of("stubs", "backend");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private record News(String id, int destaque, String pais, String categ, String site, String hora,
                        String titulo, String noticia, String url, String img) {
        String pair() { return pais + "/" + categ; }
    }

    private static class User {
        final int id;
        boolean pro;
        final Set<String> grade = new LinkedHashSet<>();          // followed pairs, "br/s"
        final Set<String> notifications = new LinkedHashSet<>();  // notification pairs, "br/s"
        final List<String> keywords = new ArrayList<>();
        final List<String> actions = new ArrayList<>();
        Integer pushConfig;

        User(int id) { this.id = id; }
    }

    private final HttpServer server;
    private final byte[] image;
    private final Map<String, String> countries = new LinkedHashMap<>();   // code -> name
    private final Map<String, String> categories = new LinkedHashMap<>();  // code -> name
    private final List<String> pairs = new ArrayList<>();                  // "br/s", by country then category name
    private final List<News> news = new ArrayList<>();                     // newest first
    private final Map<String, User> users = new HashMap<>();
    private JSONArray notices;
    private int lastUserId;

    private BackendServer() throws IOException {
        image = Files.readAllBytes(DIR.resolve("news.png"));
        try {
            load(new JSONObject(Files.readString(DIR.resolve("data.json"), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad " + DIR.resolve("data.json") + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, TEXT, utf8(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    private void load(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("paises");
        for (int i = 0; i < list.length(); i++) {
            countries.put(list.getJSONObject(i).getString("sigla"), list.getJSONObject(i).getString("nome"));
        }
        list = data.getJSONArray("categorias");
        for (int i = 0; i < list.length(); i++) {
            categories.put(list.getJSONObject(i).getString("sigla"), list.getJSONObject(i).getString("nome"));
        }
        list = data.getJSONArray("pares");
        for (int i = 0; i < list.length(); i++) {
            pairs.add(list.getJSONObject(i).getString("pais") + "/" + list.getJSONObject(i).getString("categoria"));
        }
        pairs.sort(Comparator.comparing((String p) -> countries.get(country(p)))
                .thenComparing(p -> categories.get(category(p))));
        list = data.getJSONArray("noticias");
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            news.add(new News(n.getString("id_noticia"), n.optInt("destaque", 0), n.getString("pais"),
                    n.getString("categoria"), n.getString("site"), n.getString("hora"), n.getString("titulo"),
                    n.getString("noticia"), n.getString("url_noticia"), n.getString("url_img")));
        }
        news.sort(Comparator.comparing(News::hora).thenComparing(n -> idNumber(n.id())).reversed());
        notices = data.getJSONArray("avisos");
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public synchronized List<String> actions(String gcmId) {
        User user = users.get(gcmId);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.actions);
    }

    public synchronized Integer pushConfig(String gcmId) {
        User user = users.get(gcmId);
        return user == null ? null : user.pushConfig;
    }

    // The request URI may be absolute (proxy form); getPath()/getRawQuery() handle both forms.
    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath() == null ? "" : exchange.getRequestURI().getPath();
        if (path.endsWith(".png")) {
            send(exchange, 200, "image/png", image);
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject body = new JSONObject();
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                body = new JSONObject(text);
            } catch (JSONException e) {
                body = new JSONObject();  // a bad body is treated as an empty one: the answer is a refusal
            }
        }
        JSONObject answer;
        synchronized (this) {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), query, body);
        }
        if (answer == null) {
            send(exchange, 404, TEXT, utf8("no such endpoint: " + path));
        } else {
            send(exchange, 200, JSON, utf8(answer.toString()));
        }
    }

    private JSONObject answer(String endpoint, Map<String, String> q, JSONObject body) throws JSONException {
        User user = users.get(q.getOrDefault("gcmId", ""));
        switch (endpoint) {
            case "register_user.php":
                return register(body);
            case "news.php":
                if (user == null || user.grade.isEmpty()) {
                    return list(new JSONArray());
                }
                JSONArray feed = newsWhere(n -> user.grade.contains(n.pair()));
                for (int i = 0; i < notices.length(); i++) {
                    feed.put(notices.get(i));
                }
                return list(feed);
            case "news_menu.php":
                String pair = q.getOrDefault("pais", "") + "/" + q.getOrDefault("categ", "");
                return list(user == null ? new JSONArray() : newsWhere(n -> n.pair().equals(pair)));
            case "news_search.php":
                String search = q.getOrDefault("search", "").toLowerCase();
                boolean onlyMine = "1".equals(q.get("onlyMyCountries"));
                return list(user == null ? new JSONArray() : newsWhere(n ->
                        (n.titulo().toLowerCase().contains(search) || n.noticia().toLowerCase().contains(search))
                        && (!onlyMine || user.grade.stream().anyMatch(p -> country(p).equals(n.pais())))));
            case "pais_categ_menu.php":
                JSONArray menu = new JSONArray();
                for (String p : pairs) {
                    if (user != null && user.grade.contains(p)) {
                        menu.put(pairJson(p, true));
                    }
                }
                return list(menu);
            case "pais_categ.php":
                return list(allPairs(user == null ? null : user.grade));
            case "pais_categ_notification.php":
                return list(allPairs(user == null ? null : user.notifications));
            case "config_grade.php":
                return configPair(body, false);
            case "config_notification.php":
                return configPair(body, true);
            case "keyword_user.php":
                JSONArray keywords = new JSONArray();
                for (String k : user == null ? List.<String>of() : user.keywords) {
                    keywords.put(obj("keyword", k));
                }
                return list(keywords);
            case "alter_keyword.php":
                return alterKeyword(user, q.getOrDefault("action", ""), q.getOrDefault("keyword", "").trim());
            case "insert_user_action.php":
                User actor = users.get(body.optString("regId", ""));
                if (actor == null) {
                    return refusal("unknown user");
                }
                actor.actions.add(body.optString("acao", "") + ":" + body.optString("idNoticia", ""));
                return success();
            case "alter_push_config.php":
                User target = users.get(body.optString("gcmId", ""));
                if (target == null) {
                    return refusal("unknown user");
                }
                if (!(body.opt("push_config") instanceof Number)) {
                    return refusal("push_config must be a number");
                }
                target.pushConfig = body.getInt("push_config");
                return success();
            case "confirm_invite.php":
                return confirmInvite(body);
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject body) {
        String regId = body.optString("regId", "");
        if (regId.isEmpty()) {
            return refusal("regId is required");
        }
        User user = users.computeIfAbsent(regId, k -> new User(++lastUserId));
        user.pro = body.optInt("pro", 0) == 1;
        return obj("status", "SUCCESS", "id_usuario", String.valueOf(user.id));
    }

    // config_grade.php / config_notification.php: "i" adds a pair, "d" drops it; free users keep to one country.
    private JSONObject configPair(JSONObject body, boolean notification) {
        User user = users.get(body.optString("regId", ""));
        if (user == null) {
            return refusal("unknown user");
        }
        String country = body.optString("siglaPais", "");
        String pair = country + "/" + body.optString("siglaCategoria", "");
        if (!pairs.contains(pair)) {
            return refusal("unknown country/category: " + pair);
        }
        Set<String> set = notification ? user.notifications : user.grade;
        String action = body.optString("acao", "");
        if ("d".equals(action)) {
            set.remove(pair);
            return success();
        }
        if (!"i".equals(action)) {
            return refusal("acao must be i or d");
        }
        if (!user.pro && set.stream().anyMatch(p -> !country(p).equals(country))) {
            return refusal("free version: one country");
        }
        set.add(pair);
        return success();
    }

    private JSONObject alterKeyword(User user, String action, String keyword) {
        if (user == null || keyword.isEmpty() || !(action.equals("i") || action.equals("d"))) {
            return refusal(user == null ? "unknown user" : keyword.isEmpty() ? "empty keyword" : "action must be i or d");
        }
        if (action.equals("d")) {
            user.keywords.remove(keyword);
        } else if (!user.keywords.contains(keyword)) {
            user.keywords.add(keyword);
        }
        return success();
    }

    // An activation key is always refused; an invite code must be another user's id_usuario.
    private JSONObject confirmInvite(JSONObject body) {
        User user = users.get(body.optString("regId", ""));
        if (user == null) {
            return refusal("unknown user");
        }
        if (body.optInt("proActivation", 0) == 1) {
            return refusal("activation key not accepted");
        }
        String code = body.optString("inviteCode", "").trim();
        boolean known = users.values().stream().anyMatch(o -> o != user && String.valueOf(o.id).equals(code));
        return known ? success() : refusal("invalid invite code");
    }

    private JSONArray newsWhere(Predicate<News> filter) {
        JSONArray result = new JSONArray();
        for (News n : news) {
            if (filter.test(n)) {
                result.put(obj("id_noticia", n.id(), "destaque", n.destaque(),
                        "pais_categ", countries.get(n.pais()) + " - " + categories.get(n.categ()),
                        "site", n.site(), "hora", n.hora(), "titulo", n.titulo(), "noticia", n.noticia(),
                        "url_noticia", n.url(), "url_img", n.img()));
            }
        }
        return result;
    }

    private JSONArray allPairs(Set<String> active) {
        JSONArray result = new JSONArray();
        for (String p : active == null ? List.<String>of() : pairs) {
            result.put(pairJson(p, active.contains(p)));
        }
        return result;
    }

    private JSONObject pairJson(String pair, boolean active) {
        return obj("pais", countries.get(country(pair)), "categoria", categories.get(category(pair)),
                "sigla_pais", country(pair), "sigla_categoria", category(pair), "ativado", active ? 1 : 0);
    }

    private static String country(String pair) {
        return pair.substring(0, pair.indexOf('/'));
    }

    private static String category(String pair) {
        return pair.substring(pair.indexOf('/') + 1);
    }

    private static long idNumber(String id) {
        return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
    }

    // A stray '%' must not be fatal.
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) {
            return result;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            result.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject result = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                result.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static JSONObject list(JSONArray items) {
        return obj("status", "SUCCESS", "response", items);
    }

    private static JSONObject success() {
        return obj("status", "SUCCESS");
    }

    private static JSONObject refusal(String message) {
        return obj("status", "ERROR", "message", message);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
