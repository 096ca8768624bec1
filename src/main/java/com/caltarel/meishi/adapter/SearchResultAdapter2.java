/*
 * Renders a search result list that mixes four row kinds, chosen by each DishInfo's item_type: 0
 * for articles, 1 for dishes, 2 for materials and 3 for shiliao entries, each with its own layout
 * and holder. getItemViewType returns item_type and getViewTypeCount returns 4, so the list
 * recycles a view only for a row of the same kind, and the holder cast from the view tag matches.
 * getView first inflates or fetches the holder, then binds the item in a second switch on the same
 * type. Images go through the ImageLoaderHelper taken from the activity. appendItems, replaceItems
 * and insertItems change items and refresh the list.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter2 extends BaseListAdapter<DishInfo> {

    /**
     * Public and changed in place; every entry's item_type must be 0 to 3, since getViewTypeCount
     * and both switches in getView cover only those values.
     */
    public ArrayList<DishInfo> items = new ArrayList<DishInfo>();
    /**
     * 是否在食材列表项中显示标签
     */
    boolean showTag;
    Activity activity;
    ImageLoaderHelper imageLoader;
    /**
     * Pixel height written into the material row's thin divider on every bind.
     */
    int dividerHeight;
    /**
     * 屏幕宽度
     */
    int displayWidth;
    int tagSpacing;
    int emptyNumIcon;

    /**
     * Converts 1dp and 10dp to pixels for this screen and takes the activity's imageLoader. items
     * must not be null, because ArrayList.addAll throws NullPointerException on null.
     */
    public SearchResultAdapter2(BaseActivity act, List<DishInfo> items, boolean showTag) {
        this.activity = act;
        this.displayWidth = act.displayWidth;
        this.items.addAll(items);
        this.showTag = showTag;
        this.imageLoader = act.imageLoader;
        dividerHeight = DensityUtils.dip2px(act, 1);
        tagSpacing = DensityUtils.dip2px(act, 10);
    }

    /**
     * Takes its loader from the activity's loadingDrawable field and leaves dividerHeight and
     * tagSpacing at 0. Material rows bound by this instance therefore get a thin divider of height
     * 0.
     */
    public SearchResultAdapter2(MainActivity2 act, List<DishInfo> items, boolean showTag) {
        this.activity = act;
        this.displayWidth = act.displayWidth;
        this.items.addAll(items);
        this.showTag = showTag;
        this.imageLoader = act.loadingDrawable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the DishInfo; the row data itself is read from
        // items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data, so a recycled view always matches the layout of the row it
        // is reused for.
        return items.get(position).item_type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public void appendItems(List<DishInfo> _items) {
        // A null list is ignored and no refresh happens.
        if (_items != null) {
            items.addAll(_items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void replaceItems(List<DishInfo> _items) {
        // The list is cleared first, so a null argument empties it, and the refresh always runs.
        items.clear();
        if (_items != null) {
            items.addAll(_items);
        }
        notifyDataSetChanged();
    }
    /**
     * index must lie between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException; a null list is ignored.
     */
    public void insertItems(int index,List<DishInfo> _items) {
        if (_items != null) {
            items.addAll(index, _items);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        DishInfo item;

        // Only the holder matching item_type gets assigned; the others stay null, and the bind
        // switch touches only that one.
        DishHolder dishHolder = null;
        MaterialHolder shicaiHolder = null;
        ArticleHolder articleHolder = null;
        ShiliaoHolder shiliaoHolder = null;
        int item_type = getItemViewType(position);
        item = items.get(position);
        // A new view is inflated with a null parent, and its child views are looked up once into a
        // holder stored as the view's tag.
        if (convertView == null) {
            switch (item_type) {
                case 0:
                    articleHolder = new ArticleHolder();
                    v = View.inflate(activity, R.layout.item_article_normal, null);
                    articleHolder.icon = (ImageView) v
                            .findViewById(R.id.article_icon_item_search_result);
                    articleHolder.nameView = (TextView) v
                            .findViewById(R.id.article_name_item_search_result);
                    articleHolder.descView = (TextView) v
                            .findViewById(R.id.article_desc_item_search_result);
                    articleHolder.divider = v
                            .findViewById(R.id.v_bottom_divider);
                    v.setTag(articleHolder);
                    break;
                case 1:
                    dishHolder = new DishHolder();
                    v = View.inflate(activity, R.layout.item_dish_searchresult,
                            null);
                    dishHolder.icon = (ImageView) v
                            .findViewById(R.id.dish_icon_item_search_result);
                    dishHolder.hasVideoIcon = (ImageView) v.findViewById(R.id.iv_has_video);
                    dishHolder.star1 = (ImageView) v.findViewById(R.id.iv_star_1);
                    dishHolder.star2 = (ImageView) v.findViewById(R.id.iv_star_2);
                    dishHolder.star3 = (ImageView) v.findViewById(R.id.iv_star_3);
                    dishHolder.star4 = (ImageView) v.findViewById(R.id.iv_star_4);
                    dishHolder.star5 = (ImageView) v.findViewById(R.id.iv_star_5);
                    dishHolder.nameView = (TextView) v
                            .findViewById(R.id.dish_name_item_search_result);
                    dishHolder.stepTimeView = (TextView) v.findViewById(R.id.tv_step_and_time);
                    dishHolder.flavorView = (TextView) v.findViewById(R.id.tv_kouwei_and_gongyi);
                    dishHolder.stepIcon = v.findViewById(R.id.iv_icon_step_and_time);
                    dishHolder.divider = v
                            .findViewById(R.id.v_bottom_divider);
                    dishHolder.flavorIcon = v.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                    v.findViewById(R.id.ll_item);
                    v.setTag(dishHolder);
                    break;
                case 2:
                    shicaiHolder = new MaterialHolder();
                    v = View.inflate(activity, R.layout.item_material_normal,
                            null);
                    shicaiHolder.divider = v
                            .findViewById(R.id.v_bottom_divider);
                    shicaiHolder.divider10 = v
                            .findViewById(R.id.v_bottom_divider10);
                    shicaiHolder.icon = (ImageView) v.findViewById(R.id.iv_icon);
                    shicaiHolder.tagView = (TextView) v.findViewById(R.id.tv_tag);
                    shicaiHolder.heatLevelIcon = (ImageView) v.findViewById(R.id.iv_heat_level);
                    shicaiHolder.titleView = (TextView) v.findViewById(R.id.tv_title);
                    shicaiHolder.heatWordView = (TextView) v.findViewById(R.id.tv_heat_word);
                    LinearLayout ll_shicai_gongxiao = (LinearLayout) v.findViewById(R.id.ll_shicai_gongxiao);
                    // Starts visible; each bind then chooses between this divider and divider10
                    // from isLast.
                    shicaiHolder.divider.setVisibility(View.VISIBLE);
                    shicaiHolder.tagLayout = ll_shicai_gongxiao;
                    // Tag budget for the row. For example, if dip2px turns 122dp into 366px, a
                    // 1080px wide screen leaves 714px.
                    shicaiHolder.tagWidth = displayWidth - DensityUtils.dip2px(activity, 122);
                    v.setTag(shicaiHolder);
                    // showTag is fixed for the adapter, so the tag label is switched on only when
                    // a row is created and is never reset on bind.
                    if (showTag) {
                        shicaiHolder.tagView.setVisibility(View.VISIBLE);
                    }
                    v.setTag(shicaiHolder);
                    break;
                case 3:
                    shiliaoHolder = new ShiliaoHolder();
                    v = View.inflate(activity, R.layout.item_shiliao_normal,
                            null);
                    shiliaoHolder.icon = (ImageView) v
                            .findViewById(R.id.shiliao_icon_item_search_result);
                    shiliaoHolder.nameView = (TextView) v
                            .findViewById(R.id.shiliao_name_item_search_result);
                    shiliaoHolder.descView = (TextView) v
                            .findViewById(R.id.shiliao_desc_item_search_result);
                    shiliaoHolder.jinjiView = (TextView) v
                            .findViewById(R.id.shiliao_jinji_item_search_result);
                    shiliaoHolder.shiyiView = (TextView) v
                            .findViewById(R.id.shiliao_shiyi_item_search_result);
                    shiliaoHolder.divider = v
                            .findViewById(R.id.v_bottom_divider);
                    shiliaoHolder.divider10 = v
                            .findViewById(R.id.v_bottom_divider10);
                    v.setTag(shiliaoHolder);
                    break;
            }
        } else { // 有convertView
            // 设置holder
            v = convertView;
            // The tag was set when this view was created for the same item_type, so each cast
            // matches its holder class.
            switch (item_type) {
                case 0:
                    articleHolder = (ArticleHolder) v.getTag();
                    break;
                case 1:
                    dishHolder = (DishHolder) v.getTag();
                    break;
                case 2:
                    shicaiHolder = (MaterialHolder) v.getTag();
                    break;
                case 3:
                    shiliaoHolder = (ShiliaoHolder) v.getTag();
                    break;
            }
        }
        switch (item_type) {
            case 0:
                // Article and dish rows pass placeholder display options; material and shiliao
                // rows call loadImage without them.
                imageLoader.displayImage(
                        items.get(position).titlepic, articleHolder.icon,
                        ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                articleHolder.nameView.setText(item.title);
                articleHolder.descView.setText(item.smalltext);
                break;
            case 1:
                imageLoader.displayImage(
                        item.titlepic, dishHolder.icon,
                        ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                dishHolder.nameView.setText(item.title);
                /** 评分星星数量 **/
                float rateNum = item.rate;
                // 先隐藏全部星星，以免item_type重用时错误地显示（不复位）
                dishHolder.star1.setVisibility(View.GONE);
                dishHolder.star2.setVisibility(View.GONE);
                dishHolder.star3.setVisibility(View.GONE);
                dishHolder.star4.setVisibility(View.GONE);
                dishHolder.star5.setVisibility(View.GONE);
                // Adding 0.5 and then truncating rounds to the nearest whole star, so a rate of
                // 3.4 gives 3 stars and 3.5 gives 4. 0 shows no star; any other rounded value
                // outside 1 to 5 falls to the default branch, which shows five stars.
                switch ((int) (rateNum + 0.5f)) {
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
                // 步骤和用时
                String _stepTimeStrings = CommonUtils.formatSteps(item.step, item.make_time);
                // Any is_video value other than 1 hides the badge. Both branches set visibility
                // because a recycled row may still show the previous item's badge.
                if (item.is_video == 1)
                    dishHolder.hasVideoIcon.setVisibility(View.VISIBLE);
                else
                    dishHolder.hasVideoIcon.setVisibility(View.GONE);
                dishHolder.stepTimeView.setText(_stepTimeStrings);
                // A null or empty step and time text hides its icon, so no bare icon is left; the
                // flavor text and its icon below follow the same rule.
                if (_stepTimeStrings == null || "".equals(_stepTimeStrings)) {
                    dishHolder.stepIcon.setVisibility(View.GONE);
                } else {
                    dishHolder.stepIcon.setVisibility(View.VISIBLE);
                }
                //口味和工艺
                String flavor = CommonUtils.joinOrDefault(item.kouwei, item.gongyi);
                dishHolder.flavorView.setText(flavor);
                if (flavor == null || "".equals(flavor)) {
                    dishHolder.flavorIcon.setVisibility(View.GONE);
                } else {
                    dishHolder.flavorIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                imageLoader.loadImage(item.image, shicaiHolder.icon);
                // The last entry swaps the thin divider for divider10; both are set every time
                // because the view is recycled.
                if (item.isLast) {
                    shicaiHolder.divider.setVisibility(View.GONE);
                    shicaiHolder.divider10.setVisibility(View.VISIBLE);
                } else {
                    shicaiHolder.divider.setVisibility(View.VISIBLE);
                    shicaiHolder.divider10.setVisibility(View.GONE);
                }
                shicaiHolder.titleView.setText(item.title);
                shicaiHolder.divider.getLayoutParams().height = dividerHeight;
                shicaiHolder.heatWordView.setText(item.heat_word);
                // A recycled row still holds the tags of the item it showed before, so they are
                // removed before new ones are added.
                shicaiHolder.tagLayout.removeAllViews();
                int availableWidth = shicaiHolder.tagWidth;
                // Only the first two gongxiao entries are tried.
                for (int i = 0; i < item.gongxiao.size(); i++) {
                    if (i >= 2)
                        break;
                    // 添加功效的Tag
                    View tagItem = View.inflate(activity,
                            R.layout.item_material_tag, null);
                    tagItem.setBackgroundColor(Color.parseColor("#E8E8E8"));
                    TextView tagView = (TextView) tagItem.findViewById(R.id.tv);
                    tagView.setText(item.gongxiao.get(i));
                    shicaiHolder.tagLayout.addView(tagItem);
                    // 为tag设置右间距
                    LinearLayout.LayoutParams ll_params = (LinearLayout.LayoutParams) tagItem.getLayoutParams();
                    ll_params.rightMargin = DensityUtils.dip2px(activity, 4f);
                    // 测量View的实际尺寸
                    measureView(tagItem);
                    // The remaining width drops by the tag's measured width and then rises by 4dp,
                    // and a tag that brings it to 0 or below is removed again. With 4dp as 8px and
                    // 200px to start, a 120px tag leaves 88px, then a 100px tag gives -4, so that
                    // second tag is dropped. A removed tag's width stays subtracted.
                    availableWidth -= tagItem.getMeasuredWidth();
                    availableWidth += DensityUtils.dip2px(activity, 4f);
                    if (availableWidth <= 0) {
                        shicaiHolder.tagLayout.removeView(tagItem);
                    }
                }
                // Level 0 clears the icon background a recycled view may still have; levels
                // outside 0 to 3 leave the icon background and the text color as the view last
                // had them.
                switch (item.heat_level) {
                    case 0:
                        shicaiHolder.heatLevelIcon.setBackgroundResource(0);
                        break;
                    case 1:
                        shicaiHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
                        shicaiHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 2:
                        shicaiHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
                        shicaiHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 3:
                        shicaiHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
                        shicaiHolder.heatWordView.setTextColor(Color.parseColor("#333333"));
                        break;
                }
                break;
            case 3:
                // Shiliao rows put title, caipu, jinji and shiyi into their text views as given
                // and choose a divider from isLast, as material rows do.
                imageLoader.loadImage(item.image, shiliaoHolder.icon);
                shiliaoHolder.nameView.setText(item.title);
                shiliaoHolder.descView.setText(item.caipu);
                shiliaoHolder.jinjiView.setText(item.jinji);
                shiliaoHolder.shiyiView.setText(item.shiyi);
                if (item.isLast) {
                    shiliaoHolder.divider.setVisibility(View.GONE);
                    shiliaoHolder.divider10.setVisibility(View.VISIBLE);
                } else {
                    shiliaoHolder.divider.setVisibility(View.VISIBLE);
                    shiliaoHolder.divider10.setVisibility(View.GONE);
                }
                break;
        }
        return v;
    }

    /**
     * Called before the tag is laid out, so getMeasuredWidth already returns its natural width.
     * UNSPECIFIED lets the tag ask for the full width of its text, whatever its parent allows.
     */
    public void measureView(View child) {
        // 宽高均不受限制地测量，以便读取测量宽度
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
            /**
             * Each holder caches one row kind's child views; it is stored as the row's tag and
             * read back by cast on reuse.
             */
            class ArticleHolder {
        ImageView icon;
        TextView nameView;
        TextView descView;
        View divider;
    }

    /**
     * The divider found here is never changed during binding.
     */
    class DishHolder {
        public ImageView hasVideoIcon;
        ImageView icon;
        ImageView star1;
        ImageView star2;
        ImageView star3;
        ImageView star4;
        ImageView star5;
        TextView nameView;
        TextView stepTimeView;
        TextView flavorView;
        View stepIcon;
        View flavorIcon;
        View divider;
    }

    class ShiliaoHolder {
        View divider;
        public View divider10;
        ImageView icon;
        TextView nameView;
        TextView descView;
        TextView shiyiView;
        TextView jinjiView;
    }
    /**
     * divider and divider10 switch on isLast, and tagLayout is refilled on each bind.
     */
    class MaterialHolder {
        ImageView icon;
        TextView titleView;
        TextView heatWordView;
        ImageView heatLevelIcon;
        LinearLayout tagLayout;
        public TextView tagView;
        View divider;
        public View divider10;
        /**
         * 标签列表的可用宽度（屏幕宽度减去122dp）
         */
        int tagWidth;
    }

}
