/*
 * Builds a forum module's account screen as two cards: an account card whose rows depend on
 * sign-in state and forum settings, and a forum card with People and Statistics rows.
 * LoadAccountTask fetches settings and the user in doInBackground, then onPostExecute rebuilds
 * both cards from the shared account module and fades out the progress bar. Row taps go through
 * each item's listener to forum activities, each given the module id, and sign-out clears the user
 * and saved credentials before running SignOutTask and refreshing the host. Every inner class
 * reads appContext and account, so onCreate must set appContext before onCreateView and
 * onActivityCreated run.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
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
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speed.run.course.now.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {	
	/**
	 * The load currently running or last run; refresh checks its status so two loads never
	 * overlap.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Kept after the menu is built so onQueryTextSubmit can collapse the search view once a query
	 * is sent.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Module fetched by id in onActivityCreated; every card, row and task reads and changes this
	 * same object, so a sign-in or sign-out shows up on the next rebuild.
	 */
	private ForumModule account;
	/**
	 * Read from the fragment arguments under ARG_MODULE_ID and forwarded to every activity this
	 * screen opens.
	 */
	protected long moduleId;
	/**
	 * Set in onCreate from the host activity's application context; onCreateView and the cards
	 * depend on it already being set.
	 */
	protected ApplicationContext appContext;

	/**
	 * Card built afresh on each load: its overrides supply a header with the user's name and
	 * avatar and a row list chosen from the current sign-in state.
	 */
	public final class AccountCard extends a_2 {
		public AccountCard(Context context) {
			super(context);
		}

		/**
		 * Header that shows the signed-in user's avatar and name, or a themed default avatar and
		 * the generic account title.
		 */
		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			/**
			 * Filled in by the card's header override only when a user with a name is signed in;
			 * otherwise it stays null and the default avatar is used.
			 */
			public String avatarUrl;
			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Binds the header view; each lookup is null-checked, so a layout without the icon or
			 * title simply skips that part.
			 */
			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null)  {
						try {
							if (TextUtils.isEmpty(avatarUrl)) {
								// No avatar: show the default one for the theme
								int r;
								if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
									r = R.drawable.default_avatar_dark;
								} else {
									r = R.drawable.default_avatar_light;
								}
								// setOldController lets Fresco reuse the view's existing
								// controller rather than starting from a new one each time the
								// header is bound.
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(r).build())
										.setTapToRetryEnabled(false)
										.setOldController(imageView.getController())
										.build());
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(imageView.getController())
										.build());
							}
						} catch (Exception ex) {
							// A bad URI or image request is only logged, so the title below is
							// still set even when the avatar fails.
							ErrorLogger.log(ex);
						}
					}
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(this.A);
						// The theme string decides the title colour; any value other than DARK
						// gets the light-theme colour.
						if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
				        } else {
				        	textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				        }
					}
				}
			}
		}

		/**
		 * Rebuilt from scratch on every call to c(), so rows always match the account state at the
		 * time the card is made.
		 */
		private List<a_2.c_2> items;

		/**
		 * One account row; action is the key the click listener dispatches on, and title and
		 * iconRes are drawn by the card's row binder.
		 */
		public final class AccountItem extends a_2.a_3 {
			public String action;
			public int iconRes;
			public String title;
			public String value;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				// The listener is given the clicked list object and casts it back to AccountItem,
				// so it must only be attached to rows of this type.
				a(new a_2.d_2() {

					@Override
					public final void a(a_2.c_2 listObject) {
						AccountItem item = (AccountItem) listObject;
						// Each branch starts a forum activity with the module id; an action
						// matching no branch does nothing.
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PROFILE")) {
							
							// Profile needs the signed-in user's name and id, so the tap is
							// ignored if the user signed out meanwhile.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						}
						else if (item.action.equals("SIGNIN")) {
							
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity with
							// request codes 3 and 7, so the results reach that activity's
							// onActivityResult rather than this fragment's.
							getActivity().startActivityForResult(intent, 3);
						}
						else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						}
						else if (item.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; choosing No passes a null
							// listener, which only dismisses the dialog.
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(DialogInterface dialog,
										int which) {
									// The user and both saved credentials are cleared before
									// SignOutTask runs, so a later load finds no user and no saved
									// password to sign in with.
									account.user = null;
									appContext.credentials.setUsername(account, null);
									appContext.credentials.setPassword(account, null);
									new SignOutTask().execute();
									((MainActivity) getActivity()).refresh();
								}

							})
							.setNegativeButton(getString(R.string.no), null)
							.show();
						}
					}
				});
			}
		}

		/**
		 * Header override: uses the user's name as the title when signed in with a non-empty name,
		 * otherwise the localised account string.
		 */
		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			AccountCard.AccountHeader header = new AccountCard.AccountHeader(v);
			
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
				
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		/**
		 * Row list by state: signed out gives Sign in, plus Sign up when registrationOpen equals
		 * "1"; signed in gives Messages and Conversations when allowed, then Profile and Sign out.
		 * For example, a signed-out user on a forum with registrationOpen "1" sees two rows, Sign
		 * in then Sign up.
		 */
		@Override
		protected final List<a_2.c_2> c() {
			
			this.items = new ArrayList<a_2.c_2>();
			AccountItem item;
			
			if (!account.isSignedIn()) {
				item = new AccountItem(this);
				item.title = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			// Sign up needs loaded settings and an explicit "1"; a null setting or any other value
			// hides the row.
			if (!account.isSignedIn() && account.settings != null && account.settings.registrationOpen != null
					&& account.settings.registrationOpen.equals("1")) {
				item = new AccountItem(this);
				item.title = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			if (account.isSignedIn() && account.canMessage()) {	
				item = new AccountItem(this);
				item.title = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item);
			}
			if (account.isSignedIn() && account.canConversation()) {	
				item = new AccountItem(this);
				item.title = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				this.items.add(item);
			}
			if (account.isSignedIn()) {
				item = new AccountItem(this);
				item.title = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.items.add(item);
			}
			if (account.isSignedIn()) {
				item = new AccountItem(this);
				item.title = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				this.items.add(item);
			}
			
			return this.items;
		}
		/**
		 * Row layout is chosen by theme, with DARK mapped to the dark layout and anything else to
		 * the light one.
		 */
		@Override
		public final int d() {
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        		return R.layout.forum_account_cardwithlist_item_dark;
        	} else {
        		return R.layout.forum_account_cardwithlist_item_light;
        	}
		}

		/**
		 * Binds one row into the supplied view; the view must come from the layout returned by d()
		 * so all three ids exist.
		 */
		@Override
		public final View a(final a_2.c_2 object, View convertView) {
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

			AccountItem item = (AccountItem) object;
			title.setText(item.title);
			// No row in this file sets value, so the value text receives null.
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			// Tints every row icon with one fixed colour: alpha 200 of 255 over RGB 60, 178, 239.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}
	}

	/**
	 * Card for forum-wide pages; unlike the account card its rows depend on settings and guest
	 * status rather than only on sign-in.
	 */
	public final class ForumListCard extends a_2 {
		public ForumListCard(Context context) {
			super(context);
		}

		public final class ForumListHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;
			public ForumListHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}
			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// The header override never sets avatarUrl, so this branch hides the icon
						// and the card shows only its title.
						if (TextUtils.isEmpty(avatarUrl)) {
			            	imageView.setVisibility(View.GONE);
			            } else {
			            	try {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.setTapToRetryEnabled(false)
										.setOldController(imageView.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
			            	
						}
					}
					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(this.A);
						if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
				        } else {
				        	textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
				        }
					}
				}
			}
		}
		private List<a_2.c_2> items;

		/**
		 * Forum row; its listener handles only STATISTICS and PEOPLE, each opening an activity
		 * with the module id.
		 */
		public final class ForumListItem extends a_2.a_3 {
			public String action;
			public int iconRes;
			public String title;
			public String value;

			public ForumListItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				a(new a_2.d_2() {

					@Override
					public final void a(a_2.c_2 listObject) {
						ForumListItem item = (ForumListItem) listObject;
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						
						}
						else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
							
						}
					}
				});
			}
		}

		/**
		 * The title is always the localised forum string, whatever the account state.
		 */
		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			ForumListCard.ForumListHeader header = new ForumListCard.ForumListHeader(v);
			
			header.A = getString(R.string.forum);
			return header;
		}
		
		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<a_2.c_2> c() {
			
			this.items = new ArrayList<a_2.c_2>();
			ForumListItem item;
			
			// People is shown only when settings are loaded, the account is not a guest, and
			// either peopleAccess equals "1" or the user is signed in. For example, a signed-out
			// non-guest on a forum whose peopleAccess is "0" gets no People row.
			if ((account.settings != null && !account.isGuest() && ((account.settings.peopleAccess != null && account.settings.peopleAccess.equals("1")) || account.isSignedIn()))) {
				item = new ForumListItem(this);
				item.title = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				this.items.add(item);
			}
			// Statistics is added unconditionally, so this list always has at least one row.
			item = new ForumListItem(this);
			item.title = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			this.items.add(item);
			return this.items;
		}
		@Override
		public final int d() {
			if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
        		return R.layout.forum_account_cardwithlist_item_dark;
        	} else {
        		return R.layout.forum_account_cardwithlist_item_light;
        	}
		}
		@Override
		public final View a(final a_2.c_2 object, View convertView) {
			TextView title = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

			final ForumListItem item = (ForumListItem) object;
			title.setText(item.title);
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return convertView;
		}
	}

	/**
	 * Loads settings and the user, then rebuilds both cards; started on creation, after an
	 * activity result with request code 111, and from the refresh menu item.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected final void onPostExecute(Object o)  {
			// Once the fragment is detached, getString and getActivity are no longer usable, so
			// the rebuild is skipped.
			if (isAdded() == false)
	            return;
			// New card objects are made on every load so c() and a() run again against the
			// account's current state.
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.w();
			// The first load attaches the card to the view with setCard; later loads, when a card
			// is already attached, take the other branch.
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			}
			else {
				ForumAccountFragment.this.accountCard.a(accountCard);
			}
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
			
			ForumListCard forumCard = new ForumListCard(appContext);
			forumCard.w();
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			}
			else {
				ForumAccountFragment.this.forumCard.a(forumCard);
			}
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			
			// getView can be null if the view is gone; any failure while starting the fade is
			// logged rather than aborting after the cards are shown.
			try {
				if (getView() != null) {
	                ProgressBar progress = (ProgressBar)(getView().findViewById(R.id.progress));
	                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	                fadeOut.setAnimationListener(new HideProgressListener(progress));
	                progress.startAnimation(fadeOut);
				}
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}

		@Override
		protected final void onCancelled() {
			
		}
			

		/**
		 * Shows the progress bar before loading; a missing view throws inside the try and is only
		 * logged, so the load still runs.
		 */
		@Override
		protected final void onPreExecute() {
			try {
				ProgressBar progress = (ProgressBar)(getView().findViewById(R.id.progress));
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}

		/**
		 * Returns true when every needed step succeeded and false after logging the first
		 * exception; steps that aren't needed are skipped.
		 */
		private Boolean loadAccount() {
			try {
				// Settings are fetched only once per module; later loads reuse them until
				// something clears them.
				if (account.settings == null) {
					appContext.forumService.loadSettings(moduleId);
				}

				// Only when no user is loaded does it try to sign in, and only when the service
				// reports no stored credentials does it use the saved username and password.
				if (account.user == null)
				{
					if (!appContext.forumService.hasStoredCredentials())
					{
						String userName = appContext.credentials.getUsername(account);
						String password = appContext.credentials.getPassword(account);
						appContext.forumService.signIn(userName, password);
					}
					appContext.forumService.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}
	}
	
	/**
	 * Runs after the user confirms sign-out; its work is done in doInBackground and its other
	 * callbacks do nothing beyond the detach check.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean loaded;

		@Override
		protected final void onPostExecute(Object o)  {
			try {
				if (isAdded() == false)
		            return;
				
			} catch (Exception ex) {
				ErrorLogger.log(ex);
         }
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPreExecute() {
		}
		
		@Override
		protected final Object doInBackground() {
			this.loaded = appContext.forumService.load(moduleId);
			// Clearing both caches after load forces later reads to fetch account and settings
			// again rather than reuse the signed-in values.
			appContext.forumService.cachedAccount = null;
			appContext.forumService.cachedSettings = null;
			return null;
		}
	}
	
	/**
	 * The hide progress animation Listener
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		/**
		 * The bar to hide when the fade-out ends; the fade alone leaves its visibility unchanged.
		 */
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * Runs after onCreate, so appContext is already set; both cards stay hidden until the first
	 * load shows them.
	 */
	@Override
	public final void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// getArguments must hold ARG_MODULE_ID; a missing key reads as 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = appContext.forumService.getModule(this.moduleId);
		// The cards are looked up in the host activity's view tree, not through this fragment's
		// own view.
		this.accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);
		this.loadTask = new LoadAccountTask();
		this.loadTask.execute();
	}

	/**
	 * Only request code 111 triggers a reload here; a new task is started whatever the result
	 * code.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 111) {
			this.loadTask = new LoadAccountTask();
			this.loadTask.execute();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Must run before onCreateView, which reads the theme from appContext.
		appContext = ((ApplicationContext) getActivity().getApplicationContext());
	}

	/**
	 * Picks the layout by theme: DARK gives the dark layout, any other value the light one.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (appContext.appConfig.theme.PrimaryBgColor.equals("DARK")) {
    		return inflater.inflate(R.layout.forum_account_dark, null); 
    	} else {
    		return inflater.inflate(R.layout.forum_account_light, null);
    	}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
        
		
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
    	
			// Search appears only when the account may search or is signed in, and only inside
			// MainActivity; otherwise it is hidden and the icons keep their menu defaults.
			if ((account.canSearch() || account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				
				try {
		            searchView.setIconifiedByDefault(true);
		            searchView.setQueryHint(getString(R.string.search_hint));

		            SearchManager searchManager =
			                 (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			        if (null != searchManager ) {
			        	SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
			
			            searchView.setSearchableInfo(searchableInfo);
			        }

		            searchView.setOnQueryTextListener(this);
		            searchView.setOnCloseListener(this);
		            
		        } catch (Exception ex) {
		        	ErrorLogger.log(ex);
		        } 

				// Pick icons that contrast with the action bar background
				if (ColorUtils.contrastColor(Color.parseColor(appContext.appConfig.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
		    	} else {
		    		refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
		    		searchItem.setIcon(R.drawable.ic_search_black_24dp);
		    	}
			}
			else {
				searchItem.setVisible(false);
				
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
        }
	}

	/**
	 * Refresh starts a new load only if none exists or the last one finished; every item still
	 * goes on to the superclass.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			if ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.TaskStatus.FINISHED)) {
				this.loadTask = new LoadAccountTask();
				this.loadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning false leaves typing to the SearchView's default handling; queries are acted on
	 * only on submit.
	 */
	@Override
	public final boolean onQueryTextChange(String newText) {
		return false;
	}
	
	/**
	 * Opens the search activity with the module id and query, then collapses the search box;
	 * returning true marks the submit as handled.
	 */
	@Override
	public final boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}
	
	/**
	 * Returning false lets the SearchView run its default close behaviour.
	 */
	@Override
	public final boolean onClose() {
		return false;
	}
}
