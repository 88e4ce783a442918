/*
 * Reads the forum server's address, the module id and two theme strings from resources once, at
 * construction. All fields stay public and can be reassigned later.
 */
package com.wellaren.context;

import android.content.res.Resources;

import com.watch.movies.fullmovies.R;

/**
 * The app's settings, read from res/values/settings.xml: the forum server's address, the forum
 * module and the theme.
 */
public final class Settings {
    public String forumServer;
    /**
     * getInteger gives an int, which is widened to the long used for module ids everywhere else.
     */
    public long forumModuleId;
    public final Theme theme = new Theme();

    public Settings(Resources res) {
        // ForumManager appends request paths such as /signin directly to this string.
        forumServer = res.getString(R.string.setting_forum_server);
        forumModuleId = res.getInteger(R.integer.setting_forum_module_id);
        // The theme test expects only the exact text DARK to select the dark layouts; "Dark" gives
        // the light ones.
        theme.PrimaryBgColor = res.getString(R.string.setting_primary_bg_color);
        theme.ActionBarBgColor = res.getString(R.string.setting_action_bar_bg_color);
    }

    public static final class Theme {
        /** "DARK" selects the dark layouts. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
