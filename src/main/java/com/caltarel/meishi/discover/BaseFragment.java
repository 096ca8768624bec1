package com.caltarel.meishi.discover;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import com.caltarel.meishi.R;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.ImageLoaderHelper;

/**
 * Base of the main screen's tab fragments and the goods detail pages: the host activity, the
 * screen size, the device id sent in request headers and the image loader they share.
 */
public class BaseFragment extends Fragment {

	protected Activity activity;
	protected int screenWidth, screenHeight;
	protected String deviceId;
	public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		deviceId = BaseActivity.deviceId;
	}
}
