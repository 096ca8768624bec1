/*
 * Runs the tabs of a TabHost by swapping fragments inside one container view instead of using the
 * TabHost's own content views. addTab registers each tag with its fragment class and arguments and
 * gives the TabHost an empty placeholder view. onTabChanged logs analytics, can refuse a switch
 * after a network or login check by selecting the previous tab again, and otherwise hides the old
 * fragment and shows the new one, creating it on first use. currentTab is the state shared across
 * these calls. The class also holds static helpers for a full-screen overlay dialog and a pager
 * adapter over fixed views.
 */
package com.caltarel.meishi.codec;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.util.NetworkHelper;
import com.caltarel.meishi.util.TextUtils2;

import java.util.ArrayList;
import java.util.HashMap;

public class MainTabController implements TabHost.OnTabChangeListener{


	/**
	 * Static, so it always refers to the host passed to the most recently constructed controller.
	 */
	public static TabHost tabHost;
	private final HashMap<String, TabInfo> tabInfoMap = new HashMap<>();
	private final FragmentActivity activity;
	private final int containerId;
	/**
	 * The tab whose fragment is showing, or null before the first switch; a refused switch returns
	 * to this tab, or to index 0 when it is null.
	 */
	TabInfo currentTab;

	public MainTabController(FragmentActivity activity, TabHost tabHost,
			int containerId) {
		this.activity = activity;
		this.tabHost = tabHost;

		this.containerId = containerId;
		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * The fragment is looked up by tag so that one restored after the activity is recreated is
	 * reused rather than duplicated.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabContentFactory(activity));
		String tag = tabSpec.getTag();

		TabInfo info = new TabInfo(tag, clss, args);
		info.fragment = activity.getSupportFragmentManager().findFragmentByTag(
				tag);
		// A restored fragment that is not the current tab starts hidden.
		if (info.fragment != null && !tag.equals(tabHost.getCurrentTabTag())) {
			FragmentTransaction trans = activity.getSupportFragmentManager()
					.beginTransaction();
			trans.hide(info.fragment);
			trans.commit();
		}
		tabInfoMap.put(tag, info);
		// The map entry is stored first because TabHost selects the first tab added, which calls
		// onTabChanged and needs the entry.
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only these five tags log an analytics event; any other tag logs nothing.
		TabInfo newTab = tabInfoMap.get(tabId);
		if ("caipu".equals(newTab.tag)) {
			StatisticsHelper.logEvent(activity, "mainPage2", "tuijian");
		} else if ("faxian".equals(newTab.tag)) {
			StatisticsHelper.logEvent(activity, "mainPage2", "faxian");
		} else if ("taolun".equals(newTab.tag)) {
			StatisticsHelper.logEvent(activity, "mainPage2", "shangou");
		} else if ("fenlei".equals(newTab.tag)) {
			StatisticsHelper.logEvent(activity, "mainPage2", "shihua");
		} else if ("wode".equals(newTab.tag)) {
			StatisticsHelper.logEvent(activity, "mainPage2", "wo");
		}
		if (newTab != null) {
			// "myworks" needs a network and a logged-in user. Selecting the previous tag again
			// re-enters this method; that tag equals currentTab, so no fragment transaction runs.
			if ("myworks".equals(newTab.tag)) {
				if (!NetworkHelper.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
							.show();
					if (currentTab == null){
						tabHost.setCurrentTab(0);
					}
					else
					tabHost.setCurrentTabByTag(currentTab.tag);
					return;
				}
				if (UserSession.getInstance().userInfo == null) {
					// The shared dialogShowing flag keeps repeated taps from stacking login
					// dialogs; onLogin starts the login screen with request code 90.
					if (!TextUtils2.dialogShowing) {
						TextUtils2.dialogShowing = true;
						TextUtils2.showLoginDialog(activity, 3,new TextUtils2.LoginAction() {
							
							@Override
							public void onLogin() {
								Intent intentOther = new Intent(activity, LoginActivityV2.class);
								activity.startActivityForResult(intentOther, 90);
							}
						},null);						
					}
					
				}
				// Without a logged-in user, switch back to the previous tab.
				if (UserSession.getInstance().userInfo == null) {
					if (currentTab == null){
						tabHost.setCurrentTab(0);
					}
					else
					tabHost.setCurrentTabByTag(currentTab.tag);
					return;
				}
			}
			// "hot" and "caidan" need only a network connection.
			if ("hot".equals(newTab.tag) || "caidan".equals(newTab.tag)) {
				if (!NetworkHelper.isNetworkAvailable(activity)) {
					Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
							.show();
					if (currentTab == null){
						tabHost.setCurrentTab(0);
					}
					else
					tabHost.setCurrentTabByTag(currentTab.tag);
					return;
				}
			}
		}
		// Fragments are hidden, not removed, so each tab keeps its view and state. A first visit
		// creates the fragment from its class and arguments and adds it under its tag, which is
		// what lets addTab find it later. The pending transaction is run at once so the fragment
		// exists when this method returns.
		if (currentTab != newTab) {
			FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			if (currentTab != null && currentTab.fragment != null) {
				ft.hide(currentTab.fragment);
			}

			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(activity,
							newTab.clazz.getName(), newTab.args);
					ft.add(containerId, newTab.fragment, newTab.tag);
				} else {
					ft.show(newTab.fragment);
				}
			}

			currentTab = newTab;
			ft.commitAllowingStateLoss();
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}

    /**
     * Record for one tag; fragment is filled either from a restored instance or on the first
     * switch to the tab.
     */
    static final class TabInfo {
        private final String tag;
        private final Class<?> clazz;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clazz = _class;
            args = _args;
        }
    }

    /**
     * Gives every tab an empty view of zero minimum size, since the real content lives in the
     * container fragments.
     */
    static class DummyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

	/**
	 * Called whenever the overlay dialog is dismissed, whether by a tap or by any other means.
	 */
	public static abstract interface DismissCallback {
		public abstract void onDismiss2();
	}
	
	/**
	 * Does nothing when the provider is null or returns no view. Otherwise the view is shown in a
	 * translucent dialog that fills the screen, and tapping anywhere on the view closes it.
	 */
	public static void showOverlayDialog(final Context context,
			final ViewProvider viewProvider,
			final DismissCallback dismissCallback) {
		
		View overlayView = null;
		if(viewProvider!=null){
			overlayView = viewProvider.getView();
		}
		if(overlayView!=null){
		final Dialog dialog = new Dialog(context,R.style.dialog_translucent);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.help_dialog_style);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		overlayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(overlayView);
		dialog.show();
		// Decor padding is cleared and the window is set to match its parent in both directions,
		// so the view reaches the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dismissCallback!=null)
					dismissCallback.onDismiss2();
			}
		});		
		}
	}

	
	public static interface ViewProvider{
		public View getView();
	}
	
	/**
	 * Each page object is the view itself, so isViewFromObject compares identity; instantiateItem
	 * attaches the view at that position and destroyItem detaches it. A view must have no parent
	 * when it is added.
	 */
	public static class ViewPagerAdapter extends PagerAdapter {

		ArrayList<View> views;
		
		public ViewPagerAdapter(ArrayList<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
