/*
 * Shows bottom-anchored share and menu dialogs and a drop-down popup for a recipe or article page,
 * and routes share taps to WeChat, WeChat Moments, Sina Weibo or QQ through the Umeng social
 * service taken from the host activity. Each dialog and the popup is built on its first request
 * and cached in a field, so later calls reuse it as first configured. Share text, link and image
 * come from the CookDetailResult set through setCookDetail, which must be set before any share
 * item is tapped or the menu dialog is built. Sina shares go through startCustomShare, which opens
 * ShareCustomAcitivity with the built text instead of posting from here.
 */
package com.caltarel.meishi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.ShareDialogAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.TextViewClickListener;
import com.caltarel.meishi.mode.ShareDialogItemInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.ShareCustomAcitivity;
import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

public class ShareHelper {
	/**
	 * Null until the matching show method first runs; after that the same instance is reused, so
	 * its layout and listeners are fixed by that first call.
	 */
	AlertDialog shareDialog, menuDialog;
	PopupWindow morePopup;

	UMSocialService umSocialService;
	Activity activity;
	/**
	 * Read when a share item is tapped, not when the dialog is built, so a later setCookDetail
	 * changes what the next tap shares.
	 */
	CookDetailResult cookDetail;
	ShareDialogAdapter shareAdapter;

	/**
	 * Passed as the page label to every StatisticsHelper.logEvent call, so click events can be
	 * told apart by the screen that opened the helper.
	 */
	private String fromPage;

	public void setCookDetail(CookDetailResult cookDetail) {
		this.cookDetail = cookDetail;
	}

	/**
	 * Both constructors copy the activity's umSocialService, so the helper and the activity share
	 * one service instance.
	 */
	public ShareHelper(ArticleDetailActivity activity, String fromPage) {
		this.activity = activity;
		umSocialService = activity.umSocialService;
		this.fromPage = fromPage;
	}

	public ShareHelper(BaseActivity activity, String fromPage) {
		this.activity = activity;
		umSocialService = activity.umSocialService;
		this.fromPage = fromPage;
	}

