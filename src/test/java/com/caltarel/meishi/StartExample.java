/*
 * Walks the app from a cold launcher start through splash, intro and all four tabs, and then a
 * second launch with its countdown, against the StandInServer. Because network answers arrive on
 * other threads and only then post to the main looper, every step pumps the looper and sleeps in
 * short rounds rather than idling once. Each screen is dumped as visible text lines and saved as a
 * bitmap, so a run leaves a record a person can look through. Shared preferences written during
 * the first launch decide what the second launch shows, so the two halves must run in this order.
 */
package com.caltarel.meishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.caltarel.meishi.testing.StandInServer;
import com.caltarel.meishi.ui.IntroductActivity;
import com.caltarel.meishi.ui.MainActivity;
import com.caltarel.meishi.ui.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): runs the app from its launcher against the API stand-in, prints what
 * each screen shows (visible texts with their view ids) and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	@Test
	public void start() throws Exception {
		// The server has to be running before the splash activity starts, because the splash may
		// send requests as soon as it is set up.
		StandInServer.start();
		// The action, category and explicit class match what the home screen sends, so the splash
		// takes its launcher path.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.caltarel.meishi", MainActivity.class.getName());
		MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		show("splash", splash);
		// the first launch opens the tabs with the intro over them
		Intent intro = next(splash);
		// next() has already taken the first started Intent (the intro), so this call takes the
		// second one, the tab screen; swapping the two calls would swap the screens.
		Intent next = shadowOf(splash).getNextStartedActivity();
		show("intro", Robolectric.buildActivity(IntroductActivity.class, intro).setup().get());
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Every tab is chosen and settled on its own, so each one's load has finished before its
		// screen is captured.
		for (String tag : new String[] { "caipu", "faxian", "taolun", "wode" }) {
			tabs.setCurrentTabByTag(tag);
			settle();
			show("tab-" + tag, main);
		}
		// the second launch shows the start ad the first one fetched, counting down; skip goes on to the tabs
		for (int i = 0; i < 100 && !splash.getSharedPreferences("config", 0).contains("start_image_next_json"); i++) {
			settle();
		}
		MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Polls up to 100 times for the skip button to read the countdown's first value, "跳过3".
		for (int i = 0; i < 100 && !"跳过3".equals(((TextView) again.findViewById(R.id.btn_skip)).getText().toString()); i++) {
			// the clock moves with the wait, so the fade-out ends and the countdown starts
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// The real sleep gives background threads time to answer, while idleFor moves the
			// looper's clock forward by the same 50 ms.
			Thread.sleep(50);
		}
		show("splash-ad", again);
		again.findViewById(R.id.btn_skip).performClick();
		// The skip tap starts the tab screen, and next() waits for that Intent before the screen
		// is built from it.
		MainActivity2 mainAgain = Robolectric.buildActivity(MainActivity2.class, next(again)).setup().get();
		// Robolectric's TabHost shows no tab until one is chosen
		((TabHost) mainAgain.findViewById(android.R.id.tabhost)).setCurrentTabByTag("caipu");
		settle();
		show("tab-caipu-again", mainAgain);
	}

	/**
	 * Pumps the main looper up to 100 times, 100 ms apart, and stops at the first Intent the
	 * activity started; it returns null if none comes within about 10 s.
	 */
	private static Intent next(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(100);
		}
		return next;
	}

	/**
	 * Always runs all 20 rounds (about 2 s) even when nothing is pending, so a late answer still
	 * gets drawn.
	 */
	private static void settle() throws InterruptedException {
		// answers of the stand-in arrive on the network threads, then on the main looper
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * Prints the tree first and then draws the same decor view, so the text lines and the PNG
	 * describe one moment.
	 */
	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
		// still gives a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The result of mkdirs is ignored because the folder may already exist from an earlier
		// run.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// Both INVISIBLE and GONE views are skipped with all their children, so hidden screens add
		// no lines.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views without an id carry a non-positive id such as View.NO_ID, which
			// getResourceEntryName can't resolve, so they print as "-".
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
			System.out.println("  " + id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
