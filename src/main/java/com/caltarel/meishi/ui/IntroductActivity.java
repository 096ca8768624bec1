/*
 * Shows a three-page swipeable intro and, while it opens, resets local download state. onCreate
 * first empties four SharedPreferences files. It then starts two background threads: one deletes
 * the Temp/down folder under the external app directory, the other passes the category names to
 * IngredientDao.insertAll. Only after that does it record the screen metrics and wire up the
 * ViewPager. The inner adapter builds one page per entry of introductImages, and a touch listener
 * closes the activity when the user drags left on the last page. The two threads run in no fixed
 * order with each other or with the UI.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.category.CategoryCatalog;
import com.caltarel.meishi.database.IngredientDao;

import java.io.File;
import java.util.ArrayList;

public class IntroductActivity extends Activity {
	public int screenWidth;
	public int screenHeight;
	public int screenDensityDpi;
	protected WindowManager windowManager;
	private ViewPager viewPager;
	private IntroPagerAdapter pagerAdapter;
	private ArrayList<View> introViews;
	/**
	 * Both the page count and the page order come from this array; the adapter's getCount and the
	 * last-page check in the touch listener read its length.
	 */
	private int[] introductImages = { R.drawable.introduct_1,
			R.drawable.introduct_2,R.drawable.introduct_3 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduct);
        
		//清脏
		SharedPreferences.Editor dataPackageEditor = getSharedPreferences("data_package", Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so each of the four files is empty on disk before the
		// background threads below are started.
		dataPackageEditor.clear();
		dataPackageEditor.commit();
		dataPackageEditor = getSharedPreferences("data_package_name_map", Context.MODE_PRIVATE).edit();
		dataPackageEditor.clear();
		dataPackageEditor.commit();
		dataPackageEditor = getSharedPreferences("data_package_dvs", Context.MODE_PRIVATE).edit();
		dataPackageEditor.clear();
		dataPackageEditor.commit();
		dataPackageEditor = getSharedPreferences("data_package_md5", Context.MODE_PRIVATE).edit();
		dataPackageEditor.clear();
		dataPackageEditor.commit();
		
		clearTempDownloads();
		startDataSync();
		
		windowManager = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		screenDensityDpi = outMetrics.densityDpi;
		viewPager = (ViewPager) findViewById(R.id.vp);
		
		pagerAdapter = new IntroPagerAdapter();
		viewPager.setAdapter(pagerAdapter);//填充ViewPager
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			private float startX;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean consumed = false;
				// Swipe-to-close is armed only on the final page; on earlier pages consumed stays
				// false and the ViewPager handles the event as usual.
				if (viewPager.getCurrentItem() == introductImages.length - 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
						float endX = event.getX();
						// A leftward drag wider than 100 pixels closes the intro. For example,
						// down at x=600 and a move to x=450 gives 150. Returning true keeps the
						// ViewPager from also handling that move.
						if (startX - endX > 100) {
							consumed = true;
							finish();
							overridePendingTransition(R.anim.anim_introduct_in, R.anim.anim_introduct_out);
						} else if (startX - endX < 0) {
						}
						break;
					default:
						break;
					}
				}
				return consumed;
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}
	
	private void startDataSync() {
		new Thread(){
			@Override
			public void run() {
				
				IngredientDao dao = new IngredientDao();
				
				dao.insertAll(CategoryCatalog.names);
				
			};
		}.start();
	}
	
	private void clearTempDownloads() {
		new Thread(){
			@Override
			public void run() {
				// Runs on its own thread because the recursive delete does file I/O that would
				// otherwise block onCreate.
				deleteDirectory(AppConstants.externalMeishijDir + "Temp/down/");
			};
		}.start();
	}
	
	/**
	 * Empties the directory, then deletes the path itself. A plain file path skips the clearing,
	 * since clearDirectory returns early for non-directories, and the file is deleted directly.
	 * Any exception is printed and swallowed.
	 */
	public static void deleteDirectory(String filePath) {
		try{
		      clearDirectory(filePath);
		      String filePath2=filePath.toString();
		      java.io.File myDelFile = new java.io.File(filePath2);
		      myDelFile.delete();
		} catch(Exception e) {
			e.printStackTrace(); 
	    }
	}
	
	public static boolean clearDirectory(String filePath){
		// Becomes true only once a subdirectory has been found and removed. A missing path, or a
		// directory holding only plain files, returns false even though those files were deleted.
		boolean flag = false;
		File file = new File(filePath);
		if(!file.exists()){
			return flag;
		}
		
		if(file.isDirectory()){
			String[] tempFile = file.list();
			int tempFileLength = tempFile.length;
			File temp = null;
			for(int i=0;i<tempFileLength;i++){
				// Avoids doubling the separator when the caller passed a trailing slash, as
				// clearTempDownloads does.
				if(filePath.endsWith(File.separator)){
					temp = new File(filePath + tempFile[i]);
				}else{
					temp = new File(filePath + File.separator + tempFile[i]);
				}
				if(temp.isFile()){
					temp.delete();
				}
				if(temp.isDirectory()){
					// Subdirectories are emptied first because File.delete does not remove a
					// non-empty directory; deleteDirectory then clears it again and removes it.
					clearDirectory(filePath+"/"+tempFile[i]);
					deleteDirectory(filePath+"/"+tempFile[i]);
					flag = true;
				}
			
			}
		}
		return flag;
	}
	/**
	 * Viewpager 适配器
	 */
	class IntroPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return introductImages.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, int position) {
			// Each page is inflated fresh on demand and removed again in destroyItem, so no page
			// views are kept or reused.
			View view = View.inflate(IntroductActivity.this,
					R.layout.item_introduct, null);
			view.setBackgroundResource(introductImages[position]);
			viewGroup.addView(view);
			return view;
		}
	}
}
