/*
 * Drives ForumStatisticsActivity for module 1 against the local forum server and checks the
 * statistics card. Each test edits server.data or the settings, opens the screen, then compares
 * the card's flat texts, view visibilities, toasts, server.hits counts or theme colours. open
 * builds the activity with the module id extra and waits until either the card or the empty view
 * shows, so both the success path and the failure path can be asserted right after it returns.
 */
package com.wellaren.forum.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.watch.movies.fullmovies.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumStatisticsFragmentTest extends ForumScreenTest {

    private ForumStatisticsActivity open() throws InterruptedException {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
                new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
        await(() -> card(activity).isShown() || activity.findViewById(R.id.empty).isShown());
        return activity;
    }

    private static ViewGroup card(ForumStatisticsActivity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    @Test
    public void showsFiguresCountedByTheForumInOrder() throws Exception {
        // Online counts the members online in the data plus the guests, so 1,234,567 guests shown
        // as 1,234,568 means the data lists one online member. The large number also shows the
        // thousands separators. Threads 2, Posts 4, Members 3 and Active members 2 are counted
        // from the data file.
        server.data.getJSONObject("online").put("guests", 1234567);
        ForumStatisticsActivity activity = open();
        settle();
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "4", "Members", "3", "Active members", "2",
                "Online", "1,234,568", "Guests online", "1,234,567"), texts(card(activity)));
        assertEquals(View.VISIBLE, card(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        // A successful load also leaves the forum set on account 1.
        assertTrue(app.forumManager.getAccount(1).forum != null);
    }

    @Test
    public void unsuccessfulReplyShowsEmptyViewAndMessage() throws Exception {
        // Without a session the server refuses statistics unless statisticsPublic is "1", so its
        // failure message has to reach the user as a toast.
        server.data.getJSONObject("forum").put("statisticsPublic", "0");
        ForumStatisticsActivity activity = open();
        assertTrue(activity.findViewById(R.id.empty).isShown());
        assertEquals(View.GONE, card(activity).getVisibility());
        assertEquals("Statistics are for members only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsEmptyView() throws Exception {
        // With the server stopped, the request fails before any reply arrives. The empty view
        // shows, but unlike a refused reply there is no toast.
        server.stop();
        ForumStatisticsActivity activity = open();
        assertTrue(activity.findViewById(R.id.empty).isShown());
        assertEquals(View.GONE, card(activity).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadOneAtATime() throws Exception {
        ForumStatisticsActivity activity = open();
        // A thread with no posts raises Threads from 2 to 3 and leaves posts and authors
        // unchanged, so the third text, index 2, becomes "3" once a reload has landed.
        server.data.getJSONArray("threads").put(new org.json.JSONObject().put("posts", new org.json.JSONArray()));
        // Two refresh taps in a row give two hits in all, the open's load plus one reload, which
        // shows that the second tap is dropped while the first load runs.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> texts(card(activity)).get(2).equals("3"));
        // Waits a little longer, so a late extra request would be counted before the hits are
        // asserted.
        Thread.sleep(200);
        settle();
        assertEquals(2, (int) server.hits.get("/statistics"));
        // Request code 111, delivered to the fragment in android.R.id.content, must start one more
        // load, seen as a third hit.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        await(() -> server.hits.get("/statistics") == 3);
    }

    @Test
    public void longValueIsCutAndTapToastsItWhole() throws Exception {
        // 10^18 formats to 25 characters, "1,000,000,000,000,000,000". The row keeps the first 19
        // characters and appends "...", while a tap toasts the full value.
        server.data.getJSONObject("online").put("guests", 1000000000000000000L);
        ForumStatisticsActivity activity = open();
        View guests = row(card(activity), "Guests online");
        assertEquals("1,000,000,000,000,0...", ((TextView) guests.findViewById(R.id.row_value)).getText().toString());
        guests.performClick();
        assertEquals("1,000,000,000,000,000,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeChoosesLayoutTitleColourAndIcon() throws Exception {
        // A DARK background with a white action bar must give the dark background and title
        // colours and the black refresh icon.
        app.settings.theme.PrimaryBgColor = "DARK";
        app.settings.theme.ActionBarBgColor = "#FFFFFF";
        ForumStatisticsActivity activity = open();
        // The progress bar's parent is taken as the screen's root layout, whose background carries
        // the theme colour.
        View root = (View) activity.findViewById(R.id.progress).getParent();
        assertEquals(app.getColor(R.color.theme_dark_bg), ((ColorDrawable) root.getBackground()).getColor());
        TextView title = card(activity).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
