/*
 * Robolectric tests of the launcher's account screen against a test server. They drive the account
 * and forum cards, the sign-in screen, the sign-out dialog, the options menu and the theme
 * settings. They check which rows appear, which intents start, what is stored and how often the
 * server saw each path. Loading happens on real background threads, so every step waits with await
 * or settle before asserting. The module id is 1 throughout, and alice, bob and carol each have
 * different permissions on the server.
 */
package com.wellaren.forum.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.watch.movies.fullmovies.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ForumAccountFragmentTest extends ForumScreenTest {

    /** Opens MainActivity as the launcher does and waits for the cards. */
    private MainActivity launch() throws InterruptedException {
        // Starting from the package's launch intent checks that MainActivity is the launcher
        // entry. The wait follows because the cards are filled in asynchronously.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        await(() -> forumCard(activity).isShown());
        return activity;
    }

    private static ViewGroup accountCard(Activity activity) {
        return activity.findViewById(R.id.card_account);
    }

    private static ViewGroup forumCard(Activity activity) {
        return activity.findViewById(R.id.card_forum);
    }

    private static MenuItem menu(Activity activity, int id) {
        // Reads the item from the options menu Robolectric recorded for the activity, so it
        // reflects the last menu built.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** Signs in through the sign-in screen that the Sign in row opens. */
    private void signIn(MainActivity main, String name, String password, boolean succeeds) throws InterruptedException {
        row(accountCard(main), "Sign in").performClick();
        // Robolectric records the request instead of opening the sign-in screen. The test builds
        // that screen from the recorded intent and later hands its result back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        ((android.widget.EditText) signIn.findViewById(R.id.username)).setText(name);
        ((android.widget.EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        if (succeeds) {
            // The screen finishes only once the background sign-in returns, so the result is read
            // after isFinishing turns true.
            await(signIn::isFinishing);
            shadowOf(main).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
            // The account card reloads from onActivityResult, so the name shows only after that
            // reload completes.
            await(() -> texts(accountCard(main)).contains(name));
        } else {
            // A failed sign-in leaves the screen open, so the toast is the only sign to wait for.
            await(() -> ShadowToast.getLatestToast() != null);
        }
    }

    /**
     * A guest with the default forum settings sees only Sign in and Sign up, and only Statistics
     * on the forum card. The progress view is hidden once loading ends.
     */
    @Test
    public void guestSeesAccountAndForumCards() throws Exception {
        MainActivity main = launch();
        settle();
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(accountCard(main)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(forumCard(main)));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void forumCardRowsOpenStatisticsAndPeople() throws Exception {
        // Turning peopleEnabled on in the server's forum data before launch adds a People row,
        // listed ahead of Statistics.
        server.data.getJSONObject("forum").put("peopleEnabled", "1");
        MainActivity main = launch();
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(forumCard(main)));
        row(forumCard(main), "Statistics").performClick();
        // Rows start their screens through the application context, so the intent is recorded on
        // the application's shadow and not the activity's.
        Intent statistics = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));
        row(forumCard(main), "People").performClick();
        assertEquals(ForumPeopleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithTheRightPasswordShowsTheUser() throws Exception {
        MainActivity main = launch();
        signIn(main, "alice", "popcorn", true);
        // alice may message and view conversations, so both rows appear. People also shows,
        // although peopleEnabled was not turned on in this test.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(accountCard(main)));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(forumCard(main)));
        // The stored username, the stored password and the live session together show that
        // ForumSignInActivity's success path ran in full.
        assertEquals("alice", app.accountStore.getUsername(app.forumManager.getAccount(1)));
        assertEquals("popcorn", app.accountStore.getPassword(app.forumManager.getAccount(1)));
        assertTrue(app.forumManager.isSignedIn());
        awaitImage(accountCard(main).findViewById(R.id.card_header_ico));
        // The header avatar must be fetched from the server exactly once.
        assertEquals(1, (int) server.hits.get("/avatars/1.png"));
    }

    @Test
    public void signInWithAWrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity main = launch();
        // nachos is the wrong password, so the server's message is shown word for word. Nothing is
        // stored, there is no session, and the guest rows stay.
        signIn(main, "alice", "nachos", false);
        assertEquals("Wrong password for alice", ShadowToast.getTextOfLatestToast());
        assertFalse(app.forumManager.isSignedIn());
        assertNull(app.accountStore.getUsername(app.forumManager.getAccount(1)));
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(accountCard(main)));
    }

    @Test
    public void restrictedMemberWithoutPermissionsGetsNoPeopleOrMessages() throws Exception {
        MainActivity main = launch();
        signIn(main, "carol", "trailer", true);
        assertEquals(Arrays.asList("carol", "Profile", "Sign out"), texts(accountCard(main)));
        assertEquals(Arrays.asList("Forum", "Statistics"), texts(forumCard(main)));
        assertTrue(menu(main, R.id.menu_search).isVisible());
    }

    @Test
    public void signedInRowsOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        signIn(main, "alice", "popcorn", true);
        row(accountCard(main), "Messages").performClick();
        Intent messages = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumMessageActivity.class.getName(), messages.getComponent().getClassName());
        // Each row's intent carries module id 1. The profile intent also carries the signed-in
        // user's name and id.
        assertEquals(1L, messages.getLongExtra("ARG_MODULE_ID", 0));
        row(accountCard(main), "Conversations").performClick();
        Intent conversations = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumConversationActivity.class.getName(), conversations.getComponent().getClassName());
        assertEquals(1L, conversations.getLongExtra("ARG_MODULE_ID", 0));
        row(accountCard(main), "Profile").performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1L, profile.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksAndYesSignsOut() throws Exception {
        MainActivity main = launch();
        signIn(main, "alice", "popcorn", true);
        row(accountCard(main), "Sign out").performClick();
        // The negative button only closes the dialog, leaving the session and the stored username
        // unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(app.forumManager.isSignedIn());
        assertEquals("alice", app.accountStore.getUsername(app.forumManager.getAccount(1)));

        row(accountCard(main), "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out finishes in the background, so the test waits until the session is gone and the
        // user cache has been set back to null.
        await(() -> !app.forumManager.isSignedIn() && app.forumManager.cache == null);
        ForumAccount account = app.forumManager.getAccount(1);
        assertNull(account.user);
        assertNull(app.accountStore.getUsername(account));
        assertNull(app.accountStore.getPassword(account));
        // Both the in-memory account and the stored one must have lost the user.
        assertNull(app.accountStore.load(1).user);
        // With no user and guest search off, canSearch is false and the search item hides.
        assertFalse(menu(main, R.id.menu_search).isVisible());
        // A refresh after sign-out must show the guest rows again.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        await(() -> texts(accountCard(main)).contains("Sign in"));
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(accountCard(main)));
    }

    @Test
    public void signUpRowOpensSignUp() throws Exception {
        MainActivity main = launch();
        row(accountCard(main), "Sign up").performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void searchIsOfferedToMembersAndSubmitOpensResults() throws Exception {
        MainActivity main = launch();
        assertFalse(menu(main, R.id.menu_search).isVisible());
        signIn(main, "alice", "popcorn", true);
        MenuItem search = menu(main, R.id.menu_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("westerns", true);
        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1L, results.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("westerns", results.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshAndResult111ReloadOneAtATime() throws Exception {
        MainActivity main = launch();
        // bob's credentials are stored while there is no session, so a refresh signs in with them.
        app.accountStore.saveCredentials(app.forumManager.getAccount(1), "bob", "matinee");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        await(() -> texts(accountCard(main)).contains("bob"));
        Thread.sleep(200);
        settle();
        // Two refreshes in quick succession each sign in, one after the other, so /signin is hit
        // twice. The sleep and settle let the second finish before the count is read.
        assertEquals(2, (int) server.hits.get("/signin"));
        // bob may view conversations but not message, so Messages is absent.
        assertEquals(Arrays.asList("bob", "Conversations", "Profile", "Sign out"), texts(accountCard(main)));

        Object shown = ((CardViewNative) accountCard(main)).getCard();
        // Result code 111 sent straight to the fragment must rebuild the account card even with
        // RESULT_CANCELED. A new card object shows that the reload happened.
        main.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_CANCELED, null);
        await(() -> ((CardViewNative) accountCard(main)).getCard() != shown);
    }

    @Test
    public void themeChoosesLayoutsTitleColourAndIcons() throws Exception {
        // DARK with the light bar colour #FFF59D is expected to give the dark layout colours and
        // the black refresh and search icons.
        app.settings.theme.PrimaryBgColor = "DARK";
        app.settings.theme.ActionBarBgColor = "#FFF59D";
        // Guest search on makes canSearch true for a guest, so the search item is shown without
        // signing in.
        server.data.getJSONObject("forum").put("guestSearchEnabled", "1");
        MainActivity dark = launch();
        // Rebuilding the menu after launch makes the checked icons come from the current settings.
        dark.refreshMenu();
        settle();
        assertEquals(app.getColor(R.color.theme_dark_bg), background(dark));
        assertEquals(app.getColor(R.color.theme_dark_title), title(dark));
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu(dark, R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu(dark, R.id.menu_search).getIcon()).getCreatedFromResId());

        // "Dark" is not DARK, so together with the blue bar #1565C0 the light layout colours and
        // the white icons are expected.
        app.settings.theme.PrimaryBgColor = "Dark";
        app.settings.theme.ActionBarBgColor = "#1565C0";
        MainActivity light = launch();
        assertEquals(app.getColor(R.color.theme_light_bg), background(light));
        assertEquals(app.getColor(R.color.theme_light_title), title(light));
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu(light, R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu(light, R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    private static int background(Activity activity) {
        // The progress view's parent is the fragment's root, and its ColorDrawable background
        // holds the theme's background colour.
        View root = (View) activity.findViewById(R.id.progress).getParent();
        return ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor();
    }

    private static int title(Activity activity) {
        return ((android.widget.TextView) accountCard(activity).findViewById(R.id.card_header_title)).getCurrentTextColor();
    }
}
