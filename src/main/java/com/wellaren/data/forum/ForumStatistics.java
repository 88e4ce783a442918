/*
 * Builds the six forum figures from the statistics JSON. Each figure is a boxed Long, so an absent
 * key stays null rather than becoming 0.
 */
package com.wellaren.data.forum;

import org.json.JSONObject;

/**
 * A forum's statistics; a figure the server does not give is null.
 */
public final class ForumStatistics {
    public final Long totalThreads;
    public final Long totalPosts;
    public final Long totalMembers;
    public final Long activeMembers;
    public final Long totalOnline;
    public final Long guestOnline;

    public ForumStatistics(JSONObject json) {
        totalThreads = figure(json, "totalThreads");
        totalPosts = figure(json, "totalPosts");
        totalMembers = figure(json, "totalMembers");
        activeMembers = figure(json, "activeMembers");
        totalOnline = figure(json, "totalOnline");
        guestOnline = figure(json, "guestOnline");
    }

    private static Long figure(JSONObject json, String name) {
        // isNull is true both for a missing key and for a JSON null. A present value that is not
        // numeric makes optLong return 0, so "abc" gives 0 while "12" gives 12.
        return json.isNull(name) ? null : json.optLong(name);
    }
}