	/**
	 * On the first call this builds, wires and shows the dialog; later calls only show it again,
	 * keeping the same grid items and listeners.
	 */
	public void showShareDialog() {
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(activity).create();
			// Showing first lets the AlertDialog install its own content, so the setContentView
			// below then swaps in the share layout instead of being replaced on show.
			shareDialog.show();
			Window window = shareDialog.getWindow();
			WindowManager.LayoutParams lp1 = window.getAttributes();
			// Full width, content height and bottom gravity make the dialog sit as a sheet along
			// the bottom edge.
			lp1.width = LayoutParams.FILL_PARENT;
			lp1.height = LayoutParams.WRAP_CONTENT;
			lp1.gravity = Gravity.BOTTOM;
			window.setAttributes(lp1);
			window.setContentView(R.layout.dialog_share);
			window.setWindowAnimations(R.style.mystyle);

			shareDialog.setCanceledOnTouchOutside(true);

			GridView gvShare = (GridView) window.findViewById(R.id.gv_share);

			// The numbers 1, 2, 3 and 7 are the type codes the click switch matches; an item with
			// any other type does nothing but close the dialog.
			ArrayList<ShareDialogItemInfo> itemInfos = new ArrayList<ShareDialogItemInfo>();
			itemInfos.add(new ShareDialogItemInfo(1, "微信好友"));
			itemInfos.add(new ShareDialogItemInfo(2, "微信朋友圈"));
			itemInfos.add(new ShareDialogItemInfo(3, "新浪微博"));
			itemInfos.add(new ShareDialogItemInfo(7, "QQ"));
			shareAdapter = new ShareDialogAdapter(activity, itemInfos);
			gvShare.setAdapter(shareAdapter);
			gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (shareAdapter != null) {
						ShareDialogItemInfo info = shareAdapter.items.get(position);

						// For is_recipe "0" the text is classname, the bracketed dish name, the
						// attribution, then the link; any other value, null included, gives the
						// recommendation sentence with attribution before the link. The link
						// always ends with a space.
						String href = cookDetail.href + " ";
						String shareContent = "0".equals(cookDetail.is_recipe) ? cookDetail.classname + "【" + cookDetail.dish_name + "】（分享自@好味道网） " + href : cookDetail.dish_name + "看起来超级好吃，推荐你也尝尝吧。 " + "（来自好味道）" + href;

						switch (info.type) {
						case 1:
							StatisticsHelper.logEvent(activity, fromPage, "share_微信_click");
							WeiXinShareContent weixinContent = new WeiXinShareContent();
							weixinContent.a(cookDetail.dish_name);
							weixinContent.d(shareContent);
							// newsphoto is preferred when it is non-null and non-empty; otherwise
							// titlepic is used, even if it is empty.
							if (cookDetail.newsphoto != null && !"".equals(cookDetail.newsphoto)) {
								weixinContent.a(new UMImage(activity, cookDetail.newsphoto));
							} else {
								weixinContent.a(new UMImage(activity, cookDetail.titlepic));
							}
							// Only the WeChat friend share appends the msjfrom query to the link;
							// Moments and QQ use href as is.
							weixinContent.b(cookDetail.href + "?msjfrom=msjweixin");
							umSocialService.a(weixinContent);
							// The content is passed to the service before this check, so it is set
							// even when the network is down and only a toast is shown.
							if (NetworkHelper.isNetworkAvailable(activity)) {
								umSocialService.b(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

									@Override
									public void a() {

									}

									@Override
									public void a(SHARE_MEDIA platform, int i, SocializeEntity entity) {
										// Only status 200 raises the success toast; any other
										// status ends silently.
										if (i == 200) {
											Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							StatisticsHelper.logEvent(activity, fromPage, "share_微信朋友圈_click");
							CircleShareContent circleContent = new CircleShareContent();
							circleContent.a(cookDetail.dish_name);
							circleContent.d(shareContent);
							if (cookDetail.newsphoto != null && !"".equals(cookDetail.newsphoto)) {
								circleContent.a(new UMImage(activity, cookDetail.newsphoto));
							} else {
								circleContent.a(new UMImage(activity, cookDetail.titlepic));
							}
							circleContent.b(cookDetail.href);
							umSocialService.a(circleContent);
							if (NetworkHelper.isNetworkAvailable(activity)) {
								umSocialService.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

									@Override
									public void a() {

									}

									@Override
									public void a(SHARE_MEDIA platform, int i, SocializeEntity entity) {
										if (i == 200) {
											Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
							break;
						// Sina builds no content here; when OauthHelper.a returns true
						// startCustomShare(100) runs at once, otherwise the SSO handler is
						// registered and startCustomShare runs from the auth callback.
						case 3:
							StatisticsHelper.logEvent(activity, fromPage, "share_新浪微博_click");
							if (NetworkHelper.isNetworkAvailable(activity)) {
								if (!OauthHelper.a(activity, SHARE_MEDIA.SINA)) {
									umSocialService.c().a(new SinaSsoHandler()); // 设置新浪sso handler
									umSocialService.a(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
										@Override
										public void a(SHARE_MEDIA platform) {

										}

										@Override
										public void a(Bundle value, SHARE_MEDIA platform) {
											// The custom share opens only if the returned bundle
											// has a non-empty uid; the other callbacks are empty,
											// so an error or cancel leaves the user where they
											// were.
											if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
												startCustomShare(100);
											}
										}

										@Override
										public void a(a_2 error, SHARE_MEDIA platform) {

										}

										@Override
										public void b(SHARE_MEDIA platform) {

										}
									});
								} else {
									startCustomShare(100);
								}
							} else {
								Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
							break;
						case 7:
							StatisticsHelper.logEvent(activity, fromPage, "share_qq_click");
							QQShareContent qqshareContent = new QQShareContent();
							qqshareContent.a(cookDetail.dish_name);
							qqshareContent.d(shareContent);
							if (cookDetail.newsphoto != null && !"".equals(cookDetail.newsphoto)) {
								qqshareContent.a(new UMImage(activity, cookDetail.newsphoto));
							} else {
								qqshareContent.a(new UMImage(activity, cookDetail.titlepic));
							}
							qqshareContent.b(cookDetail.href);
							umSocialService.a(qqshareContent);
							if (NetworkHelper.isNetworkAvailable(activity)) {

								// When UILApplication.isQqInstalled() is false the post runs
								// directly; when true, OauthHelper.a decides whether an auth step
								// with a non-empty uid check comes first. All QQ post listeners
								// are empty, so QQ shows no success toast.
								if (!UILApplication.isQqInstalled()) {
									umSocialService.b(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

										@Override
										public void a() {

										}

										@Override
										public void a(SHARE_MEDIA platform, int i, SocializeEntity entity) {

										}
									});
								} else {
									if (!OauthHelper.a(activity, SHARE_MEDIA.QQ)) {
										umSocialService.a(activity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

											@Override
											public void a(SHARE_MEDIA platform) {

											}

											@Override
											public void a(Bundle value, SHARE_MEDIA platform) {
												if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
													umSocialService.b(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

														@Override
														public void a() {

														}

														@Override
														public void a(SHARE_MEDIA platform, int i, SocializeEntity entity) {

														}
													});
												}
											}

											@Override
											public void a(a_2 error, SHARE_MEDIA platform) {

											}

											@Override
											public void b(SHARE_MEDIA platform) {

											}
										});
									} else {
										umSocialService.b(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

											@Override
											public void a() {

											}

											@Override
											public void a(SHARE_MEDIA platform, int i, SocializeEntity entity) {

											}
										});
									}
								}

							} else {
								Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
							}
							break;
						}

						// Runs after every handled click, including the no-network branches; the
						// share and auth callbacks fire later, after the dialog has closed.
						shareDialog.dismiss();
					}
				}
			});
			window.findViewById(R.id.tv_close_dialog).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareDialog.dismiss();
				}
			});
		} else {
			shareDialog.show();
		}

	}

	/**
	 * sharedType goes to ShareCustomAcitivity as the share_type extra; the only caller here passes
	 * 100. Unlike the dialog text, the non-"0" text puts the link before the attribution.
	 */
	public void startCustomShare(int sharedType) {
		String href = cookDetail.href + " ";
		String shareContent = "0".equals(cookDetail.is_recipe) ? cookDetail.classname + "【" + cookDetail.dish_name + "】（分享自@好味道网） " + href : cookDetail.dish_name + "看起来超级好吃，推荐你也尝尝吧。 " + href + "（来自好味道）";
		// The service object cannot travel in the Intent, so it is handed over through this static
		// field, assigned before the activity starts.
		ShareCustomAcitivity.socialService = umSocialService;
		Intent intent = new Intent(activity, ShareCustomAcitivity.class);
		intent.putExtra("share_type", sharedType);
		intent.putExtra("share_content", shareContent);
		activity.startActivity(intent);
	}

	/**
	 * Only the first call builds and shows the dialog; later calls return the cached dialog
	 * unshown and unchanged, so isRecipe and listener from later calls are ignored.
	 */
	public AlertDialog showMenuDialog(TextViewClickListener listener, String isRecipe) {
		if (menuDialog == null) {
			menuDialog = new AlertDialog.Builder(activity).create();
			menuDialog.show();
			Window window = menuDialog.getWindow();
			WindowManager.LayoutParams lp1 = window.getAttributes();
			lp1.width = LayoutParams.FILL_PARENT;
			lp1.height = LayoutParams.WRAP_CONTENT;
			lp1.gravity = Gravity.BOTTOM;
			window.setAttributes(lp1);
			// The layout is chosen from the isRecipe argument, while the item wiring below reads
			// cookDetail.is_recipe; the two are set independently.
			if ("0".equals(isRecipe)) {
				window.setContentView(R.layout.dialog_content_article_detail);
			} else {
				window.setContentView(R.layout.dialog_content_cook_detail);
			}

			window.setWindowAnimations(R.style.mystyle);

			menuDialog.setCanceledOnTouchOutside(true);
			// With is_recipe "1" the four recipe-only items get the listener; any other value,
			// null included, hides them.
			if ("1".equals(cookDetail.is_recipe)) {
				View playTxt = window.findViewById(R.id.ll_play_text_menu_item);
				playTxt.setOnClickListener(listener);
				// The listener is called once right away with the play-text label, during
				// construction and before any tap.
				listener.onTextClicked((TextView) playTxt.findViewById(R.id.tv_play_text_menu));
				window.findViewById(R.id.ll_upload_works_menu_item).setOnClickListener(listener);

				window.findViewById(R.id.ll_timer_menu_item).setOnClickListener(listener);
				window.findViewById(R.id.ll_search_same_recipe_item).setOnClickListener(listener);
			} else {
				window.findViewById(R.id.ll_play_text_menu_item).setVisibility(View.GONE);
				window.findViewById(R.id.ll_upload_works_menu_item).setVisibility(View.GONE);
				window.findViewById(R.id.ll_timer_menu_item).setVisibility(View.GONE);
				window.findViewById(R.id.ll_search_same_recipe_item).setVisibility(View.GONE);

			}
			// These four items are wired in both layouts.
			window.findViewById(R.id.ll_comment_menu_item).setOnClickListener(listener);
			window.findViewById(R.id.ll_web_mode_menu_item).setOnClickListener(listener);
			window.findViewById(R.id.ll_feedback_menu_item).setOnClickListener(listener);
			window.findViewById(R.id.ll_home_menu_item).setOnClickListener(listener);
			window.findViewById(R.id.tv_close_dialog).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					menuDialog.dismiss();
				}
			});

		}
		return menuDialog;
	}

	/**
	 * The popup is built once with the first call's listener; every call, the first included,
	 * shows it below anchor at the given offsets.
	 */
	public void showMoreMenu(final TextViewClickListener listener, View anchor, int xOffset, int yOffset) {
		if (morePopup == null) {
			morePopup = new PopupWindow();
			View view = View.inflate(activity, R.layout.dialog_article_detail_more, null);
			view.setBackgroundResource(R.drawable.detail_top_bg); 
			view.findViewById(R.id.ll_feedback_menu_item).setOnClickListener(listener);
			view.findViewById(R.id.ll_web_mode).setOnClickListener(listener);
			view.findViewById(R.id.ll_back_home).setOnClickListener(listener); 
			morePopup.setContentView(view);
			// 设置宽高
			morePopup.setWidth(DensityUtils.dpToPx(activity, 137.0F));
			morePopup.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置点击外侧关闭
			morePopup.setFocusable(true);
			morePopup.setOutsideTouchable(true);
			// The transparent ColorDrawable (color 0) keeps the item view's own background as the
			// visible backdrop.
			morePopup.update();
			ColorDrawable colorDrawable = new ColorDrawable(0);
			morePopup.setBackgroundDrawable(colorDrawable); // 必须设置，否则点击无法关闭
			morePopup.setAnimationStyle(R.style.CookDetailPopupAnim);
		}
		morePopup.showAsDropDown(anchor, xOffset, yOffset);
	}

	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	public void dismissMoreMenu() {
		if (morePopup != null && morePopup.isShowing()) {
			morePopup.dismiss();
		}
	}
}
