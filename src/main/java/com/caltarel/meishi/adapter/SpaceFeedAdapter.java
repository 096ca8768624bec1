/*
 * Fills a list with a header view at position 0, followed by one of three content lists chosen by
 * type: 1 for recipes, 2 for works, 3 for topics. Works are laid out two per row, while recipes
 * and topics take one row each. When the active list is empty, a single placeholder row follows
 * the header. getCount recomputes the empty flag, and getItemViewType and getView then read it, so
 * the list has to ask for the count before it binds rows. setType clears the chosen list, the set
 * methods replace a list and allow the placeholder to show, and the add methods append. Taps open
 * detail activities and log a statistics event.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.RecipeData;
import com.caltarel.meishi.mode.TopicData;
import com.caltarel.meishi.mode.WorksData;
import com.caltarel.meishi.ui.ArticleDetailActivity;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.view.SHListPicGroupView;

import java.util.ArrayList;

public class SpaceFeedAdapter extends BaseAdapter {
    ArrayList<RecipeData> recipes;
    ArrayList<WorksData> works;
    ArrayList<TopicData> topics;
    /**
     * Inflated once, on first need, and reused for every placeholder row; showEmptyView reaches it
     * directly.
     */
    View emptyView;
    /**
     * Written only by getCount and read by getItemViewType and getView, so it reflects the size
     * the list saw at its last count.
     */
    boolean empty;
    /**
     * Stays false until setWorks is called, so before data arrives the placeholder row exists but
     * is hidden with GONE; the same holds for the other two flags.
     */
    boolean showEmptyWorks;
    boolean showEmptyTopic;
    boolean showEmptyRecipe;
    Context context;
    View headerView;
    /**
     * 1, 2 or 3 picks the list; any other value makes getCount return 0 and shows nothing.
     */
    int type;

    ImageLoaderHelper imageLoader;

    public SpaceFeedAdapter(Context context, View headerView, ImageLoaderHelper imageLoader) {
        this.context = context;
        this.headerView = headerView;
        this.type = type;
        this.imageLoader = imageLoader;
    }

    /**
     * Creates the list for the new type or empties it, then refreshes. It must run before getCount
     * is called for that type, since getCount reads the list's size.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            if (recipes == null) {
                recipes = new ArrayList<RecipeData>();
            } else {
                recipes.clear();
            }
        } else if (type == 2) {
            if (works == null) {
                works = new ArrayList<WorksData>();
            } else {
                works.clear();
            }
        } else if (type == 3) {
            if (topics == null) {
                topics = new ArrayList<TopicData>();
            } else {
                topics.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the header plus the content rows, or the header plus the placeholder when the list is
     * empty, giving 2. For works the rows are the size halved and rounded up: 5 works give 5/2 +
     * 5%2 + 1 = 4, a header and three pair rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (type == 1) {
            if (recipes.size() == 0) {
                empty = true;
                count = 2;
            } else {
                empty = false;
                count = recipes.size() + 1;
            }
        } else if (type == 2) {
            if (works.size() == 0) {
                empty = true;
                count = 2;
            } else {
                empty = false;
                count = works.size() / 2 + works.size()%2 + 1;
            }
        } else if (type == 3) {
            if (topics.size() == 0) {
                empty = true;
                count = 2;
            } else {
                empty = false;
                count = topics.size() + 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Six row kinds: 0 header, 1 recipe, 2 works pair, 3 topic, 4 article, 5 placeholder.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Recipe entries split into types 1 and 4 by is_recipe, so the list only hands getView a
     * recycled view of the same layout, and the holder casts there always match. The placeholder
     * check comes before position 0 is tested, but it only applies at position 1.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = 2;
        if (position == 1 && empty) {
            ret = 5;
        } else if (position == 0) {
            ret = 0;
        } else {
            if (type == 1) {
                ret = (1 == recipes.get(position - 1).is_recipe) ? 1 : 4;
            } else {
                if (type == 2) {
                    ret = 2;
                } else {
                    ret = 3;
                }
            }

        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The header ignores convertView and always returns the same headerView instance.
        if (position == 0) {
            convertView = headerView;
        } else if (position == 1 && empty) {
            // setClickable(false) on the placeholder lets taps on it trigger no action of its own.
            if (emptyView == null) {
                emptyView = View.inflate(context, R.layout.item_no_content, null);
                emptyView.setClickable(false);
            }
            // The placeholder's visibility is taken from the active type's flag on every bind,
            // which overrides any earlier showEmptyView call.
            if (type == 1) {
                if (showEmptyRecipe) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                if (showEmptyWorks) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } else if (type == 3) {
                if (showEmptyTopic) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
            convertView = emptyView;
        } else if (type == 1) {
            final RecipeData recipe = recipes.get(position - 1);

            if (1 == recipe.is_recipe) {
                RecipeViewHolder holder;
                if (convertView == null) {
                    holder = new RecipeViewHolder();

                    convertView = View.inflate(context, R.layout.item_activity_menulist2, null);
                    holder.recipeIcon = (ImageView) convertView.findViewById(R.id.dish_icon_item_activity_menulist2);
                    holder.hasVideoIcon = (ImageView) convertView.findViewById(R.id.iv_has_video);
                    holder.recipeNameText = (TextView) convertView.findViewById(R.id.dish_name_item_activity_menulist2);
                    holder.flavorIcon = (ImageView) convertView.findViewById(R.id.iv_icon_kouwei_and_gongyi);
                    holder.stepIcon = (ImageView) convertView.findViewById(R.id.iv_icon_step_and_time);
                    holder.flavorText = (TextView) convertView.findViewById(R.id.tv_kouwei_and_gongyi);
                    holder.stepText = (TextView) convertView.findViewById(R.id.tv_step_and_time);
                    holder.star1 = (ImageView) convertView.findViewById(R.id.iv_star_1);
                    holder.star2 = (ImageView) convertView.findViewById(R.id.iv_star_2);
                    holder.star3 = (ImageView) convertView.findViewById(R.id.iv_star_3);
                    holder.star4 = (ImageView) convertView.findViewById(R.id.iv_star_4);
                    holder.star5 = (ImageView) convertView.findViewById(R.id.iv_star_5);
                    holder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
                    // The divider is made visible once, at inflation; recycled recipe rows keep
                    // that state.
                    holder.bottomDivider.setVisibility(View.VISIBLE);

                    convertView.setTag(holder);
                } else {
                    holder = (RecipeViewHolder) convertView.getTag();
                }
                imageLoader.loadImage(recipe.titlepic, holder.recipeIcon);
                holder.recipeNameText.setText(recipe.title);
                String stepCount = CommonUtils.formatSteps(recipe.step, recipe.make_time);
                if (recipe.is_video == 1) {
                    holder.hasVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hasVideoIcon.setVisibility(View.GONE);
                }
                holder.stepText.setText(stepCount);

                // The step icon follows the formatted text: hidden when formatSteps returns null
                // or an empty string, shown otherwise.
                if (stepCount == null || "".equals(stepCount)) {
                    holder.stepIcon.setVisibility(View.GONE);
                } else {
                    holder.stepIcon.setVisibility(View.VISIBLE);
                }


                String flavor = CommonUtils.joinOrDefault(recipe.kouwei, recipe.gongyi);
                // All five stars are hidden before the switch because each case only turns stars
                // on; a recycled row would otherwise keep stars from a higher rating.
                holder.star1.setVisibility(View.GONE);
                holder.star2.setVisibility(View.GONE);
                holder.star3.setVisibility(View.GONE);
                holder.star4.setVisibility(View.GONE);
                holder.star5.setVisibility(View.GONE);
                // Rounds half up, e.g. rate "3.5" gives 4 and "2.4" gives 2. rate must parse as a
                // float. Grade 0, e.g. "0.2", shows no star; grades above 5 fall into default and
                // show all five stars.
                int grade = (int)(Float.valueOf(recipe.rate) + 0.5);
                switch (grade) {
                    case 0:
                        break;
                    default:
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        holder.star3.setVisibility(View.VISIBLE);
                        holder.star4.setVisibility(View.VISIBLE);
                        holder.star5.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.star1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        holder.star3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        holder.star3.setVisibility(View.VISIBLE);
                        holder.star4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        holder.star1.setVisibility(View.VISIBLE);
                        holder.star2.setVisibility(View.VISIBLE);
                        holder.star3.setVisibility(View.VISIBLE);
                        holder.star4.setVisibility(View.VISIBLE);
                        holder.star5.setVisibility(View.VISIBLE);
                        break;
                }
                holder.flavorText.setText(flavor);
                // Same rule as the step line: the flavor icon is hidden when the joined text is
                // null or empty.
                if (flavor == null || "".equals(flavor)) {
                    holder.flavorIcon.setVisibility(View.GONE);
                } else {
                    holder.flavorIcon.setVisibility(View.VISIBLE);
                }

                // Opens the recipe detail screen with the recipe id and title, then logs the
                // click. The article branch below passes the same extras to the article screen.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CookDetailActivity.class);
                        intent.putExtra("dish_id", recipe.id);
                        intent.putExtra("pre_title", "Ta的菜谱");
                        intent.putExtra("title", recipe.title);
                        context.startActivity(intent);
                        StatisticsHelper.logEvent(context, "OthersSpacePage1", "recipe_item_click");
                    }
                });
            } else {
                ArticleViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ArticleViewHolder();

                    convertView = View.inflate(context, R.layout.item_article_normal, null);
                    viewHolder.articleIcon = (ImageView) convertView.findViewById(R.id.article_icon_item_search_result);
                    viewHolder.articleName = (TextView) convertView.findViewById(R.id.article_name_item_search_result);
                    viewHolder.articleDesc = (TextView) convertView.findViewById(R.id.article_desc_item_search_result);
                    viewHolder.bottomDivider = convertView.findViewById(R.id.v_bottom_divider);
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ArticleViewHolder) convertView.getTag();
                }

                imageLoader.loadImage(recipe.titlepic, viewHolder.articleIcon);
                viewHolder.articleName.setText(recipe.title);
                viewHolder.articleDesc.setText(recipe.smalltext);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ArticleDetailActivity.class);
                        intent.putExtra("dish_id", recipe.id);
                        intent.putExtra("pre_title", "Ta的菜谱");
                        intent.putExtra("title", recipe.title);
                        context.startActivity(intent);
                        StatisticsHelper.logEvent(context, "OthersSpacePage1", "article_item_click");
                    }
                });
            }
        } else if (type == 2) {
            WorksData data;
            // Row p shows the works at indexes 2p-2 and 2p-1: row 1 gives 0 and 1, row 2 gives 2
            // and 3. At position 1 this branch yields 0, the same as the general formula.
            if (position == 1) {
                data = works.get(position - 1);
            } else {
                data = works.get(position * 2 - 2);
            }
            WorksViewHolder worksHolder;
            if (convertView == null) {
                worksHolder = new WorksViewHolder();

                convertView = View.inflate(context, R.layout.item_published_works, null);
                worksHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_image1);
                worksHolder.zan1Text = (TextView) convertView.findViewById(R.id.tv_zan1);
                worksHolder.zan2Layout = (LinearLayout) convertView.findViewById(R.id.ll_zan2);
                worksHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_image2);
                worksHolder.zan2Text = (TextView) convertView.findViewById(R.id.tv_zan2);

                convertView.setTag(worksHolder);
            } else {
                worksHolder = (WorksViewHolder) convertView.getTag();
            }

            // context must be a BaseActivity for this cast. Each image is half the screen width
            // minus 21dp; for example, a 1080px display with dip2px(21) equal to 63 gives 540 - 63
            // = 477.
            int imgWidth = ((BaseActivity)context).displayWidth / 2 - DensityUtils.dip2px(context, 21.0F);
            int oWidth = 0;
            int oHeight = 0;
            // A width or height that is null, empty or the text "null" counts as 0; other values
            // must parse as decimal integers.
            if (data.img.width == null || "".equals(data.img.width) || "null".equals(data.img.width)) {
                oWidth = 0;
            } else {
                oWidth = Integer.valueOf(data.img.width);
            }
            if (data.img.height == null || "".equals(data.img.height) || "null".equals(data.img.height)) {
                oHeight = 0;
            } else {
                oHeight = Integer.valueOf(data.img.height);
            }
            // Keeps the source aspect ratio: a 400x600 image at width 300 gets height 300*600/400
            // = 450. A zero width falls back to WRAP_CONTENT, which avoids dividing by zero.
            int imgHeight = oWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (imgWidth * oHeight * 1.0 / oWidth);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            worksHolder.image1.setLayoutParams(lp);
            imageLoader.loadImage(data.img.small, worksHolder.image1);
            worksHolder.zan1Text.setText(data.zan_num);
            final WorksData work = data;
            worksHolder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, HuodongWorkDetailActivity.class);
                    intent.putExtra("cid", work.id);
                    intent.putExtra("pre_title", "Ta的发布");
                    context.startActivity(intent);
                    StatisticsHelper.logEvent(context, "OthersSpacePage1", "works_item_click");
                }
            });

            // The second cell exists only when index 2p-1 is within the list; with 5 works, row 3
            // has index 5 past the end, so its second cell is hidden.
            if (works.size() > position * 2 - 1) {
                final WorksData data1 = works.get(position * 2 - 1);
                // A null entry or one with type 1 hides both the second image and its like count.
                if (data1 == null || data1.type == 1) {
                    worksHolder.image2.setVisibility(View.GONE);
                    worksHolder.zan2Layout.setVisibility(View.GONE);
                } else {
                    worksHolder.image2.setVisibility(View.VISIBLE);
                    // Missing sizes fall back to the first work's sizes
                    if (data1.img.width != null && !"".equals(data1.img.width) && !"null".equals(data1.img.width)) {
                        oWidth = Integer.valueOf(data1.img.width);
                    }
                    if (data1.img.height != null && !"".equals(data1.img.height) && !"null".equals(data1.img.height)) {
                        oHeight = Integer.valueOf(data1.img.height);
                    }

                    // The same aspect-ratio rule applies to the second image, using its own sizes
                    // or the first image's where its own are missing.
                    imgHeight = oWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (oHeight * imgWidth * 1.0 / oWidth);
                    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                    worksHolder.image2.setLayoutParams(lp1);
                    worksHolder.image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, HuodongWorkDetailActivity.class);
                            intent.putExtra("cid", data1.id);
                            intent.putExtra("pre_title", "Ta的发布");
                            context.startActivity(intent);
                            StatisticsHelper.logEvent(context, "OthersSpacePage1", "works_item_click");
                        }
                    });
                    worksHolder.zan2Layout.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(data1.img.small, worksHolder.image2);
                    worksHolder.zan2Text.setText(data1.zan_num);
                }
            } else {
                worksHolder.image2.setVisibility(View.GONE);
                worksHolder.zan2Layout.setVisibility(View.GONE);
            }

        } else if (type == 3) {
            final TopicData topic = topics.get(position - 1);
            TopicViewHolder topicHolder;
            if (convertView == null) {
                topicHolder = new TopicViewHolder();

                convertView = View.inflate(context, R.layout.item_published_topic, null);
                topicHolder.picGroupView = (SHListPicGroupView) convertView.findViewById(R.id.picGroupView);
                // The picture group is set up once per inflated row; each later bind only swaps
                // its images.
                topicHolder.picGroupView.configure(false, null);
                topicHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                topicHolder.zanCountText = (TextView) convertView.findViewById(R.id.tv_zan_count);
                topicHolder.fromNameText = (TextView) convertView.findViewById(R.id.tv_from);
                topicHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
                topicHolder.followText = (TextView) convertView.findViewById(R.id.tv_follow);

                convertView.setTag(topicHolder);
            } else {
                topicHolder = (TopicViewHolder) convertView.getTag();
            }

            topicHolder.picGroupView.bindImageList(imageLoader, topic.imgs, false);
            topicHolder.contentText.setText(topic.summary);
            topicHolder.zanCountText.setText(topic.ding_num);
            topicHolder.followText.setText(topic.comment_num + "跟帖");
            // Without a source, the icon and name are cleared so a recycled row does not show the
            // previous topic's source.
            if (topic.from != null) {
                imageLoader.loadImage(topic.from.img, topicHolder.typeIcon);
                topicHolder.fromNameText.setText(topic.from.name);
            } else {
                topicHolder.typeIcon.setImageDrawable(null);
                topicHolder.fromNameText.setText("");
            }

            // Passes both gid and tid so the detail screen can find the topic.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TopicDetailActivity.class);
                    intent.putExtra("gid", topic.gid);
                    intent.putExtra("tid", topic.tid);
                    intent.putExtra("pre_title", "Ta的发布");
                    context.startActivity(intent);
                    StatisticsHelper.logEvent(context, "OthersSpacePage1", "topic_item_click");
                }
            });
        }
        return convertView;
    }

    /**
     * Appends only when setType or setRecipes has created the list; otherwise the call is ignored.
     * addeds must not be null, because ArrayList.addAll throws on null. The same applies to
     * addWorks and addTopics.
     */
    public void addRecipes(ArrayList<RecipeData> addeds) {
        if (recipes != null) {
            recipes.addAll(addeds);
            notifyDataSetChanged();
        }
    }

    public void addWorks(ArrayList<WorksData> addeds) {
        if (works != null) {
            works.addAll(addeds);
            notifyDataSetChanged();
        }
    }

    public void addTopics(ArrayList<TopicData> addeds) {
        if (topics != null) {
            topics.addAll(addeds);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list with a new one holding sets, which must not be null, and enables the
     * recipe placeholder, so an empty result now shows it. setWorks and setTopics follow the same
     * pattern.
     */
    public void setRecipes(ArrayList<RecipeData> sets) {
        showEmptyRecipe = true;
        recipes = new ArrayList<RecipeData>();
        recipes.addAll(sets);
        notifyDataSetChanged();
    }

    public void setWorks(ArrayList<WorksData> sets) {
        showEmptyWorks = true;
        works = new ArrayList<WorksData>();
        works.addAll(sets);
        notifyDataSetChanged();
    }

    public void setTopics(ArrayList<TopicData> sets) {
        showEmptyTopic = true;
        topics = new ArrayList<TopicData>();
        topics.addAll(sets);
        notifyDataSetChanged();
    }

    /**
     * Shows the cached placeholder at once without changing the flags, so the next bind of that
     * row sets its visibility from the flags again. It does nothing before the placeholder has
     * first been inflated.
     */
    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Holds the recipe row's views, found once at inflation.
     */
    private class RecipeViewHolder {
        /**
         * 菜品图片
         */
        public ImageView recipeIcon;

        /**
         * 是否含视频标识
         */
        public ImageView hasVideoIcon;

        /**
         * 菜品名称
         */
        public TextView recipeNameText;
        /**
         * 分星图
         */
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;

        /**
         * 口味
         */
        public ImageView flavorIcon;
        public TextView flavorText;

        /**
         * 步骤
         */
        public ImageView stepIcon;
        public TextView stepText;
        View bottomDivider;
    }

    class ArticleViewHolder {
        /**
         * 图标
         */
        ImageView articleIcon;
        /**
         * 标题
         */
        TextView articleName;
        /**
         * 文章描述
         */
        TextView articleDesc;
        /**
         * 操作按钮
         */
        public Button actionButton;

        View bottomDivider;
    }

    /**
     * Holds the topic row's views, filled at inflation and reused on recycle.
     */
    private class TopicViewHolder {
        public SHListPicGroupView picGroupView;
        public ImageView unusedIcon;
        public TextView zanCountText;
        public TextView contentText;
        public TextView fromNameText;
        public ImageView typeIcon;
        public TextView followText;
    }


    /**
     * Holds both cells of a works row; the second cell's views are hidden when there is no second
     * work or its type is 1.
     */
    private class WorksViewHolder {
        public LinearLayout zan2Layout;
        public TextView zan2Text;
        public ImageView image2;
        public TextView zan1Text;
        public ImageView image1;
    }
}
