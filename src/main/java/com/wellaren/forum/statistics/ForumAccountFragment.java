/*
 * Shows a forum module's account screen as two cards: one with account actions that depend on
 * sign-in state and permissions, and one with forum-wide rows for people and statistics. onCreate
 * stores the application context, onCreateView inflates a layout for the theme, and
 * onActivityCreated reads the module id, fetches the account, hides both cards and starts
 * LoadCardsTask. That task loads the forum and, when no user is held, signs in with stored
 * credentials and loads the user; back on the main thread it builds fresh cards from the account,
 * shows them and fades out the progress bar. Tapping a row starts the matching activity with
 * ARG_MODULE_ID. Signing out clears the user and stored credentials and reloads the account
 * through LoadAccountTask. The menu's refresh item reruns the load, and its search view sends
 * submitted queries to the search activity.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.watch.movies.fullmovies.R;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view listeners so that the search action view set up in
 * onCreateOptionsMenu reports its close and query events to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Found through the activity in onActivityCreated and hidden until the first LoadCardsTask
     * attaches a card to it.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Fetched from forumManager by moduleId in onActivityCreated; the row builders read it each
     * time a card is built, so the rows show the account state at the moment LoadCardsTask posts.
     */
    private ForumAccount account;
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument and passed on as the same extra to every activity this
     * screen starts.
     */
    protected long moduleId;
    /**
     * Holds the most recently started load; the refresh item checks its state before it starts
     * another one.
     */
    private LoadCardsTask loadTask;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after it starts a
     * search.
     */
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;

    public final class AccountCard extends a_2 {
        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * The title is the user name only when the account is signed in and the name is non-empty;
         * otherwise it is the localized account label. The avatar URL is set only in the signed-in
         * branch, so a signed-out header keeps a null imageUrl and shows the default avatar for
         * the theme.
         */
        protected final i a() {
            i header = new AccountHeader(this.v);

            // Add Header
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                // AccountHeader.a(View) later puts this value into the header's title view.
                header.A = account.user.userName;
                ((AccountHeader) header).imageUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }

            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * Builds a new list on every call, in a fixed order. Signed out gives sign in, then sign
         * up only when the forum's signUpEnabled is exactly "1". Signed in gives messages and
         * conversations by permission, then profile and sign out. Example: a signed-in user who
         * can message but cannot view conversations gets three rows (messages, profile, sign out).
         * A signed-out user on a forum with signUpEnabled "0" gets one row.
         */
        protected final List<c_2> c() {
            // Init the list
            this.items = new ArrayList<c_2>();

            // sign in
            if (!account.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_in);
                // The click listener in AccountItem matches on this exact string, so the two must
                // stay identical.
                card.type = "SIGNIN";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            // sign up, only when the forum allows it
            if (!account.isSignedIn() && account.forum != null && account.forum.signUpEnabled != null
                    && account.forum.signUpEnabled.equals("1")) {
                // Reached only when the forum is loaded and signUpEnabled is "1"; a null forum, a
                // null flag or any other value hides the row.
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_up);
                card.type = "SIGNUP";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            // messages
            if (account.isSignedIn() && account.canMessage()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.messages);
                card.type = "MESSAGE";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            // conversations
            if (account.isSignedIn() && account.canViewConversations()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.conversations);
                card.type = "CONVERSATION";
                card.iconRes = R.drawable.ic_message_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            // profile
            if (account.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.profile);
                card.type = "PROFILE";
                card.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                // Add the card to the list
                this.items.add(card);
            }

            // sign out
            if (account.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_out);
                card.type = "SIGNOUT";
                card.iconRes = R.drawable.ic_person_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            return this.items;
        }

        /**
         * Binds one row from the item's fields. The cast expects every row to be an AccountItem,
         * which holds because c() adds only those. c() never assigns value, so it is still null
         * when row_value receives it.
         */
        public final View a(c_2 card, View view) {
            TextView row_label = (TextView) view.findViewById(R.id.row_label);
            TextView row_value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            AccountItem item = (AccountItem) card;
            row_label.setText(item.label);
            row_value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Tints the icon with alpha 200 of 255 (about 78% opaque) and RGB 60, 178, 239.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Chooses the row layout by comparing the theme's PrimaryBgColor with "DARK". Any other
         * value, including an unknown one, gives the light layout.
         */
        public final int d() {
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /*
         * AccountHeader Class
         */
        public final class AccountHeader extends i {
            /**
             * Set only by AccountCard.a() for a signed-in user; a null or empty value selects the
             * default avatar for the theme.
             */
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // With a null view nothing is bound. A missing icon or title view is skipped on
                // its own, so the other one is still filled in.
                if (view != null) {
                    SimpleDraweeView header_icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (header_icon != null) {
                        try {
                            // TextUtils.isEmpty is true for both null and "", so either one leads
                            // to the default avatar.
                            if (TextUtils.isEmpty(imageUrl)) {
                                // no avatar: show the default one for the theme
                                if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                                    // Passing the current controller to setOldController lets
                                    // Fresco reuse it instead of building a new one each time the
                                    // header is bound.
                                    header_icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(header_icon.getController())
                                            .build());
                                } else {
                                    header_icon.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setTapToRetryEnabled(false)
                                            .setOldController(header_icon.getController())
                                            .build());
                                }
                            } else {
                                // Uri.parse does no validation, so a malformed URL fails inside
                                // the image pipeline and is not rejected here. Exceptions thrown
                                // while building the controller are caught just below.
                                header_icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(header_icon.getController())
                                        .build());
                            }
                        } catch (Exception e) {
                            // The exception is logged and the icon is left as it was; the title
                            // below is still set, because the try covers only the icon.
                            ErrorLogger.log(e);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /*
         * AccountItem Class
         */
        public final class AccountItem extends a_3 {
            public String label;
            public int iconRes;
            public String type;
            public String value;

            /**
             * Registers one click listener per row. It dispatches on the row's type string, and a
             * type that matches no branch does nothing.
             */
            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new d_2() {
                    public final void a(c_2 card) {
                        AccountItem item = (AccountItem) card;

                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the application context rather than the activity, so
                            // no result comes back to this screen.
                            appContext.startActivity(intent);
                        } else if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("PROFILE")) {
                            // Checked again at tap time because sign-out sets account.user to null
                            // without rebuilding the rows. A stale profile row therefore does
                            // nothing instead of reading fields from a null user.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.id);
                                appContext.startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the hosting activity with request code 3, so the result
                            // is delivered to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Same as sign in, but with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.type.equals("SIGNOUT")) {
                            // Asks for confirmation first. The negative button has no listener, so
                            // choosing no only dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage(getString(R.string.sign_out_prompt))
                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The user is cleared before the save, so the stored
                                                // account holds no user. Clearing credentials
                                                // matters because LoadCardsTask signs in with
                                                // whatever the store returns whenever account.user
                                                // is null.
                                                account.user = null;
                                                appContext.accountStore.saveAccount(account, null);
                                                appContext.accountStore.clearCredentials(account, null);
                                                // Reloads the account in the background and has the
                                                // main activity rebuild its menu, so search
                                                // visibility follows the new sign-in state. The
                                                // cards on screen are not rebuilt here; they change
                                                // on the next LoadCardsTask. The cast expects the
                                                // host to be MainActivity.
                                                new LoadAccountTask().execute();
                                                ((MainActivity)getActivity()).refreshMenu();
                                            }

                                        })
                                        .setNegativeButton(getString(R.string.no), null)
                                        .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads the account for the module off the main thread and then drops both of forumManager's
     * caches.
     */
    private final class LoadAccountTask extends BackgroundTask {
        private boolean loaded;

        private LoadAccountTask() {
        }

        /**
         * Calls isAdded() inside a try and discards the result, so this task makes no UI change
         * when it finishes.
         */
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        protected final Object doInBackground() {
            // Stores the result of loadAccount; the caches below are cleared whether it returned
            // true or false.
            this.loaded = appContext.forumManager.loadAccount(moduleId);
            ForumManager forumManager = appContext.forumManager;
            forumManager.cache = null;
            forumManager.secondaryCache = null;
            return null;
        }

        protected final void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Same row and binding scheme as AccountCard, but its rows cover the forum as a whole and its
     * header shows no image.
     */
    public final class ForumBrowseCard extends a_2 {
        private List<c_2> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        /**
         * Leaves imageUrl unset, so ForumBrowseHeader hides the header icon.
         */
        protected final i a() {
            ForumBrowseHeader header = new ForumBrowseHeader(this.v);

            // Add Header
            header.A = getString(R.string.forum);

            return header;
        }

        protected final void b() {
            a(false);
        }

        /**
         * The people row needs a loaded forum and an unrestricted account, plus either
         * peopleEnabled exactly "1" or a signed-in account. Statistics is always added, so the
         * list has one or two rows. Example: a signed-out guest on a forum with peopleEnabled "0"
         * sees only statistics, and so does anyone while forum is null.
         */
        protected final List<c_2> c() {
            // Init the list
            this.items = new ArrayList<c_2>();

            // people
            if (account.forum != null && !account.isRestricted()
                    && ((account.forum.peopleEnabled != null && account.forum.peopleEnabled.equals("1")) || account.isSignedIn())) {
                ForumBrowseItem card = new ForumBrowseItem(this);
                card.label = getString(R.string.people);
                card.type = "PEOPLE";
                card.iconRes = R.drawable.ic_group_grey600_48dp;
                // Add the card to the list
                this.items.add(card);
            }

            // statistics
            {
                // The bare block only scopes the card variable, which keeps the same name as in
                // the people branch.
                ForumBrowseItem card = new ForumBrowseItem(this);
                card.label = getString(R.string.statistics);
                card.type = "STATISTICS";
                card.iconRes = R.drawable.ic_view_list_grey600_18dp;
                // Add the card to the list
                this.items.add(card);
            }

            return this.items;
        }

        /**
         * Binds the row the same way as AccountCard; value is never assigned here either.
         */
        public final View a(c_2 card, View view) {
            TextView row_label = (TextView) view.findViewById(R.id.row_label);
            TextView row_value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            ForumBrowseItem item = (ForumBrowseItem) card;
            row_label.setText(item.label);
            row_value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * Same theme test as AccountCard.d(): anything other than "DARK" gives the light layout.
         */
        public final int d() {
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /*
         * ForumBrowseHeader Class
         */
        public final class ForumBrowseHeader extends i {
            /**
             * Not set by ForumBrowseCard.a(), so the icon is normally hidden.
             */
            public String imageUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView header_icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (header_icon != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            // GONE rather than INVISIBLE, so the icon takes no space and the title
                            // moves into its place.
                            header_icon.setVisibility(View.GONE);
                        } else {
                            try {
                                header_icon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setTapToRetryEnabled(false)
                                        .setOldController(header_icon.getController())
                                        .build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);

                        if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Its click listener handles only PEOPLE and STATISTICS, the two types ForumBrowseCard.c()
         * creates.
         */
        public final class ForumBrowseItem extends a_3 {
            public String label;
            public int iconRes;
            public String type;
            public String value;

            public ForumBrowseItem(it.gmariotti.cardslib.library.a.b_2 parent) {
                super(parent);
                a(new d_2() {
                    public final void a(c_2 card) {
                        ForumBrowseItem item = (ForumBrowseItem) card;

                        if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the forum and the user in the background, then builds and shows both cards on the main
     * thread.
     */
    private final class LoadCardsTask extends BackgroundTask {
        private LoadCardsTask() {
        }

        protected final void onPostExecute(Object result) {
            // A fragment detached during the load has no resources, and the row builders call
            // getString, so nothing is built once isAdded() is false.
            if (isAdded()) {
                // A new card object on each load makes c() read the account again, so the rows
                // reflect what this load changed. The result passed in is not checked, so cards
                // are built from the current account state even when loadData failed.
                AccountCard accountCardwithList = new AccountCard(appContext);
                accountCardwithList.w();
                // The first load sets the card on the view; once a card is attached, later loads
                // pass the new one to accountCard.a instead.
                if (accountCard.getCard() == null)
                    accountCard.setCard(accountCardwithList);
                else
                    accountCard.a(accountCardwithList);
                // Shown only now; onActivityCreated hid it so that empty cards are not seen during
                // the first load.
                accountCard.setVisibility(View.VISIBLE);

                ForumBrowseCard forumBrowseCard = new ForumBrowseCard(appContext);
                forumBrowseCard.w();
                if (forumCard.getCard() == null)
                    forumCard.setCard(forumBrowseCard);
                else
                    forumCard.a(forumBrowseCard);
                forumCard.setVisibility(View.VISIBLE);

                try {
                    if (getView() != null) {
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // View animations leave the view's real properties unchanged, so without
                        // this listener setting GONE at the end, the bar would reappear fully
                        // visible after fading.
                        animation.setAnimationListener(new ProgressAnimationListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception e) {
                    // An exception from the missing view or the animation is only logged; the
                    // cards are already visible by this point.
                    ErrorLogger.log(e);
                }
            }
        }

        protected final Object doInBackground() {
            // Returns loadData's Boolean, though onPostExecute does not read it.
            return loadData();
        }

        protected final void onPreExecute() {
        }

        /**
         * Runs in order: the forum if missing, then a sign-in if the manager is not signed in,
         * then the user. Any exception is logged, the remaining steps are skipped and false is
         * returned.
         */
        private Boolean loadData() {
            try {
                if (account.forum == null) {
                    // Called only while account.forum is null, so refreshes skip this step once a
                    // forum is held.
                    appContext.forumManager.loadForum(moduleId);
                }
                if (account.user == null) {
                    // sign in
                    if (!appContext.forumManager.isSignedIn()) {
                        String username = appContext.accountStore.getUsername(account);
                        String password = appContext.accountStore.getPassword(account);
                        appContext.forumManager.signIn(username, password);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }

                return true;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Shows the progress bar again when the task is cancelled. With no view, getView()
                // returns null, and the resulting exception is caught and logged.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Holds the progress bar so that it can be hidden once the fade-out animation ends.
     */
    final class ProgressAnimationListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu makes the framework call onCreateOptionsMenu for this fragment.
        // appContext must be set here because onCreateView reads its settings next.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast expects the application object to be an ApplicationContext.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        if (this.appContext.settings.theme.PrimaryBgColor.equals("DARK"))
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        else
            rootView = inflater.inflate(R.layout.forum_account_light, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is missing, so a missing argument becomes module 0 and
        // not an error.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = this.appContext.forumManager.getAccount(moduleId);

        // Looked up through the activity, which by this point contains this fragment's view.
        this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);

        this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);

        // Starts the first load; the refresh item relies on this field to tell whether a load is
        // still running.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is offered when the account can search or is signed in, and only inside
            // MainActivity. This reads account, which onActivityCreated sets; any exception in
            // this block is logged and leaves the menu as inflated.
            if ((this.account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Takes the searchable configuration of the host activity's component, so the
                    // search view uses that activity's settings.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        ComponentName componentName = getActivity().getComponentName();
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    // Routes submit and close events to this fragment's listener methods.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Picks icon colors by contrast with the action bar background: when ColorUtils
                // returns white as the text color for that background, the icons are white,
                // otherwise black. A malformed color string makes Color.parseColor throw, and the
                // outer catch handles it.
                if (ColorUtils.getTextColor(Color.parseColor(this.appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                // The search item is hidden, and in this branch both icons keep the colors from
                // the inflated menu.
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // only start a new load when none is pending or running
                if (this.loadTask == null || this.loadTask.state == BackgroundTask.TaskState.FINISHED) {
                    this.loadTask = new LoadCardsTask();
                    this.loadTask.execute();
                }
                break;
        }
        // Returns the superclass result even after handling refresh, so other handlers may still
        // see the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult( requestCode, resultCode, data);
         // Request code 111 reloads the cards whatever resultCode is and without the state check
         // that refresh uses.
         if (requestCode == 111) {
             this.loadTask = new LoadCardsTask();
             this.loadTask.execute();
         }
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView do its own close handling, which clears the query and
        // collapses to an icon.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Starts the search activity with the module id and the raw query text.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", s);
        appContext.startActivity(intent);
        // Collapses the search view once the search activity has been started; searchMenuItem was
        // set in onCreateOptionsMenu.
        searchMenuItem.collapseActionView();
        // Returning true marks the query as handled, so SearchView does not also launch its own
        // searchable intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves text changes to SearchView's default handling, such as showing
        // suggestions.
        return false;
    }
}
