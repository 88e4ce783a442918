// Stand-in for the forum server, outside this app: serves one forum from a JSON data file over HTTP
// (the JDK's server). Every reply is {"success", "message", "data"}.
//   GET /forum       the forum's settings
//   POST /signin     username, password (form): checks the password, opens a session
//   GET /user        the session's user (session in the X-Session header)
//   GET /statistics  figures counted from the data; members only unless statisticsPublic is "1"
//   GET /avatars/N   a picture from the folder beside the data file
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    public final JSONObject data;
    private final Path folder;
    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** How often each path was asked for. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    /** Serves the data file on a loopback port (0: a free one). */
    public ForumServer(String dataFile, int port) throws IOException, JSONException {
        Path file = Paths.get(dataFile);
        data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        folder = file.toAbsolutePath().getParent();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        byte[] body;
        try {
            if (path.startsWith("/avatars/")) {
                body = Files.readAllBytes(folder.resolve("avatars").resolve(Paths.get(path).getFileName()));
            } else {
                body = reply(path, exchange).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception ex) {
            body = new byte[0];
            exchange.sendResponseHeaders(404, -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject reply(String path, HttpExchange exchange) throws Exception {
        JSONObject user = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session")));
        String host = exchange.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/forum":
                return ok(data.getJSONObject("forum"));
            case "/signin":
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject member = member(form.get("username"));
                if (member == null) {
                    return fail("Unknown user " + form.get("username"));
                }
                if (!member.getString("password").equals(form.get("password"))) {
                    return fail("Wrong password for " + member.getString("userName"));
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, member);
                return ok(new JSONObject().put("session", token).put("user", publicUser(member, host)));
            case "/user":
                return user == null ? fail("Not signed in") : ok(publicUser(user, host));
            case "/statistics":
                if (user == null && !"1".equals(data.getJSONObject("forum").optString("statisticsPublic"))) {
                    return fail("Statistics are for members only");
                }
                return ok(statistics());
            default:
                return fail("No such request: " + path);
        }
    }

    private JSONObject statistics() throws JSONException {
        JSONArray threads = data.getJSONArray("threads");
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (int t = 0; t < threads.length(); t++) {
            JSONArray threadPosts = threads.getJSONObject(t).getJSONArray("posts");
            posts += threadPosts.length();
            for (int p = 0; p < threadPosts.length(); p++) {
                authors.add(threadPosts.getJSONObject(p).getString("author"));
            }
        }
        JSONObject online = data.getJSONObject("online");
        long guests = online.getLong("guests");
        return new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                .put("totalMembers", data.getJSONArray("members").length()).put("activeMembers", authors.size())
                .put("totalOnline", online.getJSONArray("members").length() + guests).put("guestOnline", guests);
    }

    private JSONObject member(String userName) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int m = 0; m < members.length(); m++) {
            if (members.getJSONObject(m).getString("userName").equals(userName)) {
                return members.getJSONObject(m);
            }
        }
        return null;
    }

    private static JSONObject publicUser(JSONObject member, String host) throws JSONException {
        JSONObject user = new JSONObject(member.toString());
        user.remove("password");
        String avatar = (String) user.remove("avatar");
        user.put("avatarUrl", avatar == null ? "" : "http://" + host + avatar);
        return user;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }
}
