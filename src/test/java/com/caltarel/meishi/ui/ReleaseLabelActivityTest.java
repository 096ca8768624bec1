/*
 * Tests the label screen of the publish flow, which sits between the picture screen and
 * ReleaseLastActivity. The long test starts at PicturesActivity. On the label screen it types
 * text, picks a suggestion and has a second place refused. It then sends the work through
 * ReleaseLastActivity and reads it back from the server. The shorter tests open the label screen
 * straight from a mode whose now_path holds one photo. They use back to hand the work back with
 * result code 202, as the last step does. keyboard imitates the soft keyboard by resizing sv_root,
 * and its static window keeps the full height between calls.
 */
package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.testing.Screens;
import com.caltarel.meishi.testing.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Labels on a work's photo, as the picture screen opens the label screen: typed with the stand-in's suggestions. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseLabelActivityTest {

	@Test
	public void aLabelPickedFromTheSuggestionsIsPublishedWithTheWork() throws Exception {
		PublishTestSupport.logInBehindTheTabs();
		// the work for event 1 as the event's camera screen hands it to the picture screen
		SendResponseMode mode = new SendResponseMode();
		// time and other_time get the same current-millis string.
		mode.time = mode.other_time = "" + System.currentTimeMillis();
		mode.huodong_ids = "1";
		mode.user_email = UserSession.getInstance().userInfo.email;
		mode.user_psw = UserSession.getInstance().userInfo.password;
		// type 33 and cook_type 111 are the same values ReleaseWorkTest's eventWork sets for an
		// event's work.
		mode.type = 33;
		mode.cook_type = 111;
		mode.src_path = new ArrayList<String>();
		mode.src_path.add(DishReleaseTest.photo("label.jpg"));
		PicturesActivity pictures = Robolectric.buildActivity(PicturesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PicturesActivity.class).putExtra("mode", mode)).setup().get();
		// The title's right button makes the picture screen start the label screen, and that
		// started intent is what the label screen is built from.
		pictures.findViewById(R.id.tv_title_right).performClick();

		final ReleaseLabelActivity labels = Robolectric.buildActivity(ReleaseLabelActivity.class,
				shadowOf(pictures).getNextStartedActivity()).setup().get();
		// The first keyboard call hides the keyboard. This measures and fixes the full window
		// height before any shown state shrinks it.
		keyboard(labels, false);
		labels.findViewById(R.id.btn_food).performClick();
		keyboard(labels, true);
		// The edit box ll_edit must be visible once the keyboard is up after the food button.
		assertEquals(View.VISIBLE, labels.findViewById(R.id.ll_edit).getVisibility());
		((EditText) labels.findViewById(R.id.et_edit_text)).setText("番");
		final ListView suggestions = (ListView) labels.findViewById(R.id.lv_levo);
		// Suggestions for the typed "番" arrive later, so the test waits until a "番茄" row exists.
		// It then looks the row up again, because the wait keeps no result.
		Screens.waitFor(() -> MyRecipeTest.row(labels, R.id.lv_levo, "番茄") != null);
		View tomato = MyRecipeTest.row(labels, R.id.lv_levo, "番茄");
		// The click goes through the list's own item-click path at the row's real position, so the
		// screen's suggestion listener fills the edit text.
		suggestions.performItemClick(tomato, suggestions.getPositionForView(tomato), 0);
		assertEquals("番茄", ((EditText) labels.findViewById(R.id.et_edit_text)).getText().toString());
		keyboard(labels, false);
		// Hiding the keyboard must close the edit box and leave the label drawn on the image.
		assertEquals(View.GONE, labels.findViewById(R.id.ll_edit).getVisibility());
		assertTrue(Screens.shows(labels.findViewById(R.id.rl_img_content), "番茄"));

		// one place only; a label left empty is dropped
		labels.findViewById(R.id.btn_place).performClick();
		// A second place click is refused with a toast, so at most one place label exists.
		labels.findViewById(R.id.btn_place).performClick();
		assertEquals("只能添加一个地点", ShadowToast.getTextOfLatestToast());
		labels.findViewById(R.id.tv_title_right).performClick();
		Intent next = shadowOf(labels).getNextStartedActivity();
		String tags = ((SendResponseMode) next.getSerializableExtra("mode")).PicTag;
		// The tag JSON must hold the picked text with type 1 and no type 3 tag, so the place left
		// empty does not reach the work.
		assertTrue(tags, tags.contains("\"text\":\"番茄\"") && tags.contains("\"type\":1") && !tags.contains("\"type\":3"));

		final ReleaseLastActivity last = Robolectric.buildActivity(ReleaseLastActivity.class, next).setup().get();
		// The last step's event list must be visible before sending.
		Screens.waitFor(() -> last.findViewById(R.id.ll_huodongs).getVisibility() == View.VISIBLE);
		((EditText) last.findViewById(R.id.et_content)).setText("番茄季的第一道菜");
		last.findViewById(R.id.tv_title_right).performClick();
		// Publishing ends asynchronously, so the test waits for the status broadcast carrying
		// create_time before asking the server.
		PublishTestSupport.awaitBroadcast("com.caltarel.meishi.action.hd_public_status", "create_time");
		// The newest work is taken as the first entry of event 1's cook_list, and its id is used
		// to fetch the work's detail.
		String newest = JsonParser.parseString(ShopTestSupport.post("/v5/huodong_cook.php", "hid=1")).getAsJsonObject()
				.getAsJsonArray("cook_list").get(0).getAsJsonObject().get("id").getAsString();
		JsonObject work = JsonParser.parseString(ShopTestSupport.post("/v5/huodong_cook_detail.php", "cid=" + newest))
				.getAsJsonObject().getAsJsonObject("cook");
		assertEquals("番茄季的第一道菜", work.get("content").getAsString());
		// The work's tags field is a JSON string inside the JSON answer, so it is parsed a second
		// time to reach the first tag's text.
		assertEquals("番茄", JsonParser.parseString(work.get("tags").getAsString()).getAsJsonArray().get(0).getAsJsonObject()
				.get("text").getAsString());
		// StandInServer.inClear() must be empty when the test ends.
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A label typed in before it is ever touched keeps its place, centred near the top, and is published there. */
	@Test
	public void aTypedLabelKeepsItsPlace() throws Exception {
		Screens.reset();
		SendResponseMode mode = new SendResponseMode();
		mode.now_path = new ArrayList<String>();
		mode.now_path.add(DishReleaseTest.photo("label.jpg"));
		final ReleaseLabelActivity labels = Robolectric.buildActivity(ReleaseLabelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseLabelActivity.class).putExtra("mode", mode)).setup().get();
		labels.findViewById(R.id.btn_food).performClick();
		((EditText) labels.findViewById(R.id.et_edit_text)).setText("番茄");
		// Sending waits until the label's pending layout has run, so its position is settled when
		// the tags are built.
		Screens.waitFor(() -> !labels.currentLabel.isLayoutRequested());
		labels.findViewById(R.id.tv_title_right).performClick();
		String tags = ((SendResponseMode) shadowOf(labels).getNextStartedActivity().getSerializableExtra("mode")).PicTag;
		// An x of 0.5 is the label centred across the photo, kept even though the label was never
		// dragged.
		assertTrue(tags, tags.contains("\"x\":0.5"));
	}

	/** A label deleted once the work is back from the last step is not published. */
	@Test
	public void aLabelDeletedAfterComingBackIsNotPublished() throws Exception {
		ReleaseLabelActivity labels = opened();
		labels.findViewById(R.id.btn_food).performClick();
		((EditText) labels.findViewById(R.id.et_edit_text)).setText("番茄");
		labels.findViewById(R.id.tv_title_right).performClick();
		// The work comes back from the last step after the label was already sent once, so the
		// deletion below acts on a returned work.
		back(labels);
		((PopupWindow) ReflectionHelpers.getField(labels, "deletePopup")).getContentView()
				.findViewById(R.id.ibtn_del_label).performClick();
		// Sending again after the deletion must build tags without the deleted text.
		labels.findViewById(R.id.tv_title_right).performClick();
		String tags = ((SendResponseMode) shadowOf(labels).getNextStartedActivity().getSerializableExtra("mode")).PicTag;
		assertTrue(tags, !tags.contains("番茄"));
	}

	/** A place label left empty is dropped at the next step; back from there, a place can be added. */
	@Test
	public void aPlaceCanBeAddedAfterAnEmptyOneWasDropped() throws Exception {
		ReleaseLabelActivity labels = opened();
		// The place label is added and left empty, then dropped when the title's right button
		// sends the work on.
		labels.findViewById(R.id.btn_place).performClick();
		labels.findViewById(R.id.tv_title_right).performClick();
		back(labels);
		labels.findViewById(R.id.btn_place).performClick();
		// After the return, one more place click must leave exactly one label. A second place
		// would be refused while the dropped one still counted.
		assertEquals(1, labels.labels.size());
	}

	private static ReleaseLabelActivity opened() throws Exception {
		Screens.reset();
		SendResponseMode mode = new SendResponseMode();
		mode.now_path = new ArrayList<String>();
		mode.now_path.add(DishReleaseTest.photo("label.jpg"));
		return Robolectric.buildActivity(ReleaseLabelActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReleaseLabelActivity.class).putExtra("mode", mode)).setup().get();
	}

	/** The last step's back key: the work comes back with what it was given. */
	private static void back(ReleaseLabelActivity labels) {
		Intent next = shadowOf(labels).getNextStartedActivity();
		// The result is delivered against the intent the label screen started, with code 202 and
		// the same mode it sent.
		shadowOf(labels).receiveResult(next, 202, new Intent().putExtra("mode", next.getSerializableExtra("mode")));
	}

	/**
	 * Holds the full window height for all tests in the class. 0 means not yet measured, and the
	 * first keyboard call sets it once.
	 */
	private static int window;

	/**
	 * The soft keyboard shown or hidden: the screen above it (the display less the phone's status bar) shrinks or
	 * grows back, as the screen resizes with the keyboard.
	 */
	private static void keyboard(ReleaseLabelActivity screen, boolean shown) throws Exception {
		final View scroll = screen.findViewById(R.id.sv_root);
		Screens.waitFor(() -> !scroll.isLayoutRequested());
		// For example, an sv_root 1000 px high gives window 950 (less 50 for the status bar).
		// Shown then sets 650 and hidden sets 950.
		window = window == 0 ? scroll.getHeight() - 50 : window;
		ViewGroup.LayoutParams params = scroll.getLayoutParams();
		params.height = shown ? window - 300 : window;
		scroll.setLayoutParams(params);
		// A second wait lets the resize finish laying out, so the views react to the new height
		// before the test goes on.
		Screens.waitFor(() -> !scroll.isLayoutRequested());
	}
}
