/*
 * Turns a list of discovery-feed entries into list rows, one layout per kind of entry, with click
 * handlers that log an analytics event and open a detail screen. getItemViewType maps each entry's
 * numeric type code to one of nine row kinds, and getView sends the row to the matching get…View
 * method. Each get…View method inflates its layout once, caches child views in a ViewHolder stored
 * as the view's tag, and on reuse rebinds text, images and listeners from the item at that
 * position. The adapter keeps its own list, which updateData replaces wholesale.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.mode.ListDishInfo;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult.ListItem;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.HuodongDetailActivity;
import com.caltarel.meishi.ui.MaterialDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.OfficialRecipeDetailActivity;
import com.caltarel.meishi.ui.RecipeDetailActivity;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.ArticleListItemView;
import com.caltarel.meishi.view.ColorOverlayDrawable;
import com.caltarel.meishi.view.DishListItemView;
import com.caltarel.meishi.view.GoodsListItemView;
import com.caltarel.meishi.view.SHListItemView;
import com.caltarel.meishi.view.SeasonMateriaListItemlView;

import java.util.ArrayList;

public class DiscoveryAdapter extends BaseAdapter {

	/**
	 * Row kinds run from 0 to 8 with no gaps, because ListView needs every value from
	 * getItemViewType to lie in [0, getViewTypeCount()); a new kind needs the next number and a
	 * larger count.
	 */
	private static final int TYPE_RECIPE = 0;
	private static final int TYPE_RECIPE_LIST = 1;
	private static final int TYPE_NEWS = 2;
	private static final int TYPE_SHICAI = 3;
	private static final int TYPE_SHOPPING = 4;
	private static final int TYPE_TOPIC = 5;
	private static final int TYPE_ARTICLE = 6;
	private static final int TYPE_VIDEO = 7;
	private static final int TYPE_EMPTY = 8;

	/**
	 * The adapter's own list; the constructor and updateData copy entries into it, so later
	 * changes to the caller's list stay hidden until updateData is called.
	 */
	private ArrayList<ListItem> items;
	/**
	 * Passed as the page name to every StatisticsHelper.logEvent call made from a row click.
	 */
	private String pageTag;
	private Activity activity;
	private ImageLoaderHelper imageLoader;

	/**
	 * Screen width minus 10dp on each side; news banners and shicai rows take their sizes from it.
	 */
	private int contentWidth = 0;
	private int screenWidth = 0;
	/**
	 * Not used by this class itself, only handed to topic rows so their clicks reach the owner.
	 */
	private SHListItemView.OnItemClickListener callback;

	public DiscoveryAdapter(Activity activity, ArrayList<ListItem> items, String pageTag,
			SHListItemView.OnItemClickListener callback) {
		imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
		this.callback = callback;
		this.pageTag = pageTag;
		this.activity = activity;
		// Reads the display width once, here; rotation or resizing after construction does not
		// update contentWidth. For example, a 1080 px wide screen where dip2px(10) returns 30
		// gives contentWidth = 1080 - 60 = 1020.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		contentWidth = screenWidth - 2 * (DensityUtils.dip2px(activity, 10f));
		// A new instance has no list yet, so this check always passes and the adapter gets an
		// empty list before the copy.
		if (this.items == null) {
			this.items = new ArrayList<DiscoveryHomeResult.ListItem>();
		}
		// A null list leaves the adapter empty instead of throwing.
		if (items != null) {
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list, like every item lookup
		// here.
		ListItem item = items.get(position);
		return getViewType(item);
	}

	/**
	 * Maps the server's numeric codes to row kinds: 1 recipe, 2 shicai, 3 and 9 news banner, 6 and
	 * 7 three-picture recipe list, 4 shopping, 11 topic, 5 article, 12 video. Any other code, such
	 * as 8 or 10, becomes TYPE_EMPTY so the row is still counted but draws nothing.
	 */
	private int getViewType(ListItem item) {
		if (item.type == 1) {
			return TYPE_RECIPE;
		} else if (item.type == 2) {
			return TYPE_SHICAI;
		} else if (item.type == 3 || item.type == 9) {
			return TYPE_NEWS;
		} else if (item.type == 6 || item.type == 7) {
			return TYPE_RECIPE_LIST;
		} else if (item.type == 4) {
			return TYPE_SHOPPING;
		} else if (item.type == 11) {
			return TYPE_TOPIC;
		} else if (item.type == 5) {
			return TYPE_ARTICLE;
		} else if (item.type == 12) {
			return TYPE_VIDEO;
		}
		return TYPE_EMPTY;
	}

	/**
	 * Must stay equal to the number of TYPE_ constants; a smaller value lets ListView hand back a
	 * scrap view of the wrong kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 9;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView recycles views only among rows of the same kind, so each builder below can cast
		// the convertView tag to a ViewHolder made for its own layout.
		int type = getItemViewType(position);
		if (type == TYPE_RECIPE) {
			return getRecipeView(position, convertView);
		} else if (type == TYPE_RECIPE_LIST) {
			return getRecipeListView(position, convertView);
		} else if (type == TYPE_NEWS) {
			return getNewsView(position, convertView);
		} else if (type == TYPE_SHICAI) {
			return getShicaiView(position, convertView);
		} else if (type == TYPE_SHOPPING) {
			return getShoppingView(position, convertView);
		} else if (type == TYPE_TOPIC) {
			return getTopicView(position, convertView);
		} else if (type == TYPE_ARTICLE) {
			return getArticleView(position, convertView);
		} else if (type == TYPE_VIDEO) {
			return getVideoView(position, convertView);
		}
		return getEmptyView(convertView);
	}

	private View getEmptyView(View convertView) {
		if (convertView == null) {
			// A height of 0 keeps unknown items in the list but invisible.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
			convertView = new View(activity);
			convertView.setLayoutParams(layoutParams);
		}
		return convertView;
	}

	/**
	 * Every layout passed through here must contain tv_title and tv_tag, since the ViewHolder
	 * looks them up for every kind and these calls would throw on a missing view.
	 */
	private void bindCommon(ViewHolder holder, ListItem item) {
		holder.titleView.setText(item.title);
		holder.tagView.setText(item.tag);
	}

	/**
	 * The divider is hidden only when the view is first inflated; recycled topic views keep that
	 * setting. When topic_info is null the inner view is not rebound and keeps whatever it last
	 * showed.
	 */
	private View getTopicView(int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_topic, null);
			holder = new ViewHolder(TYPE_TOPIC, convertView);
			holder.topicView.setDividerVisible(false);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);
		if (item.topic_info != null) {
			holder.topicView.bind(imageLoader, item.topic_info, callback);
		}
		return convertView;
	}

	/**
	 * The click listener is set again on every bind so it captures the current item and position
	 * rather than those of the row this view last showed.
	 */
	private View getRecipeView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_recipe, null);
			holder = new ViewHolder(TYPE_RECIPE, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);
		holder.dishView.bindData(imageLoader, item.recipe_info);
		// A click on a recipe with no recipe_info does nothing, not even log the event.
		holder.dishView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (item.recipe_info != null) {
					StatisticsHelper.logEvent(activity, pageTag, "recipe_click_" + position);
					Navigator.openCookDetail(activity, item.recipe_info.id, "0", "发现");
				}
			}

		});
		return convertView;
	}

	/**
	 * Handles both type 6 and type 7 rows, which share one layout with three square thumbnails.
	 */
	public View getRecipeListView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_recipe_list, null);
			holder = new ViewHolder(TYPE_RECIPE_LIST, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = this.items.get(position);
		bindCommon(holder, item);

		// Recycled views may carry the previous row's images and click handlers, so all three
		// slots are cleared first and only slots that have a recipe are filled in. A list with two
		// recipes leaves the third image empty and not clickable.
		if (item.type == 6) {// 共谊食谱
			convertView.setOnClickListener(null);
			imageLoader.loadImage(null, holder.cookImage1);
			imageLoader.loadImage(null, holder.cookImage2);
			imageLoader.loadImage(null, holder.cookImage3);
			holder.cookImage1.setOnClickListener(null);
			holder.cookImage2.setOnClickListener(null);
			holder.cookImage3.setOnClickListener(null);
			if (item.gongyi_info != null) {
				if (item.gongyi_info.recipes != null && item.gongyi_info.recipes.size() > 0) {
					// The analytics key holds row position and slot; the second recipe in row 4
					// logs "gongyi_click_4_1".
					bindGongyiRecipe(item.gongyi_info.recipes.get(0), holder.cookName1, holder.hasVideo1,
							holder.cookImage1, String.format("gongyi_click_%d_%d", position, 0));
				}
				if (item.gongyi_info.recipes != null && item.gongyi_info.recipes.size() > 1) {
					bindGongyiRecipe(item.gongyi_info.recipes.get(1), holder.cookName2, holder.hasVideo2,
							holder.cookImage2, String.format("gongyi_click_%d_%d", position, 1));
				}
				if (item.gongyi_info.recipes != null && item.gongyi_info.recipes.size() > 2) {
					bindGongyiRecipe(item.gongyi_info.recipes.get(2), holder.cookName3, holder.hasVideo3,
							holder.cookImage3, String.format("gongyi_click_%d_%d", position, 2));
				}
				convertView.setOnClickListener(null);
			}
		} else if (item.type == 7) {// 菜单
			// Names are hidden because menu rows show photos only. One listener is shared by the
			// row and all three images, so a tap on any of them opens the same menu screen.
			if (item.caidan_info != null) {
				holder.cookName1.setVisibility(View.GONE);
				holder.cookName2.setVisibility(View.GONE);
				holder.cookName3.setVisibility(View.GONE);
				if (item.caidan_info.photos != null && item.caidan_info.photos.length > 0) {
					imageLoader.loadImage(item.caidan_info.photos[0],
							holder.cookImage1);
				}
				if (item.caidan_info.photos != null && item.caidan_info.photos.length > 1) {
					imageLoader.loadImage(item.caidan_info.photos[1],
							holder.cookImage2);
				}
				if (item.caidan_info.photos != null && item.caidan_info.photos.length > 2) {
					imageLoader.loadImage(item.caidan_info.photos[2],
							holder.cookImage3);
				}
			}
			View.OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.caidan_info != null) {
						StatisticsHelper.logEvent(activity, pageTag, "caidan_click_" + position);
						Intent intent = new Intent(activity, RecipeDetailActivity.class);
						intent.putExtra("recipe_id", item.caidan_info.id);
						intent.putExtra("title", item.caidan_info.caidan_name);
						intent.putExtra("pre_title", "发现");
						activity.startActivity(intent);
					}
				}
			};
			convertView.setOnClickListener(listener);
			holder.cookImage1.setOnClickListener(listener);
			holder.cookImage2.setOnClickListener(listener);
			holder.cookImage3.setOnClickListener(listener);
		} else {
			convertView.setOnClickListener(null);
			holder.cookImage1.setOnClickListener(null);
			holder.cookImage2.setOnClickListener(null);
			holder.cookImage3.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Fills one thumbnail slot: picture, name, video badge (shown only when is_video is 1) and a
	 * click handler that logs statKey and opens the cook detail for this dish.
	 */
	private void bindGongyiRecipe(final ListDishInfo dish, TextView cookName, ImageView hasVideo, ImageView cookImage,
			final String statKey) {
		imageLoader.loadImage(dish.titlepic,
				cookImage);
		cookName.setText(dish.title);
		cookName.setVisibility(View.VISIBLE);
		if (dish.is_video == 1) {
			hasVideo.setVisibility(View.VISIBLE);
		} else {
			hasVideo.setVisibility(View.GONE);
		}
		cookImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dish != null) {
					StatisticsHelper.logEvent(activity, pageTag, statKey);
					Navigator.openCookDetail(activity, dish.id, "0", "发现");
				}
			}
		});
	}

	/**
	 * Shows a full-width banner for type 3 (huodong) and type 9 (zt_info) entries; only type 9
	 * supplies a title and description, so type 3 rows always hide both text views.
	 */
	public View getNewsView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_news, null);
			holder = new ViewHolder(TYPE_NEWS, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);

		String imgUrl = null;
		String title = null;
		String descr = null;

		final int width = contentWidth;
		// Banner height is 0.436 of the content width; a content width of 1020 px gives (int)
		// 444.72 = 444 px.
		final int height = (int) (width * 0.436f);
		if (item.type == 3) {
			imgUrl = item.huodong != null && item.huodong.img != null ? item.huodong.img.small : null;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null && item.huodong != null) {
						StatisticsHelper.logEvent(activity, pageTag, "huodong_click_" + position);
						// huodong_type is turned into a string because the detail screen's start
						// method takes it as text.
						HuodongDetailActivity.start(activity, String.valueOf(item.huodong.huodong_type),
								item.huodong.huodong_id, "发现");
					}
				}
			});
		} else if (item.type == 9) {
			if (item.zt_info != null) {
				title = item.zt_info.user_info != null ? item.zt_info.user_info.user_name : null;
				descr = item.zt_info.descr;
				imgUrl = item.zt_info.photo;
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.zt_info != null) {
						StatisticsHelper.logEvent(activity, pageTag, "zt_click" + position);
						// A non-empty f_s_type is used as a URL and opened in the in-app web view;
						// otherwise the entry's id opens the official recipe detail screen.
						if (item.zt_info.f_s_type != null && !"".equals(item.zt_info.f_s_type)) {
							Intent intent = new Intent(activity, MyWebView.class);
							intent.putExtra("url", item.zt_info.f_s_type);
							intent.putExtra("pre_title", "发现");
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, OfficialRecipeDetailActivity.class);
							intent.putExtra("recipe_id", item.zt_info.id);
							intent.putExtra("pre_title", "发现");
							activity.startActivity(intent);
						}
					}
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}

		// Layout params are changed in place before the image loads, so the banner keeps its
		// width-to-height ratio whatever the image size.
		holder.newsImage.getLayoutParams().width = width;
		holder.newsImage.getLayoutParams().height = height;
		// imgUrl stays null when the entry has no image data, and the loader is still called so a
		// recycled banner is replaced.
		imageLoader.loadImage(imgUrl, holder.newsImage);

		if (!TextUtils.isEmpty(title)) {
			holder.newsTitle.setVisibility(View.VISIBLE);
			holder.newsTitle.setText(title);
		} else {
			holder.newsTitle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(descr)) {
			holder.newsDescr.setVisibility(View.VISIBLE);
			holder.newsDescr.setText(descr);
		} else {
			holder.newsDescr.setVisibility(View.GONE);
		}

		return convertView;
	}

	public View getShicaiView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_shicai, null);
			holder = new ViewHolder(TYPE_SHICAI, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);
		if (item.shicai_info != null) {
			// Leaves 120dp for the rest of the row; with contentWidth 1020 and dip2px(120)
			// returning 360, the material view gets 660 px.
			int width = contentWidth - DensityUtils.dip2px(activity, 120f);
			holder.materialView.bind(imageLoader,item.shicai_info, width);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The event is logged before the null check, so a tap on an item without
				// shicai_info is still counted but opens nothing.
				StatisticsHelper.logEvent(activity, pageTag, "shicai_click_" + position);
				if (item.shicai_info != null) {
					Intent intent = new Intent(activity, MaterialDetailActivity.class);
					intent.putExtra("title", item.shicai_info.title);
					intent.putExtra("id", item.shicai_info.id);
					intent.putExtra("keywords", item.shicai_info.title);
					intent.putExtra("pre_title", "发现");
					// Passes a fixed filter type of 5 together with the material's id and title,
					// which is also sent as the search keywords.
					intent.putExtra("filter_type", 5);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Measures with UNSPECIFIED in both directions so the view reports its natural size; read it
	 * afterwards with getMeasuredWidth and getMeasuredHeight.
	 */
	public void measureView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	public View getShoppingView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_shopping, null);
			holder = new ViewHolder(TYPE_SHOPPING, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);
		holder.goodsView.bindData(imageLoader,item.goods_info);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged before the null check, like shicai rows; goodsSource is sent as an empty
				// string.
				StatisticsHelper.logEvent(activity, pageTag, "goods_click_" + position);
				if (item.goods_info != null) {
					Intent intent = new Intent(activity, GoodsDetailActivity.class);
					intent.putExtra("sourceContent", "faxian_home");
					intent.putExtra("id", item.goods_info.id);
					intent.putExtra("goodsSource", "");
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public View getArticleView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.fragment_discover_item_artical, null);
			holder = new ViewHolder(TYPE_ARTICLE, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ListItem item = items.get(position);
		bindCommon(holder, item);
		// bindData receives article_info even when it is null; the click handler below checks for
		// null itself.
		holder.articleView.bindData(imageLoader, item.article_info);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.article_info != null) {
					StatisticsHelper.logEvent(activity, pageTag, "article_click_" + position);
					Intent intent = new Intent(activity, ArticleDetailActivity.class);
					intent.putExtra("dish_id", item.article_info.id);
					intent.putExtra("pre_title", "发现");
					intent.putExtra("from_home_like", "0");
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Video rows skip bindCommon and write straight into the VideoHolder, so this layout needs no
	 * tv_title or tv_tag.
	 */
	public View getVideoView(final int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_video_list, null);
			holder = new ViewHolder(TYPE_VIDEO, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoHolder videoHolder = holder.videoHolder;
		final ListItem item = items.get(position);
		// With no video_list every text field is cleared and both images are loaded with an empty
		// address, so a recycled row shows none of its previous video. The cover overlay is not
		// reset in this branch.
		if (item.video_list == null) {
			videoHolder.line.setVisibility(View.GONE);
			videoHolder.title.setVisibility(View.VISIBLE);
			imageLoader.loadImage("", videoHolder.userIcon);
			videoHolder.userName.setText("");
			videoHolder.updateTime.setText("");
			imageLoader.loadImage("", videoHolder.videoImage);
			videoHolder.playCount.setText("");
			videoHolder.videoDescr.setText("");
		} else {
			videoHolder.line.setVisibility(View.GONE);
			videoHolder.title.setVisibility(View.VISIBLE);
			imageLoader.loadImage(item.video_list.img,
					videoHolder.userIcon);
			videoHolder.userName.setText(item.video_list.name);
			videoHolder.updateTime.setText(item.video_list.time);
			// The cover is shown with rounded corners, using R.drawable.meishiji_log_icon as the
			// placeholder image, and a translucent dark overlay is laid over it for contrast.
			imageLoader
					.displayImage(item.video_list.img_video,
							videoHolder.videoImage, ImageCacheHelper.getRoundedOptions(R.drawable.meishiji_log_icon));
			videoHolder.coverMask
					.setImageDrawable(new ColorOverlayDrawable(10f, Color
							.parseColor("#25000000")));
			videoHolder.playCount.setText(item.video_list.play_times);
			videoHolder.videoDescr.setText(item.video_list.describtion);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.video_list != null) {
					StatisticsHelper.logEvent(activity, pageTag, "video_click");
					// show_type "1" opens vurl as a web page, "2" treats vurl as a dish id for the
					// cook detail screen, and any other value only logs the click.
					if ("1".equals(item.video_list.show_type)) {
						Intent intent = new Intent(activity, MyWebView.class);
						intent.putExtra("url", item.video_list.vurl);
						activity.startActivity(intent);
					} else if ("2".equals(item.video_list.show_type)) {
						Intent intent = new Intent(activity, CookDetailActivity.class);
						intent.putExtra("dish_id", item.video_list.vurl);
						activity.startActivity(intent);
					}
				}
			}
		});
		// The avatar has its own handler, so tapping it opens the video album for video_list.id
		// instead of the video itself.
		holder.videoHolder.userIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.video_list != null) {
					StatisticsHelper.logEvent(activity, pageTag, "video_album_click");
					Intent intent = new Intent(activity, VideoAlbumActivity.class);
					intent.putExtra("id", item.video_list.id);
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * A null argument is ignored and the current rows stay; otherwise the list is replaced in
	 * place and the ListView is told to rebind.
	 */
	public void updateData(ArrayList<ListItem> items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
	}

	/**
	 * Each instance serves one row kind and fills only the fields for that kind; the others stay
	 * null.
	 */
	public static class ViewHolder {
		private int screenWidth = 0;
		public TextView titleView;
		public TextView tagView;

		// for recipe
		public DishListItemView dishView;

		// for recipe list
		public ImageView cookImage1;
		public ImageView cookImage2;
		public ImageView cookImage3;
		public ImageView hasVideo1;
		public ImageView hasVideo2;
		public ImageView hasVideo3;
		public TextView cookName1;
		public TextView cookName2;
		public TextView cookName3;
		public View cookLayout1;
		public View cookLayout2;
		public View cookLayout3;

		// for news
		public ImageView newsImage;
		public TextView newsTitle;
		public TextView newsDescr;

		// for meterial
		public SeasonMateriaListItemlView materialView;

		// for goods
		public GoodsListItemView goodsView;
		// for topic
		public SHListItemView topicView;
		// for article
		public ArticleListItemView articleView;
		// for video
		int videoHeight;
		public VideoHolder videoHolder;
		
		/**
		 * Storing the holder as the view's tag is what lets the get…View methods recover it from a
		 * recycled convertView.
		 */
		public ViewHolder(int type, View view) {
			Context context = view.getContext();
			// screenWidth is always 0 for a new holder, so every holder reads the display width
			// from the WindowManager.
			if (screenWidth == 0) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
			}
			view.setTag(this);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			tagView = (TextView) view.findViewById(R.id.tv_tag);

			if (type == TYPE_RECIPE) {
				dishView = (DishListItemView) view.findViewById(R.id.dish_view);
			} else if (type == TYPE_RECIPE_LIST) {
				// Three squares share the width left after four 10dp gaps; at 1080 px with
				// dip2px(10) returning 30, each side is (1080 - 120) / 3 = 320 px.
				int width = (int) ((screenWidth - 4 * DensityUtils.dip2px(context, 10f)) / 3f);
				View layout1 = view.findViewById(R.id.inc_recipe1);
				cookImage1 = (ImageView) layout1.findViewById(R.id.iv_cook_img);
				cookLayout1 = layout1.findViewById(R.id.rl_cook_img);
				cookLayout1.getLayoutParams().width = width;
				cookLayout1.getLayoutParams().height = width;
				hasVideo1 = (ImageView) layout1.findViewById(R.id.iv_has_video);
				cookName1 = (TextView) layout1.findViewById(R.id.tv_cook_name);

				View layout2 = view.findViewById(R.id.inc_recipe2);
				cookLayout2 = layout2.findViewById(R.id.rl_cook_img);
				cookLayout2.getLayoutParams().width = width;
				cookLayout2.getLayoutParams().height = width;
				cookImage2 = (ImageView) layout2.findViewById(R.id.iv_cook_img);
				hasVideo2 = (ImageView) layout2.findViewById(R.id.iv_has_video);
				cookName2 = (TextView) layout2.findViewById(R.id.tv_cook_name);

				View layout3 = view.findViewById(R.id.inc_recipe3);
				cookLayout3 = layout3.findViewById(R.id.rl_cook_img);
				cookLayout3.getLayoutParams().width = width;
				cookLayout3.getLayoutParams().height = width;
				cookImage3 = (ImageView) layout3.findViewById(R.id.iv_cook_img);
				hasVideo3 = (ImageView) layout3.findViewById(R.id.iv_has_video);
				cookName3 = (TextView) layout3.findViewById(R.id.tv_cook_name);
			} else if (type == TYPE_NEWS) {
				newsImage = (ImageView) view.findViewById(R.id.iv_news_image);
				newsTitle = (TextView) view.findViewById(R.id.tv_news_title);
				newsDescr = (TextView) view.findViewById(R.id.tv_news_descr);
			} else if (type == TYPE_SHICAI) {
				materialView = (SeasonMateriaListItemlView) view.findViewById(R.id.seasonMaterialView);
			} else if (type == TYPE_SHOPPING) {
				goodsView = (GoodsListItemView) view.findViewById(R.id.goods_view);
			} else if (type == TYPE_TOPIC) {
				topicView = (SHListItemView) view.findViewById(R.id.topic_item);
			} else if (type == TYPE_ARTICLE) {
				articleView = (ArticleListItemView) view.findViewById(R.id.articleView);
			} else if (type == TYPE_VIDEO) {
				// A 16:9 frame inside 10dp margins, with integer division before multiplying: at
				// 1080 px, (1080 - 60) / 16 = 63, times 9 = 567 px.
				videoHeight = (screenWidth - DensityUtils.dip2px(context, 20f)) / 16 * 9;
				videoHolder = new VideoHolder(view, videoHeight);
			}
			
		}

	}

	/**
	 * Caches the views of the video layout; the item image and its container are both forced to
	 * the height the ViewHolder works out so the cover frame keeps 16:9.
	 */
	static class VideoHolder {
		View line;
		View title;
		ImageView coverMask;
		ImageView userIcon;
		TextView userName;
		TextView updateTime;
		RelativeLayout videoLayout;
		ImageView videoImage;
		ImageView videoIcon;
		TextView playCount;
		TextView videoDescr;

		public VideoHolder(View view, int videoHeight) {
			line = view.findViewById(R.id.line);
			title = view.findViewById(R.id.title);
			coverMask = (ImageView) view.findViewById(R.id.back1);
			userIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
			userName = (TextView) view.findViewById(R.id.tv_user_name);
			updateTime = (TextView) view.findViewById(R.id.tv_update_time);
			playCount = (TextView) view.findViewById(R.id.tv_video_text_2);
			videoDescr = (TextView) view.findViewById(R.id.tv_video_text_1);
			videoLayout = (RelativeLayout) view.findViewById(R.id.rl_video);
			videoImage = (ImageView) view.findViewById(R.id.iv_video_img);
			videoIcon = (ImageView) view.findViewById(R.id.iv_video_icon);
			videoImage.getLayoutParams().height = videoHeight;
			videoLayout.getLayoutParams().height = videoHeight;
		}
	}

}
