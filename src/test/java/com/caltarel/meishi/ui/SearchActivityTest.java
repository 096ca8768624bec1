/*
 * Drives SearchActivity under Robolectric with StandInServer answering. The search helper types a
 * keyword, fires the keyboard's search action and drains every activity the screen started,
 * keeping the FilterResultActivity intent. The open helper builds a fresh screen each time, so
 * history and suggestions are read as a newly loaded screen shows them. The history test relies on
 * searches made from separate screens adding up within one test. The suggestion and hot-word tests
 * reset Screens first, and the hot-word test also needs MainActivity2 to have fetched the ad
 * configuration before the search screen opens.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.SearchKeywordAdapter;
import com.caltarel.meishi.mode.SearchKeywordInfo;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching from the category screen: the keyword opens its results, and the history keeps the newest first, once. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchesOpenTheResultsAndTheHistoryKeepsEachKeywordOnceNewestFirst() {
		// The three searches below each build their own SearchActivity, and the history is then
		// read from a fourth one, so it must outlive every screen instance.
		StandInServer.start();
		Intent results = search("豆腐");
		assertEquals("豆腐", results.getStringExtra("keywords"));
		search("番茄");
		// Searching 豆腐 again must move it to the front rather than add a row: after 豆腐, 番茄, 豆腐 the
		// list holds 豆腐 then 番茄, size 2.
		search("豆腐");

		List<SearchKeywordInfo> history = ((SearchKeywordAdapter) ((ListView) open()
				.findViewById(R.id.lv_search_record)).getAdapter()).keywords;
		assertEquals(2, history.size());
		assertEquals("豆腐", history.get(0).t);
		assertEquals("番茄", history.get(1).t);
	}

	@Test
	public void typingOffersTheCategoriesAndRecipesHoldingTheText() throws Exception {
		Screens.reset(); // a fresh queue: the last test's suggestion answer must not hold this one back
		SearchActivity screen = open();
		((EditText) screen.findViewById(R.id.et_search_keywords)).setText("粥");
		final ListView suggestions = (ListView) screen.findViewById(R.id.lv_search_tishi);
		Screens.waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
		List<SearchKeywordInfo> words = ((SearchKeywordAdapter) suggestions.getAdapter()).keywords;
		assertEquals(2, words.size());
		assertEquals("汤粥", words.get(0).t); // the category (type 1) with its id, then the recipe
		assertEquals("13", words.get(0).id);
		assertEquals("小米南瓜粥", words.get(1).t);
	}

	/** The hot words are those of the ad configuration the tab screen fetched at start (most viewed recipe first). */
	@Test
	public void listsTheHotWordsOfTheAdConfigurationFetchedAtStart() throws Exception {
		Screens.reset();
		AdConfigManager.saveAdResult(null, ""); // none kept from an earlier test of this process
		Robolectric.buildActivity(MainActivity2.class).setup();
		// The search screen opened next takes its hot words from this configuration, so it must be
		// stored before that screen is built.
		Screens.waitFor(() -> AdConfigManager.getAdResult() != null);
		assertTrue(Screens.shows(open().findViewById(R.id.ll_search_hot), "麻婆豆腐"));
	}

	/** Types the keyword and presses the keyboard's search key; answers the screen it opened. */
	private static Intent search(String keywords) {
		SearchActivity screen = open();
		EditText input = (EditText) screen.findViewById(R.id.et_search_keywords);
		input.setText(keywords);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent opened = null; // the screen also goes back (to the main screen when it was opened alone)
		// Drains the whole queue and keeps the last FilterResultActivity start; the result is null
		// if the search opened none.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			if (FilterResultActivity.class.getName().equals(next.getComponent().getClassName())) {
				opened = next;
			}
		}
		return opened;
	}

	private static SearchActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// setup runs create, start and resume, so the screen has loaded its history before the
		// caller looks at it.
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}
}
