/*
 * Shows a forum module's statistics as a list card, built from data fetched through the
 * application's forum service. When the activity is created, the fragment reads the module id from
 * its arguments, hides both the card and the empty view, and starts a LoadStatisticsTask. The task
 * loads the module first if its statistics are missing, then asks the service for them. Back in
 * onPostExecute it turns each non-null counter into a labelled row and either fills the card or
 * shows the empty view, then fades out the progress bar. The refresh menu item and an activity
 * result with request code 111 both start a new task. The nested task and card classes read the
 * fragment's appContext, moduleId, forumModule and views, so onCreate and onActivityCreated must
 * run before any task does.
 */
package com.wellaren.forum.account;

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

import com.wellaren.model.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.ForumStatRow;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.task.BackgroundTask.TaskStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speed.run.course.now.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	
	// utils
	protected ApplicationContext appContext;

	// module
	protected long moduleId;
	/**
	 * Looked up in onActivityCreated; loadStatistics checks its statistics field to decide whether
	 * the module must be loaded before statistics are read.
	 */
	private ForumModule forumModule;	

	// views
	private CardViewNative statisticsCard;
	/**
	 * Shown in place of the card when loading fails or when every counter in the result is null.
	 */
	private TextView emptyView;

	// tasks
	private LoadStatisticsTask statisticsTask;

	public ForumStatisticsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Set here because onCreateView, the menu, the task and the card all read theme settings
		// and services through it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// The comparison is an exact, case-sensitive equals, so any PrimaryBgColor other than
		// "DARK" gets the light layout.
		if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			view = inflater.inflate(R.layout.forum_statistics_light, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a missing argument loads module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = appContext.forumService.getModule(moduleId);

		// Both views are looked up through the activity and start GONE, so only the task's result
		// decides which one becomes visible.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		statisticsTask = new LoadStatisticsTask();
		statisticsTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// Color.parseColor throws on an unparseable colour string; that is caught below and
			// logged, and the icon stays as the menu resource defines it.
			if (ColorUtils.contrastColor(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when no task exists or the previous one has FINISHED, so
			// repeated taps while a load is running do not stack loads.
			if (statisticsTask == null || statisticsTask.status == TaskStatus.FINISHED) {
				statisticsTask = new LoadStatisticsTask();
				statisticsTask.execute();
			}
			break;
		}
		// Returns the superclass result, so this method does not itself report the refresh item as
		// handled.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Reloads whatever the result code is, and without the FINISHED check that the refresh
		// item uses.
		case 111:
			// refresh page
			statisticsTask = new LoadStatisticsTask();
			statisticsTask.execute();
			break;
		}

	}

	/** asynctask to load statistics from service */
	private final class LoadStatisticsTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is only logged, and the load
				// still runs.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> results = (ServiceResult<ForumStatistics>) result;
			// When the fragment has been detached, nothing is drawn; the cast above is unchecked
			// and relies on loadStatistics returning this type.
			if (!isAdded())
				return;

			// populate card
			if (results == null || !results.success || results.data == null) {
				// This branch covers three cases: a null result (the load threw), success false,
				// or no data. A toast is shown only when the service gave a non-empty message.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (results != null && results.message != null && results.message.length() > 0) {
					Toast t = Toast.makeText(getActivity(), results.message, Toast.LENGTH_LONG);
					t.show();
				}
			} else {
				// The default-locale pattern groups digits, so 12345 becomes "12,345" in a US
				// locale.
				DecimalFormat df = new DecimalFormat();

				List<ForumStatRow> statistics = new ArrayList<ForumStatRow>();

				// Each counter adds a row only when it is non-null, always in this order. For
				// example, if only totalPosts and totalOnline are set, the card shows two rows:
				// posts, then online.
				if (results.data.totalThreads != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.total_threads);
					statRow.value = df.format(results.data.totalThreads);
					statistics.add(statRow);
				}
				if (results.data.totalPosts != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.total_posts);
					statRow.value = df.format(results.data.totalPosts);
					statistics.add(statRow);
				}
				if (results.data.totalMembers != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.total_members);
					statRow.value = df.format(results.data.totalMembers);
					statistics.add(statRow);
				}
				if (results.data.activeMembers != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.active_members);
					statRow.value = df.format(results.data.activeMembers);
					statistics.add(statRow);
				}
				if (results.data.totalOnline != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.total_online);
					statRow.value = df.format(results.data.totalOnline);
					statistics.add(statRow);
				}
				if (results.data.guestOnline != null) {
					ForumStatRow statRow = new ForumStatRow();
					statRow.label = getString(R.string.guest_online);
					statRow.value = df.format(results.data.guestOnline);
					statistics.add(statRow);
				}

				StatisticsCard card = null;
				// The list is never null here. It is empty only when all six counters were null,
				// which falls through to the empty view.
				if (statistics != null && statistics.size() > 0) {
					card = new StatisticsCard(appContext);
					card.statistics = statistics;
					card.w();

					// The first load attaches the card. Later loads, made when a card is already
					// attached, pass the new card to statisticsCard.a.
					if (statisticsCard.getCard() == null) {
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

			// hide progress
			try {
				// When the view is gone, the fade-out is skipped, because there is no progress bar
				// to animate.
				if (getView() == null)
					return;

				final ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				final Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				// Without fillAfter, an animated view returns to its prior state when the
				// animation ends; the listener sets the bar to GONE at that point so it stays
				// hidden.
				animationFadeOut.setAnimationListener(new FadeOutListener(progress));
				progress.startAnimation(animationFadeOut);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}

		/** load statistics from service */
		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> result = null;
			try {
				// load module data when missing
				if (forumModule.statistics == null) {
					appContext.forumService.load(moduleId);
				}

				// read data
				result = appContext.forumService.getForumStatistics(moduleId);

			} catch (Exception ex) {
				// Any exception leaves result null, which onPostExecute treats as a failure: it
				// shows the empty view with no toast.
				ErrorLogger.log(ex);
			}
			return result;
		}
	}

	/** fade out **/
	final class FadeOutListener implements Animation.AnimationListener {
		/**
		 * The bar that is hidden once the fade-out ends.
		 */
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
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

	/** statistics native card **/
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<ForumStatRow> statistics;
		/**
		 * Rebuilt from scratch on each call to c(), so it always mirrors the current statistics
		 * list.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cardItems;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeaderCard headerCard = new StatisticsHeaderCard(v);
			// A is read back in StatisticsHeaderCard.a as the header title text.
			headerCard.A = getString(R.string.statistics);
			return headerCard;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// Each ForumStatRow becomes one StatisticsRowItem, in list order, and every row gets
			// the same list icon.
			for (int i = 0; i < statistics.size(); i++) {
				ForumStatRow stat = statistics.get(i);

				StatisticsRowItem item = new StatisticsRowItem(this);
				item.label = stat.label;
				item.value = stat.value;
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;

				cardItems.add(item);
			}

			return cardItems;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 baseCardItem, View view) {
			TextView titleView = (TextView) view.findViewById(R.id.row_label);
			TextView descriptionView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRowItem item = (StatisticsRowItem) baseCardItem;

			titleView.setText(item.label);

			// Values longer than 20 characters are cut to their first 19 plus "...". A
			// 25-character value shows as 22 characters, while a 20-character value is shown in
			// full.
			if (item.value.length() > 20) {
				descriptionView.setText(item.value.substring(0, 19) + "...");	
			} else {
				descriptionView.setText(item.value);
			}

			iconView.setImageResource(item.iconRes);
			// The icon gets the same fixed tint, alpha 200 of 255, whatever the theme.
			iconView.setColorFilter(Color.argb(200,60,178,239));

			return view;
		}

		@Override
		public int d() {
			int res = -1;
			// Uses the same "DARK" check as onCreateView, so the row layouts match the fragment's
			// layout.
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK"))
				res = R.layout.forum_statistics_cardwithlist_item_dark;
			else
				res = R.layout.forum_statistics_cardwithlist_item_light;
			return res;
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view == null)
					return;

				SimpleDraweeView icoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (icoView != null) {
					// TextUtils.isEmpty is true for both null and "", so either hides the icon.
					if (TextUtils.isEmpty(imageUrl)) {
						icoView.setVisibility(View.GONE);
					} else {
						try {
							// Passing the old controller lets Fresco reuse it. Failures are only
							// logged, and the icon view keeps whatever it showed before.
							icoView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
									.setTapToRetryEnabled(false)
									.setOldController(icoView.getController())
									.build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleView != null) {
					titleView.setText(A);
					// The title colour follows the same theme check as the layouts.
					if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// show the full value on click
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 baseCardItem) {
						StatisticsRowItem item = (StatisticsRowItem) baseCardItem;
						String message = item.value;

						// Shows the untruncated value, so rows cut to 19 characters plus "..." can
						// still be read in full; the application context keeps the toast
						// independent of the activity.
						Toast t = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
						t.show();
					}
				});
			}
		}
	}
}
