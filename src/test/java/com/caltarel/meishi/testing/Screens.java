package com.caltarel.meishi.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.action.FavoriteSyncManager;
import com.caltarel.meishi.net.RequestManager;
import com.caltarel.meishi.mode.UserInfo;
import com.caltarel.meishi.util.LocationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** Screen tests' shared steps: the stand-in, a seeded user, the network switch, waiting, and what a screen shows. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Stand-in started, nobody logged in, online, located (requests carry the fix); the app's singletons that
	 * outlive Robolectric's application of each test (a process has one) are made anew or pointed at it.
	 */
	public static void reset() {
		StandInServer.start();
		StandInServer.inClear().clear();
		RequestManager.getInstance(RuntimeEnvironment.getApplication()).context = RuntimeEnvironment.getApplication();
		// a fresh queue: an answer the last test left on its looper never finishes its request, and Volley would
		// hold every later request for the same address behind it
		RequestManager.requestQueue.cancelAll(request -> true);
		RequestManager.requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication());
		try {
			java.lang.reflect.Field sync = FavoriteSyncManager.class.getDeclaredField("instance");
			sync.setAccessible(true);
			sync.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		UserSession.getInstance().userInfo = null;
		LocationInfo.saveLocation("39.9042", "116.4074");
		setOnline(true);
	}

	/** The stand-in's recipe not rated yet (rate 0) until the returned handle is closed. */
	public static AutoCloseable unrated(String recipeId) {
		com.google.gson.JsonObject recipe = StandInServer.server().store.byId("recipes", recipeId);
		com.google.gson.JsonElement was = recipe.get("rate");
		recipe.addProperty("rate", 0);
		return () -> recipe.add("rate", was);
	}

	/** Logs in the seeded user 1001 of stubs/server/data/users.json as the app holds it. */
	public static void logIn() {
		UserInfo user = new UserInfo();
		user.user_id = "1001";
		user.email = "xiaomei@recipes.example";
		user.password = "secret1";
		UserSession.getInstance().userInfo = user;
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** How many requests the stand-in received whose line contains every part given. */
	public static int received(String... parts) {
		int n = 0;
		for (String line : StandInServer.received().toArray(new String[0])) {
			boolean all = true;
			for (String p : parts) {
				all &= line.contains(p);
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper (and its clock) until the condition holds (answers come from the stand-in on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in's answer");
			}
			Thread.sleep(20);
			// the clock moves with the wait, so delayed posts and layout frames run too
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	/** Whether a shown TextView under root holds the text. */
	public static boolean shows(View root, String text) {
		return find(root, text) != null;
	}

	/** The first shown TextView under root holding the text, or null. */
	public static TextView find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's own adapter (without the list's header and footer wrapper), once it has rows. */
	public static ListAdapter rows(final ListView list) throws Exception {
		waitFor(() -> list.getAdapter() != null && inner(list).getCount() > 0);
		return inner(list);
	}

	/** The list's own adapter, without the list's header and footer wrapper. */
	public static ListAdapter inner(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}
}
