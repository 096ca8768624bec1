/*
 * Drives a filter panel for a recipe result screen with four dimensions (time, step, taste and
 * craft), each holding a pending choice and an applied value. refreshConditions copies pending
 * choices into the applied fields, rebuilds selectedConditions in that fixed order and shows one
 * value slot per entry; resetAll and clearing a single dimension both go through it. showPanel and
 * showMask animate the panel and a dim mask into view, and saveSelections logs the pending
 * choices. requestPersonTailor fetches tailoring data, stores it as JSON in SharedPreferences and
 * then closes the calling screen's loading state.
 */
package com.caltarel.meishi.util;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.CraftOptionAdapter;
import com.caltarel.meishi.adapter.FlavorFilterAdapter;
import com.caltarel.meishi.adapter.StepOptionAdapter;
import com.caltarel.meishi.adapter.TimeFilterAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.RecipeDao;
import com.caltarel.meishi.mode.ContextInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.PersonTailorResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.FilterResultActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.MyWebView2;
import com.caltarel.meishi.ui.ShicaiZucaiListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FilterPanel {
	public LinearLayout panelLayout;
	public View maskView;
	public LinearLayout timeLayout, stepLayout, tasteLayout, craftLayout;
	
	public GridView tasteGrid,craftGrid,timeGrid,stepGrid;
	private View conditionView, optionView;
	private TextView timeTitleView, tasteTitleView, stepTitleView, craftTitleView;
	private TextView timeSelectedView, tasteSelectedView, stepSelectedView, craftSelectedView;
	private ImageView timeArrow, tasteArrow, stepArrow, craftArrow;
	private ImageView timeClose, tasteClose, stepClose, craftClose;

	FilterResultActivity activity;
	String[] timeOptions, stepOptions, tasteOptions, craftOptions;
	
	/**
	 * Applied filter values, where null means the dimension is unset; a 不限 value can be held here
	 * but is never put into selectedConditions.
	 */
	public String taste,craft,time,step;
	/**
	 * Chosen but not yet applied; refreshConditions(null) copies each non-null pending value into
	 * its applied field.
	 */
	public String pendingTime;
	public String pendingStep;
	public String pendingTaste;
	public String pendingCraft;

	StepOptionAdapter stepAdapter;
	FlavorFilterAdapter tasteAdapter;
	TimeFilterAdapter timeAdapter;
	 CraftOptionAdapter craftAdapter;
	private TextView resetView;
	private ImageView closeIcon;
	
	public final int KIND_NONE = 0;
	public final int KIND_TIME = 1;
	public final int KIND_STEP = 2;
	public final int KIND_TASTE = 3;
	public final int KIND_CRAFT = 4;
	public final int KIND_ALL= 5;
	
	private boolean panelShown;
	private boolean submitPending,resetRequested;
	public String filterKey;
	String filterCraft, filterStep;
	public String extraInfo;
	Map<String,String> savedConditions = null;
	/**
	 * Rebuilt as a new LinkedHashMap on every refreshConditions call, so its order is time, step,
	 * taste, craft, with at most one entry per key.
	 */
	Map<String,String> selectedConditions = null;
	public String clickAction = "onclick";
	public TextView stepLabel;
	public TextView craftLabel;
	public TextView timeLabel;
	public TextView tasteLabel;
	private int selectedIndex=0;
	
	/**
	 * One slot per dimension; refreshConditions reads every slot of valueViews and valueIcons, so
	 * all four must hold views before it runs.
	 */
	private TextView[] keyViews = new TextView[4];
	private TextView[] valueViews = new TextView[4]; 
	private ImageView[] keyIcons = new ImageView[4]; 
	private ImageView[] valueIcons = new ImageView[4]; 
	
	private Gson gson;
	private RecipeDao helper;
	
	/**
	 * deviceId is copied from the static FilterResultActivity.deviceId at construction, so a later
	 * change to that static is not seen here; the four option arrays are read once from resources.
	 */
	public FilterPanel(FilterResultActivity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.deviceId = FilterResultActivity.deviceId;
		this.prefs = prefs;
		this.gson = new Gson();
		this.helper = new RecipeDao(this.activity);
		timeOptions = activity.getResources().getStringArray(R.array.time_select_condition);
		stepOptions =activity.getResources().getStringArray(R.array.step_select_condition);
		tasteOptions =activity.getResources().getStringArray(R.array.kouwei_select_condition);
		craftOptions = activity.getResources().getStringArray(R.array.gongyi_select_condition);
	}

	/**
	 * The second argument is stored in filterStep; filterCraft is set only through setCraftFilter.
	 */
	public void setFilterKeys(String key, String craft) {
		this.filterKey = key;
		this.filterStep = craft;
	}
	
	public void setCraftFilter(String key) {
		this.filterCraft = key;
	}
	
	
	String tagValue;
	
	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

	/**
	 * Writes the same filterKey as setFilterKeys, so whichever of the two runs last decides its
	 * value.
	 */
	public void setLabelPair(String label, String key) {
		labelTaste = label;
		filterKey = key;
	}

	public String labelTaste;

	/** source标识 start */
	public String sourceId;
	public String sourceName;
	public String sourceType;
	public String sourceUrl;
	private SharedPreferences prefs;

	public void setSourceValues(String id, String name, String type, String url) {
		this.sourceId = id;
		this.sourceName = name;
		this.sourceType = type;
		this.sourceUrl = url;
	}

	/** source标识 end */

	public void resetAll() {
		// Clears applied and pending values of all four dimensions, restores each label's default
		// tag and redraws each grid; refreshConditions(null) then has nothing to copy, leaves the
		// map empty and hides all four value slots.
		pendingTime = null;
		time = null;
		timeLabel.setTag("时间");
		timeAdapter.notifyDataSetChanged();
		taste = null;
		pendingTaste = null;
		tasteLabel.setTag("口味");
		tasteAdapter.notifyDataSetChanged();
		step = null ;
		pendingStep = null;
		stepLabel.setTag("步骤");
		stepAdapter.notifyDataSetChanged();
		craft = null;
		pendingCraft = null;
		craftLabel.setTag("工艺");
		craftAdapter.notifyDataSetChanged();
		resetRequested = true;
		refreshConditions(null);
	}
	
	String deviceId;

	/**
	 * 提取产生的文字描述
	 */
	private void refreshConditions(String spe) {
		// A fresh map each call, so a condition removed since the last call cannot linger.
		selectedConditions = new LinkedHashMap<String, String>();
		// 清除 spe 指定的条件
		if (spe!=null) {
			if (spe.equals("taste")) {
				taste = null;
				pendingTaste=null;
				tasteLabel.setTag("口味");
				tasteAdapter.notifyDataSetChanged();
			} else if (spe.equals("craft")) {
				craft = null;
				pendingCraft = null;
				craftLabel.setTag("工艺");
				craftAdapter.notifyDataSetChanged();
			} else if (spe.equals("time")) {
				time = null;
				pendingTime = null;
				timeLabel.setTag("时间");
				timeAdapter.notifyDataSetChanged();
			} else if (spe.equals("step")) {
				step = null;
				pendingStep = null;
				stepLabel.setTag("步骤");
				stepAdapter.notifyDataSetChanged();
			} 
		}

		
		// Pending choices are copied only on a full refresh (spe null), so clearing one dimension
		// does not also apply the others' pending choices.
		if (pendingTime != null && spe == null)
			time = pendingTime;
		if (time != null && !"不限".equals(time) )
			selectedConditions.put("time", time);
		if (pendingStep != null && spe == null)
			step = pendingStep;
		if (step != null && !"不限".equals(step))
			selectedConditions.put("step", step);
		if (pendingTaste != null && spe == null)
			taste = pendingTaste;
		if (taste != null && !"不限".equals(taste))
			selectedConditions.put("taste", taste);
		if (pendingCraft != null && spe == null)
			craft = pendingCraft;
		if (craft != null && !"不限".equals(craft))
			selectedConditions.put("craft", craft);
		
		// Hide all four slots first so slots left from a longer previous list do not stay visible.
		for(int i=0;i<4;i++){
			valueViews[i].setVisibility(View.INVISIBLE);
			valueIcons[i].setVisibility(View.INVISIBLE);
		}
		// Keys are distinct and at most four, so index stays inside the arrays, and each slot
		// keeps its dimension key as its tag. Example: time set, step 不限, taste null, craft set
		// gives the map time then craft, so slot 0 shows time, slot 1 craft, and slots 2 and 3
		// stay hidden.
		int index = 0;
		for (Map.Entry<String, String> set : selectedConditions.entrySet()) {
			String key = set.getKey();
			String value = set.getValue();
			valueViews[index].setText(value);
			valueViews[index].setTag(key);
			valueViews[index].setVisibility(View.VISIBLE);
			valueIcons[index].setVisibility(View.VISIBLE);
			index ++;
		}
	}

	public void showPanel() {
		// Acts only while panelShown is false; once set, later calls do nothing.
		if (!panelShown) {
			panelLayout.setVisibility(View.VISIBLE);
			// Slides the panel from displayHeight pixels below its resting place up to it over 300
			// ms; fill-after keeps it at the end position.
			TranslateAnimation animation = new TranslateAnimation(1.0f, 1.0f, activity.displayHeight, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			panelLayout.startAnimation(animation);
			// 显示灰色蒙版
			showMask();
			panelShown = true;
		}

	}
	
	public void showMask(){
		maskView.setVisibility(View.VISIBLE);
		// Fades the mask from transparent to 0.7 alpha over 300 ms and holds that alpha through
		// fill-after.
		AlphaAnimation in = new AlphaAnimation(0.0f, 0.7f);
		in.setDuration(300);
		in.setFillAfter(true);
		maskView.startAnimation(in);	
	}
	
	public void hideMask(){
		maskView.setVisibility(View.GONE);
		// Clearing the animation drops the held 0.7 alpha, so the next showMask starts its fade
		// from the beginning.
		maskView.clearAnimation();
	}
	
	/** 上报当前筛选条件 */
	public void saveSelections(){
		// Logs one event per dimension under the activity's page source, in the order time, step,
		// taste, craft, using the pending values, which may be null.
		String pageSour = activity.pageSource;
		StatisticsHelper.logEvent(activity, pageSour, pendingTime);
		StatisticsHelper.logEvent(activity, pageSour, pendingStep);
		StatisticsHelper.logEvent(activity, pageSour, pendingTaste);
		StatisticsHelper.logEvent(activity, pageSour, pendingCraft);
	}
	
	/**
	 * 请求个人定制数据*/
	public void loadTailor(final boolean load){
			// The URL is stored on the activity before the request runs with this panel's
			// preferences; load decides whether the loading state is closed when the request ends.
			activity.url="http://api.recipes.example/v5/person_tailor.php";
			requestPersonTailor(activity, prefs, load );
	}
	
	public static void requestPersonTailor(final BaseActivity activity,
			final SharedPreferences prefs
			, final boolean dismissLoading) {
		// Static so any BaseActivity can run it; the request carries only the common parameters
		// and is parsed as PersonTailorResult.
		List<BasicNameValuePair> params = ApiRequestParams.buildCommonParams();
		UILApplication.dataManager.request("http://api.recipes.example/v5/person_tailor.php",
				PersonTailorResult.class, "", params,
				new ContextResponseListener(activity, "") {

					@Override
					public void onBaseResponse(Object obj) {
						PersonTailorResult newResult = (PersonTailorResult) obj;
						// Nothing is stored when the result or its obj is null, but the loading
						// state below is still closed.
						if (null != newResult && null != newResult.obj) {
							Gson gson = new Gson();
							// The response's location list is replaced with this fixed list before
							// the result is passed to gson.toJson and stored.
							newResult.obj.location = gson.fromJson("[{\"title\":\"北京\",\"id\":\"1\"},{\"title\":\"天津\",\"id\":\"1\"},{\"title\":\"上海\",\"id\":\"1\"},{\"title\":\"重庆\",\"id\":\"1\"},{\"title\":\"安徽\",\"id\":\"1\"},{\"title\":\"澳门\",\"id\":\"1\"},{\"title\":\"福建\",\"id\":\"1\"},{\"title\":\"甘肃\",\"id\":\"1\"},{\"title\":\"广东\",\"id\":\"1\"},{\"title\":\"广西\",\"id\":\"1\"},{\"title\":\"贵州\",\"id\":\"1\"},{\"title\":\"海南\",\"id\":\"1\"},{\"title\":\"河北\",\"id\":\"1\"},{\"title\":\"黑龙江\",\"id\":\"1\"},{\"title\":\"河南\",\"id\":\"1\"},{\"title\":\"湖北\",\"id\":\"1\"},{\"title\":\"湖南\",\"id\":\"1\"},{\"title\":\"江苏\",\"id\":\"1\"},{\"title\":\"江西\",\"id\":\"1\"},{\"title\":\"吉林\",\"id\":\"1\"},{\"title\":\"辽宁\",\"id\":\"1\"},{\"title\":\"内蒙古\",\"id\":\"1\"},{\"title\":\"宁夏\",\"id\":\"1\"},{\"title\":\"青海\",\"id\":\"1\"},{\"title\":\"山东\",\"id\":\"1\"},{\"title\":\"山西\",\"id\":\"1\"},{\"title\":\"陕西\",\"id\":\"1\"},{\"title\":\"四川\",\"id\":\"1\"},{\"title\":\"台湾\",\"id\":\"1\"},{\"title\":\"香港\",\"id\":\"1\"},{\"title\":\"西藏\",\"id\":\"1\"},{\"title\":\"新疆\",\"id\":\"1\"},{\"title\":\"云南\",\"id\":\"1\"},{\"title\":\"浙江\",\"id\":\"1\"}]",
									new TypeToken<ArrayList<ContextInfo>>() {
									}.getType());
							
							// The whole result, including the replaced location list, is saved as
							// JSON together with the loadPersonTailor flag; commit writes
							// synchronously before returning.
							String json = gson.toJson(newResult);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("loadPersonTailor",true);
							editor.putString("PersonTailorJson", json);
							editor.commit();
						}
						// Each of the four listed screen types closes its loading state and passes
						// false to its dialog method; any other BaseActivity is left as it is.
						if(dismissLoading){
							if (activity instanceof MyWebView){
								((MyWebView)activity).closeLoading();
								((MyWebView)activity).customDailog(false);
							} else if(activity instanceof FilterResultActivity) {
								((FilterResultActivity)activity).closeLoading();
								((FilterResultActivity)activity).showCustomDialog(false);
							} else if(activity instanceof ShicaiZucaiListActivity) {
								((ShicaiZucaiListActivity)activity).closeLoading();
								((ShicaiZucaiListActivity)activity).showCustomDialog(false);
							} else if(activity instanceof MyWebView2) {
								((MyWebView2)activity).closeLoading();
								((MyWebView2)activity).showPersonTailorDialog(false);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only FilterResultActivity also gets its dialog call with
						// false, and the toast shows whether or not dismissLoading is set.
						if(dismissLoading){
							if (activity instanceof MyWebView){
								// Only the loading closes: with nothing stored, customDailog would request again.
								((MyWebView)activity).closeLoading();
							} else if(activity instanceof FilterResultActivity) {
								((FilterResultActivity)activity).closeLoading();
								((FilterResultActivity)activity).showCustomDialog(false);
							} else if(activity instanceof ShicaiZucaiListActivity) {
								// Only the loading closes: with nothing stored, showCustomDialog would request again.
								((ShicaiZucaiListActivity)activity).closeLoading();
							} else if(activity instanceof MyWebView2) {
								((MyWebView2)activity).closeLoading();
							}
						}
						Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
