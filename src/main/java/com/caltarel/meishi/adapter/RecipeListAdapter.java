/*
 * Backs a list with three row kinds built from RecipeData: a time separator when type is 1, a
 * recipe row when is_recipe is 1, and an article row otherwise. getItemViewType and getView test
 * these in the same order, so a recycled view always carries the holder class that getView casts
 * its tag to. Thumbnails load through the ImageLoaderHelper passed to the constructor. Delete and
 * row taps go to the OnRecipeActionListener from setListener, which may be null. The constructor
 * keeps the caller's list itself as the store, so setRecipes and addRecipes also change that list.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.RecipeData;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;

public class RecipeListAdapter extends BaseAdapter {

    /**
     * Row callbacks: onDelete comes from the delete icon on recipe rows, and onClick comes from
     * tapping any row that is not a time separator.
     */
    public interface OnRecipeActionListener {
        void onDelete(RecipeData recipe);

        void onClick(RecipeData recipe);
    }

    private Context context;

    /**
     * Must be non-null, since every other method calls into it directly.
     */
    private ArrayList<RecipeData> recipes;

    private ImageLoaderHelper callback;

    /**
     * May stay null; both click handlers check it at click time, so setting it later also reaches
     * rows already bound.
     */
    OnRecipeActionListener listener;

    public RecipeListAdapter(Context context, ArrayList<RecipeData> datas, ImageLoaderHelper callback) {
        recipes = datas;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Appends without calling notifyDataSetChanged, so the caller must notify before the list
     * redraws. A null argument makes ArrayList.addAll throw.
     */
    public void addRecipes(ArrayList<RecipeData> data) {
        this.recipes.addAll(data);
    }

    /**
     * Replaces the contents and redraws; a null argument leaves the adapter empty instead of
     * failing.
     */
    public void setRecipes(ArrayList<RecipeData> data) {
        this.recipes.clear();
        if (data != null) {
            this.recipes.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    /**
     * Separator rows are disabled so the list does not treat them as tappable; they also get no
     * click listener in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        RecipeData recipe = recipes.get(position);
        return recipe.type == 1 ? false : super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    /**
     * Returns 0 for every row, so row ids cannot tell items apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Three types, matching the 0, 1 and 2 that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        final RecipeData recipe = recipes.get(position);
        // Example: type 1 gives 0 whatever is_recipe holds; type 0 with is_recipe 1 gives 1; type
        // 0 with is_recipe 0 gives 2.
        return recipe.type == 1 ? 0 : (1 == recipe.is_recipe ? 1 : 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RecipeData recipe = recipes.get(position);
        if (recipe.type == 1) {
            TimeViewHolder holder = null;
            if (convertView == null) {
                holder = new TimeViewHolder();
                convertView = View.inflate(context, R.layout.list_time_separater, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (TimeViewHolder) convertView.getTag();
            }
            // create_time is shown exactly as stored, with no formatting.
            holder.timeText.setText(recipe.create_time);
        } else if (1 == recipe.is_recipe) { // recipe
            RecipeViewHolder holder = null;

            if (convertView == null) {
                holder = new RecipeViewHolder();
                convertView = View.inflate(context, R.layout.item_dish_my, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
                holder.nameText = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);

                holder.kouweiIcon = (ImageView) convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                holder.stepIcon = (ImageView) convertView.findViewById(R.id.iv_icon_step_and_time);
                holder.kouweiText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                holder.stepText = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_my_upload_desc);
                holder.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                holder.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                holder.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                holder.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                holder.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_dish_del);
                holder.divider = convertView.findViewById(R.id.v_bottom_divider);
                // The divider is made visible only when the row is inflated; article rows hide
                // theirs, and the two layouts never share recycled views.
                holder.divider.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (RecipeViewHolder) convertView.getTag();
            }
            // Each bind resets the delete icon to hidden, because a recycled view keeps the last
            // row's visibility. It is shown again only when if_del is "1".
            holder.deleteIcon.setVisibility(View.GONE);

            callback.loadImage(recipe.titlepic, holder.thumbnail);

            holder.nameText.setText(recipe.title);
            String steptime = CommonUtils.formatSteps(recipe.step, recipe.make_time);
            holder.stepText.setText(steptime);
            // The step icon hides whenever the formatted step/time text is null or empty, so an
            // icon never appears without its text.
            if (steptime == null || "".equals(steptime)) {
                holder.stepIcon.setVisibility(View.GONE);
            } else {
                holder.stepIcon.setVisibility(View.VISIBLE);
            }

            // Computed here but applied at the end of this branch, together with its icon.
            String desc = CommonUtils.joinOrDefault(recipe.kouwei, recipe.gongyi);
            holder.statusText.setVisibility(View.VISIBLE);

            // checked codes "1" to "4" each map to a fixed status label. Any other value,
            // including null, hides the status line.
            if ("1".equals(recipe.checked)) {
                holder.statusText.setText("审核通过");
            } else if ("2".equals(recipe.checked)) {
                holder.statusText.setText("等待审核");
            } else if ("3".equals(recipe.checked)) {
                holder.statusText.setText("草稿箱");
            } else if ("4".equals(recipe.checked)) {
                holder.statusText.setText("审核未通过");
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            if ("1".equals(recipe.if_del)) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind and captures this row's recipe, so a recycled
            // icon deletes the item now shown rather than an earlier one.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(recipe);
                    }
                }
            });

            // rate container
            holder.star1.setVisibility(View.GONE);
            holder.star2.setVisibility(View.GONE);
            holder.star3.setVisibility(View.GONE);
            holder.star4.setVisibility(View.GONE);
            holder.star5.setVisibility(View.GONE);
            // rate is parsed from a string, so a null or non-numeric value throws here.
            final float rateacctual = Float.valueOf(recipe.rate);
            // Adding 0.5 and truncating rounds half up for non-negative values: 3.5 gives 4 stars
            // and 4.49 gives 4. Values that round to 0, negatives above -1.5, and values from 5.5
            // up all fall to default.
            switch ((int) (rateacctual + 0.5)) {
                case 5:
                    holder.star1.setVisibility(View.VISIBLE);
                    holder.star2.setVisibility(View.VISIBLE);
                    holder.star3.setVisibility(View.VISIBLE);
                    holder.star4.setVisibility(View.VISIBLE);
                    holder.star5.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.star1.setVisibility(View.VISIBLE);
                    holder.star2.setVisibility(View.VISIBLE);
                    holder.star3.setVisibility(View.VISIBLE);
                    holder.star4.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.star1.setVisibility(View.VISIBLE);
                    holder.star2.setVisibility(View.VISIBLE);
                    holder.star3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.star1.setVisibility(View.VISIBLE);
                    holder.star2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.star1.setVisibility(View.VISIBLE);
                    break;
                default:
                    // For a rate outside 1 to 5, approved recipes ("1") show five stars and all
                    // others show none, since every star was hidden above.
                    if ("1".equals(recipe.checked)) {
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        holder.star3.setVisibility(View.VISIBLE);
                        holder.star4.setVisibility(View.VISIBLE);
                        holder.star5.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Both branches set visibility because the view may be recycled.
            if (recipe.is_video == 1) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }

            holder.kouweiText.setText(desc);
            if (desc == null || "".equals(desc)) {
                holder.kouweiIcon.setVisibility(View.GONE);
            } else {
                holder.kouweiIcon.setVisibility(View.VISIBLE);
            }
        } else { // article
            // Article rows show only image, title and summary; they get no delete handler here.
            ArticleViewHolder holder = null;
            if (convertView == null) {
                holder = new ArticleViewHolder();

                convertView = View.inflate(context, R.layout.item_article_normal, null);
                holder.image = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                holder.name = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                holder.desc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                holder.divider = convertView.findViewById(R.id.v_bottom_divider);
                holder.divider.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }

            callback.loadImage(recipe.titlepic, holder.image);
            holder.name.setText(recipe.title);
            holder.desc.setText(recipe.smalltext);
        }
        // Every non-separator row gets a fresh tap listener capturing its current item. Separator
        // views are recycled only among separators, so they never inherit one.
        if (recipe.type != 1) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(recipe);
                    }

                }
            });
        }
        return convertView;
    }

    /**
     * View references cached in the tag of an inflated article row, so recycled rows skip
     * findViewById.
     */
    class ArticleViewHolder {
        ImageView image;
        TextView name;
        TextView desc;
        public Button deleteButton;
        View divider;
    }

    /**
     * View references cached for a recipe row. getView resets each widget's visibility on every
     * bind.
     */
    private class RecipeViewHolder {
        public ImageView thumbnail;
        public ImageView videoIcon;
        public TextView nameText;

        public ImageView kouweiIcon;
        public ImageView stepIcon;
        public TextView kouweiText;
        public TextView stepText;
        public TextView statusText;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public ImageView deleteIcon;
        public View divider;
    }

    private class TimeViewHolder {
        public TextView timeText;
    }

    /**
     * Swapping the listener affects rows already on screen, because handlers read the field when
     * clicked.
     */
    public void setListener(OnRecipeActionListener listener) {
        this.listener = listener;
    }
}
