package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.DetailListAdapter;
import com.caltarel.meishi.adapter.RecipeDirAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.RecipeCreateListInfo;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CookDetailActivity extends BaseActivity implements OnClickListener {

	public static String sTag = "";
	public SpeechSynthesizer speechSynthesizer;
	boolean cookDetailLoaded;
	DetailListAdapter listAdapter;
	RecipeDirAdapter dataManager;
	boolean stateFlag;
	private String dishId;
	private CirclePageIndicator9 pageIndicator;
	private SQLiteDatabase database;
	private CookDetailMenuHelper detailFiller;
	private String selectedRecipeId;
	private String selectedRecipeName;
	private boolean hasSelectedRecipe;
	private EditText commentInput;
	private Button saveDirButton;
	NewCookDetailResult newCookDetail;
	public CookDetailResult cookDetail;
	AlertDialog alertDialog;
	String text;
	private String pageName = "CookDetail1";
	boolean defaultFlag = false;
	public UMSocialService mController = UMServiceFactory.getUMSocialService("meishi", RequestType.SOCIAL);
	int cptsIconRes = R.drawable.cpts_icon;
	boolean isOverlayShown = false;

	/**
	 * 点击段落打开对应的菜谱详情
	 */
	class ParagraphClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			ContentCookingParagraph paragraph = (ContentCookingParagraph) view.getTag();
			if (paragraph != null) {
				Intent intent = new Intent(CookDetailActivity.this, TempActivity.class);
				intent.putExtra("dish_id", paragraph.id);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				startActivity(intent);
			}
		}
	}

	private void showCollectDialog(final ContentValues values) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_content_collect_cook_detail);
		window.setWindowAnimations(R.style.mystyle );
		TextView tvDishInfo = (TextView) window
				.findViewById(R.id.tv_dish_title2);
		View ivCancelFav = window //关闭收藏对话框
				.findViewById(R.id.iv_cancel_collect_dialog);
		Button btCreateDir = (Button) window //创建分组按钮
				.findViewById(R.id.bt_create_dir);
		saveDirButton = (Button) window
				.findViewById(R.id.bt_save_dir);
		saveDirButton.setClickable(false);
		dialog.setCanceledOnTouchOutside(true);
		/**
		 * 对话框收起的时候执行上传服务器收藏
		 */
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				hideKeyboard();
				if (!isOverlayShown) {

					StringBuilder sb = new StringBuilder();

					if ("1".equals(cookDetail.is_recipe)) {
						Cursor c = database.query("recipe",
								new String[] { "recipe_id" },
								"recipe_name=?", new String[] { "我的菜单" },
								null, null, null);
						int a = 0;
						if (c.moveToNext()) {
							a = c.getInt(0);
						}
						c.close();
						sb.append(a).append(":").append("我的菜单").append(";");
					} else if ("0".equals(cookDetail.is_recipe)) {
						Cursor c = database.query("recipe",
								new String[] { "recipe_id" },
								"recipe_name=?", new String[] { "我的文章" },
								null, null, null);
						int a = 0;
						if (c.moveToNext()) {
							a = c.getInt(0);
						}
						c.close();
						sb.append(a).append(":").append("我的文章").append(";");
					}
					submitFavorite(sb, 1);
				}
				checkCollectState();
				isOverlayShown = false;
			}
		});

		if (cookDetail != null) {
			tvDishInfo.setText("你还可以把这篇菜谱加入菜单");
		}
		
		ivCancelFav.setOnClickListener(new OnClickListener() {//关闭收藏对话框

			@Override
			public void onClick(View v) {

				StatisticsHelper.logEvent(CookDetailActivity.this,
						pageName,
						"collect_dialog_close_click");

				dialog.dismiss();
			}
		});
		Cursor c = database.rawQuery(
				"select * from recipe where deleted = " + 0
						+ " order by " + "is_mine asc, create_time asc", null);
		ArrayList<RecipeCreateListInfo> dirList = new ArrayList<RecipeCreateListInfo>();
		if (c != null) {
			while (c.moveToNext()) {
				RecipeCreateListInfo recipeListInfo = new RecipeCreateListInfo();
				recipeListInfo.recipe_id = c.getString(c.getColumnIndex("recipe_id"));
				recipeListInfo.recipe_name = c.getString(c.getColumnIndex("recipe_name"));
				recipeListInfo.recipe_create_time = c.getString(c.getColumnIndex("create_time"));
				recipeListInfo.is_mine = c.getInt(c.getColumnIndex("is_mine"));
				if (recipeListInfo.is_mine != -3
						&& recipeListInfo.is_mine != -2) {
					dirList.add(recipeListInfo);
				} else {
					if ("1".equals(cookDetail.is_recipe)) {
						if (recipeListInfo.is_mine == -3) {//把我的菜单加入，值为-3
							selectedRecipeId = recipeListInfo.recipe_id;
							selectedRecipeName = recipeListInfo.recipe_name;
							hasSelectedRecipe = true;
							ContentValues values0 = new ContentValues();
							values0.put("recipe_id", selectedRecipeId);
							values0.put("recipe_name", selectedRecipeName);
							values0.put("id", cookDetail.dish_id);
							values0.put("operation_time", System.currentTimeMillis());
							values0.put("deleted", 0);
							database.delete(
									"dish_in_recipe",
									"recipe_name = ? and id = ?",
									new String[] {
											selectedRecipeName,
											cookDetail.dish_id });
							database.insert("dish_in_recipe", null,
									values0);
						}
					} else if ("0".equals(cookDetail.is_recipe)) {
						if (recipeListInfo.is_mine == -2) {//把我的文章加入，值为-2
							selectedRecipeId = recipeListInfo.recipe_id;
							selectedRecipeName = recipeListInfo.recipe_name;
							hasSelectedRecipe = true;
							ContentValues values0 = new ContentValues();
							values0.put("recipe_id", selectedRecipeId);
							values0.put("recipe_name", selectedRecipeName);
							values0.put("id", cookDetail.dish_id);
							values0.put("operation_time", System.currentTimeMillis());
							values0.put("deleted", 0);
							database.delete(
									"dish_in_recipe",
									"recipe_name = ? and id = ?",
									new String[] {
											selectedRecipeName,
											cookDetail.dish_id });	
							database.insert("dish_in_recipe", null,
									values0);
						}
					}
				}
			}
			c.close();
			if (selectedRecipeName != null) {
				Cursor c0 = database
						.rawQuery(
								"select dish_count from recipe where recipe_name = ? and deleted = 0",
								new String[] { selectedRecipeName });
				int count = 0;
				if (c0 != null) {
					if (c0.moveToFirst()) {
						count = c0.getInt(c0.getColumnIndex("dish_count"));
						count = count + 1;
					}
					c0.close();
				}
				ContentValues cvCollect = new ContentValues();
				cvCollect.put("dish_count", count);
				database.update("recipe", cvCollect,
						"recipe_name = ? and deleted = 0",
						new String[] { selectedRecipeName });
			}
		}

		if (dirList.size() > 1) {
			dirList.add(1, dirList.remove(0));
		}

		if (cookDetail != null && cookDetail.is_recipe != null) {
			ListView mListView = (ListView) window.findViewById(R.id.lv_dir);
			dataManager = new RecipeDirAdapter(CookDetailActivity.this,
					dirList, cookDetail.is_recipe, saveDirButton);
			mListView.setAdapter(dataManager);
		}
		btCreateDir.setOnClickListener(new OnClickListener() {// 点击创建分组

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(
								CookDetailActivity.this, pageName, "pop_addnewmenu_dialog_click"); 
						final Dialog commentDialog = new Dialog(
								CookDetailActivity.this,
								R.style.mydialog2);
						View view = View.inflate(CookDetailActivity.this,
								R.layout.dialog_creater_caidan, null);
						commentInput = (EditText) view
								.findViewById(R.id.et_dir_name);
						commentInput.setFocusable(true);
						commentInput.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(commentInput,
								InputMethodManager.SHOW_FORCED);
						commentInput.addTextChangedListener(commentTextWatcher);
						View btnDirCreate = view.findViewById(R.id.btn_dir_create);
						btnDirCreate
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										commentDialog.dismiss();
										StatisticsHelper.logEvent(
												CookDetailActivity.this,
												pageName,
												"creater_menu_click");

										String dirName = commentInput
												.getEditableText().toString();
										if (dirName != null
												&& !"".equals(dirName.trim())) {
											Cursor cursor = database.rawQuery(
													"select recipe_name from recipe where recipe_name = ? and deleted = 0",
													new String[] { dirName });
											if (cursor != null) {
												if (cursor.getCount() > 0) {
													Toast.makeText(
															CookDetailActivity.this,
															"该名字已存在", Toast.LENGTH_SHORT)
															.show();
													return;
												} else {
													cursor.close();
												}
											}
											long createTime = System
													.currentTimeMillis();
											ContentValues values = new ContentValues();
											values.put("recipe_id", "0");
											values.put("recipe_name", dirName);
											values.put("create_time",
													createTime);
											values.put("dish_count", 0);
											values.put("descr", "");
											values.put("is_mine", 1);
											long id = database.insert(
													"recipe", null, values);
											if (id != -1) {
												Toast.makeText(
														CookDetailActivity.this,
														"创建成功",
														Toast.LENGTH_SHORT)
														.show();
												RecipeCreateListInfo recipeListInfo = new RecipeCreateListInfo();
												recipeListInfo.recipe_id = "0";
												recipeListInfo.recipe_name = dirName;
												recipeListInfo.recipe_create_time = String
														.valueOf(createTime);
												recipeListInfo.is_selected = true;
												recipeListInfo.is_mine = 1;
												if (dataManager != null) {
													dataManager.addRecipe(recipeListInfo);
												}
												
											} else {
												Toast.makeText(
														CookDetailActivity.this,
														"创建失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													CookDetailActivity.this,
													"名字不能为空",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
						View btnDirCancel = view
								.findViewById(R.id.btn_dir_cancel);
						btnDirCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								StatisticsHelper.logEvent(
										CookDetailActivity.this,
										pageName,
										"cancel_newmenu_click");
								commentDialog.dismiss();
								commentInput.setText(null);
								hideKeyboard();
							}
						});

						commentDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						InputMethodManager imm1 = (InputMethodManager) CookDetailActivity.this
								.getSystemService(INPUT_METHOD_SERVICE);
						imm1.showSoftInput(commentInput, 0);
						imm1.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						commentDialog.setContentView(view);
						commentDialog.setCancelable(true);
						commentDialog.setCanceledOnTouchOutside(true);

						commentDialog.show();

					}
				});
		saveDirButton //保存到所选菜单
				.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (dataManager != null
								&& dataManager.selectedRecipes != null
								&& dataManager.selectedRecipes.size() > 0) {
							StatisticsHelper.logEvent(
									CookDetailActivity.this,
									"CookDetail",
									"collect_dialog_save_click");
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							database.delete("collection", "id = ?",
									new String[] { dishId });
							long id = database.insert("collection", null,
									values);
							if (id != -1) {
								if (!AppConfig.nightMode) {
									updateCollectState(true);
								} else {
									updateCollectStateNight(true);
								}
								HAS_COLLECT = true;
							}
							if (cookDetail != null
									&& cookDetail.dish_id != null
									&& dataManager != null) {
								StringBuilder builder = new StringBuilder();
								int num = 0;
								for (RecipeCreateListInfo recipeListInfo : dataManager.selectedRecipes) {
									num++;
									ContentValues values0 = new ContentValues();
									values0.put("recipe_id",
											recipeListInfo.recipe_id);
									values0.put("recipe_name",
											recipeListInfo.recipe_name);
									values0.put("id", cookDetail.dish_id);
									
									values0.put("operation_time",
											System.currentTimeMillis());
									values0.put("deleted", 0);
									builder.append(recipeListInfo.recipe_id)
											.append(":")
											.append(recipeListInfo.recipe_name)
											.append(";");
									database.delete(
											"dish_in_recipe",
											"recipe_name = ? and id = ?",
											new String[] {
													recipeListInfo.recipe_name,
													cookDetail.dish_id });
									database.insert("dish_in_recipe", null,
											values0);

									Cursor c0 = database
											.rawQuery(
													"select dish_count from recipe where recipe_name = ? and deleted = 0",
													new String[] { recipeListInfo.recipe_name });
									int count = 0;
									if (c0 != null) {
										if (c0.moveToFirst()) {
											count = c0
													.getInt(c0
															.getColumnIndex("dish_count"));
											count = count + 1;
										}
										c0.close();
									}
									ContentValues cvCollect = new ContentValues();
									cvCollect.put("dish_count", count);
									database.update("recipe",
											cvCollect,
											"recipe_name = ? and deleted = 0",
											new String[] { recipeListInfo.recipe_name });
								}

								if (num > 0) {
									if ("1".equals(cookDetail.is_recipe)) {
										database.delete(
												"dish_in_recipe",
												"recipe_name = ? and id = ?",
												new String[] {
														selectedRecipeName,
														cookDetail.dish_id });
									} else if ("0"
											.equals(cookDetail.is_recipe)) {
										database.delete(
												"dish_in_recipe",
												"recipe_name = ? and id = ?",
												new String[] {
														selectedRecipeName,
														cookDetail.dish_id });
									}
									if (selectedRecipeName != null) {
										Cursor c0 = database
												.rawQuery(
														"select dish_count from recipe where recipe_name = ? and deleted = 0",
														new String[] { selectedRecipeName });
										int count = 0;
										if (c0 != null) {
											if (c0.moveToFirst()) {
												count = c0
														.getInt(c0
																.getColumnIndex("dish_count"));
												count = count - 1;
											}
											c0.close();
										}
										ContentValues cvCollect = new ContentValues();
										cvCollect.put("dish_count", count);
										database.update("recipe",
												cvCollect,
												"recipe_name = ? and deleted = 0",
												new String[] { selectedRecipeName });
									}
								}
								isOverlayShown = true;
								submitFavorite(builder, 1);
							}
						} else {
							Toast.makeText(
									CookDetailActivity.this,
									"请选择菜单", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private static boolean isXmlChar(char ch) {
		// XML 字符范围，另外也接受 #x0
		return ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD
				|| ch >= 0x20 && ch <= 0xD7FF || ch >= 0xE000 && ch <= 0xFFFD
				|| ch >= 0x10000 && ch <= 0x10FFFF;
	}

	/**
	 * 收藏是提交到服务器
	 */
	public void submitFavorite(StringBuilder recipe, int act) {

		String s = "Version:cookapp" + CommonUtils.getVersionName(CookDetailActivity.this)
				+ ";udid:" + sTag;
		cookDetailLoaded = true;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null){
				String value = new StringBuilder(String.valueOf(UserSession.getInstance().userInfo.email))
				.append(":").append(UserSession.getInstance().userInfo.password).toString();
				headers.put("Authorization","Basic " + Base64Encoder.encode(value.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookbook.example/v5/do_fav_recipe.php",
				BaseResult.class, s,headers,
				ApiRequestParams.buildActionParams(dishId, recipe.toString(), act),
				new ContextResponseListener(CookDetailActivity.this, "") {
					@Override
					public void onBaseResponse(Object result) {
						cookDetailLoaded = false;
					}
				},new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						cookDetailLoaded = false;
						
					}
				});
	}
	
	/**
	 * 分享/推荐分享标题
	 */
	private void shareDish() {
		String shareUrl = cookDetail.href+" ";
		
		String shareTitle = "0".equals(cookDetail.is_recipe)?cookDetail.classname+"【"+cookDetail.dish_name+"】（分享自@乐厨网） "+shareUrl:
			cookDetail.dish_name+"看起来超级好吃，推荐你也尝尝吧。 "+shareUrl+"（来自乐厨）";
		
		mController.setShareContent(shareTitle);// 分享内容
		if(cookDetail.newsphoto!=null&&!"".equals(cookDetail.newsphoto)){
			mController.setShareMedia(new UMImage(this,cookDetail.newsphoto));
		}else {
			mController.setShareMedia(new UMImage(this,cookDetail.titlepic));
		}
		mController.setAppWebSite(SHARE_MEDIA.RENREN, cookDetail.href);
		
		detailFiller.showShareDialog();
	
	}

}
