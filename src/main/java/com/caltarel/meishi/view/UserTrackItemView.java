/*
 * Builds one row of the user track page for a single module picked by a numeric id, then fills it
 * from a list item. The constructor creates only the content view for that id. It stacks a grey
 * band, a tag-style title, the content and a thin closing line, each only when that id asks for
 * it. bind later reads the matching obj field of UserTrackResult.ListItem into whichever content
 * view exists. Each bind installs click handlers that log an event under TRACK_PAGE_NAME and then
 * navigate, replacing the handlers from the previous bind.
 */
package com.caltarel.meishi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.netresponse.UserTrackResult;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.VideoAlbumActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

/**
 * 
 * 足迹页中各个模块的统一视图
 * 
 */
public class UserTrackItemView extends LinearLayout {

	/**
	 * Page name passed with every click event logged from this row.
	 */
	private static final String TRACK_PAGE_NAME = "UserTrackPage";
	/**
	 * Created for every module but added to the row only when the chosen branch sets showTitle, so
	 * module 9 never shows it.
	 */
	TextView titleView = null;

	/**
	 * The constructor sets at most one of the content fields below, and bind tests them for null
	 * to find out which module this row holds.
	 */
	DishListItemView dishView = null;

	GoodsListItemView goodsView = null;

	SeasonMateriaListItemlView ingredientView = null;

	SHListItemView recipeView = null;

	TopicHolder topicHolder = null;

	DishCommentView worksView = null;

	ArticleListItemView articleView = null;

	VideoHolder videoHolder = null;

	/**
	 * Stays 0 when the context is not an Activity; the video height, the topic cover width and the
	 * ingredient text width are all derived from it.
	 */
	private int screenWidth = 0;

	/**
	 * aModuleId selects the content view. An id other than 1 to 7 or 9 adds no child at all and
	 * leaves every content field null, so bind then does nothing.
	 */
	public UserTrackItemView(Context context, int aModuleId) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		if (context != null && context instanceof Activity) {
			Activity aActivity = (Activity) context;
			DisplayMetrics metrics = new DisplayMetrics();
			aActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			screenWidth = metrics.widthPixels;
		}

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		titleView.setTextColor(Color.parseColor("#00A0E9"));
		titleView.setBackgroundResource(R.drawable.discover_tag_bg);
		// Horizontal padding of 6dp and vertical padding of 3dp around the text make the title a
		// small tag over its background drawable.
		int aPaddingH = DensityUtils.dip2px(context, 6);
		int aPaddingV = DensityUtils.dip2px(context, 3);
		titleView.setPadding(aPaddingH, aPaddingV, aPaddingH, aPaddingV);

		View contentView = null;
		boolean showTitle = false;
		boolean showSepline = false;
		// Top margin of the closing 1px line; modules 4 and 5 never assign it, so their line sits
		// right under the content.
		int seplineTopMaring = 0;

