/*
 * Checks the statistics screen for module 1. It covers the rows built from the stub forum data,
 * their update when the data changes and Refresh is chosen, and the rows left out when a figure is
 * missing. It also covers the empty view and toast on a load failure, and how long values are cut
 * on the statistics card. rows() removes the list icon before each row, so expectations hold only
 * label and value.
 */
package com.wellaren.forum.account;

import static com.wellaren.Start.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Window;

import com.speed.run.course.now.R;
import com.wellaren.AppTest;
import com.wellaren.Start;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.ForumStatRow;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.nio.file.Paths;

public class ForumStatisticsTest extends AppTest {
	private ForumStatisticsActivity start() throws Exception {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		return launch(ForumStatisticsActivity.class, intent);
	}

	private static String rows(ForumStatisticsActivity activity) {
		return screen(activity).replace("(image ic_view_list_grey600_18dp) | ", "");
	}

	@Test
	public void showsTheServersFiguresAndNewOnesOnRefresh() throws Exception {
		ForumStatisticsActivity activity = start();
		assertEquals("== ForumStatisticsActivity: Statistics\n"
				+ "menu: Refresh (ic_refresh_white_24dp)\n\n"
				+ "Statistics\n"
				+ "Threads | 3\nPosts | 5\nMembers | 2\nActive members | 2\nOnline | 3\nGuests online | 2\n", rows(activity));

		// One added thread with one post raises threads from 3 to 4 and posts from 5 to 6. Guests
		// go from 2 to 1234, so Online, the one listed member plus guests, becomes 1235, shown
		// with a grouping comma.
		editData("\"threads\": [", "\"threads\": [{\"title\": \"New\", \"posts\": [{\"author\": \"bob\", \"text\": \"Hi\"}]},");
		editData("\"guests\": 2", "\"guests\": 1234");
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Start.item(Start.menu(activity), "Refresh"));
		Start.settle();
		assertTrue(rows(activity), rows(activity).endsWith("Threads | 4\nPosts | 6\nMembers | 2\nActive members | 2\nOnline | 1,235\nGuests online | 1,234\n"));
	}

	@Test
	public void figuresTheServerLeavesOutHaveNoRow() throws Exception {
		// Without the online block, both online rows are left out rather than shown as zero.
		editData(",\n  \"online\": {\"members\": [\"alice\"], \"guests\": 2}", "");
		assertTrue(rows(start()).endsWith("Statistics\nThreads | 3\nPosts | 5\nMembers | 2\nActive members | 2\n"));
	}

	@Test
	public void failureShowsTheEmptyViewAndTheServersMessage() throws Exception {
		// A missing data file makes the load fail, and its message, path included, is toasted.
		server.StubServers.forumData = Paths.get("stubs/missing.json");
		assertTrue(rows(start()).endsWith("\n\nNo statistics\n"));
		assertEquals("Forum data unavailable: stubs/missing.json", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void valuesOver20CharactersAreCutAndATapShowsTheWholeValue() throws Exception {
		ForumStatisticsActivity activity = start();
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
		card.statistics = new ArrayList<ForumStatRow>();
		// 20 characters are kept whole; 21 are cut to the first 19 followed by '...', as the
		// expected rows show.
		for (String value : new String[] { "12345678901234567890", "123456789012345678901" }) {
			ForumStatRow row = new ForumStatRow();
			row.label = "Figure";
			row.value = value;
			card.statistics.add(row);
		}
		card.w();
		((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
		assertTrue(rows(activity).endsWith("Figure | 12345678901234567890\nFigure | 1234567890123456789...\n"));
		Start.tap(activity, "1234567890123456789...");
		assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
	}
}
