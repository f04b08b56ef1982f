/*
 * Drives the app under Robolectric from system properties and prints each screen as text. start
 * sets up servers, a saved login and an account, builds the intent from -Dactivity and -Dextras,
 * and opens it. It then runs each ';'-separated step, settling and reporting after each one. The
 * current activity and the last started intent are shared state: "follow" opens that intent and
 * "result:" answers it. The static helpers also serve AppTest subclasses.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.speed.run.course.now.R;
import com.wellaren.auth.ui.AuthLoginHelpFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServers;

/**
 * The app's start, under Robolectric, its host here (run with -Dtest=Start, see the README): starts
 * the stub servers (unless -Dservers=off), puts a saved login (-Dlogin=name:password) and a Google
 * account (-Daccount=name) on the device, opens -Dactivity (default MainActivity) with -Dextras,
 * runs -Dsteps and prints what the screen shows at the start and after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private Activity activity;
	private Intent started;

	@Test
	public void start() throws Exception {
		// Any value other than "off", including none, starts the servers.
		boolean servers = !"off".equals(System.getProperty("servers"));
		if (servers) {
			StubServers.start();
		}
		try {
			ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
			String login = System.getProperty("login");
			if (login != null) {
				// "ann:pw" saves ann with password pw. A password containing ':' is cut at that
				// character, and a value with no ':' throws.
				saveLogin(login.split(":")[0], login.split(":")[1]);
			}
			if (System.getProperty("account") != null) {
				// Goes through the "account:" step so the account is on the device before the
				// activity opens.
				step("account:" + System.getProperty("account"));
			}
			// The name is relative to com.wellaren.activity, e.g. "auth.AuthActivity".
			Intent intent = new Intent(app, Class.forName("com.wellaren.activity." + System.getProperty("activity", "MainActivity")));
			for (String extra : System.getProperty("extras", "").split(",")) {
				if (extra.contains("=")) {
					// The value is everything after the first '=', so "a=b=c" puts "b=c" under a.
					// Entries without '=' are skipped.
					put(intent, extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
				}
			}
			open(intent);
			System.out.print("\n" + report());
			for (String step : System.getProperty("steps", "").split(";")) {
				// Skips empty steps, such as an empty property or a trailing ';'.
				if (!step.isEmpty()) {
					System.out.println("\n>> " + step);
					step(step);
					settle();
					System.out.print(report());
				}
			}
		} finally {
			if (servers) {
				StubServers.stop();
			}
		}
	}

	/** true/false as a boolean, 12 as an int, 12L as a long, else a string. */
	private static void put(Intent intent, String key, String value) {
		// "7" gives an int and "7L" a long, because the L fails the int pattern. A digit string
		// beyond int range makes parseInt throw instead of falling through to long.
		if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else if (value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.matches("-?\\d+L")) {
			intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
		} else {
			intent.putExtra(key, value);
		}
	}

	/**
	 * Uses the configured module's Credentials keys, the same ones the app's own code reads.
	 */
	public static void saveLogin(String name, String password) {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.credentials.setUsername(app.forumService.getModule(app.appConfig.forumModuleId), name);
		app.credentials.setPassword(app.forumService.getModule(app.appConfig.forumModuleId), password);
	}

	private void open(Intent intent) throws Exception {
		// The class is looked up by name so that "follow" can open whatever activity the app
		// started. setup runs the whole startup lifecycle.
		activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle();
	}

	private void step(String step) throws Exception {
		// The argument is everything after the first ':'. For steps without one, indexOf gives -1
		// and arg is the whole step, which those steps ignore.
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("tap:")) {
			tap(activity, arg);
		} else if (step.startsWith("menu:")) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(menu(activity), arg));
		} else if (step.startsWith("search:")) {
			((SearchView) menu(activity).findItem(R.id.menu_search).getActionView()).setQuery(arg, true);
		} else if (step.startsWith("type:")) {
			// "type:Hint=text" picks the field by its hint; the text is everything after the first
			// '='.
			type(activity, arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		} else if (step.startsWith("account:")) {
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(arg, "com.google"));
		} else if (step.equals("follow")) {
			// An earlier report has to have recorded a started intent.
			open(started);
		} else if (step.startsWith("result:")) {
			// The code is numeric, e.g. "result:-1" for RESULT_OK, and it reaches the activity's
			// onActivityResult.
			shadowOf(activity).receiveResult(started, Integer.parseInt(arg), null);
		} else if (step.equals("help")) {
			((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
					.replace(R.id.auth_container, AuthLoginHelpFragment.newInstance(activity.getIntent().getExtras())).commitNow();
		} else if (step.equals("signup")) {
			((com.wellaren.activity.auth.AuthActivity) activity).onSignupRequested();
		} else if (step.startsWith("wait:")) {
			// The argument is in seconds. Settling over and over lets delayed main-thread work,
			// and tasks queued in the meantime, run.
			long end = System.currentTimeMillis() + 1000 * Long.parseLong(arg);
			while (System.currentTimeMillis() < end) {
				settle();
			}
		} else {
			throw new IllegalArgumentException("Unknown step: " + step);
		}
	}

	/** Lets the tasks, the main thread's messages and the animations finish. */
	public static void settle() throws Exception {
		// Four rounds because work can chain: a callback may queue another task, which then posts
		// back in turn. Each round drains the executor, gives other threads 30 ms, then runs 300
		// ms of main-looper time.
		for (int i = 0; i < 4; i++) {
			// The empty job's get returns only after every task queued before it on the single
			// worker thread has run.
			BackgroundTask.EXECUTOR.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/** The options menu the activity makes now. */
	public static MenuBuilder menu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Create followed by prepare, as the framework does, so visibility set in
		// onPrepareOptionsMenu counts.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	public static MenuItem item(MenuBuilder menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				return menu.getItem(i);
			}
		}
		throw new IllegalArgumentException("No menu item " + title);
	}

	/** Taps the shown view with that text, in the open dialog first, else on the screen. */
	public static void tap(Activity activity, String text) {
		// An open dialog is searched instead of the screen, since it covers it. A dismissed latest
		// dialog falls back to the activity.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		for (View view : shown(root)) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
				// The text may sit inside a clickable row or container, so this climbs to the
				// nearest ancestor with a click listener.
				while (!view.hasOnClickListeners()) {
					view = (View) (Object) view.getParent();
				}
				view.performClick();
				return;
			}
		}
		throw new IllegalArgumentException("Nothing shows " + text);
	}

	public static void type(Activity activity, String hint, String text) {
		for (View view : shown(activity.getWindow().getDecorView())) {
			// String.valueOf turns a missing hint into "null", so such a field matches only the
			// hint "null".
			if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
				((EditText) view).setText(text);
				return;
			}
		}
		throw new IllegalArgumentException("No field " + hint);
	}

	private static List<View> shown(View view) {
		List<View> views = new ArrayList<View>();
		// A hidden view hides its whole subtree. The list comes out depth-first, with each parent
		// before its children.
		if (view.getVisibility() == View.VISIBLE) {
			views.add(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.addAll(shown(((ViewGroup) view).getChildAt(i)));
			}
		}
		return views;
	}

	/**
	 * How many of the app's shown toasts report has already printed.
	 */
	private int toasts;

	/** What the screen shows, then the toasts and the activities started since the last report. */
	private String report() {
		StringBuilder out = new StringBuilder(screen(activity));
		List<Toast> shownToasts = shadowOf(activity.getApplication()).getShownToasts();
		for (; toasts < shownToasts.size(); toasts++) {
			out.append("toast: ").append((Object) ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text")).append("\n");
		}
		Intent next;
		// Drains the queue of started activities and keeps the last one for "follow" and
		// "result:".
		while ((next = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
			started = next;
			out.append("started: ").append(next.getComponent().getClassName().replaceAll(".*\\.", ""))
					.append(" ").append(extras(next.getExtras())).append("\n");
		}
		return out.toString();
	}

	/** Title, visible menu items, a line per row of shown views, and the open dialog. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
				+ (activity.isFinishing() ? " (finished)" : "") + "\n");
		MenuBuilder menu = menu(activity);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				out.append("menu: ").append(item.getTitle()).append(" (").append(name(item.getIcon())).append(")\n");
			}
		}
		Object parent = null;
		for (View view : shown(activity.findViewById(android.R.id.content))) {
			// EditText and Button are both TextViews, so they are tested first. Views of other
			// kinds print nothing.
			String shows = view instanceof EditText ? "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]"
					: view instanceof Button ? "[" + ((Button) view).getText() + "]"
					: view instanceof TextView ? ((TextView) view).getText().toString()
					: view instanceof ImageView && ((ImageView) view).getDrawable() != null ? "(image " + name(((ImageView) view).getDrawable()) + ")"
					: view instanceof ProgressBar ? "(loading)" : null;
			if (shows != null) {
				// Views with the same parent as the last printed view share its line, joined by "
				// | ", so two buttons in one row print as "[Log in] | [Help]". Any other parent
				// starts a new line.
				out.append(view.getParent() == parent ? " | " : "\n").append(shows);
				parent = view.getParent();
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			// Expects both a positive and a negative button, since getButton gives null for a
			// missing one.
			out.append("\ndialog: ").append(shadowOf(dialog).getMessage()).append(" [")
					.append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()).append("] [")
					.append(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()).append("]");
		}
		return out.append("\n").toString();
	}

	private static String extras(Bundle extras) {
		StringBuilder out = new StringBuilder("{");
		// Keys are sorted so the output stays stable across runs; a null bundle prints "{}".
		for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(extras.keySet())) {
			out.append(out.length() > 1 ? ", " : "").append(key).append("=").append(extras.get(key));
		}
		return out.append("}").toString();
	}

	private static String name(android.graphics.drawable.Drawable drawable) {
		if (drawable == null) {
			return "none";
		}
		int id = shadowOf(drawable).getCreatedFromResId();
		// A drawable from a resource prints its entry name. One with no resource id prints
		// "loaded".
		return id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "loaded";
	}
}