		// Modules 1, 6, 3 and 2 follow the same pattern: a full-width content view with 10dp top,
		// left and right margins, and a 15dp gap before the closing line.
		if (1 == aModuleId) {
			seplineTopMaring = DensityUtils.dip2px(context, 15);
			titleView.setText("菜谱");
			dishView = new DishListItemView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			aLayout.leftMargin = DensityUtils.dip2px(context, 10);
			aLayout.rightMargin = DensityUtils.dip2px(context, 10);
			dishView.setLayoutParams(aLayout);
			contentView = dishView;
			showSepline = true;
			showTitle = true;
		} else if (6 == aModuleId) {
			seplineTopMaring = DensityUtils.dip2px(context, 15);
			titleView.setText("文章");
			articleView = new ArticleListItemView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			aLayout.leftMargin = DensityUtils.dip2px(context, 10);
			aLayout.rightMargin = DensityUtils.dip2px(context, 10);
			articleView.setLayoutParams(aLayout);
			contentView = articleView;
			showSepline = true;
			showTitle = true;
		} else if (3 == aModuleId) {
			seplineTopMaring = DensityUtils.dip2px(context, 15);
			titleView.setText("商品");
			goodsView = new GoodsListItemView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			aLayout.leftMargin = DensityUtils.dip2px(context, 10);
			aLayout.rightMargin = DensityUtils.dip2px(context, 10);
			goodsView.setLayoutParams(aLayout);
			contentView = goodsView;
			showSepline = true;
			showTitle = true;
		} else if (2 == aModuleId) {
			seplineTopMaring = DensityUtils.dip2px(context, 15);
			titleView.setText("食材");
			ingredientView = new SeasonMateriaListItemlView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			aLayout.leftMargin = DensityUtils.dip2px(context, 10);
			aLayout.rightMargin = DensityUtils.dip2px(context, 10);
			ingredientView.setLayoutParams(aLayout);
			contentView = ingredientView;
			showSepline = true;
			showTitle = true;
		} else if (4 == aModuleId) {
			titleView.setText("食话");
			recipeView = new SHListItemView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			recipeView.setLayoutParams(aLayout);

			// SHListItemView takes its margins through its own setter rather than layout params,
			// 10dp for each of the three values it accepts, and its own divider is turned off; the
			// row adds its separators around it.
			int aMargin = DensityUtils.dip2px(context, 10);
			recipeView.setMargins(aMargin, aMargin, aMargin);
			recipeView.setDividerVisible(false);
			contentView = recipeView;
			showSepline = true;
			showTitle = true;
		} else if (7 == aModuleId) {
			seplineTopMaring = DensityUtils.dip2px(context, 15);
			titleView.setText("专题");
			// Module 7 inflates a layout and wraps it in TopicHolder; only a 10dp top margin is
			// set here, with no side margins.
			contentView = View.inflate(context, R.layout.usertrack_zt_view, null);
			this.topicHolder = new TopicHolder(contentView);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			contentView.setLayoutParams(aLayout);
			showSepline = true;
			showTitle = true;
		} else if (5 == aModuleId) {
			// Module 5 adds the works view with no margins.
			titleView.setText("作品");
			worksView = new DishCommentView(context);
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			worksView.setLayoutParams(aLayout);
			contentView = worksView;

			showSepline = true;
			showTitle = true;
		} else if (9 == aModuleId) {
			// The video area is 9/16 of the screen width less 20dp, with the integer division done
			// first. At 1080px wide, with 20dp as 60px: (1080 - 60) / 16 = 63, times 9 gives 567
			// rather than 573. Module 9 sets no title, so it gets neither the tag nor the closing
			// line.
			contentView = View.inflate(context, R.layout.item_video_list, null);
			int aHeight = (screenWidth-DensityUtils.dip2px(context, 20)) / 16 * 9;
			videoHolder = new VideoHolder(contentView,aHeight);
			showSepline = true;
		}

