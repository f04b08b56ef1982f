package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's people screen: a part of the larger program that this code does not hold. */
public final class ForumPeopleActivity extends Activity {
}
