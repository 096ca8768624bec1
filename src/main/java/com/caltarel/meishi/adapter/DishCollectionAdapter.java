/*
 * Shows a list that mixes two row kinds, articles and recipes, chosen by each item's is_recipe
 * value (0 article, 1 recipe). getItemViewType reports that value and getViewTypeCount reports two
 * kinds, so the list only hands back a recycled row of the same kind. getView fills a row's child
 * views from the DishInfo at that position: the image through the shared ImageLoaderHelper, the
 * texts, a video marker, up to five rating stars, and a delete button that shows only while
 * deletable is set. Row taps and delete taps go to the ItemActionListener together with the
 * adapter's own list and the index. The adapter never removes an item itself. addDishes,
 * insertDish and setDeletable change the data or mode and then redraw the list.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class DishCollectionAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the items, and getView reads only this list. The same list object
     * is passed to the listener callbacks, so a callback that edits it must call
     * notifyDataSetChanged before the change shows.
     */
    public ArrayList<DishInfo> dishes = new ArrayList<DishInfo>();

    public int totalCount;
    public int loadedCount;
    public int pageIndex;
    public int pageSize;

    private ItemActionListener listener;
    /**
     * Read on every bind to decide whether the delete button is visible and wired. It starts
     * false, the constructor sets it, and setDeletable changes it.
     */
    private boolean deletable = false;

    /**
     * Caches the child views of the recipe row layout in the row's tag, so rebinding a recycled
     * row does not repeat the findViewById lookups.
     */
    class DishHolder {
        ImageView dishIcon;
        TextView name;
        TextView stepTime;
        TextView flavorText;
        View stepIcon;
        View flavorIcon;
        View divider;
        ImageView videoIcon;
        public Button deleteButton;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;

    }

    /**
     * Caches the child views of the article row layout. Both layouts use the ids btn_delete and
     * v_bottom_divider.
     */
    class ArticleHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        public Button deleteButton;
        View divider;

    }

    Activity activity;
    private ImageLoaderHelper imageLoader;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Redraws only when the value actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setDeletable(boolean canDelete) {
        if (this.deletable != canDelete) {
            this.deletable = canDelete;
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the elements of the given list, and the list itself is not kept, so later changes to
     * the caller's list do not show. A null list makes addAll throw. The helper singleton is
     * fetched and a readable database is opened here at construction.
     */
    public DishCollectionAdapter(ImageLoaderHelper imageLoaderHelper, Activity activity, List<DishInfo> dishes, boolean canDelete,
            ItemActionListener itemActionListener) {

        this.listener = itemActionListener;
        this.activity = activity;
        this.dishes.addAll(dishes);
        this.imageLoader = imageLoaderHelper;
        dbHelper = DatabaseHelper.getInstance(activity);
        database = dbHelper.getReadableDatabase();

        this.deletable = canDelete;
    }

    @Override
    public int getCount() {
        return this.dishes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The ListView requires this value to be between 0 and getViewTypeCount() - 1, so every item's
     * is_recipe must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {

        return dishes.get(position).is_recipe;
    }

    @Override
    public int getViewTypeCount() {

        // Two kinds: 0 for the article layout and 1 for the recipe layout.
        return 2;
    }

    /**
     * Appends to the end of the list and then redraws.
     */
    public void addDishes(List<DishInfo> dishes) {

        this.dishes.addAll(dishes);
        notifyDataSetChanged();
    }

    /**
     * posistion must be between 0 and the current size, otherwise ArrayList throws
     * IndexOutOfBoundsException. An item already at that index moves down by one.
     */
    public void insertDish(int posistion, DishInfo dish) {
        this.dishes.add(posistion, dish);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DishHolder dishHolder = null;
        ArticleHolder articleHolder = null;
        // Starts as the item's kind. On a recycled row it is replaced by the kind of the cached
        // holder. Because recycling is keyed by getItemViewType, the two normally agree.
        int type = dishes.get(position).is_recipe;

        // A fresh row inflates the layout for its kind and stores its holder as the tag, which the
        // recycled-row branch below reads back.
        if (convertView == null) {

            switch (type) {
                case 0:
                    articleHolder = new ArticleHolder();
                    convertView = View.inflate(activity, R.layout.item_collection_article, null);
                    articleHolder.icon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                    articleHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                    articleHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                    articleHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    articleHolder.divider = convertView.findViewById(R.id.v_bottom_divider);
                    convertView.setTag(articleHolder);
                    break;

                case 1:
                    dishHolder = new DishHolder();
                    convertView = View.inflate(activity, R.layout.item_collection_dish, null);
                    dishHolder.dishIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
                    dishHolder.name = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
                    dishHolder.stepTime = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                    dishHolder.flavorText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                    dishHolder.stepIcon = (View) convertView.findViewById(R.id.iv_icon_step_and_time);
                    dishHolder.flavorIcon = (View) convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                    dishHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    dishHolder.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                    dishHolder.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                    dishHolder.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                    dishHolder.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                    dishHolder.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);

                    dishHolder.divider = (View) convertView.findViewById(R.id.v_bottom_divider);
                    dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);

                    convertView.setTag(dishHolder);
                    break;

                default:
                    break;
            }

        } else {

            // 复用视图时以其holder类型决定如何绑定
            if (convertView.getTag() instanceof ArticleHolder) {
                // 文章
                articleHolder = (ArticleHolder) convertView.getTag();
                dishHolder = null;
                type = 0;
            } else if (convertView.getTag() instanceof DishHolder) {
                // 菜谱
                dishHolder = (DishHolder) convertView.getTag();
                articleHolder = null;
                type = 1;
            }

        }

        // Binding runs on every call, for fresh and recycled rows alike. Every view that changes
        // with the item is therefore set explicitly on both paths, so no state is left over from
        // the row's previous item.
        switch (type) {
            case 0:
                imageLoader.loadImage(dishes.get(position).titlepic, articleHolder.icon);
                articleHolder.name.setText(CommonUtils.nullToEmpty(dishes.get(position).title));
                articleHolder.desc.setText(CommonUtils.nullToEmpty(dishes.get(position).smalltext));
                // The click listener is replaced on each bind, so a recycled row reports its
                // current position and not the one it had before.
                if (deletable) {
                    articleHolder.deleteButton.setVisibility(View.VISIBLE);
                    articleHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDeleteClick(dishes, position);
                            }
                        }
                    });
                } else {
                    articleHolder.deleteButton.setVisibility(View.GONE);
                }
                break;

            case 1:

                // The recipe title is set as is, while the article texts above go through
                // nullToEmpty first.
                dishHolder.name.setText(dishes.get(position).title);

                if (1 == dishes.get(position).is_video) {
                    dishHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    dishHolder.videoIcon.setVisibility(View.GONE);
                }
                // The step and time summary. Its icon is hidden when the text is empty, so an
                // empty line shows no stray icon.
                String step = CommonUtils.formatSteps(dishes.get(position).step, dishes.get(position).make_time);
                dishHolder.stepTime.setText(step);
                if (!TextUtils.isEmpty(step)) {
                    dishHolder.stepIcon.setVisibility(View.VISIBLE);
                } else {
                    dishHolder.stepIcon.setVisibility(View.GONE);
                }
                String flavor = CommonUtils.joinOrDefault(dishes.get(position).kouwei, dishes.get(position).gongyi);

                // Adding 0.5 and then casting truncates toward zero, which rounds half up for
                // non-negative rates. For example 3.4 gives 3.9, then 3; 3.5 gives 4.0, then 4;
                // -0.7 gives -0.2, then 0.
                int rate = (int) (dishes.get(position).rate + 0.5F);
                // All five stars are hidden first, so the switch below only has to turn on the
                // right ones and a recycled row never keeps extra stars.
                dishHolder.star1.setVisibility(View.GONE);
                dishHolder.star2.setVisibility(View.GONE);
                dishHolder.star3.setVisibility(View.GONE);
                dishHolder.star4.setVisibility(View.GONE);
                dishHolder.star5.setVisibility(View.GONE);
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
                    // 0, which comes from any rate below 0.5, shows no star; any other rounded
                    // rate outside 1 to 5 shows five stars.
                    default:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        dishHolder.star2.setVisibility(View.VISIBLE);
                        dishHolder.star3.setVisibility(View.VISIBLE);
                        dishHolder.star4.setVisibility(View.VISIBLE);
                        dishHolder.star5.setVisibility(View.VISIBLE);
                        break;
                }

                // The flavor text worked out above is set here, and its icon follows the same
                // empty or non-empty rule as the step line.
                dishHolder.flavorText.setText(flavor);
                if (!TextUtils.isEmpty(flavor)) {
                    dishHolder.flavorIcon.setVisibility(View.VISIBLE);
                } else {
                    dishHolder.flavorIcon.setVisibility(View.GONE);
                }

                if (deletable) {
                    dishHolder.deleteButton.setVisibility(View.VISIBLE);
                    dishHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onDeleteClick(dishes, position);
                            }
                        }
                    });
                } else {
                    dishHolder.deleteButton.setVisibility(View.GONE);
                }
                imageLoader.loadImage(dishes.get(position).titlepic, dishHolder.dishIcon);

                break;

            default:
                break;
        }
        // Set on every bind, for both kinds, and not only on fresh rows, so the click carries the
        // position this row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(dishes, position);

                }
            }
        });
        return convertView;
    }

    /**
     * Callbacks get the adapter's live list and the index into it, not a copy or a single item.
     */
    public static interface ItemActionListener {
        void onItemClick(List<DishInfo> dishes, int position);

        void onDeleteClick(List<DishInfo> dishes, int position);
    }

    public static interface DataChangeListener {

        void onDataChanged();
    }

}
