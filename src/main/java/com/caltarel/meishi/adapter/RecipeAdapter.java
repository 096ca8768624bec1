/*
 * Shows LocalRecipeInfo items in a list with a row layout picked by item_type. Types 0 and 1 share
 * a layout with four cover images, an avatar, a title, a description and a count. Type 2 uses a
 * layout with one cover, a fav count, a title, a description and an author, and type -1 shows only
 * a title. getView inflates or reuses a row, fills it, and forwards row taps and delete taps to
 * the OnItemActionListener along with the adapter's own list, the position and ownerMode. In owner
 * mode every type 0 or 1 row loads the same avatar, taken once from the items the constructor
 * receives. editMode, changed through setEditMode, controls whether delete buttons show.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.mode.LocalRecipeInfo;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class RecipeAdapter extends BaseAdapter {
    public int bottomOffset;
    public int topOffset;
    public int bottomOffset2;
    public int topOffset2;
    ImageLoaderHelper imageLoader;
    /**
     * Set only in owner mode, from the first constructor item whose user_info.p is neither null
     * nor empty; it stays null if no item qualifies.
     */
    public String ownerAvatarUrl;
    /**
     * Decides where type 0 and 1 rows get their avatar from, and is passed to every listener call.
     */
    public boolean ownerMode = false;
    /**
     * The rows in display order. The listener receives this same list, not a copy.
     */
    public ArrayList<LocalRecipeInfo> items = new ArrayList<LocalRecipeInfo>();
    Activity activity;
    /**
     * Height in px given to the cover strip of each newly inflated type 0 or 1 row.
     */
    int coverHeight;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    /**
     * screenWidth and density are set only by the nine-argument constructor and are used only to
     * size topic covers.
     */
    int screenWidth;
    int density;

    private OnItemActionListener itemListener;
    /**
     * When true, the delete buttons on type 0, 1 and 2 rows are visible.
     */
    private boolean editMode = false;

    /**
     * Both callbacks receive the adapter's items list, the clicked position and the current
     * ownerMode.
     */
    public interface OnItemActionListener {

        public void onItemClick(List<LocalRecipeInfo> items, int position, boolean ownerMode);

        public void onDeleteClick(List<LocalRecipeInfo> items, int position, boolean ownerMode);

    }

    /**
     * Stores the listener, the edit mode and the screen values, copies the items into the
     * adapter's list and works out ownerAvatarUrl when in owner mode.
     */
    public RecipeAdapter(ImageLoaderHelper loaderHelper, Activity activity,
            List<LocalRecipeInfo> list, int coverHeight, int screenWidth, int density,
            boolean ownerMode, boolean editMode, OnItemActionListener itemListener) {

        this.itemListener = itemListener;

        this.editMode = editMode;

        this.activity = activity;
        this.imageLoader = loaderHelper;
        this.items.addAll(list);
        this.ownerMode = ownerMode;
        if (ownerMode) {
            for (LocalRecipeInfo recipeInfo : list) {
                if (recipeInfo.user_info != null
                        && recipeInfo.user_info.p != null && !"".equals(recipeInfo.user_info.p)) {
                    this.ownerAvatarUrl = recipeInfo.user_info.p;
                    break;
                }
            }
        }
        this.coverHeight = coverHeight;
        this.screenWidth = screenWidth;
        this.density = density;

        dbHelper = DatabaseHelper.getInstance(this.activity);
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Same as the full constructor, except that no listener is set, so taps report nothing; edit
     * mode starts off, and screenWidth and density stay 0.
     */
    public RecipeAdapter(ImageLoaderHelper loaderHelper, Activity activity,
            List<LocalRecipeInfo> list, int coverHeight, boolean ownerMode) {
        this.activity = activity;
        this.imageLoader = loaderHelper;
        this.items.addAll(list);
        this.ownerMode = ownerMode;
        if (ownerMode) {
            for (LocalRecipeInfo recipeInfo : list) {
                if (recipeInfo.user_info != null
                        && recipeInfo.user_info.p != null && !"".equals(recipeInfo.user_info.p)) {
                    this.ownerAvatarUrl = recipeInfo.user_info.p;
                    break;
                }
            }
        }
        this.coverHeight = coverHeight;

        dbHelper = DatabaseHelper.getInstance(this.activity);
        database = dbHelper.getReadableDatabase();
    }

    public void setEditMode(boolean editMode) {
        // Redraws only on a real change, so calling it again with the same value does nothing.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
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
        // Every position reports id 0; getRecipeId returns the item's own id instead.
        return 0;
    }

    public String getRecipeId(int position) {
        return items.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // item_type can be 0, 1, 2 or -1. The value -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, which
        // the list does not recycle, and 0 to 2 fit under getViewTypeCount.
        return items.get(position).item_type;
    }

    @Override
    public int getViewTypeCount() {
        // Three recyclable types, 0, 1 and 2, even though 0 and 1 inflate the same layout.
        return 3;
    }

    /**
     * Skips any item already present according to equals: appending [a, b] to a list that holds b
     * adds only a. The list is redrawn even when nothing was added.
     */
    public void appendItems(List<LocalRecipeInfo> items) {
        for (LocalRecipeInfo localRecipeInfo : items) {
            if (!this.items.contains(localRecipeInfo)) {
                this.items.add(localRecipeInfo);
            }
        }
        notifyDataSetChanged();
    }

    public void insertItem(int index, LocalRecipeInfo newRecipeInfo) {
        // Inserts only when the item is not already present, and the index must lie between 0 and
        // size. The redraw below runs in either case.
        if (!items.contains(newRecipeInfo)) {
            items.add(index, newRecipeInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int item_type = items.get(position).item_type;
        RecipeViewHolder viewHolder_recipe = null;
        TopicViewHolder viewHolder_topic = null;
        SectionViewHolder viewHolder_section = null;
        // A new row has its views looked up once for its type, and the holder is kept as its tag.
        if (convertView == null) {
            switch (item_type) {
                case 0:
                case 1:
                    viewHolder_recipe = new RecipeViewHolder();
                    convertView = View.inflate(activity,
                            R.layout.item_collection_caidan, null);
                    // 封面
                    viewHolder_recipe.image1 = (ImageView) convertView
                            .findViewById(R.id.iv_11);
                    viewHolder_recipe.image2 = (ImageView) convertView
                            .findViewById(R.id.iv_12);
                    viewHolder_recipe.image3 = (ImageView) convertView
                            .findViewById(R.id.iv_13);
                    viewHolder_recipe.image4 = (ImageView) convertView
                            .findViewById(R.id.iv_14);
                    // 作者头像
                    viewHolder_recipe.avatar = (CircleRecyclingImageView) convertView
                            .findViewById(R.id.iv_my_author);
                    // 份数
                    viewHolder_recipe.countText = (TextView) convertView
                            .findViewById(R.id.tv_num);
                    // 标题
                    viewHolder_recipe.titleText = (TextView) convertView
                            .findViewById(R.id.tv_dish_name);
                    viewHolder_recipe.deleteButton = (Button) convertView
                            .findViewById(R.id.btn_delete);
                    // 描述
                    viewHolder_recipe.descText = (TextView) convertView
                            .findViewById(R.id.tv_desc);

                    viewHolder_recipe.divider = convertView
                            .findViewById(R.id.v_divider);

                    viewHolder_recipe.bottomDivider = convertView
                            .findViewById(R.id.bottom_divider);

                    View ll_ivs = convertView.findViewById(R.id.ll_ivs);
                    ViewGroup.LayoutParams params = ll_ivs.getLayoutParams();
                    // The cover strip height is set only at inflation; reused rows keep the height
                    // they already have.
                    params.height = coverHeight;
                    convertView.setTag(viewHolder_recipe);
                    break;
                case 2:
                    viewHolder_topic = new TopicViewHolder();
                    convertView = View.inflate(activity,
                            R.layout.item_collection_zt, null);
                    // 左侧封面
                    viewHolder_topic.coverImage = (ImageView) convertView.findViewById(R.id.iv_11);
                    viewHolder_topic.favContainer = convertView.findViewById(R.id.ll_fav_num);
                    viewHolder_topic.favCountText = (TextView) viewHolder_topic.favContainer.findViewById(R.id.tv_fav_num);
                    // 标题
                    viewHolder_topic.titleText = (TextView) convertView
                            .findViewById(R.id.tv_title);
                    // 描述
                    viewHolder_topic.descText = (TextView) convertView
                            .findViewById(R.id.tv_descr);

                    // 作者头像
                    viewHolder_topic.authorAvatar = (ImageView) convertView
                            .findViewById(R.id.iv_head);
                    // 作者名字
                    viewHolder_topic.authorName = (TextView) convertView
                            .findViewById(R.id.tv_name);

                    viewHolder_topic.divider = convertView.findViewById(R.id.v_divider);
                    convertView.findViewById(R.id.ll_ivs);
                    // 封面高度按屏幕宽度减去边距的三分之二计算
                    float margin = density * 20 / 160.0F;
                    // Example: with density 480 and screenWidth 1080, margin is 480 * 20 / 160 =
                    // 60 and the height is (1080 - 60) * 2 / 3 - 20 = 660 px.
                    int px = (int) ((screenWidth - margin) * 2.0F / 3.0F - 20.0F);
                    viewHolder_topic.coverImage.getLayoutParams().height = px;
                    viewHolder_topic.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);

                    convertView.setTag(viewHolder_topic);
                    break;

                case -1:
                    viewHolder_section = new SectionViewHolder();
                    convertView = View.inflate(activity,
                            R.layout.item_section_item_recommend_soft_del, null);
                    viewHolder_section.titleText = (TextView) convertView
                            .findViewById(R.id.tv_section_title);
                    viewHolder_section.deleteButton = (Button) convertView
                            .findViewById(R.id.btn_delete);
                    convertView.setTag(viewHolder_section);

                    break;
            }
        } else {
            // On reuse the tag is cast to the holder for the item's type. The list passes back
            // only rows of the same view type, and types 0 and 1 both hold a RecipeViewHolder.
            switch (item_type) {
                case 0:
                case 1:
                    viewHolder_recipe = (RecipeViewHolder) convertView
                            .getTag();
                    break;
                case 2:
                    viewHolder_topic = (TopicViewHolder) convertView.getTag();
                    break;
                case -1:
                    viewHolder_section = (SectionViewHolder) convertView.getTag();
                    break;
            }
        }
        // Read once here; the binding and the click listeners below all use this item.
        final LocalRecipeInfo itemInfo = items.get(position);
        switch (item_type) {
            case 0:
            case 1:

                viewHolder_recipe.divider.setVisibility(View.VISIBLE);
                viewHolder_recipe.bottomDivider.setVisibility(View.GONE);

                // The front panel is reset to white on every bind, just as the topic row's cover
                // strip is further down.
                View frontView = convertView.findViewById(R.id.front);
                frontView.setBackgroundColor(Color.WHITE);
                // 设置背景预览图
                if (itemInfo.photos != null) {
                    // 设置四张预览图片
                    if (itemInfo.photos.size() > 0) {
                        // Slot i loads photos[i] when the list has more than i entries; otherwise
                        // it gets the cd_nocp drawable. With two photos, image1 and image2 load
                        // and the other two show the drawable.
                        viewHolder_recipe.image1.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(itemInfo.photos.get(0),
                                viewHolder_recipe.image1);
                    } else {
                        viewHolder_recipe.image1
                                .setImageResource(R.drawable.cd_nocp);
                    }
                    if (itemInfo.photos.size() > 1) {
                        viewHolder_recipe.image2.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(itemInfo.photos.get(1),
                                viewHolder_recipe.image2);
                    } else {
                        viewHolder_recipe.image2
                                .setImageResource(R.drawable.cd_nocp);
                    }
                    if (itemInfo.photos.size() > 2) {
                        viewHolder_recipe.image3.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(itemInfo.photos.get(2),
                                viewHolder_recipe.image3);
                    } else {
                        viewHolder_recipe.image3
                                .setImageResource(R.drawable.cd_nocp);
                    }
                    if (itemInfo.photos.size() > 3) {
                        viewHolder_recipe.image4.setVisibility(View.VISIBLE);
                        imageLoader.loadImage(itemInfo.photos.get(3),
                                viewHolder_recipe.image4);
                    } else {
                        viewHolder_recipe.image4
                                .setImageResource(R.drawable.cd_nocp);
                    }
                } else {
                    // An item with no photo list at all shows the cd_nocp drawable in all four
                    // slots.
                    viewHolder_recipe.image1.setImageResource(R.drawable.cd_nocp);
                    viewHolder_recipe.image2.setImageResource(R.drawable.cd_nocp);
                    viewHolder_recipe.image3.setImageResource(R.drawable.cd_nocp);
                    viewHolder_recipe.image4.setImageResource(R.drawable.cd_nocp);
                }

                // 设置头像
                if (itemInfo.user_info != null && itemInfo.user_info.p != null) {
                    // The avatar shows only when the item has user_info with a non-null p.
                    // Otherwise it is made INVISIBLE rather than GONE, which keeps its space in
                    // the row.
                    viewHolder_recipe.avatar.setVisibility(View.VISIBLE);
                    // 设置头像是否带有会员标
                    if (ownerMode) {
                        // In owner mode the image comes from ownerAvatarUrl and the verified mark
                        // from the session's userInfo, not from this item.
                        imageLoader.loadImage(ownerAvatarUrl, viewHolder_recipe.avatar);
                        BitmapUtils.setUserVerified(viewHolder_recipe.avatar, UserSession.getInstance().userInfo);
                    } else {
                        BitmapUtils.setUserVerified(viewHolder_recipe.avatar, itemInfo.user_info);
                        imageLoader.loadImage(itemInfo.user_info.p, viewHolder_recipe.avatar);
                    }
                } else {
                    viewHolder_recipe.avatar.setVisibility(View.INVISIBLE);
                }
                // 设置标题
                viewHolder_recipe.titleText.setText(itemInfo.title);

                // 设置描述
                if (itemInfo.desc != null && !"".equals(itemInfo.desc) && !"null".equals(itemInfo.desc)) {
                    // desc and descr are synced on the item itself. A usable desc (not null, not
                    // empty, not the text "null") is copied to descr, and then a usable descr is
                    // copied back to desc. So desc "a" with descr "b" leaves both as "a", and an
                    // empty desc with descr "b" leaves both as "b".
                    itemInfo.descr = itemInfo.desc;
                }
                if (itemInfo.descr != null && !"".equals(itemInfo.descr) && !"null".equals(itemInfo.descr)) {
                    itemInfo.desc = itemInfo.descr;
                }

                // The description is also hidden when desc ends with the same suffix that the
                // count text below adds after recipe_num.
                if (itemInfo.desc == null || "".equals(itemInfo.desc) || "null".equals(itemInfo.desc) || itemInfo.desc.endsWith("篇菜谱")) {
                    viewHolder_recipe.descText.setVisibility(View.GONE);
                } else {
                    viewHolder_recipe.descText.setVisibility(View.VISIBLE);
                    viewHolder_recipe.descText.setText(itemInfo.desc);
                }

                // 菜的数量
                viewHolder_recipe.countText.setText(itemInfo.recipe_num + "篇菜谱");

                // Delete buttons follow editMode, which each bind reads again after setEditMode
                // redraws the list.
                if (editMode) {
                    viewHolder_recipe.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_recipe.deleteButton.setVisibility(View.GONE);
                }
                viewHolder_recipe.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            // The position used is the one captured at this bind, since the
                            // listener is replaced each time the row is bound.
                            itemListener.onDeleteClick(items, position, ownerMode);
                        }
                    }
                });
                break;
            case 2:
                // Only the row at position 0 shows the topic divider.
                if (position == 0) {
                    viewHolder_topic.divider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_topic.divider.setVisibility(View.GONE);
                }

                View llIvs = convertView.findViewById(R.id.ll_ivs);
                llIvs.setBackgroundColor(Color.WHITE);

                if (itemInfo.photo != null) {
                    viewHolder_topic.coverImage.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(itemInfo.photo, viewHolder_topic.coverImage);
                } else {
                    // An item with no photo keeps an INVISIBLE cover, so the row's layout does not
                    // shift.
                    viewHolder_topic.coverImage.setVisibility(View.INVISIBLE);
                }
                // fav_num is turned into text by concatenating it with an empty string.
                viewHolder_topic.favCountText.setText(itemInfo.fav_num + "");
                viewHolder_topic.titleText.setText(itemInfo.title);

                // A null or empty description, or the text "null", clears the field so that a
                // recycled row shows no stale text.
                if (itemInfo.descr != null && !"".equals(itemInfo.descr) && !"null".equals(itemInfo.descr)) {
                    viewHolder_topic.descText.setText(itemInfo.descr);
                } else {
                    viewHolder_topic.descText.setText("");
                }

                // The author name and avatar come from user_info when it is present. Without it
                // the name is cleared and the avatar is hidden but keeps its space.
                if (itemInfo.user_info != null) {
                    viewHolder_topic.authorAvatar.setVisibility(View.VISIBLE);
                    viewHolder_topic.authorName.setText(itemInfo.user_info.n);
                    imageLoader.loadImage(itemInfo.user_info.p, viewHolder_topic.authorAvatar);
                    BitmapUtils.setUserVerified(viewHolder_topic.authorAvatar, itemInfo.user_info);
                } else {
                    viewHolder_topic.authorName.setText("");
                    viewHolder_topic.authorAvatar.setVisibility(View.INVISIBLE);
                }

                if (editMode) {
                    viewHolder_topic.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder_topic.deleteButton.setVisibility(View.GONE);
                }
                viewHolder_topic.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onDeleteClick(items, position, ownerMode);
                        }
                    }
                });
                break;

            case -1:
                // A section row binds only its title.
                viewHolder_section.titleText.setText(items.get(position).title);

                viewHolder_section.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
        // Set on every row type, so a tap on the row reports onItemClick with the position from
        // this bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(items, position, ownerMode);
                }
            }
        });

        return convertView;
    }

    /**
     * Views of a type 2 row, kept as its tag. getView fills the cover, fav count, texts, author
     * views, divider and delete button.
     */
    class TopicViewHolder {
        ImageView coverImage;
        View favContainer;
        TextView favCountText;
        public TextView titleText;
        public TextView descText;
        View divider;
        TextView spareText1;
        View spareView1;
        TextView spareText2;
        TextView spareText3;
        View spareView2;
        TextView spareText4;
        TextView spareText5;
        TextView spareText6;

        public Button deleteButton;
        public TextView authorName;
        public ImageView authorAvatar;
    }

    /**
     * Views of a type 0 or 1 row, kept as its tag; image1 to image4 are the four cover slots.
     */
    class RecipeViewHolder {
        ImageView image1;// 背景图片
        ImageView image2;
        ImageView image3;
        ImageView image4;

        CircleRecyclingImageView avatar; // 作者头像
        TextView titleText; // 标题
        TextView descText;
        View divider;
        View bottomDivider;
        TextView countText;
        public Button deleteButton;
    }

    class FooterViewHolder {
        public LinearLayout container;
        public TextView title;
        public TextView subtitle;
        public TextView text2;
        public ImageView icon;
        public ImageView image2;
        public CircleRecyclingImageView avatar;
        public TextView nameText;
        public TextView countText;
        public Button button;
    }

    /**
     * Views of a type -1 row: its title and a delete button.
     */
    class SectionViewHolder {
        public Button deleteButton;
        TextView titleText;
    }
}
