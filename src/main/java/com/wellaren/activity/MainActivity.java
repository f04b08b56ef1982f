/*
 * Launch screen. On a fresh start it colors the action bar from the settings' theme and adds the
 * forum account fragment to the content view, passing the configured forum module id as
 * ARG_MODULE_ID. refresh later feeds that same fragment an activity result so it reloads.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.AppConfig;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the settings' forum module. */
public final class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig config = ((ApplicationContext) getApplicationContext()).appConfig;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.theme.ActionBarBgColor)));
		// Only on a first creation. After a recreation the fragment manager restores the fragment
		// itself, and adding another would stack a second one.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", config.forumModuleId);
			ForumAccountFragment fragment = new ForumAccountFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	/** Reloads the account screen. */
	public void refresh() {
		// Sends request 111 with RESULT_OK to whatever fragment sits in the content view, which is
		// the one onCreate added.
		getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
	}
}
