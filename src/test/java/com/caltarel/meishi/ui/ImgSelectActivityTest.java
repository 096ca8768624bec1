package com.caltarel.meishi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.caltarel.meishi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import com.caltarel.meishi.testing.QueryOnlyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Picking a photo in the album screen, opened as the dish editor opens it (one photo). */
@RunWith(RobolectricTestRunner.class)
public class ImgSelectActivityTest {

	/** The device's photo gallery: the two photos on the phone, newest first. */
	public static class Gallery extends QueryOnlyProvider {
		static String[] photos;

		/** When set, the album's reading of the gallery waits for it. */
		static CountDownLatch reading;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			try {
				if (reading != null) {
					reading.await();
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String photo : photos) {
				cursor.addRow(new Object[] { photo });
			}
			return cursor;
		}
	}

	@Test
	public void aPhotoCheckedInTheAlbumIsAnswered() throws Exception {
		ImgSelectActivity screen = openAlbum(0, 1);
		final GridView grid = (GridView) screen.findViewById(R.id.gridView1);

		((CheckBox) grid.getChildAt(1).findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(new ArrayList<String>(Arrays.asList(Gallery.photos[1])),
				shadowOf(screen).getResultIntent().getSerializableExtra("fileInfo"));
	}

	/** The preview of the album, opened on a photo when the topic screen already holds 8 of its 9: one more only. */
	@Test
	public void thePreviewChecksPhotosUpToTheTopicsLimit() throws Exception {
		ImgSelectActivity screen = openAlbum(8, 9);
		final GridView grid = (GridView) screen.findViewById(R.id.gridView1);

		grid.getChildAt(0).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		CheckBox check = (CheckBox) preview.findViewById(R.id.checkBox1);
		assertFalse(check.isChecked());
		check.setChecked(true);
		((ViewPager) preview.findViewById(R.id.vp_picture)).setCurrentItem(1);
		assertFalse(check.isChecked());
		check.setChecked(true);
		assertFalse(check.isChecked()); // the ninth photo was the first one
		preview.findViewById(R.id.ll_title_back).performClick();
		assertFalse(preview.isShowing());

		ShopTestSupport.waitFor(() -> ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals(new ArrayList<String>(Arrays.asList(Gallery.photos[0])),
				shadowOf(screen).getResultIntent().getSerializableExtra("fileInfo"));
	}

	/** A photo checked in the preview stays checked when the preview pages away and back to it. */
	@Test
	public void aPhotoCheckedInThePreviewStaysCheckedWhenPagedBackTo() throws Exception {
		ImgSelectActivity screen = openAlbum(0, 9);
		final GridView grid = (GridView) screen.findViewById(R.id.gridView1);

		grid.getChildAt(0).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		CheckBox check = (CheckBox) preview.findViewById(R.id.checkBox1);
		check.setChecked(true);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_picture);
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertTrue(check.isChecked());
		preview.findViewById(R.id.ll_title_back).performClick();

		ShopTestSupport.waitFor(() -> ((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals(new ArrayList<String>(Arrays.asList(Gallery.photos[0])),
				shadowOf(screen).getResultIntent().getSerializableExtra("fileInfo"));
	}

	/** The folder list, opened while the album still reads the gallery, lists the folders; a photo checked in one is answered. */
	@Test
	public void aPhotoCheckedInAFolderChosenBeforeTheGalleryIsReadIsAnswered() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		new File(cache, "a").mkdirs();
		new File(cache, "b").mkdirs();
		Gallery.photos = new String[] { DishReleaseTest.photo("a/x.jpg"), DishReleaseTest.photo("b/y.jpg") };
		Gallery.reading = new CountDownLatch(1);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgSelectActivity.class);
		intent.putExtra("MaxCount", 1);
		ImgSelectActivity screen = Robolectric.buildActivity(ImgSelectActivity.class, intent).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gridView1);

		screen.findViewById(R.id.tv_select_folder).performClick();
		Gallery.reading.countDown();
		final ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folder);
		// the grid shows both photos, and the list its rows: the recent photos, folder a and folder b
		ShopTestSupport.waitFor(() -> grid.getChildCount() == 2 && folders.getCount() == 3 && folders.getChildCount() > 0);
		folders.performItemClick(null, 2, 2);
		ShopTestSupport.waitFor(() -> grid.getChildCount() == 1);
		((CheckBox) grid.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
		screen.findViewById(R.id.tv_title_right).performClick();
		assertEquals(new ArrayList<String>(Arrays.asList(Gallery.photos[1])),
				shadowOf(screen).getResultIntent().getSerializableExtra("fileInfo"));
	}

	/** The album over the gallery's two photos, opened with PicCount and MaxCount, once its grid shows both. */
	private static ImgSelectActivity openAlbum(int picCount, int maxCount) throws Exception {
		Gallery.photos = new String[] { DishReleaseTest.photo("a.jpg"), DishReleaseTest.photo("b.jpg") };
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgSelectActivity.class);
		intent.putExtra("PicCount", picCount);
		intent.putExtra("MaxCount", maxCount);
		ImgSelectActivity screen = Robolectric.buildActivity(ImgSelectActivity.class, intent).setup().get();
		final GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		ShopTestSupport.waitFor(() -> grid.getChildCount() == 2);
		return screen;
	}
}
