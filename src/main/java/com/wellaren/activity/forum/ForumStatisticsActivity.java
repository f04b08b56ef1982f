/*
 * Shows the forum statistics fragment full-screen under an action bar colored from the settings'
 * theme. The starting intent's extras go to the fragment unchanged as its arguments, so the caller
 * picks the module through ARG_MODULE_ID.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the intent's ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String barColor = ((ApplicationContext) getApplicationContext()).appConfig.theme.ActionBarBgColor;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
		// Skipped on a recreation, when the fragment manager brings the fragment back on its own.
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
