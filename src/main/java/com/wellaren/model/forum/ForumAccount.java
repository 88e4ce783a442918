/*
 * Holds one module's parsed forum settings and signed-in user, and keeps each JSON object as
 * received so AccountStore can write it back unchanged. Every permission check is false when there
 * is no user, except search, which then falls back to the forum's guest setting.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/**
 * A forum module's account: the forum's settings and the signed-in user, each null until loaded.
 */
public final class ForumAccount {
    /**
     * Fixed at construction; AccountStore uses it as the suffix of every key.
     */
    public final long moduleId;
    public Forum forum;
    public User user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canMessage() {
        return user != null && user.canMessage;
    }

    public boolean canViewConversations() {
        return user != null && user.canViewConversations;
    }

    /** A user searches by permission, a guest when the forum allows guest search. */
    public boolean canSearch() {
        // With no user and guestSearchEnabled "1" the result is true. A user whose canSearch is
        // false gets false even when guests may search.
        return user != null ? user.canSearch : forum != null && "1".equals(forum.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    /** The forum's settings; "1" means on. */
    public static final class Forum {
        /**
         * Kept as received, so saving the account stores exactly what the server sent.
         */
        public final JSONObject json;
        public final String signUpEnabled;
        public final String peopleEnabled;
        public final String guestSearchEnabled;

        public Forum(JSONObject json) {
            this.json = json;
            // optString gives null for an absent key and turns a JSON number 1 into "1", so either
            // form counts as on.
            signUpEnabled = json.optString("signUpEnabled", null);
            peopleEnabled = json.optString("peopleEnabled", null);
            guestSearchEnabled = json.optString("guestSearchEnabled", null);
        }
    }

    public static final class User {
        public final JSONObject json;
        public final long id;
        public final String userName;
        public final String avatarUrl;
        public final boolean canMessage;
        public final boolean canViewConversations;
        public final boolean canSearch;
        public final boolean restricted;

        public User(JSONObject json) {
            this.json = json;
            // A missing or non-numeric id gives 0, and each missing flag gives false, so an empty
            // user object has no permissions.
            id = json.optLong("id");
            userName = json.optString("userName", null);
            avatarUrl = json.optString("avatarUrl", null);
            canMessage = json.optBoolean("canMessage");
            canViewConversations = json.optBoolean("canViewConversations");
            canSearch = json.optBoolean("canSearch");
            restricted = json.optBoolean("restricted");
        }
    }
}
