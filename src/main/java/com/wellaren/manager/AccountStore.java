/*
 * Keeps per-module data in the private SharedPreferences file forum_accounts, under the keys
 * forum_, user_, username_ and password_ followed by the module id. The forum and the user are
 * saved as the JSON received and parsed again by load. The credentials are strings that
 * getUsername and getPassword read back.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each forum module's account (its forum and user) and its sign-in credentials on the device.
 * The editor arguments take edits to write together with the store's own, or null.
 */
public final class AccountStore {
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
    }

    /** The stored account of the module; an empty one when none is stored. */
    public ForumAccount load(long moduleId) {
        // Builds a fresh object on every call. ForumManager keeps its own copy per module, so a
        // load never changes an account that screens already hold.
        ForumAccount account = new ForumAccount(moduleId);
        String forum = prefs.getString("forum_" + moduleId, null);
        String user = prefs.getString("user_" + moduleId, null);
        // Both parses share one try. If the forum JSON is unreadable, the user is never parsed and
        // both come back null. If only the user JSON fails, the forum is kept.
        try {
            account.forum = forum == null ? null : new ForumAccount.Forum(new JSONObject(forum));
            account.user = user == null ? null : new ForumAccount.User(new JSONObject(user));
        } catch (JSONException ex) {
            ErrorLogger.log(ex);
        }
        return account;
    }

    public void saveAccount(ForumAccount account, SharedPreferences.Editor editor) {
        SharedPreferences.Editor edit = editor != null ? editor : prefs.edit();
        // SharedPreferences treats putString with null as remove, so saving an account with no
        // forum or no user deletes the stored entry.
        edit.putString("forum_" + account.moduleId, account.forum == null ? null : account.forum.json.toString());
        edit.putString("user_" + account.moduleId, account.user == null ? null : account.user.json.toString());
        // apply returns at once and writes in the background. When the caller passed an editor,
        // this apply also writes that editor's own pending edits.
        edit.apply();
    }

    /** Stores the credentials that signed the account in, with the account. */
    public void saveCredentials(ForumAccount account, String username, String password) {
        // The credentials are put on the editor before it goes to saveAccount, so a single apply
        // writes the account and the credentials together.
        saveAccount(account, prefs.edit().putString("username_" + account.moduleId, username)
                .putString("password_" + account.moduleId, password));
    }

    public void clearCredentials(ForumAccount account, SharedPreferences.Editor editor) {
        SharedPreferences.Editor edit = editor != null ? editor : prefs.edit();
        // Any other edits already on the caller's editor are written by this apply as well.
        edit.remove("username_" + account.moduleId).remove("password_" + account.moduleId).apply();
    }

    public String getUsername(ForumAccount account) {
        // Null when nothing is stored, for example before any sign-in or after clearCredentials.
        return prefs.getString("username_" + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return prefs.getString("password_" + account.moduleId, null);
    }
}
