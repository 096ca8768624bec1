package com.caltarel.meishi.ui;

import static com.caltarel.meishi.testing.Screens.rows;
import static com.caltarel.meishi.testing.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.SearchAddFocusListInfo;
import com.caltarel.meishi.testing.QueryOnlyProvider;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding friends: suggestions to follow, the phone's contacts matched to users, and the user search. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreensTest {

	@Before
	public void setUp() {
		// Reset comes before logIn so request counts and the session never carry over from another
		// test; the follow relations named beside logIn are what the suggestion checks depend on.
		Screens.reset();
		Screens.logIn(); // xiaomei (1001) follows dachu (1002) only
	}



	@Test
	public void suggestedFriendIsFollowedAndSearchOpens() throws Exception {
		AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_recommend_list);
		final ListAdapter suggestions = rows(list);
		// Stays -1 unless some row shows the target name; every lookup of that row below assumes
		// it was found.
		int tianxin = -1;
		for (int i = 0; i < suggestions.getCount(); i++) {
			String name = ((TextView) suggestions.getView(i, null, list).findViewById(R.id.tv_user_name)).getText().toString();
			// Every suggestion is checked, so neither the user herself nor anyone she already
			// follows may appear anywhere in the list.
			assertTrue(!"xiaomei".equals(name) && !"dachu".equals(name)); // not herself, not dachu whom she follows
			tianxin = "tianxin".equals(name) ? i : tianxin;
		}
		// Copied into a final local so the waitFor lambda below can capture the row index.
		final int row = tianxin;
		// Before the tap the row's follow button must carry the gz0 drawable, the not-yet-followed
		// state.
		assertEquals(R.drawable.add_friends_gz0, followIcon(suggestions.getView(row, null, list)));
		suggestions.getView(row, null, list).findViewById(R.id.iv_gz).performClick();
		// tianxin already follows her: now both ways
		waitFor(() -> followIcon(suggestions.getView(row, null, list)) == R.drawable.add_friends_gz2);
		assertEquals(1, Screens.received("/v2/add_follow.php", "uid=1003"));

		// Only the started intent is inspected; the search screen itself is not built in this
		// test.
		friends.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchAddFocusActivity.class.getName(),
				shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Compares states by resource id: the shadow reports which drawable resource the button's
	 * image was created from, so a row's follow state reads as an int such as gz0 or gz2.
	 */
	private static int followIcon(View row) {
		return shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_gz)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchFindsUsersByNameAndFollowsOne() throws Exception {
		// User 1002 follows nobody, so the searched user must come back as not followed.
		ShopTestSupport.logIn("1002", "dachu@recipes.example", "secret2"); // follows nobody
		SearchAddFocusActivity search = Robolectric.buildActivity(SearchAddFocusActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchAddFocusActivity.class)).setup().get();
		// Taken before the empty search so the equality check below proves that search sent
		// nothing.
		int asked = Screens.received("/v5/recommend_list.php");
		search.findViewById(R.id.tv_search).performClick(); // nothing typed: nothing asked
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请先输入要搜索的关键字"));
		assertEquals(asked, Screens.received("/v5/recommend_list.php"));
		((EditText) search.findViewById(R.id.et_search_keywords)).setText("tian");
		search.findViewById(R.id.tv_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_search_result);
		ListAdapter found = rows(list);
		// The keyword "tian" must match exactly one user.
		assertEquals(1, found.getCount());
		final SearchAddFocusListInfo.SearchAddFocusInfo tianxin = (SearchAddFocusListInfo.SearchAddFocusInfo) found.getItem(0);
		// Type "0" is the not-followed state; the follow tap below must turn it into "2" on this
		// same item object.
		assertEquals("0", tianxin.type);
		View row = found.getView(0, null, list);
		assertEquals("tianxin", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.iv_follow).performClick();
		// Polls the item already fetched, so the follow must update the adapter's own item in
		// place rather than swap in a new one.
		waitFor(() -> "2".equals(tianxin.type));
		// At least one search request must have carried the typed keyword.
		assertTrue(Screens.received("/v5/recommend_list.php", "keyword=tian") > 0);
	}

	/** The phone's contacts as the contacts provider answers them (display name, number). */
	public static class Contacts extends QueryOnlyProvider {
		/**
		 * Answers every query the same way, whatever the URI, selection or sort; MatrixCursor
		 * throws IllegalArgumentException if a row's value count differs from the projection
		 * length, so the app's projection must have exactly seven columns.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			// This number, written with a country code and dashes, belongs to the number
			// registered in the test below, so the contact can only be matched to that user if the
			// formatting is looked past.
			c.addRow(new Object[] { 1, "王阿姨", "+86 137-0000-2222", "w", 1, 0, "k1" });
			// No user registers this number, so this contact must come out as one to invite.
			c.addRow(new Object[] { 2, "老李", "13900003333", "l", 2, 0, "k2" });
			return c;
		}
	}

	@Test
	public void phoneContactsShowTheRegisteredOneToFollowAndTheOtherToInvite() throws Exception {
		// 13700002222 registers with the app as another phone would
		ShopTestSupport.post("/v5/send_reg_mobile_code.php", "mobile=13700002222&type=reg");
		String code = null;
		for (String r : StandInServer.received()) {
			code = r.startsWith("SMS 13700002222 ") ? r.substring(r.lastIndexOf(' ') + 1) : code;
		}
		ShopTestSupport.post("/v5/reg.php", "mobile=13700002222&code=" + code + "&pwd=wang123");
		// Registered under the contacts authority before the screens are built, so the app's
		// contact queries reach this provider.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

		AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
		ListView suggestions = (ListView) friends.findViewById(R.id.lv_recommend_list);
		View addPhone = null;
		// No upper bound: the loop scans adapter positions until one view holds v_addphone, so the
		// header entry must exist or getView eventually fails.
		for (int i = 0; addPhone == null; i++) { // the list header's "phone contacts"
			addPhone = suggestions.getAdapter().getView(i, null, suggestions).findViewById(R.id.v_addphone);
		}
		addPhone.performClick();
		// Built from the intent the header's tap started, as the app itself would open it.
		AddFriendsListActivity contacts = Robolectric.buildActivity(AddFriendsListActivity.class,
				shadowOf(friends).getNextStartedActivity()).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.lv_list);
		ListAdapter matched = rows(list);
		assertEquals(2, matched.getCount());
		boolean user = false, invite = false;
		for (int i = 0; i < 2; i++) {
			View row = matched.getView(i, null, list);
			// The registered contact's row must show both the contact's name line and the app user
			// name derived from the number.
			user |= Screens.shows(row, "手机：王阿姨") && Screens.shows(row, "用户2222");
			invite |= Screens.shows(row, "老李");
		}
		assertTrue(user);
		assertTrue(invite);
	}
}
