/*
 * Fills the search result list with three kinds of rows chosen by each entry's item_type: articles
 * (0), recipes (1) and ingredients (2). Both constructors take the screen width and an image
 * loader from the calling activity, and items can later be added at the end or at a given index.
 * getView creates a row or reuses one, with a holder for each type stored in the view tag, and
 * then binds it. Recipes get a star count from their rating, a video mark, and step and taste
 * lines whose icons hide when the text is empty. Ingredients get at most two effect tags that must
 * fit a width limit, plus a heat-level icon.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.SearchResultDishInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Public list that callers read by position, since getItem returns null; direct edits need
     * notifyDataSetChanged to show.
     */
    public ArrayList<SearchResultDishInfo> items = new ArrayList<SearchResultDishInfo>();
    ImageLoaderHelper imageLoader;
    Activity activity;
    /**
     * Read only when an ingredient row is created; it decides whether that row's tag icon is
     * switched on.
     */
    boolean showVideoTag;
    /**
     * Screen width from the activity, used to derive the tag width limit of each ingredient row.
     */
    int displayWidth;
    int cachedWidth;

    /**
     * items must be non-null, because addAll is called on it without a check.
     */
    public SearchResultAdapter(BaseActivity activity, List<SearchResultDishInfo> items, boolean showVideoTag) {
        this.activity = activity;
        this.displayWidth = activity.displayWidth;
        this.items.addAll(items);
        this.showVideoTag = showVideoTag;
        this.imageLoader = activity.imageLoader;
    }

    /**
     * Same setup as the other constructor, except that the image loader comes from MainActivity2's
     * loadingDrawable field.
     */
    public SearchResultAdapter(MainActivity2 activity, List<SearchResultDishInfo> items, boolean showVideoTag) {
        this.activity = activity;
        this.displayWidth = activity.displayWidth;
        this.items.addAll(items);
        this.showVideoTag = showVideoTag;
        this.imageLoader = activity.loadingDrawable;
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
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // item_type must be 0, 1 or 2. The list uses it as an index into its per-type pools of
        // recycled rows, and getViewTypeCount reports three pools.
        return items.get(position).item_type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public void appendItems(List<SearchResultDishInfo> infos) {
        items.addAll(infos);
        notifyDataSetChanged();
    }

    /**
     * Inserts the entries before pos and shifts later rows down; pos must lie between 0 and the
     * current size, or addAll throws IndexOutOfBoundsException.
     */
    public void insertItems(int pos, List<SearchResultDishInfo> infos) {
        items.addAll(pos, infos);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        SearchDishHolder dishHolder = null;
        SearchMaterialHolder materialHolder = null;
        SearchArticleHolder articleHolder = null;
        SearchResultDishInfo info = items.get(position);

        // A recycled convertView always comes from the pool of the same view type, so the casts in
        // the else branch match the holder created here.
        if (convertView == null) {
            //创建convertView
            switch (viewType) {
                case 0://文章
                    articleHolder = new SearchArticleHolder();
                    convertView = View.inflate(activity, R.layout.item_article_normal, null);
                    articleHolder.image = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                    articleHolder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                    articleHolder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                    convertView.setTag(articleHolder);

                    break;
                case 1://菜谱
                    dishHolder = new SearchDishHolder();
                    convertView = View.inflate(activity, R.layout.item_dish_searchresult, null);
                    dishHolder.icon = (ImageView) convertView.findViewById(R.id.dish_icon_item_search_result);
                    dishHolder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
                    dishHolder.name = (TextView) convertView.findViewById(R.id.dish_name_item_search_result);
                    dishHolder.stepTime = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                    dishHolder.kouwei = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                    dishHolder.stepIcon = convertView.findViewById(R.id.iv_icon_step_and_time);
                    dishHolder.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                    dishHolder.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                    dishHolder.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                    dishHolder.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                    dishHolder.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
                    dishHolder.kouweiIcon = convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                    // Sets 16dp padding on all four sides of ll_item in code, which replaces any
                    // padding the layout gives it.
                    convertView.findViewById(R.id.ll_item).setPadding(
                            DensityUtils.dipToPx(activity, 16.0F),
                            DensityUtils.dipToPx(activity, 16.0F),
                            DensityUtils.dipToPx(activity, 16.0F),
                            DensityUtils.dipToPx(activity, 16.0F)
                    );
                    convertView.setTag(dishHolder);

                    break;

                case 2://食材
                    materialHolder = new SearchMaterialHolder();
                    convertView = View.inflate(activity, R.layout.item_material_normal, null);
                    materialHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    materialHolder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
                    materialHolder.heatLevelIcon = (ImageView) convertView.findViewById(R.id.iv_heat_level);
                    materialHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                    materialHolder.heatWord = (TextView) convertView.findViewById(R.id.tv_heat_word);
                    LinearLayout gongxiaoLayout = (LinearLayout) convertView.findViewById(R.id.ll_shicai_gongxiao);
                    convertView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                    materialHolder.gongxiaoLayout = gongxiaoLayout;
                    // Width left for tags once 122dp for the rest of the row is taken off the
                    // screen width. For example, if dipToPx gives 366 for 122dp, a 1080 screen
                    // leaves 714. It is computed once per row and reused on every bind.
                    materialHolder.maxTagWidth = displayWidth - DensityUtils.dipToPx(activity, 122.0F);
                    convertView.setTag(materialHolder);
                    // This only switches the tag icon on. The flag is fixed for the adapter, so
                    // all ingredient rows of one adapter agree and a reused row never needs it
                    // switched off.
                    if (showVideoTag) {
                        materialHolder.tagIcon.setVisibility(View.VISIBLE);
                    }
                    convertView.setTag(materialHolder);
                    break;
            }
        } else {
            //复用holder
            switch (viewType) {
                case 0://文章
                    articleHolder = (SearchArticleHolder) convertView.getTag();
                    break;
                case 1://菜谱
                    dishHolder = (SearchDishHolder) convertView.getTag();
                    break;
                case 2://食材
                    materialHolder = (SearchMaterialHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs for new and reused rows, so a recycled row shows the current entry.
        switch (viewType) {
            case 0://文章
                imageLoader.displayImage(items.get(position).titlepic, articleHolder.image, ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                articleHolder.name.setText(info.title);
                articleHolder.desc.setText(info.smalltext);
                break;

            case 1://菜谱
                imageLoader.displayImage(info.titlepic, dishHolder.icon, ImageCacheHelper.getDisplayOptions(R.drawable.loading_common_img));
                dishHolder.name.setText(info.title);
                String stepAndTime = CommonUtils.formatSteps(info.step, info.make_time);
                dishHolder.name.setText(info.title);
                // All five stars are hidden first, so a reused row that showed more stars is reset
                // before the switch below shows the right number.
                dishHolder.star1.setVisibility(View.GONE);
                dishHolder.star2.setVisibility(View.GONE);
                dishHolder.star3.setVisibility(View.GONE);
                dishHolder.star4.setVisibility(View.GONE);
                dishHolder.star5.setVisibility(View.GONE);
                // Rate rounds half up: 3.5 gives 4 stars, 3.4 gives 3. 0 shows no star; any other
                // rounded value outside 1 to 5 lands in default and falls through to five stars.
                switch ((int) (info.rate + 0.5f)) {
                    case 0:
                        break;
                    default:
                    case 5:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        dishHolder.star2.setVisibility(View.VISIBLE);
                        dishHolder.star3.setVisibility(View.VISIBLE);
                        dishHolder.star4.setVisibility(View.VISIBLE);
                        dishHolder.star5.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        dishHolder.star2.setVisibility(View.VISIBLE);
                        dishHolder.star3.setVisibility(View.VISIBLE);
                        dishHolder.star4.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        dishHolder.star2.setVisibility(View.VISIBLE);
                        dishHolder.star3.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        dishHolder.star2.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dishHolder.star1.setVisibility(View.VISIBLE);
                        break;
                }

                // Only is_video equal to 1 shows the video mark; any other value hides it, which
                // also clears the mark left on a reused row.
                if (info.is_video == 1) {
                    dishHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    dishHolder.videoIcon.setVisibility(View.GONE);
                }

                dishHolder.stepTime.setText(stepAndTime);
                // The step icon hides when the formatted text is null or empty, so the icon never
                // sits beside a blank line.
                if (stepAndTime == null || "".equals(stepAndTime)) {
                    dishHolder.stepIcon.setVisibility(View.GONE);
                } else {
                    dishHolder.stepIcon.setVisibility(View.VISIBLE);
                }
                // The taste and technique line follows the same rule for its icon.
                String kouweiAndJiqiao = CommonUtils.joinOrDefault(info.kouwei, info.gongyi);
                dishHolder.kouwei.setText(kouweiAndJiqiao);
                if (kouweiAndJiqiao == null || "".equals(kouweiAndJiqiao)) {
                    dishHolder.kouweiIcon.setVisibility(View.GONE);
                } else {
                    dishHolder.kouweiIcon.setVisibility(View.VISIBLE);
                }
                break;

            case 2://食材
                imageLoader.displayImage(info.image, materialHolder.icon, ImageCacheHelper.getSmallOptions(R.drawable.loading_common_img));
                materialHolder.title.setText(info.title);
                materialHolder.heatWord.setText(info.heat_word);
                // Tags from the previous binding are cleared first, because the tag layout is
                // reused along with the row.
                materialHolder.gongxiaoLayout.removeAllViews();
                int remainWidth = materialHolder.maxTagWidth;

                // Shows at most the first two effects; an empty list adds no tag and leaves the
                // layout empty.
                for (int i = 0; i < info.gongxiao.size() && i < 2; i++) {
                    View item = View.inflate(activity, R.layout.item_material_tag, null);
                    item.setBackgroundColor(Color.parseColor("#E8E8E8"));
                    ((TextView) item.findViewById(R.id.tv)).setText(info.gongxiao.get(i));
                    materialHolder.gongxiaoLayout.addView(item);
                    ((LinearLayout.LayoutParams) item.getLayoutParams()).rightMargin = DensityUtils.dipToPx(activity, 4.0F);
                    // Measures the tag so that getMeasuredWidth holds its own width before any
                    // layout pass has run.
                    measureView(item);
                    // Takes off the tag's width and adds 4dp back each time. For example, with a
                    // limit of 714, 4dp as 12 and a first tag 200 wide, the result is 526; a
                    // second tag 540 wide gives 526 - 540 + 12 = -2, so that second tag is
                    // dropped.
                    remainWidth = remainWidth - item.getMeasuredWidth() + DensityUtils.dipToPx(activity, 4.0F);
                    // A tag that leaves no width has already been added, so it is taken out again;
                    // the loop still goes on, up to the two-tag cap.
                    if (remainWidth <= 0) {
                        materialHolder.gongxiaoLayout.removeView(item);
                    }
                }

                // Level 0 clears the icon background a reused row may still have; any level
                // outside 0 to 3 leaves the icon background and text colour as the view had them.
                switch (info.heat_level) {
                    // Only levels 1 to 3 set the heat word's colour; level 0 leaves the colour a
                    // reused row last had.
                    case 0:
                        materialHolder.heatLevelIcon.setBackgroundResource(0);
                        break;
                    case 1:
                        materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
                        materialHolder.heatWord.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 2:
                        materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
                        materialHolder.heatWord.setTextColor(Color.parseColor("#333333"));
                        break;
                    case 3:
                        materialHolder.heatLevelIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
                        materialHolder.heatWord.setTextColor(Color.parseColor("#333333"));
                        break;
                }
                break;
        }
        return convertView;
    }

    class SearchDishHolder {
        ImageView icon;
        public ImageView videoIcon;
        TextView name;
        TextView stepTime;
        TextView kouwei;
        View stepIcon;
        RatingBar ratingBar;
        View kouweiIcon;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
    }

    class SearchMaterialHolder {
        ImageView icon;
        ImageView tagIcon;
        TextView title;
        LinearLayout gongxiaoLayout;
        /**
         * Width limit for the tags, set once when the row is created and read on every bind.
         */
        int maxTagWidth;
        ImageView heatLevelIcon;
        TextView heatWord;
    }

    class SearchArticleHolder {
        ImageView image;
        TextView name;
        TextView desc;
    }

    /**
     * Builds both measure specs with UNSPECIFIED, so the view picks its own size without any limit
     * from a parent.
     */
    public void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
    }

}
