package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's search screen: a part of the larger program that this code does not hold. */
public final class ForumSearchActivity extends Activity {
}
