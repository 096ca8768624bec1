/*
 * Shows DishInfo items in a list with one of two row layouts picked by is_recipe: 1 gives a dish
 * row with stars, step text and a video mark, and 0 gives an article row with a picture, name and
 * short text. getView builds or reuses each row, binds the item and points the row's delete button
 * at deleteItem. deleteItem calls the OnDeleteListener at once. About 100 ms later it drops the
 * item from the list and marks its rows deleted in the SQLite tables dish_in_recipe, recipe and
 * collection. Delete buttons do nothing until setDeleteListener has set a listener, and the static
 * dataChanged flag records that a delete went through.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class DishAdapter extends BaseAdapter {

    /**
     * Event names that deleteItem sends to StatisticsHelper; which one is used depends on whether
     * the removed item is a dish or an article.
     */
    private static final String DISH_DELETE_EVENT = "dishDellicked";//事件
    private static final String ARTICLE_DELETE_EVENT = "articleDelClicked";//事件
    /**
     * Static, so it is shared by every DishAdapter; each completed delete sets it to true, and
     * nothing in this class sets it back.
     */
    public static boolean dataChanged = false;
    /**
     * Items in display order. The constructor, appendDishes and insertDish add to it, and the
     * delayed part of deleteItem removes from it.
     */
    public ArrayList<DishInfo> dishes = new ArrayList<DishInfo>();
    Activity activity;
    DatabaseHelper dbHelper;
    /**
     * Opened once in the constructor and used by deleteItem for all of its queries and updates.
     */
    SQLiteDatabase database;
    private ImageLoaderHelper imageLoader;
    public OnDeleteListener deleteListener;
    /**
     * Delete button margins for article rows. They are computed on the first article bind while
     * bottomOffset is 0 and reused for every later article row.
     */
    public int bottomOffset;
    public int topOffset;
    /**
     * The same cache for dish rows, kept apart from the article values because each layout is
     * measured separately; it is filled while bottomOffset2 is 0.
     */
    public int bottomOffset2;
    public int topOffset2;

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen here; a null list makes addAll throw.
     */
    public DishAdapter(ImageLoaderHelper loaderHelper, Activity activity, List<DishInfo> list) {
        this.activity = activity;
        this.dishes.addAll(list);
        this.imageLoader = loaderHelper;
        dbHelper = DatabaseHelper.getInstance(activity);
        database = dbHelper.getReadableDatabase();
    }

    @Override
    public int getCount() {
        return dishes.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return dishes.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Returns 0 for every position, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // is_recipe is used as the view type, so it has to be 0 or 1 to stay below
        // getViewTypeCount.
        return dishes.get(position).is_recipe;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        notifyDataSetChanged();
    }

    /**
     * Called from a row's delete button with that row's position. With no listener set, nothing
     * happens. Otherwise the item is read now and onDeleteStart is called at once. The removal and
     * the database changes then run 100 ms later on the calling thread, through a Handler bound to
     * that thread's Looper.
     */
    public void deleteItem(final int position) {
        if (deleteListener != null) {
            final DishInfo dishInfo = dishes.get(position);
            deleteListener.onDeleteStart();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The item is taken when the button is clicked, and is removed only if it
                    // is still in the list when the runnable runs.
                    if (!dishes.remove(dishInfo)) {
                        return;
                    }
                    // is_recipe 1 logs the dish event, and any other value logs the article event.
                    String eventName = 1 == dishInfo.is_recipe ? DISH_DELETE_EVENT : ARTICLE_DELETE_EVENT;
                    StatisticsHelper.logEvent(activity, "LocalSearchResult", eventName);
                    //找到所有对应条目 设置为删除
                    Cursor cursor = database.rawQuery("select recipe_id from dish_in_recipe where id = ?", new String[]{dishInfo.id});
                    ContentValues values = new ContentValues();
                    // One set of values serves both the dish_in_recipe and collection updates: the
                    // current time in whole seconds and the deleted flag set to 1.
                    values.put("operation_time", System.currentTimeMillis() / 1000);
                    values.put("deleted", 1);
                    if (cursor != null) {

                        while (cursor.moveToNext()) {
                            // Runs once per matching row, and each run marks every dish_in_recipe
                            // row with this id deleted, so one row or several all end up marked.
                            database.update("dish_in_recipe", values, "id=?", new String[]{dishInfo.id});
                        }

                        //找到对应的所有菜谱名称，菜品数量-1
                        Cursor cursor2 = database.rawQuery("select recipe_name from dish_in_recipe where id = ?", new String[]{dishInfo.id});
                        // The recipe_name query does not filter on deleted, so it still returns
                        // the rows just marked. Each named recipe has its count lowered once per
                        // matching row.
                        if (cursor2 != null) {
                            while (cursor2.moveToNext()) {
                                String rName = cursor2.getString(cursor2.getColumnIndex("recipe_name"));

                                // Only recipes not marked deleted are read. If none matches, count
                                // stays 0, and the update below uses the same condition, so it
                                // changes no row.
                                Cursor rCursor = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{rName});
                                int count = 0;
                                if (rCursor != null) {
                                    if (rCursor.moveToFirst()) {
                                        // Only the first matching recipe row is read; its value is
                                        // then written to every live recipe with that name.
                                        count = rCursor.getInt(rCursor.getColumnIndex("dish_count"));
                                        count -= 1;
                                    }
                                    rCursor.close();
                                }
                                // Clamps at zero: a stored count of 5 becomes 4, and a stored 0
                                // becomes -1 and is then written as 0.
                                count = count < 0 ? 0 : count;
                                ContentValues rValues = new ContentValues();
                                rValues.put("dish_count", count);
                                database.update("recipe", rValues, "recipe_name = ? and deleted = 0", new String[]{rName});
                            }

                            cursor2.close();
                        }
                    }

                    // Marks the collection row with this id deleted using the same values, whether
                    // or not any dish_in_recipe row existed.
                    database.update("collection", values, "id=?", new String[]{dishInfo.id});
                    // Redraws the list without the removed item; this runs on the Handler's
                    // thread, like the removal.
                    notifyDataSetChanged();
                    dataChanged = true;
                }
            }, 100);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching is_recipe 1 for dishes and 0 for articles.
        return 2;
    }

    /**
     * Appends with no duplicate check and then redraws.
     */
    public void appendDishes(List<DishInfo> newDishes) {
        this.dishes.addAll(newDishes);
        this.notifyDataSetChanged();
    }

    /**
     * index must lie between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void insertDish(int index, DishInfo newDish) {
        this.dishes.add(index, newDish);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemtype = dishes.get(position).is_recipe;
        DishViewHolder viewHolder_dish = null;
        ArticleViewHolder viewHolder_article = null;
        // A new row stores its holder as the tag, so a reused row skips the findViewById calls.
        if (convertView == null) {
            switch (itemtype) {
                case 1://菜谱
                    viewHolder_dish = new DishViewHolder();
                    convertView = View.inflate(activity, R.layout.item_activity_menulist_del, null);
                    viewHolder_dish.icon = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
                    viewHolder_dish.title = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
                    viewHolder_dish.stepText = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                    viewHolder_dish.kouweiText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                    viewHolder_dish.stepIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
                    viewHolder_dish.kouweiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                    viewHolder_dish.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    viewHolder_dish.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                    viewHolder_dish.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                    viewHolder_dish.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                    viewHolder_dish.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                    viewHolder_dish.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
                    viewHolder_dish.divider = convertView.findViewById(R.id.v_bottom_divider);
                    viewHolder_dish.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
                    convertView.setTag(viewHolder_dish);
                    break;
                case 0:// 攻略
                    viewHolder_article = new ArticleViewHolder();
                    convertView = View.inflate(activity, R.layout.item_article_normal, null);
                    viewHolder_article.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                    viewHolder_article.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                    viewHolder_article.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                    viewHolder_article.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    viewHolder_article.divider = convertView.findViewById(R.id.v_bottom_divider);
                    convertView.setTag(viewHolder_article);
                    break;
            }
        } else {
            // convertView不会空，但是有可能这个convertView并不是当前需要的convertView。
            if (convertView.getTag() instanceof ArticleViewHolder) {
                // On reuse, itemtype follows the holder found in the tag rather than the item, so
                // the binding below always uses views that the recycled layout really has.
                itemtype = 0;
                viewHolder_article = (ArticleViewHolder) convertView.getTag();
            } else if (convertView.getTag() instanceof DishViewHolder) {
                itemtype = 1;
                viewHolder_dish = (DishViewHolder) convertView.getTag();
            }
        }

        switch (itemtype) {
            case 0:// 攻略
                // Article binding: picture, name and short text come straight from the item.
                imageLoader.loadImage(dishes.get(position).titlepic, viewHolder_article.icon);
                viewHolder_article.name.setText(dishes.get(position).title);
                viewHolder_article.desc.setText(dishes.get(position).smalltext);

                // The listener is replaced on every bind, so a recycled button deletes the row's
                // current position and not an earlier one.
                viewHolder_article.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteItem(position);
                    }
                });

                // Measures the row before it is laid out so that its height is known for the
                // margin calculation.
                DensityUtils.measureView(convertView);
                int height1 = convertView.getMeasuredHeight();

                LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) viewHolder_article.deleteButton.getLayoutParams();
                if (bottomOffset == 0) {
                    // Centres an 80 dp button in the row. For example, if the row measures 300 px
                    // and dip2px gives 160 for 80, the top is (300 - 160) / 2 = 70 and the bottom
                    // is the layout's bottom margin plus 70. A result of 0 is worked out again on
                    // the next bind.
                    bottomOffset = margin.bottomMargin + (height1 - DensityUtils.dip2px(activity, 80.0F)) / 2;
                    topOffset = (height1 - DensityUtils.dip2px(activity, 80.0F)) / 2;
                }
                // Applies the cached offsets to every article row and keeps the layout's left and
                // right margins.
                margin.setMargins(margin.leftMargin, topOffset, margin.rightMargin, bottomOffset);
                viewHolder_article.deleteButton.setLayoutParams(margin);

                break;
            case 1:// 菜谱
                // 设置菜品文字
                viewHolder_dish.title.setText(dishes.get(position).title);
                // 设置是否含视频
                if (dishes.get(position).is_video == 1) {
                    viewHolder_dish.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_dish.videoIcon.setVisibility(View.GONE);
                }
                // 设置时间和难度
                String stepAndTime = CommonUtils.formatSteps(dishes.get(position).step, dishes.get(position).make_time);
                viewHolder_dish.stepText.setText(stepAndTime);
                // The icon beside the step text is shown only when the formatted text is not
                // empty.
                if (!TextUtils.isEmpty(stepAndTime)) {
                    viewHolder_dish.stepIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_dish.stepIcon.setVisibility(View.GONE);
                }

                String kouweiAndGongyi = CommonUtils.joinOrDefault(dishes.get(position).kouwei, dishes.get(position).gongyi);
                // 设置星级
                float rating = dishes.get(position).rate;
                // Adding 0.5 and truncating rounds a rating half up: 3.6 becomes 4 and 2.4 becomes
                // 2. All five stars are hidden first so that a recycled row shows none from its
                // previous item.
                int rate = (int) (rating + 0.5F);
                viewHolder_dish.star1.setVisibility(View.GONE);
                viewHolder_dish.star2.setVisibility(View.GONE);
                viewHolder_dish.star3.setVisibility(View.GONE);
                viewHolder_dish.star4.setVisibility(View.GONE);
                viewHolder_dish.star5.setVisibility(View.GONE);
                switch (rate) {
                    case 0:
                        break;
                    case 1:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        viewHolder_dish.star2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        viewHolder_dish.star2.setVisibility(View.VISIBLE);
                        viewHolder_dish.star3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        viewHolder_dish.star2.setVisibility(View.VISIBLE);
                        viewHolder_dish.star3.setVisibility(View.VISIBLE);
                        viewHolder_dish.star4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        viewHolder_dish.star2.setVisibility(View.VISIBLE);
                        viewHolder_dish.star3.setVisibility(View.VISIBLE);
                        viewHolder_dish.star4.setVisibility(View.VISIBLE);
                        viewHolder_dish.star5.setVisibility(View.VISIBLE);
                        break;
                    // 0, as from a missing rate, shows no star; any other rounded rating outside
                    // 1 to 5 shows all five stars.
                    default:
                        viewHolder_dish.star1.setVisibility(View.VISIBLE);
                        viewHolder_dish.star2.setVisibility(View.VISIBLE);
                        viewHolder_dish.star3.setVisibility(View.VISIBLE);
                        viewHolder_dish.star4.setVisibility(View.VISIBLE);
                        viewHolder_dish.star5.setVisibility(View.VISIBLE);
                        break;
                }
                // 设置口味工艺
                viewHolder_dish.kouweiText.setText(kouweiAndGongyi);
                // The kouwei and gongyi icon follows the same rule as the step icon: it is hidden
                // when the joined text is empty.
                if (!TextUtils.isEmpty(kouweiAndGongyi)) {
                    viewHolder_dish.kouweiIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_dish.kouweiIcon.setVisibility(View.GONE);
                }

                // Re-set on every bind for the same reason as the article button, so it always
                // carries the current position.
                viewHolder_dish.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteItem(position);
                    }
                });

                DensityUtils.measureView(convertView);
                int height = convertView.getMeasuredHeight();

                LinearLayout.LayoutParams margin2 = (LinearLayout.LayoutParams) viewHolder_dish.deleteButton.getLayoutParams();
                // The dish-row cache is filled from this layout's own measured height, using the
                // same centring formula as for articles.
                if (bottomOffset2 == 0) {
                    bottomOffset2 = margin2.bottomMargin + (height - DensityUtils.dip2px(activity, 80.0F)) / 2;
                    topOffset2 = (height - DensityUtils.dip2px(activity, 80.0F)) / 2;
                }

                // Every dish row gets the cached offsets, whatever its own measured height.
                margin2.setMargins(margin2.leftMargin, topOffset2, margin2.rightMargin, bottomOffset2);
                viewHolder_dish.deleteButton.setLayoutParams(margin2);

                // 设置图片
                imageLoader.loadImage(dishes.get(position).titlepic, viewHolder_dish.icon);

                break;

        }

        return convertView;
    }

    /**
     * Views of a dish row, looked up once when the row is inflated and kept as its tag.
     */
    class DishViewHolder {
        ImageView icon;
        ImageView videoIcon;
        TextView title;
        TextView stepText;

        TextView kouweiText;

        View stepIcon;
        View kouweiIcon;

        public Button deleteButton;

        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        View divider;

    }

    /**
     * Views of an article row, kept as the row's tag in the same way.
     */
    class ArticleViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        public Button deleteButton;
        View divider;
    }

    /**
     * Called when a delete begins, before the item leaves the list; the removal itself follows
     * about 100 ms later.
     */
    public interface OnDeleteListener {
        public void onDeleteStart();
    }

}
