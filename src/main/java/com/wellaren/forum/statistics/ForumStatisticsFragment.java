/*
 * Shows a forum module's statistics as a list card inside an Android fragment. On activity
 * creation the fragment reads the module id from its arguments, looks up the account, hides both
 * the card and the empty view, and starts a StatisticsLoader. The refresh menu item and activity
 * result 111 start further loads. The loader shows a progress bar and fetches statistics through
 * the forum manager, loading the forum first when the account has none. It then builds one
 * StatisticsEntry per non-null count and hands the list to a StatisticsCard, or shows the empty
 * view when nothing usable came back. StatisticsCard turns each entry into a row that renders its
 * label, value and tinted icon in a theme-dependent layout.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticsEntry;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.watch.movies.fullmovies.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument; it keys both the account lookup and every statistics
	 * fetch, and Bundle.getLong yields 0 when the key is absent.
	 */
	protected long moduleId;
	/**
	 * Latest loader started; the refresh handler checks its state so that two loads never overlap
	 * from that path.
	 */
	private StatisticsLoader loadTask;
	private ForumAccount forumInfo;
	/**
	 * Both views are found in the activity's view hierarchy, not the fragment's view, and after a
	 * load exactly one of them is visible.
	 */
	private CardViewNative statisticsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast gives access to settings and forumManager, which every other method here relies
		// on.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;

		// Only the exact theme string "DARK" selects the dark layout; any other value falls
		// through to the light one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return v;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		// Get Forum Info
		forumInfo = appContext.forumManager.getAccount(moduleId);
		// These lookups go through the activity, so they work only after onCreateView's views are
		// attached, which is the case by onActivityCreated.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		// Starts the first load; onPostExecute decides whether the card or the empty view becomes
		// visible.
		loadTask = new StatisticsLoader();
		loadTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Refresh
		try {
			MenuItem refreshButton = menu.findItem(R.id.menu_refresh);
			// Picks the refresh icon that contrasts with the action bar colour; a malformed colour
			// string makes Color.parseColor throw, which is logged and leaves the menu's default
			// icon.
			if (ColorUtils.getTextColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
				refreshButton.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshButton.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A refresh tap is ignored while a load runs; a new loader starts only when none
				// exists or the last one reached FINISHED.
				if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
					loadTask = new StatisticsLoader();
					loadTask.execute();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 reloads whatever the result code, and without the running-task check
		// that the refresh item uses.
		if (requestCode == 111) {
			loadTask = new StatisticsLoader();
			loadTask.execute();
		}
	}

	/**
	 * Hides the progress bar when its fade-out ends; without this the bar would reappear at full
	 * opacity once the animation stops.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar bar) {
			this.progressBar = bar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * Background task that loads the forum statistics.
	 */
	private final class StatisticsLoader extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null once the fragment's view is gone; the resulting exception
				// is logged and the load still proceeds.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// doInBackground returns fetchStatistics' value, so the result is either a
			// ForumManager.Result or null.
			@SuppressWarnings("unchecked")
			ForumManager.Result<ForumStatistics> ret = (ForumManager.Result<ForumStatistics>) result;

			// A detached fragment cannot resolve strings or an activity, so it returns before any
			// UI work, which also skips the progress fade.
			if (!isAdded()) {
				return;
			}

			// Null (a fetch exception), an unsuccessful result and missing data all count as
			// failure; the message is toasted only when it is non-empty.
			if (ret == null || !ret.success || ret.data == null) {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (ret != null && ret.message != null && ret.message.length() > 0) {
					Toast.makeText(getActivity(), ret.message, Toast.LENGTH_LONG).show();
				}
			} else {
				// Update UI
				DecimalFormat formatter = new DecimalFormat();
				// Rows keep a fixed order: threads, posts, members, active members, online,
				// guests. Null counts are skipped, so a forum reporting only posts and members
				// yields two rows. The default-locale DecimalFormat groups digits, turning 1234567
				// into "1,234,567" in an English locale.
				List<StatisticsEntry> statistics = new ArrayList<StatisticsEntry>();

				if (ret.data.totalThreads != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_threads);
					entry.value = formatter.format(ret.data.totalThreads);
					statistics.add(entry);
				}
				if (ret.data.totalPosts != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_posts);
					entry.value = formatter.format(ret.data.totalPosts);
					statistics.add(entry);
				}

				if (ret.data.totalMembers != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_members);
					entry.value = formatter.format(ret.data.totalMembers);
					statistics.add(entry);
				}
				if (ret.data.activeMembers != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.active_members);
					entry.value = formatter.format(ret.data.activeMembers);
					statistics.add(entry);
				}
				if (ret.data.totalOnline != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.total_online);
					entry.value = formatter.format(ret.data.totalOnline);
					statistics.add(entry);
				}
				if (ret.data.guestOnline != null) {
					StatisticsEntry entry = new StatisticsEntry();
					entry.label = getString(R.string.guest_online);
					entry.value = formatter.format(ret.data.guestOnline);
					statistics.add(entry);
				}

				// An empty list is treated like a failure and shows the empty view.
				if (statistics.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.stats = statistics;
					card.w();

					it.gmariotti.cardslib.library.a.b_2 realCard = statisticsCard.getCard();
					// The first load attaches the card with setCard; when a card is already
					// attached, the new one goes through the view's a method instead.
					if (realCard == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}

					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// Fade out progress bar
			try {
				// The fade-out runs after success and failure alike, but only while the fragment
				// still has a view.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * Loads the forum first when the account has none, then requests statistics; any exception
		 * is logged and null is returned, which onPostExecute shows as the empty view.
		 */
		private ForumManager.Result<ForumStatistics> fetchStatistics() {

			ForumManager.Result<ForumStatistics> result = null;
			try {
				if (forumInfo.forum == null) {
					appContext.forumManager.loadForum(moduleId);
				}

				// Fetch statistics
				result = appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return result;

		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * c() iterates stats, so onPostExecute assigns stats right after construction and before
	 * calling w().
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		List<StatisticsEntry> stats;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rowItems;

		public StatisticsCard(Context context) {
			super(context);
		}

		/**
		 * Hides the thumbnail when imageUrl is null or empty (TextUtils.isEmpty covers both) and
		 * colours the title text by theme.
		 */
		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String imageUrl;

			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view != null) {

					// Thumbnail Picture
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null) {
						if (TextUtils.isEmpty(this.imageUrl)) {
							ico.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it, and
								// tap-to-retry is turned off; a failure while building the request
								// is logged and leaves the icon as it was.
								ico.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(ico.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleHeader != null) {
						mTitleHeader.setText(A);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							mTitleHeader
									.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleHeader
									.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Fields are copied from a StatisticsEntry in c(). The handler registered in the
		 * constructor casts its argument back to StatisticsRow and toasts the full value, so
		 * values truncated in the row can still be read whole.
		 */
		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {

				super(parentCard);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {

					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
						StatisticsRow node = (StatisticsRow) card;
						Toast.makeText(appContext, node.value, Toast.LENGTH_LONG).show();
					}

				});
			}
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// The header title is the "statistics" string resource.
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);

		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Builds a fresh list on each call, one row per entry in stats order, all with the
			// same grey list icon.
			rowItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			for (StatisticsEntry stat : stats) {
				StatisticsRow card = new StatisticsRow(this);
				card.label = stat.label;
				card.value = stat.value;
				card.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rowItems.add(card);
			}
			return rowItems;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view) {

			TextView textRowLabel = ((TextView) view.findViewById(R.id.row_label));
			TextView textRowValue = ((TextView) view.findViewById(R.id.row_value));
			ImageView icon = ((ImageView) view.findViewById(R.id.icon));

			StatisticsRow cardRow = (StatisticsRow) card;
			textRowLabel.setText(cardRow.label);
			// Values over 20 characters are cut to their first 19 plus "...", so a 25-character
			// value shows as 22 characters; a value of exactly 20 is shown whole.
			if (cardRow.value.length() > 20) {
				textRowValue.setText(cardRow.value.substring(0, 19) + "...");
			} else {
				textRowValue.setText(cardRow.value);
			}
			icon.setImageResource(cardRow.iconRes);
			// A fixed ARGB tint with alpha 200 of 255 is applied to every row icon.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			// Row layout follows the same "DARK" test as the fragment layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}

		}
	}

}
