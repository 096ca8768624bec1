/*
 * Shows a full-width share sheet along the bottom of the screen with four targets. When the user
 * taps a target, it logs statistics, checks the network, and passes the current title, text, image
 * and link to the social service for that target. Callers create it with one of two constructors,
 * may call setStatInfo, and then call showShareDialog or updateShareInfo. The dialog, grid and
 * listeners are built on the first show only. Later shows reuse them, but the click handler reads
 * the content fields at tap time, so updated content still reaches each share. Sina Weibo goes
 * through openCustomShare to a separate activity instead of posting from here.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.caltarel.meishi.adapter.ShareDialogAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ShareDialogItemInfo;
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

public class ShareDialog {
	Context context;

	ShareDialogAdapter adapter;

	/**
	 * Created by the first showShareDialog call and then kept, so the sheet and its listeners are
	 * built once per instance.
	 */
	AlertDialog dialog;
	UMSocialService socialService;
	private String shareTitle;
	private String shareText;
	private String imageUrl;
	private String targetUrl;
	/**
	 * When not blank, each tap logs an extra event under this id, tagged with the chosen target's
	 * name.
	 */
	private String statId;
	private String statValue;
	public ShareDialog(UMSocialService socialService,Context context,String shareTitle,String shareText,String imageUrl,String targetUrl){
		this.socialService=socialService;
		this.context=context;
		this.shareTitle=shareTitle;
		this.shareText=shareText;
		// Null or empty text is stored as "", so the share calls below get an empty string rather
		// than null.
		if(TextUtils.isEmpty(this.shareText))this.shareText="";
		this.imageUrl=imageUrl;
		this.targetUrl=targetUrl;
	}
	/**
	 * Sets no content fields, so they stay null until updateShareInfo supplies them.
	 */
	public ShareDialog(UMSocialService socialService,Activity context){
		this.socialService=socialService;
		this.context=context;
	}
	/**
	 * Replaces all four content fields and shows the sheet at once. A dialog that is already built
	 * picks up the new values because its click handler reads these fields when tapped.
	 */
	public void updateShareInfo(String shareTitle,String shareText,String imageUrl,String targetUrl){
		this.shareTitle=shareTitle;
		this.shareText=shareText;
		if(TextUtils.isEmpty(this.shareText))this.shareText="";
		this.imageUrl=imageUrl;
		this.targetUrl=targetUrl;
		showShareDialog();
	}
	public void setStatInfo(String statId,String statValue){
		this.statId=statId;
		this.statValue=statValue;
	}
	//分享
		public void showShareDialog(){

			// Runs on every show, before the dialog check, so the service receives the current
			// text, image and link even when the dialog is reused. The image is passed only for a
			// non-empty URL.
			socialService.a(shareText);
			if(imageUrl!=null&&!"".equals(imageUrl)){
				UMImage image = new UMImage(context, imageUrl);
				socialService.a((UMediaObject) image);
			}
			socialService.a(SHARE_MEDIA.RENREN,targetUrl);
			if(dialog==null){
				dialog=new AlertDialog.Builder(context).create();
				// The window is adjusted only after show() has created it, and setContentView
				// swaps the dialog's default content for the share layout.
				dialog.show();
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// Full width, content height and bottom gravity make the dialog sit as a sheet
				// along the bottom edge.
				params.width = WindowManager.LayoutParams.MATCH_PARENT;  
				params.height =  WindowManager.LayoutParams.WRAP_CONTENT;
				params.gravity=Gravity.BOTTOM;
				window.setAttributes(params);
				window.setContentView(R.layout.dialog_share);
				window.setWindowAnimations(R.style.mystyle);  
				dialog.setCanceledOnTouchOutside(true);//点击外部，取消dialog
				GridView shareGV= (GridView) window.findViewById(R.id.gv_share);
				View closeView=window.findViewById(R.id.tv_close_dialog);
				// The numeric types are what the click switch dispatches on (1, 2, 3 and 7). An
				// item with any other type matches no case and only dismisses the dialog.
				ArrayList<ShareDialogItemInfo> items=new ArrayList<ShareDialogItemInfo>();
				items.add(new ShareDialogItemInfo(1, "微信好友"));
				items.add(new ShareDialogItemInfo(2, "微信朋友圈"));
				items.add(new ShareDialogItemInfo(3, "新浪微博"));
				items.add(new ShareDialogItemInfo(7, "QQ"));
				adapter=new ShareDialogAdapter(this.context, items);
				shareGV.setAdapter(adapter);
				shareGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if(adapter!=null){
							// The position indexes the same list handed to the adapter, so that
							// item's type picks the branch.
							switch (adapter.items.get(position).type) {
							case 1://微信
								//统计
								if(!CommonUtils.isBlank(statId))StatisticsHelper.logTongjiEvent(context, statId, "weiXing");
								// Each tap logs up to two events: the statId-tagged one only when
								// statId is set, and this general one every time.
								StatisticsHelper.logEvent(context, "shareItemClicked", "weiXing");
								// Without a connection nothing is sent and a toast appears
								// instead. The dialog is still dismissed after the switch.
								if(NetStateCache.isNetworkConnected(context)){
									WeiXinShareContent weixinContent = new WeiXinShareContent();
									weixinContent.a(shareTitle);
							    	weixinContent.d(shareText);
							    	if(imageUrl!=null&&!"".equals(imageUrl)){
							    		UMImage image = new UMImage(context, imageUrl);
								    	weixinContent.a(image);
							    	}
							    	weixinContent.b(targetUrl);
									socialService.a(weixinContent);
									socialService.b(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
										
										@Override
										public void a() {
											
										}
										
										@Override
										public void a(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
											// Only status code 200 shows the success toast. Any
											// other code, and the start callback above, stays
											// silent.
											if(arg1==200)Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
										}
									});
								}else{
									Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();;
								}
								break;
							case 2://朋友圈
								//统计
								if(!CommonUtils.isBlank(statId))StatisticsHelper.logTongjiEvent(context, statId, "weiXingFriend");
								StatisticsHelper.logEvent(context, "shareItemClicked", "weiXingFriend");
								if(NetStateCache.isNetworkConnected(context)){
									// 设置分享内容
									CircleShareContent circleMedia = new CircleShareContent();
									circleMedia.a(shareTitle);
									circleMedia.d(shareText);
									//设置朋友圈分享的内容
							    	if(imageUrl!=null&&!"".equals(imageUrl)){
							    		UMImage image = new UMImage(context, imageUrl);
								    	circleMedia.a(image);
							    	}
									circleMedia.b(targetUrl);
									socialService.a(circleMedia);
									socialService.b(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
										
										@Override
										public void a() {
											
										}
										
										@Override
										public void a(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
											if(arg1==200)Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();;
										}
									});
								}else{
									Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();;
								}
								break;
							case 3:
								if(!CommonUtils.isBlank(statId))StatisticsHelper.logTongjiEvent(context, statId, "sinaTwitter");
								StatisticsHelper.logEvent(context, "shareItemClicked", "sinaTwitter");
								if(NetStateCache.isNetworkConnected(context)){
									// When this check for SINA returns false, an SSO handler is
									// added and authorization starts. The custom share screen
									// opens only if the returned bundle holds a non-empty uid.
									// When the check returns true, the screen opens straight away.
									if(!k.a(context, SHARE_MEDIA.SINA)){
				      					socialService.c().a(new SinaSsoHandler());
				      					socialService.a(context, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
											@Override
											public void a(SHARE_MEDIA arg0) {
												
											}
											
											@Override
											public void a(Bundle arg0, SHARE_MEDIA arg1) {
												if(arg0!=null&&!TextUtils.isEmpty(arg0.getString("uid"))){
													// 100: Sina Weibo share type
													openCustomShare(100, shareText);
												}
											}
											
											@Override
											public void a(a_2 arg0, SHARE_MEDIA arg1) {
												
											}
											
											@Override
											public void b(SHARE_MEDIA arg0) {
												
											}
										});
				      				}else {
				      					openCustomShare(100, shareText);
				      				}
								}else{
									Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();;
								}
								break;
							case 7:
								// The install check comes before the statistics calls, so taps
								// made without QQ installed are neither logged nor shared.
								if (!UILApplication.isQqInstalled()) {
									Toast.makeText(context, "你可能尚未安装qq,请选择其他方式分享", Toast.LENGTH_SHORT).show();
									break;
								}
								//统计
								if(!CommonUtils.isBlank(statId))StatisticsHelper.logTongjiEvent(context, statId, "QQ");
								StatisticsHelper.logEvent(context, "shareItemClicked", "QQ");
								if(NetStateCache.isNetworkConnected(context)){
									
									QQShareContent qqShareContent = new QQShareContent();
									qqShareContent.a(shareTitle);
									qqShareContent.d(shareText);
									if(imageUrl!=null&&!"".equals(imageUrl)){
										UMImage image = new UMImage(context, imageUrl);
										qqShareContent.a(image);
								    	   }
									qqShareContent.b(targetUrl);
									// Content is set before the authorization check, so both paths
									// below post the same title, text, image and link.
									socialService.a(qqShareContent);
			 	    	
					 	    	// Follows the same check as the Sina branch, but after a
					 	    	// successful authorization with a non-empty uid it posts directly,
					 	    	// with the same success toast shown only for status 200.
					 	    	if(!k.a(context, SHARE_MEDIA.QQ)){
				      					socialService.a(context, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
											@Override
											public void a(SHARE_MEDIA arg0) {
												
											}
											
											@Override
											public void a(Bundle arg0, SHARE_MEDIA arg1) {
												if(arg0!=null&&!TextUtils.isEmpty(arg0.getString("uid"))){
													socialService.b(context, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
														
														@Override
														public void a() {
														}
														
														@Override
														public void a(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
															if(arg1==200)Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();;
														}
													});
												}
											}
											
											@Override
											public void a(a_2 arg0, SHARE_MEDIA arg1) {
											}
											
											@Override
											public void b(SHARE_MEDIA arg0) {
												
											}
										});
				      				}else {
				      					socialService.b(context, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
											
											@Override
											public void a() {																				
											}
											
											@Override
											public void a(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
												if(arg1==200)Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();;
											}
										});
				      				}
								}else{
									Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();;
								}
								break;
							}
							// Runs after every branch, including the no-network and no-QQ cases,
							// right after the asynchronous work has started. The callbacks later
							// use context, not the dialog.
							dialog.dismiss();
						}
					}
				});
				closeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			}else{
				// On the reuse path only the content refresh at the top runs. The grid, items and
				// listeners stay from the first build.
				dialog.show();
			}
			
		}
		public void openCustomShare(int type,String shareContent){
			// The service goes to the activity through a static field rather than the intent. It
			// is assigned before startActivity so it is in place when the activity starts.
			ShareCustomAcitivity.socialService=this.socialService;
			Intent intent = new Intent(context, ShareCustomAcitivity.class);
			// The receiving activity reads the type, for example 100 from the Sina branch, and the
			// text under these two keys.
			intent.putExtra("share_type", type);
			intent.putExtra("share_content", shareContent);
			context.startActivity(intent);
		}
}
