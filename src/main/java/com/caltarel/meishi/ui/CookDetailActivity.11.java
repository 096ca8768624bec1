package com.caltarel.meishi.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.shoppingItemInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import java.util.ArrayList;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {

	/**分享到微信、朋友圈等*/
	public UMSocialService socialService = UMServiceFactory.getUMSocialService(
			"meishi", RequestType.SOCIAL);
	int othersIconRes = R.drawable.others_icon;

	public static String sTag = "";

	private View divider;

	boolean isHighlighted;

	/**
	 * Weixin and Moments share the image at desc, while Sina shares cookDetail.newsphoto with
	 * share_long_img in its text. All three are refused when share_long_img is blank. Unknown ids
	 * do nothing.
	 */
	public void shareLongImage(final String desc, int id) {

		if (CommonUtils.isBlank(cookDetail.share_long_img)) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (id) {
		case R.id.ll_cook_share_weixin:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixin_share_longpic_click");
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.a(new UMImage(activity,desc));
			// The content is handed to socialService before the network check, so it is set even
			// when offline and no post follows.
			socialService.a(weixinContent);

			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {

						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity ret) {
							// Only status 200 counts as success. Any other code ends silently with
							// no toast or event.
							if (stCode == 200){
								Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
								StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixin_share_longpic_Complete");
							}
						}
					});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
				.show();
			break;

		case R.id.ll_cook_share_weixin_quan:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixinquan_share_longpic_click");
			CircleShareContent circleShareContent = new CircleShareContent();
			circleShareContent.a(new UMImage(activity,desc));
			socialService.a(circleShareContent);
			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity ret) {
							if (stCode == 200){
								Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
								StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixinquan_share_longpic_Complete");

							}
						}
					});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
				.show();
			break;

		case R.id.ll_cook_share_xinlang:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "sina_share_longpic_click");

			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.d(cookDetail.dish_name + " " + cookDetail.share_long_img);

			sinaContent.a(new UMImage(this,cookDetail.newsphoto));

			socialService.a(sinaContent);
			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.SINA,
						new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int stCode, SocializeEntity ret) {
								if (stCode == 200) {
									StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_complete");
									Toast.makeText(activity, "分享成功",
											Toast.LENGTH_SHORT)
											.show();
								} else if (stCode == 5016) {
									StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_error");
									Toast.makeText(activity, "您已分享过这个菜谱了",
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
						.show();
			break;

		}
	}


	/**
	 * 菜品详情
	 */
	public CookDetailResult cookDetail;

	boolean hasLoadedDetail = false;

	private LinearLayout actionLayout;
	private ImageView commentIcon3;
	private TextView commentLabel;
	private ImageView backButton3;
	private TextView collectLabel;
	private TextView servingsText;
	private ImageView pauseIcon;
	boolean isRefreshing;
	CookDetailActivity activity;


	private String pageName = "CookDetail1";


	/**
	 * alpha runs from 0 to 255, as Color.argb expects. For example, alpha 128 in day mode gives
	 * the labels 0x80666666, grey at about half opacity. Every view used here must already be
	 * bound and have a background, or getBackground() fails.
	 */
	public void applyAlpha(int alpha) {

		actionLayout.getBackground().setAlpha(alpha);
		commentIcon3.getBackground().setAlpha(alpha);
		backButton3.getBackground().setAlpha(alpha);
		pauseIcon.getBackground().setAlpha(alpha);


		// Night mode uses dimmer greys. isHighlighted switches the collect label to its accent
		// colour, and it must be set before calling so that colour is kept.
		if (AppConfig.nightMode){
			commentLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
			servingsText.setTextColor(Color.argb(alpha, 112, 112, 112));
			if (isHighlighted)
				collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
			else
				collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));

		}else {
			commentLabel.setTextColor(Color.argb(alpha, 102, 102,102));
			servingsText.setTextColor(Color.argb(alpha, 102, 102,102));
			if (isHighlighted)
				collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
			else
				collectLabel.setTextColor(Color.argb(alpha, 102, 102,102));
		}

		divider.getBackground().setAlpha(alpha);

	}


	class DishTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag must be a ContentCookingParagraph or null, or the cast throws. A null tag
			// makes the click do nothing. cookDetail must be loaded before any click.
			ContentCookingParagraph dish = (ContentCookingParagraph) v.getTag();
			if (dish != null) {
				Intent intent = new Intent(CookDetailActivity.this,
						TempActivity.class);
				intent.putExtra("dish_id", dish.dishId);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				CookDetailActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * 购物清单adapter
	 */
	class ShoppingAdapter extends BaseAdapter {
		/**
		 * The list is shared with the caller rather than copied. It must not be null, since
		 * getCount reads its size.
		 */
		ArrayList<shoppingItemInfo> items;

		public ShoppingAdapter(ArrayList<shoppingItemInfo> items) {
			super();
			this.items = items;
		}

		public ArrayList<shoppingItemInfo> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Recycled rows are rebound in full below, including a new click listener, so a
				// reused view never keeps an old position.
				v = View.inflate(CookDetailActivity.this, R.layout.item_cook_shopping, null);
			}

			shoppingItemInfo item = items.get(position);

			TextView title = (TextView) v.findViewById(R.id.tv_name);
			TextView unit = (TextView) v.findViewById(R.id.tv_unit);
			CheckBox check = (CheckBox) v.findViewById(R.id.cb_selet_cook_cailiao);

			title.setText(item.title);
			unit.setText(item.unit);
			title.setSelected(item.ischeck);
			unit.setSelected(item.ischeck);

			check.setChecked(item.ischeck);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "shopping_select_click");
					// Flipping the flag and then notifying redraws the checkbox and the selected
					// state of the text from the data, so the model stays the source of truth.
					items.get(position).ischeck = !items.get(position).ischeck;
					notifyDataSetChanged();
				}
			});

			return v;
		}
	}

}
