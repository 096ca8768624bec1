/*
 * Runs a two-page ViewPager over the shopping_list table. Page 0 groups entries by dish and page 1
 * groups them by material type, and a footer button shares the unbought entries as text or as a
 * rendered image. createPage starts one background loader per page. The dish loader waits until
 * the material loader has published materialItems, because it reuses the material rows stored in
 * itemsByKey, so both pages hold the same objects for rows with a named material type. Tapping a
 * material row flips its bought state on screen, in unboughtItems and in the database, then
 * refreshes both adapters. Sharing opens a bottom dialog whose grid entries either post through
 * the social service or hand off to ShareCustomAcitivity.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.ShareDialogItemInfo;
import com.caltarel.meishi.mode.ShoppingListInfo;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.ShareCustomAcitivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.k;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each page object handed to the ViewPager is the page view itself, which is why isViewFromObject
 * compares identities.
 */
public class ShoppingListPagerAdapter extends PagerAdapter {

	/**
	 * Holds two identical page layouts, filled in the constructor. createPage uses index 0 as the
	 * dish page and index 1 as the material page, and getCount reports this list's size.
	 */
	public ArrayList<View> pageViews = new ArrayList<View>();

	Activity	activity;
	/**
	 * These widgets are captured by createPage so the bind methods, which run later on the UI
	 * thread, can reach them.
	 */
	ListView	dishListView, materialListView;
	View dishEmptyView,materialEmptyView;

	ProgressBar dishProgressBar, materialProgressBar;
	View dishFooterView, materialFooterView;

    UMSocialService service;

	public ArrayList<ShoppingListInfo> dishItems;
	/**
	 * The material loader thread writes this field and a spin loop in loadDishItems reads it,
	 * hence volatile. The write is what releases the dish loader, and it also makes the earlier
	 * puts into itemsByKey visible to that thread.
	 */
	public volatile ArrayList<ShoppingListInfo> materialItems;
	/**
	 * Holds entries with bought == 0 and is rebuilt on every loadMaterialItems call. The row click
	 * handlers of both pages add and remove entries, and the send buttons turn it into the share
	 * text.
	 */
	ArrayList<ShoppingListInfo> unboughtItems;

	/**
	 * Collects rows whose material type is null, empty or "其他" during loadMaterialItems, under one
	 * header, and these rows are then moved to the front of the material list.
	 */
	ArrayList<ShoppingListInfo> otherItems;

	ShoppingMaterialAdapter materialAdapter;
	ShoppingListAdapter	dishAdapter;

	DatabaseHelper	dbHelper;
	SQLiteDatabase	database;
	/**
	 * Maps material rows with a named type by material_id concatenated with dish_id, so "12" and
	 * "7" give "127". loadDishItems looks rows up here so the dish page reuses the same instances.
	 * The map is never cleared, so a reload replaces values under the same keys.
	 */
	HashMap<String, ShoppingListInfo> itemsByKey = new HashMap<String, ShoppingListInfo>();

	/**
	 * Background for rows shown as bought, parsed once from the hex string.
	 */
	int	greenColor;

	/**
	 * Footer button of the dish page. It is assigned only on the first bindDishPage call and
	 * reused afterwards for the visibility toggle.
	 */
	private TextView sendButton;

	/**
	 * Both pages are inflated up front so createPage only fetches them by index. The database
	 * handle opened here is the one the row click handlers later update; the loaders take their
	 * own handles from the same helper.
	 */
	public ShoppingListPagerAdapter(Activity activity, UMSocialService socialService) {
		this.activity = activity;
        this.service = socialService;
		pageViews.add(View.inflate(activity, R.layout.item_pager_shoppinglist, null));
		pageViews.add(View.inflate(activity, R.layout.item_pager_shoppinglist, null));

		dbHelper = DatabaseHelper.getInstance(activity);
		database = dbHelper.getReadableDatabase();

		greenColor = CommonUtils.parseHexColor("ebebeb");
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = createPage(position);
		container.addView(view);
		return view;
	}

	/**
	 * Resets the page to loading (list hidden, spinner shown), stores its widgets in the matching
	 * fields, and starts a loader thread whose result is bound back on the UI thread through
	 * runOnUiThread. Positions other than 0 and 1 only get the reset.
	 */
	public View createPage(int position) {
		View view = pageViews.get(position);
		ListView listView = (ListView) view.findViewById(R.id.lv_shoppinglist);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);

        View emptyView =    view.findViewById(R.id.ll_no_content);