		// Children go in as grey 10dp band, title, content, closing line, which is their
		// top-to-bottom order in this vertical layout.
		if (showSepline) {
			View sepline = new View(context);
			LayoutParams aSLayout = new LayoutParams(
					LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 10));
			sepline.setLayoutParams(aSLayout);
			sepline.setBackgroundColor(Color.parseColor("#F5F5F5"));
			addView(sepline);
		}
		if (showTitle) {
			LayoutParams aLayout = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			aLayout.topMargin = DensityUtils.dip2px(context, 10);
			aLayout.leftMargin = DensityUtils.dip2px(context, 10);
			aLayout.rightMargin = DensityUtils.dip2px(context, 10);
			titleView.setLayoutParams(aLayout);
			addView(titleView);
		}
		if (null != contentView) {
			addView(contentView);
		}
		// The closing line depends on showTitle, not showSepline, so a video row ends right after
		// its content.
		if (showTitle) {
			View sepline = new View(context);
			LayoutParams aLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			aLp.topMargin = seplineTopMaring;
			sepline.setLayoutParams(aLp);
			addView(sepline);
		}

	}

	/**
	 * Handed to recipeView on each bind, so it must be set before bind for recipe rows to receive
	 * it.
	 */
	private SHListItemView.OnItemClickListener listener;

	public void setSHListItemListener(SHListItemView.OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds the first content field that exists and whose matching obj field is not null. Only one
	 * content field is ever set, so the order of the checks never decides between modules. If that
	 * obj field is null, the row keeps its previous content and handlers, except for video, which
	 * is cleared. The event name gets the position appended, e.g. "dish_click3" for position 3.
	 */
	public void bind(final ImageLoaderHelper aLoader,
			final UserTrackResult.ListItem item, final int position) {
		if (null != item) {
			final Context context = getContext();
			//菜谱
			if (null != this.dishView && null != item.obj1) {
				dishView.bindData(aLoader, item.obj1);
				dishView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// obj1 is read again at click time, so a tap is ignored if the field was
						// cleared after bind.
						if (null != item && null != item.obj1) {
							StatisticsHelper.logEvent(context,
									TRACK_PAGE_NAME, "dish_click" + position);
							Navigator.openCookDetail(context, item.obj1.id,
									"0", "足迹");
						}
					}
				});

				//文章
			} else if (null != this.articleView && null != item.obj6) {
				articleView.bindData(aLoader, item.obj6);
				articleView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != item && null != item.obj6) {
							StatisticsHelper.logEvent(context,
									TRACK_PAGE_NAME, "artical_click" + position);
							Navigator.openArticleDetail(context, item.obj6.id,
									"0", "足迹");
						}
					}
				});
				//食话
			} else if (null != this.recipeView && null != item.obj4) {
				// Recipe clicks go through the listener handed to SHListItemView, so no click
				// listener is set on the view here.
				recipeView.bind(aLoader, item.obj4, listener);

				//商品
			} else if (null != this.goodsView && null != item.obj3) {
				goodsView.bindData(aLoader, item.obj3);
				goodsView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != item && null != item.obj3) {
							StatisticsHelper.logEvent(context, TRACK_PAGE_NAME,
									"goods_click"+position);
							Navigator.openGoodsDetail(context, item.obj3.id,
									"user_track", "goodsSource", "足迹");
						}
					}
				});
				//专题
			} else if (null != this.topicHolder && null != item.obj7) {
				// The cover is sized to the screen width less 10dp per side at a 0.436 height
				// ratio before loading. For example, 1080 - 60 = 1020 wide and (int)(1020 * 0.436)
				// = 444 high. With no photo the image is set to GONE.
				if (!TextUtils.isEmpty(item.obj7.photo)) {
					int aWidth = screenWidth - DensityUtils.dip2px(context, 10)*2;
					topicHolder.coverImage.getLayoutParams().width = aWidth;
					topicHolder.coverImage.getLayoutParams().height = (int)(aWidth * 0.436f);
					aLoader.loadImage(item.obj7.photo,topicHolder.coverImage);
					topicHolder.coverImage.setVisibility(View.VISIBLE);
				} else {
					topicHolder.coverImage.setVisibility(View.GONE);
				}
				// Title and description each collapse with GONE when empty, so a topic with
				// neither shows only its cover.
				if (!TextUtils.isEmpty(item.obj7.title)) {
					topicHolder.titleText.setVisibility(View.VISIBLE);
					topicHolder.titleText.setText(item.obj7.title);
				} else {
					topicHolder.titleText.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(item.obj7.descr)) {
					topicHolder.descText.setVisibility(View.VISIBLE);
					topicHolder.descText.setText(item.obj7.descr);
				} else {
					topicHolder.descText.setVisibility(View.GONE);
				}
				// The listener goes on the inflated root so the whole card responds; f_s_type is
				// passed to Navigator along with the id.
				this.topicHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != item && null != item.obj7) {
							StatisticsHelper.logEvent(context, TRACK_PAGE_NAME,
									"zt_click"+position);
							Navigator.openWebOrOfficialRecipe(context,
									item.obj7.f_s_type, item.obj7.id, "足迹");
						}
					}
				});
				//食材
			} else if (null != this.ingredientView && null != item.obj2) {
				// The width handed to the ingredient view is the screen width less 120dp; at
				// 1080px with 120dp as 360px that is 720.
				int aWidth = screenWidth - DensityUtils.dip2px(context, 120);
				ingredientView.bind(aLoader, item.obj2,aWidth);
				ingredientView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != item && null != item.obj2) {
							StatisticsHelper.logEvent(context, TRACK_PAGE_NAME,
									"shicai_click"+position);
							Navigator.openMaterialDetail(context, item.obj2, "足迹");
						}
					}
				});
				//作品
			} else if (null != this.worksView && null != item.obj5) {
				worksView.bindWorks(aLoader, item.obj5);
				// getHolder may return null; the works content is then bound but gets no click
				// handlers.
				DishCommentView.ViewHolder viewHolder = worksView.getHolder();
				if (null != viewHolder) {
					// The avatar opens the author's space from user_info, while the content area
					// opens the work detail; each handler re-checks obj5 when tapped.
					viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != item.obj5
									&& null != item.obj5.user_info) {
								StatisticsHelper.logEvent(context,
										TRACK_PAGE_NAME, "works_user_click" + position);
								Navigator.openOthersSpace(context,
										item.obj5.user_info.user_id, "足迹","");
							}
						}
					});
					viewHolder.contentLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (null != item.obj5) {
										StatisticsHelper.logEvent(context,
												TRACK_PAGE_NAME, "works_click"+position);
										Navigator.openHuodongWorkDetail(
												context, item.obj5.id, "足迹");
									}
								}
							});
				}
				//视频
			}else if (null != this.videoHolder) {
				// Video is the only branch that binds without its obj field. A null obj9 blanks
				// every text and loads empty urls into both images, so a reused row keeps nothing
				// from an earlier item.
				if(null==item.obj9){
					videoHolder.lineView.setVisibility(View.GONE);
					videoHolder.titleView.setVisibility(View.VISIBLE);  //视频标签显示
					aLoader.loadImage("", videoHolder.userIcon);		//用户头像
					videoHolder.userName.setText("");                 //用户名
					videoHolder.updateTime.setText("");               //发表时间
					aLoader.loadImage("", videoHolder.videoImage);   //视频图片
					videoHolder.videoText2.setText("");               //播放次数/标签
					videoHolder.videoText1.setText("");               //视频标题
				}else{
					videoHolder.lineView.setVisibility(View.GONE);
					videoHolder.titleView.setVisibility(View.VISIBLE);  //视频标签显示
					aLoader.loadImage(item.obj9.img, videoHolder.userIcon);		//用户头像
					videoHolder.userName.setText(item.obj9.name);                 //用户名
					videoHolder.updateTime.setText(item.obj9.time);               //发表时间
					aLoader.loadImage(item.obj9.img_video, videoHolder.videoImage);   //视频图片
					videoHolder.videoText2.setText(item.obj9.play_times);               //播放次数/标签
					videoHolder.videoText1.setText(item.obj9.describtion);               //视频标题
				}
				// Both video handlers re-read obj9 at click time, so a row bound with no video
				// ignores taps.
				videoHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != item.obj9) {
							StatisticsHelper.logEvent(context,
									TRACK_PAGE_NAME, "video_click");
							// show_type "1" opens vurl in MyWebView as a url, and "2" passes the
							// same vurl to CookDetailActivity as dish_id. Any other value only
							// logs the event. Unlike the other modules, the video events carry no
							// position.
							if("1".equals(item.obj9.show_type)){
								Intent intent = new Intent(context,MyWebView.class);
								intent.putExtra("url", item.obj9.vurl);
								context.startActivity(intent);
							}else if("2".equals(item.obj9.show_type)){
								Intent intent = new Intent(context,CookDetailActivity.class);
								intent.putExtra("dish_id", item.obj9.vurl);
								context.startActivity(intent);
							}
						}
					}
				});
				// Tapping the avatar opens VideoAlbumActivity with the video's id.
				videoHolder.userIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != item.obj9) {
							StatisticsHelper.logEvent(context,
									TRACK_PAGE_NAME, "video_album_click");
							Intent intent = new Intent(context, VideoAlbumActivity.class);
							intent.putExtra("id", item.obj9.id);
							context.startActivity(intent);
						}
					}
				});
			}
		}

	}

	/**
	 * Looks up the views of item_video_list once and forces both the video image and its
	 * RelativeLayout container to the height worked out from the screen width. The casts assume
	 * those ids have these view types in the layout.
	 */
	static class VideoHolder {
		View rootView;
		View lineView;
		View titleView;
		ImageView userIcon;
		TextView userName;
		TextView updateTime;
		TextView videoText2;
		TextView videoText1;
		RelativeLayout videoLayout;
		ImageView videoImage;
		ImageView videoIcon;

		public VideoHolder(View rootView,int height) {
			this.rootView = rootView;
			lineView = rootView.findViewById(R.id.line);
			titleView = rootView.findViewById(R.id.title);
			userIcon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
			userName = (TextView) rootView.findViewById(R.id.tv_user_name);
			updateTime = (TextView) rootView.findViewById(R.id.tv_update_time);
			videoText2 = (TextView) rootView.findViewById(R.id.tv_video_text_2);
			videoText1 = (TextView) rootView.findViewById(R.id.tv_video_text_1);
			videoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_video);
			videoImage = (ImageView) rootView.findViewById(R.id.iv_video_img);
			videoIcon = (ImageView) rootView.findViewById(R.id.iv_video_icon);
			videoImage.getLayoutParams().height = height;
			videoLayout.getLayoutParams().height = height;
		}
	}

	/**
	 * Caches the cover, title and description views of usertrack_zt_view; rootView is kept as the
	 * click target for the whole card.
	 */
	static class TopicHolder {
		public View rootView;
		public ImageView coverImage;
		public TextView titleText;
		public TextView descText;

		public TopicHolder(View rootView) {
			this.rootView = rootView;
			coverImage = (ImageView) rootView.findViewById(R.id.iv_image);
			titleText = (TextView) rootView.findViewById(R.id.tv_title);
			descText = (TextView) rootView.findViewById(R.id.tv_descr);
		}
	}
}
