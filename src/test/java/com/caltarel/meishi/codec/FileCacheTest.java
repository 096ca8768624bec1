/*
 * Round-trips string lists through FileCache under a name in the app's cache, and checks that a
 * name never saved fails instead of returning an empty list.
 */
package com.caltarel.meishi.codec;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/** Lists kept between runs in the cache directory. */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedListComesBack() throws Exception {
		// The list goes in as an ArrayList and is compared as a List, so order and contents must
		// survive the save.
		FileCache.saveList(context, new ArrayList<String>(Arrays.asList("egg", "rice")), "words");

		assertEquals(Arrays.asList("egg", "rice"), FileCache.loadList(context, "words"));
	}

	/**
	 * An unsaved name must throw FileNotFoundException; callers rely on that to tell a missing
	 * list from an empty one.
	 */
	@Test(expected = FileNotFoundException.class)
	public void listNeverSavedIsNotFound() throws Exception {
		FileCache.loadList(context, "never_saved");
	}
}