		listView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		switch (position) {
		
		case 0:
			dishListView = listView;
			dishProgressBar = progressBar;
            dishEmptyView=emptyView;
			// The loader blocks inside loadDishItems until materialItems is non-null, so this page
			// cannot finish binding until page 1 has been created and its loader has completed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					dishItems = loadDishItems();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindDishPage();
						}
					});
				}
			}) {}.start();
			break;

		case 1:
			materialListView = listView;
			materialProgressBar = progressBar;
            materialEmptyView=emptyView;
			// Cleared before the reload so that a pending dish loader waits for the fresh material
			// list and its itemsByKey entries instead of using the previous ones.
			materialItems = null;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Assigned only after loadMaterialItems returns, so itemsByKey and
					// unboughtItems are already complete when the dish loader is released.
					materialItems = loadMaterialItems();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindMaterialPage();
						}
					});
				}
			}) {}.start();
			break;
		}

		return view;
	}

	/**
	 * Runs on the UI thread after the material loader. The footer is added only while the list has
	 * no footer. Its send button is hidden on this page but carries the same share handler as the
	 * dish page. Every call builds a new adapter over materialItems and replaces the row click
	 * listener.
	 */
	private void bindMaterialPage() {
		if (materialListView.getFooterViewsCount()==0) {
			materialFooterView = View.inflate(activity, R.layout.footer_shoppinglist, null);			
            View vSpace = materialFooterView.findViewById(R.id.v_space);
            vSpace.getLayoutParams().height=MainActivity2. sessionCounter;
            materialListView.addFooterView(materialFooterView);
            
            View sendButton=materialFooterView.findViewById(R.id.bt_send);
            sendButton.setVisibility(View.GONE);
            sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both lists must be loaded, otherwise the tap does nothing. Each unbought
					// entry becomes one line "name:count\r\n", with a null name or count written
					// as empty, so an entry named "egg" with count "3" adds "egg:3\r\n". With no
					// unbought entries the text is empty.
					if(materialItems!=null && unboughtItems!=null){
						shareTextBuilder=new StringBuilder();
						for(ShoppingListInfo item:unboughtItems){
							shareTextBuilder.append(item.material_name!=null?item.material_name:"");
							shareTextBuilder.append(":");
							shareTextBuilder.append(item.material_count!=null?item.material_count:"");
							shareTextBuilder.append("\r\n");
						}
						shareContent=shareTextBuilder.toString();

                        StatisticsHelper.logEvent(activity,"msj4_shoppingList","shareclick");

                        // shareContent is set before these calls and stays in the field, because
                        // the dialog's grid handler and shareToPlatform read it later.
                        service.a(shareContent);
                        service.a((UMediaObject) null);
                        service.a(SHARE_MEDIA.RENREN,activity.getResources().getString(R.string.sj_url));
                        showShareDialog();
					}
				}
			});
		} else {
            View sendButton =materialFooterView.findViewById(R.id.bt_send);
		}

		// An empty material list shows the placeholder. Otherwise the placeholder is made
		// invisible, which keeps its layout space.
		if (materialItems.size()==0) {
			materialEmptyView.setVisibility(View.VISIBLE);
		} else {
			materialEmptyView.setVisibility(View.INVISIBLE);
		}
		
		materialAdapter = new ShoppingMaterialAdapter(activity, materialItems);
		materialListView.setAdapter(materialAdapter);
		materialListView.setVisibility(View.VISIBLE);
		materialProgressBar.setVisibility(View.GONE);
		
		// The row's current state is read from the visibility of v_line rather than from
		// item.bought: a visible line means bought. Taps on rows whose view lacks v_line or
		// iv_point are ignored.
		materialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				View vLine = view.findViewById(R.id.v_line);
				View ivPoint = view.findViewById(R.id.iv_point);
                TextView tv=(TextView)view.findViewById(R.id.tv_material_name);
                if (vLine!= null && ivPoint != null) {
					//bought to not bought
					ShoppingListInfo item = (ShoppingListInfo) materialAdapter.getItem(position);
					if (vLine.getVisibility() == View.VISIBLE) {
                        StatisticsHelper.logEvent(activity,"msj4_shoppingList","buy");
						vLine.setVisibility(View.GONE);
						ivPoint.setBackgroundResource(R.drawable.shape_circle_point_bg_not_bought_shoppinglist);
						view.setBackgroundColor(Color.WHITE);

                        tv.setTextColor(activity.getResources().getColor(R.color.color_63));

						// The entry leaves the bought state and joins unboughtItems, so the next
						// share text includes it.
						item.bought = 0;
						unboughtItems.add(item);
					}
					//not bought to bought
					else {
                        StatisticsHelper.logEvent(activity,"msj4_shoppingList","cancelBuy");

                        vLine.setVisibility(View.VISIBLE);
						ivPoint.setBackgroundResource(R.drawable.shape_circle_point_bg_bought_shoppinglist);
						view.setBackgroundColor(greenColor);

                        tv.setTextColor(activity.getResources().getColor(R.color.color_69));

                        item.bought = 1;
						unboughtItems.remove(item);
					}

					// Both adapters are refreshed because the dish page shows the same
					// ShoppingListInfo instances for typed materials, so the change has to appear
					// there too.
					if (materialAdapter!=null) {						
						materialAdapter.notifyDataSetChanged();
					}

					if (dishAdapter!=null) {						
						dishAdapter.notifyDataSetChanged();
					}
					
					// Writes the new flag to every shopping_list row with this material_id and
					// dish_id pair, so the state survives the next load.
					ContentValues values = new ContentValues();
					values.put("bought", item.bought);
					database.update("shopping_list", values, "material_id = ? and dish_id = ?", new String[] { item.material_id, item.dish_id });
				}
			}
		});
	}
	
	/**
	 * Dish counterpart of bindMaterialPage. Here the footer send button is visible and relabelled,
	 * and its share handler is identical. Every call rebuilds the adapter over dishItems and
	 * replaces the click listener, which also handles taps on rows showing a right arrow.
	 */
	private void bindDishPage() {
		if (dishListView.getFooterViewsCount()==0) {
			dishFooterView = View.inflate(activity, R.layout.footer_shoppinglist, null);			
			View vSpace = dishFooterView.findViewById(R.id.v_space);
            vSpace.getLayoutParams().height= MainActivity2.sessionCounter;
            sendButton=(TextView)dishFooterView.findViewById(R.id.bt_send);
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText("发送菜谱清单");
            dishListView.addFooterView(dishFooterView);

            sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same share-text build as the material footer, so the text lists unbought
					// materials, not dishes.
					if(materialItems!=null && unboughtItems!=null){
						shareTextBuilder=new StringBuilder();
						for(ShoppingListInfo item:unboughtItems){
							shareTextBuilder.append(item.material_name!=null?item.material_name:"");
							shareTextBuilder.append(":");
							shareTextBuilder.append(item.material_count!=null?item.material_count:"");
							shareTextBuilder.append("\r\n");
						}
						shareContent=shareTextBuilder.toString();

                        StatisticsHelper.logEvent(activity,"msj4_shoppingList","shareclick");

                        service.a(shareContent);
                        service.a((UMediaObject) null);
                        service.a(SHARE_MEDIA.RENREN,activity.getResources().getString(R.string.sj_url));
                        showShareDialog();
					}
				}
			});
		}
		
        // The send button is shown only when dishItems is non-empty. INVISIBLE rather than GONE
        // keeps the footer's layout unchanged.
        if (dishItems.size() > 0) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }

        if (dishItems.size()==0) {
            dishEmptyView.setVisibility(View.VISIBLE);
        } else {
            dishEmptyView.setVisibility(View.INVISIBLE);
		}

		dishAdapter = new ShoppingListAdapter(activity, dishItems);
		dishListView.setAdapter(dishAdapter);
		dishListView.setVisibility(View.VISIBLE);
		dishProgressBar.setVisibility(View.GONE);
		
		// Material rows toggle the same way as on the material page, but without the analytics
		// events. Rows with iv_arrow_right instead open the dish detail screen.
		dishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				View vLine = view.findViewById(R.id.v_line);
				View ivPoint = view.findViewById(R.id.iv_point);
                TextView tv=(TextView)view.findViewById(R.id.tv_material_name);
                if (vLine!= null && ivPoint != null) {
					//bought to not bought
					ShoppingListInfo item = (ShoppingListInfo) dishAdapter.getItem(position);
					if (vLine.getVisibility() == View.VISIBLE) {
						vLine.setVisibility(View.GONE);
						ivPoint.setBackgroundResource(R.drawable.shape_circle_point_bg_not_bought_shoppinglist);
						view.setBackgroundColor(Color.WHITE);

                        tv.setTextColor(activity.getResources().getColor(R.color.color_63));

                        item.bought = 0;
						unboughtItems.add(item);
					}
					//not bought to bought
					else {
						vLine.setVisibility(View.VISIBLE);
						ivPoint.setBackgroundResource(R.drawable.shape_circle_point_bg_bought_shoppinglist);
						view.setBackgroundColor(greenColor);
                        tv.setTextColor(activity.getResources().getColor(R.color.color_69));

                        item.bought = 1;
						unboughtItems.remove(item);
					}

					if (materialAdapter!=null) {						
						materialAdapter.notifyDataSetChanged();
					}

					if (dishAdapter!=null) {						
						dishAdapter.notifyDataSetChanged();
					}
					
					ContentValues values = new ContentValues();
					values.put("bought", item.bought);
					// Same update as on the material page; both pages write to the same table
					// rows.
					database.update("shopping_list", values, "material_id = ? and dish_id = ?", new String[] { item.material_id, item.dish_id });

				} else if (view.findViewById(R.id.iv_arrow_right) != null) {
                    // Opens CookDetailActivity with dish_id and a back title as extras, but only
                    // when the row's item has a non-empty dish_id.
                    ShoppingListInfo item = (ShoppingListInfo) dishAdapter.getItem(position);
                    if (item != null) {
                        if (item.dish_id != null && !"".equals(item.dish_id)) {
                            Intent intent=new Intent(activity,CookDetailActivity.class);
                            intent.putExtra("dish_id",item.dish_id);
                            intent.putExtra("pre_title", "买菜清单");
                            activity.startActivity(intent);
                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","toDetail");
                        }
                    }
                }
			}
		});
	}

	/**
	 * Runs on a background thread. It reads every shopping_list row ordered by material_type_name
	 * and inserts a header (item_type 1) whenever a typed row's type differs from the previous
	 * one. For example, types null, meat, meat, veg give: other header, other row, meat header,
	 * meat row, meat row, veg header, veg row. It also rebuilds unboughtItems and fills itemsByKey
	 * for typed rows.
	 */
	private ArrayList<ShoppingListInfo> loadMaterialItems() {
    	DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String materialTypeName = null ;
        String sql = "select * from shopping_list order by material_type_name";

        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<ShoppingListInfo> items = new ArrayList<ShoppingListInfo>();
        // Both lists are replaced on each load so entries from an earlier load are not carried
        // over.
        unboughtItems = new ArrayList<ShoppingListInfo>();
        otherItems = new ArrayList<ShoppingListInfo>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	String type = cursor.getString(cursor.getColumnIndex("material_type_name"));
                	//遍历其它
                	if (type == null || "".equals(type) ||"其他".equals(type)) {
                    	
                    	// The "其他" header is created only for the first untyped row.
                    	if(otherItems.size()==0){
                    		// item_type 1: section header, 0: material row
                    		ShoppingListInfo info = new ShoppingListInfo();
                            info.item_type = 1;
                            info.material_type_name = "其他";
                            info.dish_name="其他";
                            otherItems.add(info);
                    	}

                        ShoppingListInfo info = new ShoppingListInfo();
                        info.item_type = 0;
                        info.material_name = cursor.getString(cursor.getColumnIndex("material_name"));
                        info.material_count = cursor.getString(cursor.getColumnIndex("material_count"));
                        info.is_c = cursor.getString(cursor.getColumnIndex("is_c"));
                        info.bought = cursor.getInt(cursor.getColumnIndex("bought"));
                        info.cook_step = cursor.getString(cursor.getColumnIndex("cook_step"));
                        info.cook_time = cursor.getString(cursor.getColumnIndex("cook_time"));
                        info.dish_kouwei = cursor.getString(cursor.getColumnIndex("dish_kouwei"));
                        info.cook_gongyi = cursor.getString(cursor.getColumnIndex("cook_gongyi"));
                        info.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));
                        otherItems.add(info);
                        
						// Untyped rows are not put into itemsByKey; loadDishItems builds its own
						// objects for them.
						String materialId = cursor.getString(cursor.getColumnIndex("material_id"));
						String dishId = cursor.getString(cursor.getColumnIndex("dish_id"));
						info.material_id = materialId;
						info.dish_id = dishId;
                        info.dish_name = cursor.getString(cursor.getColumnIndex("dish_name"));
                        info.material_type_name = type;
                        
						if (info.bought == 0) {
							unboughtItems.add(info);
						}
                        

                        // Records the last group so that the first typed row afterwards compares
                        // against a different value and gets its own header.
                        materialTypeName = "其他";
                    }else{
                        // type is non-null in this branch, so calling equals on it is safe even
                        // while materialTypeName is still null on the first typed row.
                        if (!type.equals(materialTypeName)) {
                            ShoppingListInfo info = new ShoppingListInfo();
                            info.item_type = 1;
                            info.material_type_name = type;
                        	items.add(info);
                        }
                       
                        ShoppingListInfo info = new ShoppingListInfo();
                        info.item_type = 0;
                        info.material_name = cursor.getString(cursor.getColumnIndex("material_name"));
                        info.material_count = cursor.getString(cursor.getColumnIndex("material_count"));
                        info.is_c = cursor.getString(cursor.getColumnIndex("is_c"));
                        info.bought = cursor.getInt(cursor.getColumnIndex("bought"));

                        // Only this branch probes the optional columns: a missing column (index
                        // -1) falls back to an empty string, while the untyped branch reads them
                        // directly.
                        int cook_step_index = cursor.getColumnIndex("cook_step");
                        if (cook_step_index != -1) {
                            info.cook_step = cursor.getString(cook_step_index);
                        }else {
                            info.cook_step = "";
                        }

                        int cook_time_index = cursor.getColumnIndex("cook_time");
                        if (cook_time_index != -1) {
                            info.cook_time = cursor.getString(cook_time_index);
                        }else {
                            info.cook_time = "";
                        }

                        int dish_kouwei_index = cursor.getColumnIndex("dish_kouwei");
                        if (dish_kouwei_index != -1) {
                            info.dish_kouwei = cursor.getString(dish_kouwei_index);
                        }else {
                            info.dish_kouwei = "";
                        }

                        int cook_gongyi_index = cursor.getColumnIndex("cook_gongyi");
                        if (cook_gongyi_index != -1) {
                            info.cook_gongyi = cursor.getString(cook_gongyi_index);
                        }else {
                            info.cook_gongyi = "";
                        }

                        int titlepic_index = cursor.getColumnIndex("titlepic");
                        if (titlepic_index != -1) {
                            info.titlepic = cursor.getString(titlepic_index);
                        }else {
                            info.titlepic = "";
                        }

                        items.add(info);
                        
						String materialId = cursor.getString(cursor.getColumnIndex("material_id"));
						String dishId = cursor.getString(cursor.getColumnIndex("dish_id"));
						// is_video and rate are read only for typed rows.
						info.is_video = cursor.getInt(cursor.getColumnIndex("is_video"));
						info.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
						info.material_id = materialId;
						info.dish_id = dishId;
                        info.dish_name = cursor.getString(cursor.getColumnIndex("dish_name"));
                        info.material_type_name = type;
                        
						// Lets loadDishItems add this very instance to the dish list, so a bought
						// change shows on both pages.
						itemsByKey.put(materialId + dishId, info);
                        
						if (info.bought == 0) {
							unboughtItems.add(info);
						}
                        materialTypeName = type;
                    }
                }
            }
            cursor.close();
        }
        
        // Untyped rows go in front of all typed groups.
        items.addAll(0, otherItems);
		return items;
	}

	/**
	 * Runs on a background thread. It spins until materialItems is published, then reads
	 * shopping_list ordered by dish_name and builds dish headers (item_type 1), each followed by
	 * its materials. Rows whose dish_name is "其他" are gathered under a single item_type 2 header
	 * and appended at the end.
	 */
	private ArrayList<ShoppingListInfo> loadDishItems() {
        String current = null ;
        // wait until the material list (and with it itemsByKey) has been loaded
        while (materialItems == null) {}
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from shopping_list order by dish_name";
        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<ShoppingListInfo> items = new ArrayList<ShoppingListInfo>();
        // A local list, separate from the otherItems field, so the material loader's untyped rows
        // are not touched.
        ArrayList<ShoppingListInfo> otherItems = new ArrayList<ShoppingListInfo>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                	
                	String dishName = cursor.getString(cursor.getColumnIndex("dish_name"));
                	
                	//遍历其它
                	if ("其他".equals(dishName)) {
                		
                		// One header for the whole "其他" group, created on its first row.
                		if (otherItems.size()==0) {
                            // item_type 2: header of the "other" section
                            ShoppingListInfo info = new ShoppingListInfo();
                            info.item_type = 2;
                            info.material_type_name = "其他";
                            info.dish_name="其他";
                            otherItems.add(info);
    					}
                		
                		ShoppingListInfo info = new ShoppingListInfo();
                        info.item_type = 0;
                        info.is_c = cursor.getString(cursor.getColumnIndex("is_c"));
                        info.material_name = cursor.getString(cursor.getColumnIndex("material_name"));
                        info.material_count = cursor.getString(cursor.getColumnIndex("material_count"));
                        info.bought = cursor.getInt(cursor.getColumnIndex("bought"));
                        info.dish_name = dishName;
                        info.material_id = cursor.getString(cursor.getColumnIndex("material_id"));
                        info.dish_id = cursor.getString(cursor.getColumnIndex("dish_id"));
                        otherItems.add(info);
                    	
                    	
						// Rows in this group skip the dish_id checks and the header logic below.
						continue;
					}
                	
                	
                    String dishId = cursor.getString(cursor.getColumnIndex("dish_id"));
                    String materialTypeName = cursor.getString(cursor.getColumnIndex("material_type_name"));
                    // Rows without a dish_id are left off this page.
                    if (dishId == null || "".equals(dishId) ) {
						continue;
					} 
                    
                    // Untyped materials are not in itemsByKey, so each one gets a new object here
                    // that the material page does not share.
                    if (materialTypeName == null || "".equals(materialTypeName) || "其他".equals(materialTypeName)) {
						// A header is emitted whenever dish_id differs from the previous dish, so
						// dish ids 5, 5, 8 give: header 5, row, row, header 8, row.
						if (!dishId.equals(current)) {
							ShoppingListInfo info = new ShoppingListInfo();
							info.item_type = 1;
							info.dish_name = cursor.getString(cursor.getColumnIndex("dish_name"));
							info.dish_id = cursor.getString(cursor.getColumnIndex("dish_id"));
							items.add(info);
						}
						
						ShoppingListInfo info = new ShoppingListInfo();
						info.item_type = 0;
						info.material_name = cursor.getString(cursor.getColumnIndex("material_name"));
						info.material_count = cursor.getString(cursor.getColumnIndex("material_count"));
						info.bought = cursor.getInt(cursor.getColumnIndex("bought"));
	                    info.cook_step = cursor.getString(cursor.getColumnIndex("cook_step"));
	                    info.cook_time = cursor.getString(cursor.getColumnIndex("cook_time"));
	                    info.dish_kouwei = cursor.getString(cursor.getColumnIndex("dish_kouwei"));
	                    info.cook_gongyi = cursor.getString(cursor.getColumnIndex("cook_gongyi"));
	                    info.titlepic = cursor.getString(cursor.getColumnIndex("titlepic"));
						info.dish_name = cursor.getString(cursor.getColumnIndex("dish_name"));
						
						info.is_video = cursor.getInt(cursor.getColumnIndex("is_video"));
						info.rate = cursor.getFloat(cursor.getColumnIndex("rate"));
						
                        info.material_id = cursor.getString(cursor.getColumnIndex("material_id"));
                        info.dish_id = dishId;
                        items.add(info);
                        // Updated after every untyped row, whereas the typed branch updates it
                        // when the header is emitted. Either way, the next row compares against
                        // the last dish seen.
                        current = dishId;
                    	
					}
                    else {
						if (!dishId.equals(current)) {
							ShoppingListInfo info = new ShoppingListInfo();
							info.item_type = 1;
							info.dish_name = cursor.getString(cursor.getColumnIndex("dish_name"));
							info.dish_id = cursor.getString(cursor.getColumnIndex("dish_id"));
							items.add(info);
	                        current = dishId;
						}
                        String materialId = cursor.getString(cursor.getColumnIndex("material_id"));
                        String key = materialId + dishId;
                        // Adds the instance that loadMaterialItems stored for this material and
                        // dish pair, so a toggle on either page changes the same object.
                        items.add(itemsByKey.get(key));
						
					}
                }
            }
            cursor.close();
        }
        // The "其他" dish group comes after every other dish.
        items.addAll(otherItems);
		return items;
	}
	
	StringBuilder shareTextBuilder;
    /**
     * The dialog most recently built by showShareDialog; its close view dismisses it, and so does
     * any grid tap.
     */
    AlertDialog shareDialog;
    ShareDialogAdapter shareAdapter;

    /**
     * Builds a new share sheet on each call: an AlertDialog stretched to full width at the bottom
     * of the screen. Its window content is replaced with dialog_share after show(), because the
     * dialog sets up its own content when first shown. Each grid entry carries a type code (1, 2,
     * 3 or 7) that the click handler switches on.
     */
    private void showShareDialog() {
        shareDialog = new AlertDialog.Builder(activity).create();
        shareDialog.show();
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
        window.setContentView(R.layout.dialog_share);
        window.setWindowAnimations(R.style.mystyle);
        shareDialog.setCanceledOnTouchOutside(true);

        View cursor_close_dialog = window.findViewById(R.id.tv_close_dialog) ;
        cursor_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareDialog != null && shareDialog.isShowing()) {
                    StatisticsHelper.logEvent(activity,"msj4_shoppingList","share_cancel_click");
                    shareDialog.dismiss();
                }
            }
        });

        GridView gridView = (GridView) window.findViewById(R.id.gv_share);
        ArrayList<ShareDialogItemInfo> items = new ArrayList<ShareDialogItemInfo>();
        items.add(new ShareDialogItemInfo(1, "微信好友"));
        items.add(new ShareDialogItemInfo(2, "微信朋友圈"));
        items.add(new ShareDialogItemInfo(3, "新浪微博"));
        items.add(new ShareDialogItemInfo(7, "QQ"));

        shareAdapter = new ShareDialogAdapter(activity, items);
        gridView.setAdapter(shareAdapter);

        gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shareAdapter != null) {
                    ShareDialogItemInfo item = shareAdapter.items.get(position);
                    switch (item.type) {
                        case 7: // QQ
                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","QQ_click");
                            // Without a network connection this branch only shows a toast.
                            if(NetStateCache.isNetworkConnected(activity)){
                                //创建QQ分享对象
                                final UMImage qqImg;
                                QQShareContent qqShareContent = new QQShareContent();
                                qqShareContent.a("我的买菜清单");
                                qqShareContent.b(activity.getResources().getString(R.string.sj_url));

                                // When UILApplication reports QQ as not installed, only the text
                                // is attached and posted at once, with no bitmap and no result
                                // handling. The break still leads to the dismiss after the switch.
                                if(!UILApplication.isQqInstalled()){
                                    qqShareContent.d(shareContent);
                                    service.a(qqShareContent);
                                    service.b(activity,SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
                                        @Override
                                        public void a() {

                                        }

                                        @Override
                                        public void a(SHARE_MEDIA share_media, int i, SocializeEntity shareResponse) {

                                        }
                                    });
                                    break;
                                }

                                // Otherwise the text is rendered to an image. If rendering yields
                                // null, for example for empty text, the text is attached instead.
                                final Bitmap bitmap=textToBitmap(shareContent);

                                if(bitmap!=null){
                                    qqImg=new UMImage(activity,bitmap);
                                    qqShareContent.a(qqImg);
                                }else{
                                    qqShareContent.d(shareContent);
                                }

                                service.a(qqShareContent);
                                //检查是否授权，并授权跳转
                                if(!k.a(activity,SHARE_MEDIA.QQ)){
                                    service.a(activity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
                                        @Override
                                        public void a(SHARE_MEDIA share_media) {
                                            if(bitmap!=null){
                                                bitmap.recycle();
                                            }
                                        }

                                        @Override
                                        public void a(Bundle bundle, SHARE_MEDIA share_media) {
                                            if(bundle!=null&& !TextUtils.isEmpty(bundle.getString("uid"))){
                                                service.b(activity,SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
                                                    @Override
                                                    public void a(SHARE_MEDIA share_media, int i,
                                                                  SocializeEntity shareResponse) {
                                                        if(i==200){
                                                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","QQ_complete");
                                                            Toast.makeText(activity,"分享成功",Toast.LENGTH_SHORT).show();
                                                        }
                                                        // The bitmap is recycled once the post reports back,
                                                        // whatever the status; only status 200 logs the
                                                        // completion event and shows the toast.
                                                        if(bitmap!=null){
                                                            bitmap.recycle();
                                                        }
                                                    }

                                                    @Override
                                                    public void a() {

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void a(a_2 e, SHARE_MEDIA share_media) {
                                            if(bitmap!=null){
                                                bitmap.recycle();
                                            }
                                        }

                                        @Override
                                        public void b(SHARE_MEDIA share_media) {
                                        }
                                    });
                                }else{
                                    // Otherwise the post happens right away, with the same result
                                    // handling.
                                    service.b(activity,SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
                                        @Override
                                        public void a() {

                                        }
                                        @Override
                                        public void a(SHARE_MEDIA share_media, int i, SocializeEntity shareResponse) {
                                            if(i==200){
                                                StatisticsHelper.logEvent(activity,"msj4_shoppingList","QQ_complete");
                                                Toast.makeText(activity,"分享成功",Toast.LENGTH_SHORT).show();
                                            }
                                            if(bitmap!=null){
                                                bitmap.recycle();
                                            }
                                        }
                                    });
                                }
                            }else{
                                Toast.makeText(activity,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3: // Sina Weibo
                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","sinaTwitter_click");
                            if(NetStateCache.isNetworkConnected(activity)){

                                // Sina posts go through ShareCustomAcitivity: straight away when
                                // k.a returns true, otherwise after SinaSsoHandler is registered
                                // and a Bundle with a non-empty uid comes back.
                                if(!k.a(activity,SHARE_MEDIA.SINA)){
                                    service.c().a(new SinaSsoHandler());
                                    service.a(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                                        @Override
                                        public void a(SHARE_MEDIA share_media) {
                                        }

                                        @Override
                                        public void a(Bundle bundle, SHARE_MEDIA share_media) {
                                            if(bundle!=null&&!TextUtils.isEmpty(bundle.getString("uid")))
                                                shareToPlatform(100);
                                        }

                                        @Override
                                        public void a(a_2 e, SHARE_MEDIA share_media) {
                                        }

                                        @Override
                                        public void b(SHARE_MEDIA share_media) {
                                        }
                                    });
                                }else {
                                    shareToPlatform(100);
                                }
                            }else{
                                Toast.makeText(activity,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2: // WeChat moments
                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","weiXingFriend_click");
                            if(NetStateCache.isNetworkConnected(activity)){
                                CircleShareContent circleMedia = new CircleShareContent();
                                circleMedia.a("我的菜谱清单");
                                circleMedia.d(shareContent);
                                circleMedia.b(activity.getResources().getString(R.string.sj_url));
                                service.a(circleMedia);
                                // Only status 200 logs the completion event and shows the toast.
                                service.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE,new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void a() {

                                    }

                                    @Override
                                    public void a(SHARE_MEDIA share_media, int i, SocializeEntity shareResponse) {
                                        if(i==200){
                                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","weiXingFriend_complete");
                                            Toast.makeText(activity,"分享成功",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(activity,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1: // WeChat friend
                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","weiXing_click");
                            if(NetStateCache.isNetworkConnected(activity)){
                                //微信分享设置
                                WeiXinShareContent weixinContent = new WeiXinShareContent();
                                weixinContent.a("我的菜谱清单");
                                weixinContent.d(shareContent);
                                weixinContent.b(activity.getResources().getString(R.string.sj_url));

                                service.a(weixinContent);

                                // Same flow as the moments branch, posting to SHARE_MEDIA.WEIXIN
                                // instead.
                                service.b(activity, SHARE_MEDIA.WEIXIN,new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void a() {
                                    }

                                    @Override
                                    public void a(SHARE_MEDIA share_media, int i, SocializeEntity shareResponse) {
                                        if(i==200){
                                            StatisticsHelper.logEvent(activity,"msj4_shoppingList","weiXing_complete");
                                            Toast.makeText(activity,"分享成功",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                Toast.makeText(activity,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached after every case, including the break out of the QQ-not-installed
                    // path and the default.
                    shareDialog.dismiss();
                }
            }
        });

    }

    /**
     * Renders multi-line text into an RGB_565 bitmap with a white background. Lines are split at
     * each "\r\n", the width comes from the longest line by character count plus 10 pixels, and
     * the height is the line count times the font height. Returns null for null input or when any
     * step throws.
     */
    public Bitmap textToBitmap(String contents) {
        if(contents==null)return null;
        Bitmap bitmap = null;
        try {
            ArrayList<String> content = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            String maxline = null;
            // A '\r' ends a line only when followed by '\n', and that '\n' is then appended to the
            // next line. Tracing "a:1\r\nb:2\r\n" gives "a:1", "\nb:2" and "\n", so the height is
            // three font heights and maxline is "\nb:2".
            for (int i = 0; i < contents.length(); i++) {
                char c = contents.charAt(i);
                if (i + 1 < contents.length()) {
                    char t = contents.charAt(i + 1);
                    if (c == '\r' && t == '\n') {
                        if (maxline == null || sb.toString().length() > maxline.length())
                            maxline = sb.toString();
                        content.add(sb.toString());
                        sb = new StringBuilder();
                    } else {
                        sb.append(c);
                    }
                } else {
                    sb.append(c);
                    if (maxline == null || sb.toString().length() > maxline.length())
                        maxline = sb.toString();
                    content.add(sb.toString());
                }
            }

            Paint p = new Paint();
            //字体大小
            p.setTextSize(20);
            p.setColor(Color.BLACK);
            p.setAntiAlias(true);
            p.setStrokeWidth(5);

            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            // Line height in whole pixels, from the font's ascent to its descent.
            int fontHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);

            // The 10 extra pixels match the x offset used by drawText; no right margin is added.
            int width = (int)p.measureText(maxline) + 10;
            int height = content.size() * fontHeight;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawColor(Color.WHITE);
            // drawText positions text by its baseline, so the first line's baseline sits one font
            // height down.
            int y = fontHeight;

            for(int i=0;i<content.size();i++){
                canvas.drawText(content.get(i), 10, y, p);
                y+=fontHeight;
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }


        return bitmap;
    }

    /**
     * Share text from the last send tap, empty until then; the dialog branches and shareToPlatform
     * read it.
     */
    String shareContent="";

    /**
     * Passes the social service to ShareCustomAcitivity through its static field before starting
     * it, with the type and the current share text as extras. The Sina branch calls this with 100.
     */
    public void shareToPlatform(int type){
        ShareCustomAcitivity.socialService=service;
        Intent intent=new Intent(activity, ShareCustomAcitivity.class);
        intent.putExtra("share_type",type);
        intent.putExtra("share_content",shareContent);
        activity.startActivity(intent);
    }
}
