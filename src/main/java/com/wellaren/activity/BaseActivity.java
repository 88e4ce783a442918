/*
 * Gives every screen an action bar coloured from the theme, with its title tinted black or white
 * by ColorUtils to suit that colour. It also offers show, which puts a fragment in as the whole
 * content and passes the module id to it as the ARG_MODULE_ID argument. Subclasses call
 * super.onCreate before anything else, because that call sets appContext.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;

/**
 * The app's screens: an action bar in the theme's ActionBarBgColor, its title in the colour that
 * reads on it.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate and null until super.onCreate has run, so subclasses read it only after that
     * call.
     */
    protected ApplicationContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        try {
            // Color.parseColor throws on a string it cannot read, and a screen with no action bar
            // fails on the next line. The catch logs either failure, and the screen keeps its
            // default bar and title.
            int color = Color.parseColor(appContext.settings.theme.ActionBarBgColor);
            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
            SpannableString title = new SpannableString(getTitle());
            // The span covers the whole title. Its colour comes from the parsed background:
            // #1565C0 gives white text and #FFF59D gives black.
            title.setSpan(new ForegroundColorSpan(ColorUtils.getTextColor(color)), 0, title.length(), 0);
            getActionBar().setTitle(title);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** Shows the fragment for the forum module as the screen's content. */
    protected void show(Fragment fragment, long moduleId) {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(args);
        // replace removes any fragment already in android.R.id.content, so a second show swaps the
        // screen instead of stacking it. The commit itself runs asynchronously.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
