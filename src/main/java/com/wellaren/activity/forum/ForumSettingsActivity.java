package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's forum settings screen: a part of the larger program that this code does not hold. */
public final class ForumSettingsActivity extends Activity {
}
