/*
 * Shows a header followed by a list of dish and article entries. Position 0 is always the header
 * view passed to the constructor, so every other position p maps to dishes[p - 1]. Each entry's
 * raw type, taken from item_type or is_recipe, picks an article row (0) or a dish row with stars,
 * step and time text, a video mark and flavour text. Touches on the header's title and description
 * fields are recorded in focusedField and focusedPosition. Each later bind of the header puts
 * focus back on the last-touched field, with the cursor at the end.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter4 extends BaseAdapter {
	/**
	 * Public and changed in place by the add and remove methods. Row p of the list shows
	 * dishes.get(p - 1).
	 */
	public ArrayList<DishInfo> dishes = new ArrayList<DishInfo>();

	private Context context;
	private ImageLoaderHelper imageLoader;
	private View headerView;

	/**
	 * 1 for the title field and 2 for the description, set by the header's touch listeners. It
	 * stays 0 until the first touch.
	 */
	private int focusedField;
	/**
	 * Starts at 0, the header's position. Only the header's touch listeners set it, and they
	 * capture position 0, so it only ever holds 0.
	 */
	private int focusedPosition;

	public SearchResultAdapter4(Context context, ImageLoaderHelper imageLoader,
			View headerView) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.headerView = headerView;
	}

	@Override
	public int getCount() {
		// One extra row holds the header, so an empty dishes list still gives a count of 1.
		return dishes.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no data item, so its entry is null.
		return position == 0 ? null : dishes.get(position - 1);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Maps entries to three view types: 0 for the header, 2 for raw type 0 (article) and 1 for any
	 * other raw type (dish). For example, a SearchResultDishInfo with item_type 0 gives 2, and a
	 * plain DishInfo with is_recipe 1 gives 1.
	 */
	@Override
	public int getItemViewType(int pos) {
		int type;
		if (pos == 0) {
			return 0;
		} else {
			DishInfo dishInfo = dishes.get(pos - 1);

			if (dishInfo instanceof SearchResultDishInfo) {

				type = ((SearchResultDishInfo) dishInfo).item_type;

			} else {

				type = Integer.valueOf(dishInfo.is_recipe);
			}

			if (type == 0) {

				return 2;
			}

			return 1;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		HeaderViewHolder headHolder = null;
		DishViewHolder dishHolder = null;
		ArticleViewHolder articleHolder = null;
		// The header always uses the single headerView from the constructor. Its tag holds the
		// header holder once that holder is built.
		if (position == 0) {
			view = convertView;
			if (view == null) {
				headHolder = new HeaderViewHolder();

				view = headerView;

				headHolder.authorAvatar = (ImageView) view
						.findViewById(R.id.iv_my_author);

				headHolder.titleEdit = (EditText) view
						.findViewById(R.id.et_recipe_title);
				headHolder.descEdit = (EditText) view
						.findViewById(R.id.et_recipe_desc);

				view.setTag(headHolder);
			} else {
				headHolder = (HeaderViewHolder) view.getTag();
			}
		} else {
			// View type 1 inflates the dish layout. Any other type reaching here is 2 and gets the
			// article layout.
			int type = getItemViewType(position);
			if (type == 1) {
				view = convertView;
				if (view == null) {

					dishHolder = new DishViewHolder();

					view = View.inflate(context, R.layout.item_activity_menulist_del, null);

					dishHolder.dishIcon = (ImageView) view.findViewById(R.id.dish_icon_item_activity_menulist2);
					dishHolder.videoIcon = (ImageView) view.findViewById(R.id.iv_has_video);
					dishHolder.dishName = (TextView) view
							.findViewById(R.id.dish_name_item_activity_menulist2);
					dishHolder.stepTimeText = (TextView) view
							.findViewById(R.id.tv_step_and_time);
					dishHolder.flavorText = (TextView) view
							.findViewById(R.id.tv_kouwei_and_gongyi);
					dishHolder.stepTimeIcon = view
							.findViewById(R.id.iv_icon_step_and_time);
					dishHolder.flavorIcon = view
							.findViewById(R.id.iv_icon_kouwei_and_gongyi);
					dishHolder.star1 = (ImageView) view
							.findViewById(R.id.iv_star_1);
					dishHolder.star2 = (ImageView) view
							.findViewById(R.id.iv_star_2);
					dishHolder.star3 = (ImageView) view
							.findViewById(R.id.iv_star_3);
					dishHolder.star4 = (ImageView) view
							.findViewById(R.id.iv_star_4);
					dishHolder.star5 = (ImageView) view
							.findViewById(R.id.iv_star_5);

					view.setTag(dishHolder);
				} else {
					dishHolder = (DishViewHolder) view.getTag();
				}
			} else {

				view = convertView;
				if (view == null) {
					articleHolder = new ArticleViewHolder();

					view = View.inflate(context, R.layout.item_article_normal,
							null);

					articleHolder.articleIcon = (ImageView) view
							.findViewById(R.id.article_icon_item_search_result);
					articleHolder.articleName = (TextView) view
							.findViewById(R.id.article_name_item_search_result);
					articleHolder.articleDesc = (TextView) view
							.findViewById(R.id.article_desc_item_search_result);

					view.setTag(articleHolder);
				} else {
					articleHolder = (ArticleViewHolder) view.getTag();
				}
			}
		}

		if (position == 0) {

			if (UserSession.getInstance().userInfo != null) {
				imageLoader.loadImage(
						UserSession.getInstance().userInfo.photo_40,
						headHolder.authorAvatar);
			}

			// The field is recorded on every touch event, but the position only on ACTION_UP.
			// Returning false lets the EditText handle the touch as usual.
			headHolder.titleEdit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					focusedField = 1;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						focusedPosition = position;
					}
					return false;
				}
			});

			headHolder.descEdit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					focusedField = 2;
					if (event.getAction() == MotionEvent.ACTION_UP) {
						focusedPosition = position;
					}
					return false;
				}
			});
		} else {
			DishInfo dishInfo = dishes.get(position - 1);
			int type;

			if (dishInfo instanceof SearchResultDishInfo) {

				type = ((SearchResultDishInfo) dishInfo).item_type;
			} else {

				type = Integer.valueOf(dishInfo.is_recipe);
			}

			// Binds by raw type. getItemViewType sends every raw type other than 0 to the dish
			// layout, but only raw types 0 and 1 are filled in here.
			switch (type) {
			case 0: {

				imageLoader.displayImage(dishInfo.titlepic,
						articleHolder.articleIcon,
						ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));

				articleHolder.articleName.setText(dishInfo.title);
				articleHolder.articleDesc.setText(dishInfo.smalltext);

				break;
			}

			case 1: {
				imageLoader.displayImage(dishInfo.titlepic, dishHolder.dishIcon,
						ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
				dishHolder.dishName.setText(dishInfo.title);

				// All stars are hidden first because the row may be recycled from a dish with a
				// higher rating.
				dishHolder.star1.setVisibility(View.GONE);
				dishHolder.star2.setVisibility(View.GONE);
				dishHolder.star3.setVisibility(View.GONE);
				dishHolder.star4.setVisibility(View.GONE);
				dishHolder.star5.setVisibility(View.GONE);

				// Adding 0.5 and then truncating rounds half up, so 3.4 gives 3 and 3.5 gives 4.
				// 0 shows no star; any other result outside 1 to 5 falls to the default and shows
				// all five stars.
				int rate = (int) (dishInfo.rate + 0.5f);
				switch (rate) {
				case 0:
					break;
				case 1:
					dishHolder.star1.setVisibility(View.VISIBLE);
					break;
				case 2:
					dishHolder.star1.setVisibility(View.VISIBLE);
					dishHolder.star2.setVisibility(View.VISIBLE);
					break;
				case 3:
					dishHolder.star1.setVisibility(View.VISIBLE);
					dishHolder.star2.setVisibility(View.VISIBLE);
					dishHolder.star3.setVisibility(View.VISIBLE);
					break;
				case 4:
					dishHolder.star1.setVisibility(View.VISIBLE);
					dishHolder.star2.setVisibility(View.VISIBLE);
					dishHolder.star3.setVisibility(View.VISIBLE);
					dishHolder.star4.setVisibility(View.VISIBLE);
					break;
				case 5:
					dishHolder.star1.setVisibility(View.VISIBLE);
					dishHolder.star2.setVisibility(View.VISIBLE);
					dishHolder.star3.setVisibility(View.VISIBLE);
					dishHolder.star4.setVisibility(View.VISIBLE);
					dishHolder.star5.setVisibility(View.VISIBLE);
					break;
				default:
					dishHolder.star1.setVisibility(View.VISIBLE);
					dishHolder.star2.setVisibility(View.VISIBLE);
					dishHolder.star3.setVisibility(View.VISIBLE);
					dishHolder.star4.setVisibility(View.VISIBLE);
					dishHolder.star5.setVisibility(View.VISIBLE);
					break;
				}

				// 步骤和时间
				String stepTimeStr = CommonUtils.formatSteps(dishInfo.step,
						dishInfo.make_time);

				dishHolder.stepTimeText.setText(stepTimeStr);

				// The icon is hidden when the formatted step and time text is null or empty, so no
				// icon shows without text beside it.
				if (stepTimeStr == null || "".equals(stepTimeStr)) {
					dishHolder.stepTimeIcon.setVisibility(View.GONE);
				} else {
					dishHolder.stepTimeIcon.setVisibility(View.VISIBLE);
				}

				// 是否有视频
				int is_video = dishInfo.is_video;
				if (is_video == 1) {
					dishHolder.videoIcon.setVisibility(View.VISIBLE);
				} else {
					dishHolder.videoIcon.setVisibility(View.GONE);
				}

				// 口味和工艺
				String kouweiGongyiStr = CommonUtils.joinOrDefault(dishInfo.kouwei, dishInfo.gongyi);

				dishHolder.flavorText.setText(kouweiGongyiStr);

				// Same rule as the step and time icon: the flavour icon shows only when the joined
				// kouwei and gongyi text is non-empty.
				if (kouweiGongyiStr == null || "".equals(kouweiGongyiStr)) {
					dishHolder.flavorIcon.setVisibility(View.GONE);
				} else {
					dishHolder.flavorIcon.setVisibility(View.VISIBLE);
				}

				break;
			}
			}
		}

		// focusedPosition only ever holds 0, so this runs only when the header is bound, where
		// headHolder is set. While focusedField is still 0 (no touch yet), neither branch runs.
		if (focusedPosition != -1 && focusedPosition == position) {
			if (focusedField == 1) {
				// Clearing both fields before requestFocus moves focus to the last-touched field.
				// The focus listener then puts the cursor after the last character whenever that
				// field's focus changes.
				headHolder.titleEdit.clearFocus();

				headHolder.descEdit.clearFocus();
				headHolder.titleEdit.requestFocus();

				headHolder.titleEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								((EditText) v).setSelection(((EditText) v)
										.getText().length());
							}
						});
			} else if (focusedField == 2) {
				// Same sequence for the description field.
				headHolder.titleEdit.clearFocus();

				headHolder.descEdit.clearFocus();
				headHolder.descEdit.requestFocus();
				headHolder.descEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								((EditText) v).setSelection(((EditText) v)
										.getText().length());
							}
						});
			}
		}
		return view;
	}

	class HeaderViewHolder {
		ImageView authorAvatar;

		EditText titleEdit;
		EditText descEdit;
	}

	class DishViewHolder {
		ImageView dishIcon;
		ImageView videoIcon;
		TextView dishName;
		TextView stepTimeText;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;

		View stepTimeIcon;

		TextView flavorText;
		View flavorIcon;
	}

	class ArticleViewHolder {
		ImageView articleIcon;
		TextView articleName;
		TextView articleDesc;
	}

	/**
	 * New entries are appended after the existing ones, below the header, and the list redraws.
	 */
	public void addSearchResults(ArrayList<SearchResultDishInfo> items) {
		dishes.addAll(items);
		notifyDataSetChanged();
	}

	public void addDishes(List<DishInfo> dishes) {
		this.dishes.addAll(dishes);
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that removes only the first entry whose id equals the given id, and nothing if
	 * none matches. This method does not trigger a redraw.
	 */
	public void removeDishById(String id) {
		boolean hasRemoved = false;
		int pos = -1;
		for (DishInfo item : dishes) {
			pos++;
			if (item.id.equals(id)) {
				hasRemoved = true;
				break;
			}
		}

		if (hasRemoved) {
			dishes.remove(pos);
		}
	}
}
