/*
 * Lays out a two-column grid of shopping-home cards in a list by splitting each list row into a
 * left and a right cell, so row r shows items 2r and 2r+1. Each item's type picks one of three
 * card layouts: goods (0), action (1) or category gate (2), each built by its own bind method.
 * When a cell changes type, its old card view goes into a pool for that type, and the bind methods
 * take pooled views before inflating new ones. The click listeners read the item from the tapped
 * view's tag, so every bind has to set that tag.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.BuyHomeCategoryInfo;
import com.caltarel.meishi.mode.BuyHomeContentInfo;
import com.caltarel.meishi.ui.GoodsDetailActivity;
import com.caltarel.meishi.ui.GoodsListActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BuyHomeAdapter extends BaseAdapter {

	/**
	 * Private copy of the caller's list; replaceItems and appendItems change it and refresh the
	 * list.
	 */
	public List<BuyHomeContentInfo> items = new ArrayList<BuyHomeContentInfo>();
	MainActivity2 activity;

	/**
	 * Spare card views, one pool per card type. getView fills them when a cell changes type, and
	 * the bind methods drain them from the front.
	 */
	ArrayList<View> goodsViewPool = new ArrayList<View>();
	ArrayList<View> actionViewPool = new ArrayList<View>();
	ArrayList<View> gateViewPool = new ArrayList<View>();
	/**
	 * Card size shared by every card, computed once in the constructor from the activity's screen
	 * width.
	 */
	private int cellWidth;
	private int cellHeight;
	private RelativeLayout.LayoutParams cellParams;

	public BuyHomeAdapter(List<BuyHomeContentInfo> items,
			MainActivity2 activity) {
		if (items != null) {
			this.items.addAll(items);
		}
		this.activity = activity;
		// Two cells share the screen width less 30dp of margins. If the screen is 1080 px and 30dp
		// comes to 90 px, cellWidth is (1080-90)/2 = 495, and cellHeight adds 88dp below the
		// square image.
		cellWidth = (activity.displayWidth - DensityUtils.dipToPx(activity, 30f)) / 2;
		cellHeight = cellWidth + DensityUtils.dipToPx(activity, 88f);
		// One LayoutParams instance is given to every goods and action card and to each newly
		// inflated gate card.
		cellParams = new RelativeLayout.LayoutParams(
				cellWidth, cellHeight);
	}

	/**
	 * Clearing first and then going through appendItems gives a single notifyDataSetChanged; a
	 * null list leaves the adapter empty.
	 */
	public void replaceItems(List<BuyHomeContentInfo> items) {
		this.items.clear();
		appendItems(items);
	}

	/**
	 * Null is ignored, but the list is still told to refresh.
	 */
	public void appendItems(List<BuyHomeContentInfo> items) {
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Counts rows, not items: two items per row, rounding up. Traced: 0 items give 0 rows, 1 gives
	 * 1, 2 give 1, 3 give 2, 5 give 3.
	 */
	@Override
	public int getCount() {
		// 每行两个，奇数时多一行
		int rows = items.size() > 1 && items.size() % 2 > 0 ? items.size() / 2 + 1
				: items.size() == 0 || items.size() == 1 ? items.size()
						: items.size() / 2;
		return rows;
	}

	/**
	 * Returns the row position itself rather than an item.
	 */
	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row: the left cell gets item index*2, and the right cell gets item index*2+1 when
	 * it exists; otherwise the right cell is emptied.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		BuyHomeRowHolder holder;
		if (convertView == null) {
			holder = new BuyHomeRowHolder();
			convertView = View.inflate(activity, R.layout.item_buy_home_parent,
					null);

			holder.leftCell = (RelativeLayout) convertView
					.findViewById(R.id.item_child_1);
			holder.rightCell = (RelativeLayout) convertView
					.findViewById(R.id.item_child_2);
			// Row views need AbsListView params as direct children of the list; the fixed height
			// keeps both columns at card height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					cellHeight);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (BuyHomeRowHolder) convertView.getTag();
		}
		BuyHomeContentInfo child1 = null;
		// 只有一条数据时，第一个显示items[0]
		if (items.size() == 1) {
			child1 = items.get(0);
		} else {
			child1 = items.get(index * 2);
		}
		if (child1 != null) {
			// Empties the left cell before it is refilled.
			if (holder.leftCell.getChildCount() > 0) {
				holder.leftCell.removeAllViews();
			}
			boolean addCellChild = true;
			View cellChild1 = null;
			// 判断viewpool
			BuyHomeContentInfo child = (BuyHomeContentInfo) holder.leftCell
					.getTag();
			// The cell's tag holds the item it showed last; a missing tag or a different type
			// means its card view cannot be reused in place.
			if (child == null || child.type != child1.type) {
				if (holder.leftCell.getChildCount() > 0) {
					child = (BuyHomeContentInfo) holder.leftCell.getTag();
					if (child.type == 0) {
						goodsViewPool.add(holder.leftCell.getChildAt(0));
					}else if (child.type == 1) {
						actionViewPool.add(holder.leftCell.getChildAt(0));
					}else if (child.type == 2) {
						gateViewPool.add(holder.leftCell.getChildAt(0));
					}
					holder.leftCell.removeViewAt(0);
				}
			} else {
				// Since the left cell was emptied above, getChildAt(0) returns null here, so
				// addCellChild stays true and the bind method takes a pooled view or inflates one.
				cellChild1 = holder.leftCell
						.getChildAt(0);
				if (cellChild1 != null) {
					addCellChild = false;
				}
			}
			// Only types 0, 1 and 2 are handled. The click listener is swapped along with the
			// card; gate cells get none because each category slot inside handles its own clicks.
			switch (child1.type) {
			case 0:
				cellChild1 = bindGoodsView(cellChild1, child1);
				holder.leftCell.setOnClickListener(goodsClickListener);
				break;
			case 1:
				cellChild1 = bindActionView(cellChild1, child1);
				holder.leftCell.setOnClickListener(webClickListener);
				break;
			case 2:
				cellChild1 = bindGateView(cellChild1, child1);
				holder.leftCell.setOnClickListener(null);
				break;
			}
			// The card is added only when it is not already the cell's child, since adding a view
			// that still has a parent throws.
			if (addCellChild) {
				holder.leftCell.addView(cellChild1);
			}

			// The index is stored after binding, so bindGateView, which reads child.index while
			// binding, sees the value from any earlier pass over this item. The tag then lets the
			// click listeners and the next bind of this row find the item.
			child1.index = index * 2;
			holder.leftCell.setTag(child1);
		}else {
			holder.rightCell.removeAllViews();
			holder.rightCell.setOnClickListener(null);
		}
		// With 5 items, row 2 gets index2 = 5, which is not below 5, so its right cell is cleared.
		int index2 = index * 2 + 1;
		if (index2 < items.size()) {
			BuyHomeContentInfo child2 = items.get(index2);
			boolean addCellChild1 = true;
			View cellChild1 = null;
			// 判断viewpool
			BuyHomeContentInfo child = (BuyHomeContentInfo) holder.rightCell
					.getTag();
			// A tag of another type sends the current card view to that type's pool and detaches
			// it so a later bind can take it; the same type keeps the child and binds the new data
			// into it.
			if (child == null || child.type != child2.type) {
				if (holder.rightCell.getChildCount() > 0) {
					child = (BuyHomeContentInfo) holder.rightCell.getTag();
					if (child.type == 0) {
						goodsViewPool.add(holder.rightCell
								.getChildAt(0));
					}else if (child.type == 1) {
						actionViewPool.add(holder.rightCell.getChildAt(0));
					}else if (child.type == 2) {
						gateViewPool.add(holder.rightCell.getChildAt(0));
					}
					holder.rightCell.removeViewAt(0);
				}
			} else {
				cellChild1 = holder.rightCell
						.getChildAt(0);
				// With a matching type, the existing child is rebound in place and must not be
				// added again.
				if (cellChild1 != null) {
					addCellChild1 = false;
				}
			}
			switch (child2.type) {
			case 0:
				cellChild1 = bindGoodsView(cellChild1, child2);
				holder.rightCell.setOnClickListener(goodsClickListener);
				break;
			case 1:
				cellChild1 = bindActionView(cellChild1, child2);
				holder.rightCell.setOnClickListener(webClickListener);
				break;
			case 2:
				cellChild1 = bindGateView(cellChild1, child2);
				holder.rightCell.setOnClickListener(null);
				break;
			}

			if (addCellChild1) {
				holder.rightCell.addView(cellChild1);
			}
			child2.index = index2;
			holder.rightCell.setTag(child2);
		} else {
			holder.rightCell.removeAllViews();
			holder.rightCell.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Binds a category gate card with up to six category slots. The view is the cell passed in,
	 * else the first pooled gate view, else a new inflation whose holder is built once.
	 */
	private View bindGateView(View cell, BuyHomeContentInfo child) {
		BuyHomeGateHolder holder;
		if (cell == null && gateViewPool.size() == 0) {
			holder = new BuyHomeGateHolder();
			// Two icons fit across a cell with 1dp between them, each 6% taller than wide. For
			// cellWidth 495 and 1dp at 3 px, gateWidth is 246 and gateHeight is (int) 260.76 =
			// 260.
			final int gateWidth = (cellWidth - DensityUtils.dipToPx(activity, 1f)) / 2;
			final int gateHeight = (int) (gateWidth * 1.06f);
			cell = View.inflate(activity, R.layout.item_buy_home_gate, null);
			cell.setLayoutParams(cellParams);
			cell.setTag(holder);

			holder.categoryLayouts = new ArrayList<RelativeLayout>();
			holder.categoryIcons = new ArrayList<ImageView>();
			holder.categoryNames = new ArrayList<TextView>();

			// Slots are added in layout-id order 1 to 6, so index i in all three lists refers to
			// the same slot.
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_1));
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_2));
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_3));
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_4));
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_5));
			holder.categoryLayouts
					.add((RelativeLayout) cell.findViewById(R.id.ll_cate_6));

			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon1));
			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon2));
			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon3));
			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon4));
			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon5));
			holder.categoryIcons.add((ImageView) cell
					.findViewById(R.id.iv_cate_icon6));

			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name1));
			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name2));
			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name3));
			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name4));
			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name5));
			holder.categoryNames.add((TextView) cell
					.findViewById(R.id.tv_cate_name6));
			// Shared by all six icons of this card and kept on the holder, so pooled gate views
			// carry it with them.
			holder.cellParams = new RelativeLayout.LayoutParams(gateWidth,
					gateHeight);
		} else if (cell == null && gateViewPool.size() > 0) {
			cell = gateViewPool.remove(0);
			holder = (BuyHomeGateHolder) cell.getTag();
		} else {
			holder = (BuyHomeGateHolder) cell.getTag();
		}

		// Binds min(category count, 6) slots; categories past the sixth are not shown. Each slot's
		// tag lets categoryClickListener open that category.
		for (int i = 0; i < child.goods_category.size()
				&& i < holder.categoryLayouts.size(); i++) {
			BuyHomeCategoryInfo category = child.goods_category.get(i);
			// Records where the category sits: its card's item index and its slot.
			category.parent_index = child.index;
			category.index = i;
			activity.loadingDrawable.loadImage(category.icon,
					holder.categoryIcons.get(i));
			holder.categoryNames.get(i).setText(category.name);
			holder.categoryLayouts.get(i).setTag(category);
			holder.categoryLayouts.get(i).setOnClickListener(
					categoryClickListener);
			holder.categoryIcons.get(i).setLayoutParams(holder.cellParams);
		}
		// Slots past the last category are blanked and made unclickable so a recycled card keeps
		// no old entries; with six or more categories this loop does nothing.
		for (int i = child.goods_category.size(); i < holder.categoryLayouts.size(); i++) {
			holder.categoryIcons.get(i).setImageDrawable(null);
			holder.categoryNames.get(i).setText("");
			holder.categoryLayouts.get(i).setTag(null);
			holder.categoryLayouts.get(i).setOnClickListener(null);
		}
		return cell;
	}

	/**
	 * Binds an action card with an image, title and description. The view is the cell passed in,
	 * then the action pool, then a new inflation whose square image is cellWidth on each side.
	 */
	private View bindActionView(View cell, BuyHomeContentInfo child) {
		final BuyHomeActionHolder holder;
		if (cell == null && actionViewPool.size() == 0) {
			cell = View.inflate(activity, R.layout.item_buy_home_action, null);
			holder = new BuyHomeActionHolder();
			holder.icon = (ImageView) cell.findViewById(R.id.iv_icon);
			holder.title = (TextView) cell.findViewById(R.id.tv_title);
			holder.desc = (TextView) cell.findViewById(R.id.tv_desc);
			cell.setLayoutParams(cellParams);
			holder.icon.getLayoutParams().width = cellWidth;
			holder.icon.getLayoutParams().height = cellWidth;
			cell.setTag(holder);
		} else if (cell == null && actionViewPool.size() > 0) {
			cell = actionViewPool.remove(0);
			holder = (BuyHomeActionHolder) cell.getTag();
		} else {
			holder = (BuyHomeActionHolder) cell.getTag();
		}

		// Title and description pass through CommonUtils.toHalfWidth before display.
		holder.title.setText(CommonUtils.toHalfWidth(child.title));
		holder.desc.setText(CommonUtils.toHalfWidth(child.desc));
		activity.loadingDrawable.loadImage(child.image, holder.icon);
		return cell;
	}

	/**
	 * Binds a goods card with a square image, title, sale price and market price, choosing its
	 * view in the same order as the other bind methods.
	 */
	private View bindGoodsView(View cell, BuyHomeContentInfo child) {
		BuyHomeGoodsHolder holder;
		if (cell == null && goodsViewPool.size() == 0) {
			holder = new BuyHomeGoodsHolder();
			cell = View.inflate(activity, R.layout.item_buy_home_goods, null);
			cell.setTag(holder);
			cell.setLayoutParams(cellParams);
			holder.icon = (ImageView) cell.findViewById(R.id.iv_icon);
			holder.icon.getLayoutParams().width = cellWidth;
			holder.icon.getLayoutParams().height = cellWidth;
			holder.title = (TextView) cell.findViewById(R.id.tv_title);
			holder.redPrice = (TextView) cell.findViewById(R.id.tv_price_red);
			holder.marketPrice = (TextView) cell.findViewById(R.id.tv_price);
		} else if (cell == null && goodsViewPool.size() != 0) {
			cell = goodsViewPool.remove(0);
			holder = (BuyHomeGoodsHolder) cell.getTag();
		} else {
			holder = (BuyHomeGoodsHolder) cell.getTag();
		}
		activity.loadingDrawable.loadImage(child.image, holder.icon);
		holder.title.setText(CommonUtils.toHalfWidth(child.title));
		// Both prices are shown as the raw value with a full-width yen sign in front.
		holder.redPrice.setText("￥" + child.price);
		holder.marketPrice.setText("￥" + child.market_price);
		holder.marketPrice.getPaint().setAntiAlias(true);// 抗锯齿
		// setFlags sets exactly these two flags, replacing the paint's earlier flags; the
		// strike-through crosses out the market price.
		holder.marketPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线并加清晰
		return cell;
	}

	/**
	 * Holds a row's two cells; each cell's tag carries the item last bound into it.
	 */
	class BuyHomeRowHolder {
		RelativeLayout leftCell, rightCell;
	}

	class BuyHomeGoodsHolder {
		ImageView icon;
		TextView title, redPrice, marketPrice;
	}

	class BuyHomeActionHolder {
		ImageView icon;
		TextView title, desc;
	}

	/**
	 * Three parallel lists with one entry per slot, plus the icon size shared by all six icons.
	 */
	class BuyHomeGateHolder {
		List<TextView> categoryNames;
		List<ImageView> categoryIcons;
		List<RelativeLayout> categoryLayouts;
		RelativeLayout.LayoutParams cellParams;
	}

	/**
	 * Opens the goods list for the tapped category; the view's tag is the BuyHomeCategoryInfo set
	 * while binding.
	 */
	View.OnClickListener categoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			BuyHomeCategoryInfo category = (BuyHomeCategoryInfo) view.getTag();
			StatisticsHelper.logEvent(activity, "main3_FlashSalePage",
					"flash_sale_item_click");
			Intent category_items = new Intent(activity, GoodsListActivity.class);
			category_items.putExtra("cid1", category.cid1);
			category_items.putExtra("cid2", category.cid2);
			category_items.putExtra("type", category.type);
			category_items.putExtra("title", category.name);
			category_items.putExtra("goodsSource", category.goodsSource);
			activity.startActivity(category_items);
		}
	};

	/**
	 * Logs a general event and a per-item event, then opens the detail page for the item stored in
	 * the tapped cell's tag.
	 */
	View.OnClickListener goodsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			BuyHomeContentInfo cell = (BuyHomeContentInfo) view.getTag();
			StatisticsHelper.logEvent(activity, "main3_FlashSalePage",
					"flash_sale_item_click");
			StatisticsHelper.logTongjiEvent(activity, "ms_shangcheng",
					"click_list_goods_" + cell.id);
			Intent goodsDetail = new Intent(activity, GoodsDetailActivity.class);
			goodsDetail.putExtra("sourceContent", "buy_items");
			goodsDetail.putExtra("id", cell.id);
			goodsDetail.putExtra("goodsSource", cell.goodsSource);
			activity.startActivity(goodsDetail);
		}
	};

	/**
	 * Opens the item's url in MyWebView; only action cells get this listener.
	 */
	View.OnClickListener webClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			BuyHomeContentInfo cell = (BuyHomeContentInfo) view.getTag();
			StatisticsHelper.logEvent(activity, "main3_FlashSalePage",
					"flash_sale_item_click");
			Intent intent = new Intent(activity, MyWebView.class);
			intent.putExtra("url", cell.url);
			activity.startActivity(intent);
		}
	};
}
