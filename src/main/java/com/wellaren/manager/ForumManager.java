/*
 * Owns the forum session token and one shared ForumAccount per module. signIn posts the
 * credentials and keeps the returned token, and every later request sends it in an X-Session
 * header. loadForum and loadUser fill the shared account from the two caches or from the server,
 * then save it through AccountStore. All network methods block and throw IOException or
 * JSONException, so callers run them off the main thread. The account map and lazy cache creation
 * are synchronized, and session is volatile so a token set on one thread is seen on another.
 */
package com.wellaren.manager;

import com.wellaren.context.Settings;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum server at the address in the settings and keeps each module's account. An
 * unreachable server throws.
 */
public final class ForumManager {
    /** The session's signed-in user ("user"), made anew when null. */
    public Map<String, Object> cache;
    /** The forum's settings ("forum") fetched in this session, made anew when null. */
    public Map<String, Object> secondaryCache;
    private final Settings settings;
    private final AccountStore accountStore;
    /**
     * One account per module id, loaded from the store on first request. Callers share these
     * objects and change their fields in place.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<>();
    /**
     * Null when signed out. signIn sets it from the reply's data.session, and loadAccount clears
     * it.
     */
    private volatile String session;

    public ForumManager(Settings settings, AccountStore accountStore) {
        this.settings = settings;
        this.accountStore = accountStore;
    }

    /**
     * success copies the reply's flag, data is set only on success, and message is the reply's
     * message or null.
     */
    public static final class Result<T> {
        public boolean success;
        public T data;
        public String message;
    }

    /** The module's account, as stored until loaded; the same object on each call. */
    public synchronized ForumAccount getAccount(long moduleId) {
        // Two calls for module 1 return the same object, so fields set by loadUser are seen by
        // everyone holding it.
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = accountStore.load(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    /** Reloads the module's account from the store and ends the forum session. */
    public boolean loadAccount(long moduleId) {
        // The stored fields are copied into the shared object rather than replacing it, so
        // references held elsewhere see the reload.
        ForumAccount stored = accountStore.load(moduleId);
        ForumAccount account = getAccount(moduleId);
        account.forum = stored.forum;
        account.user = stored.user;
        // Later requests go out without X-Session until signIn runs again. Both caches are left as
        // they are.
        session = null;
        return stored.forum != null;
    }

    public boolean isSignedIn() {
        return session != null;
    }

    public void loadForum(long moduleId) throws IOException, JSONException {
        // A forum already fetched in this session is reused without a request. A null
        // secondaryCache, or one with no forum entry, leads to a request.
        JSONObject forum = (JSONObject) secondaryCache().get("forum");
        if (forum == null) {
            JSONObject reply = call("/forum", null);
            // A reply whose success is not true leaves the account's forum unchanged and saves
            // nothing.
            if (!reply.optBoolean("success")) {
                return;
            }
            forum = reply.getJSONObject("data");
            secondaryCache().put("forum", forum);
        }
        ForumAccount account = getAccount(moduleId);
        account.forum = new ForumAccount.Forum(forum);
        accountStore.saveAccount(account, null);
    }

    public Result<ForumAccount.User> signIn(String username, String password) throws IOException, JSONException {
        // String.valueOf turns a null argument into the text "null", so encode never receives
        // null. Both values are form-encoded, so "a b" becomes a+b, and passing a form makes call
        // send a POST.
        JSONObject reply = call("/signin", "username=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
                + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8"));
        Result<ForumAccount.User> result = result(reply);
        if (result.success) {
            // A successful reply must carry both data.session and data.user, or getJSONObject and
            // getString throw JSONException.
            session = reply.getJSONObject("data").getString("session");
            result.data = new ForumAccount.User(reply.getJSONObject("data").getJSONObject("user"));
            // Caching the user lets the loadUser that follows sign-in skip the /user request.
            cache().put("user", result.data);
        }
        return result;
    }

    /** Sets the signed-in user on the module's account, from the cache or else the server. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // A user already cached, such as the one signIn stored, is used without a request.
        // Otherwise a failed /user reply returns early and leaves the account unchanged.
        ForumAccount.User user = (ForumAccount.User) cache().get("user");
        if (user == null) {
            JSONObject reply = call("/user", null);
            if (!reply.optBoolean("success")) {
                return;
            }
            user = new ForumAccount.User(reply.getJSONObject("data"));
            cache().put("user", user);
        }
        ForumAccount account = getAccount(moduleId);
        account.user = user;
        accountStore.saveAccount(account, null);
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject reply = call("/statistics", null);
        Result<ForumStatistics> result = result(reply);
        if (result.success) {
            // A reply that reports success must contain a data object, or getJSONObject throws.
            result.data = new ForumStatistics(reply.getJSONObject("data"));
        }
        return result;
    }

    /**
     * The method is synchronized so two threads that both find cache null do not each create a
     * map. The field is public and can be set to null from outside, in which case the next call
     * creates an empty map.
     */
    private synchronized Map<String, Object> cache() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }

    private synchronized Map<String, Object> secondaryCache() {
        if (secondaryCache == null) {
            secondaryCache = new HashMap<>();
        }
        return secondaryCache;
    }

    private static <T> Result<T> result(JSONObject reply) {
        Result<T> result = new Result<>();
        // optBoolean gives false when success is missing or not a boolean, so such a reply counts
        // as a failure.
        result.success = reply.optBoolean("success");
        result.message = reply.optString("message", null);
        return result;
    }

    /** Sends a request (a POST when there is a form) in the session, and reads the JSON reply. */
    private JSONObject call(String path, String form) throws IOException, JSONException {
        // The path is appended as is: a server address ending in /api with the path /signin
        // becomes .../api/signin.
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.forumServer + path).openConnection();
        // Both timeouts are in milliseconds. Taking more than ten seconds to connect, or to
        // receive data, throws SocketTimeoutException, which is an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (session != null) {
            connection.setRequestProperty("X-Session", session);
        }
        if (form != null) {
            // setDoOutput switches HttpURLConnection to POST; with no form the request stays a
            // GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an HTTP error status, so a 4xx or 5xx reply is
        // thrown rather than parsed. A body that is not a JSON object throws JSONException.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
