/*
 * Drives the registration, password-reset and follow screens through Robolectric, building each
 * with the intent extras its caller uses, and checks both the screens' results and what
 * StandInServer logged. Each test logs in through ShopTestSupport first. The two SMS tests read
 * the verification code back from StandInServer.received(), where a code entry starts with "SMS",
 * the number and a space, and ends with the code. Background answers arrive asynchronously, so
 * every step that depends on one waits on a condition with waitFor. Each test ends by requiring
 * StandInServer.inClear() to print as an empty list.
 */
package com.caltarel.meishi.ui;

import static com.caltarel.meishi.ui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.UserFollowInfo;
import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.view.LoginEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Registration by SMS code, and follows, as the app's screens open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSocialTest {

	/** The code the stand-in "sent" to the number (its log keeps "SMS mobile code"). */
	private static String smsCode(String mobile) {
		// Scans from the oldest entry, so if several codes went to one number the first is
		// returned; newCode reads from the newest end instead.
		for (String r : StandInServer.received()) {
			// The space after the number stops a shorter number that prefixes a longer one from
			// matching its entries.
			if (r.startsWith("SMS " + mobile + " ")) {
				// Everything after the last space is the code, e.g. "SMS 13912345678 4821" gives
				// "4821".
				return r.substring(r.lastIndexOf(' ') + 1);
			}
		}
		// null means no code has been logged yet; the waitFor conditions poll on this.
		return null;
	}

	@Test
	public void registeringWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// Clearing the session user after logging in makes the final check on userInfo.email
		// depend on registration logging the new user in, not on the earlier log-in.
		UserSession.getInstance().userInfo = null;
		// as the log-in dialog of TextUtils2 opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSRegisterActivity.class);
		intent.putExtra("title", "注册饭友圈");
		intent.putExtra("pre_title", "返回");
		final SMSRegisterActivity reg = Robolectric.buildActivity(SMSRegisterActivity.class, intent).setup().get();
		final String phone = "13912345678";
		((EditText) reg.findViewById(R.id.et_phone)).setText(phone);
		reg.findViewById(R.id.tv_get_chcode).performClick();
		// The code request is answered asynchronously, so the test waits until the log holds an
		// entry for this number.
		waitFor(() -> smsCode(phone) != null);
		((EditText) reg.findViewById(R.id.et_chcode)).setText(smsCode(phone));
		((EditText) reg.findViewById(R.id.et_pwd)).setText("abc123");
		reg.findViewById(R.id.btn_comfirm).performClick();
		waitFor(reg::isFinishing);
		assertEquals(LoginActivityV2.RESULT_REGISTER, shadowOf(reg).getResultCode());
		assertEquals("success", shadowOf(reg).getResultIntent().getStringExtra("register"));
		assertEquals(phone, UserSession.getInstance().userInfo.email);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	@Test
	public void forgottenPasswordIsResetByPhoneFromTheLogIn() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		final String phone = "13700001111"; // registered as another phone would
		// Creates the account through the same two endpoints, so the reset below works on an
		// existing number with a known old password.
		ShopTestSupport.post("/v5/send_reg_mobile_code.php", "mobile=" + phone + "&type=reg");
		ShopTestSupport.post("/v5/reg.php", "mobile=" + phone + "&code=" + smsCode(phone) + "&pwd=old123");
		UserSession.getInstance().userInfo = null;

		LoginActivityV2 login = Robolectric.buildActivity(LoginActivityV2.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivityV2.class)).setup().get();
		login.findViewById(R.id.tv_find_pwd).performClick();
		// The log-in screen starts the reset for a result; its recorded intent builds the reset
		// screen here and routes the result back below.
		ShadowActivity.IntentForResult find = shadowOf(login).getNextStartedActivityForResult();
		final FindPwdActivity reset = Robolectric.buildActivity(FindPwdActivity.class, find.intent).setup().get();
		((LoginEditText) reset.findViewById(R.id.et_phone)).getEditText().setText(phone);
		// Marks the log size so newCode skips the registration code already sent to this number.
		int sent = StandInServer.received().size();
		reset.findViewById(R.id.tv_get_chcode).performClick();
		waitFor(() -> newCode(phone, sent) != null);
		((LoginEditText) reset.findViewById(R.id.et_chcode)).getEditText().setText(newCode(phone, sent));
		((LoginEditText) reset.findViewById(R.id.et_pwd)).getEditText().setText("new456");
		reset.findViewById(R.id.btn_comfirm).performClick();
		waitFor(reset::isFinishing);
		assertEquals(401, shadowOf(reset).getResultCode());

		// back on the log-in screen the phone is filled in; the new password logs in
		shadowOf(login).receiveResult(find.intent, 401, shadowOf(reset).getResultIntent());
		// Spaces are stripped before comparing, so the check holds whether or not the field groups
		// the digits.
		assertEquals(phone, ((EditText) login.findViewById(R.id.et_name)).getText().toString().replace(" ", ""));
		((EditText) login.findViewById(R.id.et_pwd)).setText("new456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		assertEquals(phone, UserSession.getInstance().userInfo.email);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	/** A code sent to the number after the log held sentBefore entries. */
	private static String newCode(String mobile, int sentBefore) {
		java.util.List<String> log = StandInServer.received();
		// Walks from the newest entry down to index sentBefore, so the latest code after the mark
		// wins; with sentBefore 5 and 8 entries it checks 7, 6, 5.
		for (int i = log.size() - 1; i >= sentBefore; i--) {
			if (log.get(i).startsWith("SMS " + mobile + " ")) {
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
			}
		}
		return null;
	}

	@Test
	public void followButtonUnfollowsAndFollowsAgain() throws Exception {
		ShopTestSupport.logIn("1001", "xiaomei@recipes.example", "secret1");
		// as the mine tab's "following" count opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowNewActivity.class);
		intent.putExtra("title", "关注的人");
		intent.putExtra("pre_title", "返回");
		intent.putExtra("uid", "1001");
		intent.putExtra("is_follow", true);
		FollowNewActivity screen = Robolectric.buildActivity(FollowNewActivity.class, intent).setup().visible().get();
		// A one-element array lets the lambda store the list it finds, since captured locals must
		// be effectively final.
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			// The view tree is searched again on every poll, so a list that only gets rows later
			// is still found.
			list[0] = followList(screen.getWindow().getDecorView());
			return list[0] != null && list[0].getAdapter() != null && rows(list[0]) > 0;
		});
		ListAdapter adapter = list[0].getAdapter();
		// Headers come first, so the header count is the position of the first data row.
		int row = list[0].getHeaderViewsCount();
		View follow = adapter.getView(row, null, list[0]).findViewById(R.id.iv_follow);
		final UserFollowInfo dachu = (UserFollowInfo) follow.getTag(); // the row's user, as the button holds it
		assertEquals("1002", dachu.user_id);
		assertEquals(1, dachu.type);
		follow.performClick();
		// Waits on the object taken from the button's tag, so this passes only if the screen
		// updates that same object's type.
		waitFor(() -> dachu.type == 0);
		follow.performClick();
		waitFor(() -> dachu.type == 1);
		int posts = 0;
		for (String r : StandInServer.received()) {
			posts += r.contains("/v2/add_follow.php") && r.contains("uid=1002") ? 1 : 0;
		}
		// At least two posts for user 1002 are needed: the unfollow and the follow again; extra
		// posts do not fail the check.
		assertTrue(posts >= 2);
		assertEquals("[]", StandInServer.inClear().toString());
	}

	private static int rows(ListView list) {
		// Data rows only: an adapter count of 5 with one header and one footer gives 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The follows page's list (the one showing, whose adapter has rows). */
	private static ListView followList(View v) {
		// The id, an adapter and at least one data row must all hold, so an empty list with the
		// same id is passed over and the search goes on.
		if (v instanceof ListView && v.getId() == R.id.lv_videolist && ((ListView) v).getAdapter() != null
				&& rows((ListView) v) > 0) {
			return (ListView) v;
		}
		// Depth-first in child order; the first matching list found is returned.
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = followList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
