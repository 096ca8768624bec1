/*
 * Pages through a recipe's steps in kitchen mode: one page per step, plus a trailing finished-dish
 * page when the last step has pictures. instantiateItem builds every page anew, adding the step's
 * first picture or a placeholder. addParagraphImage sizes each image to the screen width by its
 * aspect ratio. Tapping an image area toggles the host activity's header, tools and buttons, with
 * controlsVisible shared by all pages. The adapter reads and writes public fields of
 * CookStepKitchenModeActivity, so these must be set before the first page is built.
 */
package com.caltarel.meishi.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.CookStepKitchenModeActivity;
import com.caltarel.meishi.ui.ReleaseWorkActivity2;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;

public class CookStepPagerAdapter extends PagerAdapter {

    CookStepKitchenModeActivity activity;
    /**
     * Shared by every page's tap listener, so hiding controls on one page counts for all pages.
     */
    boolean controlsVisible = true;
    boolean loaded;

    /**
     * True when the last step has at least one picture, which adds one page to getCount.
     */
    boolean hasDishPics = false;

    ArrayList<CookingStepKitchenMode> steps = new ArrayList<CookingStepKitchenMode>();

    String dishId;
    /**
     * Starts as the last step's pictures, but instantiateItem replaces it with the pictures of any
     * step it builds that has some.
     */
    List<CookDetailCookingParagraph> dishPics = new ArrayList<CookDetailCookingParagraph>();
    private Typeface typeface;
    int pageOffset = 1;
    int stepIndex = 0;

    /**
     * The step list is kept by reference, not copied. The last step's pic list must not be null,
     * since its size is read.
     */
    public CookStepPagerAdapter(CookStepKitchenModeActivity a,
            ArrayList<CookingStepKitchenMode> s, String dishId) {
        activity = a;
        steps = s;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/FZXiHei-YS01.ttf");
        this.dishId = dishId;
        // pictures of the last step make up an extra finished-dish page
        int dishIndex = steps.size() - 1;
        // Only the last index does anything. For example, with 5 steps dishIndex is 4, and step
        // 4's pictures become dishPics; an empty list leaves dishIndex at -1 and adds no dish
        // page.
        for (int i = 0; i < steps.size(); i++) {
            if (i == dishIndex) {
                dishPics = steps.get(i).pic;
                if (dishPics.size() > 0) {
                    hasDishPics = true;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // For example, 5 steps with dish pictures give 6 pages: positions 0 to 4 are steps and 5
        // is the dish page.
        return hasDishPics ? steps.size() + 1 : steps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Nothing is cached, so a page that comes back into range is rebuilt from scratch.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View normalView;
        if (position < steps.size()) {
            normalView = View.inflate(activity, R.layout.item_pager_kitchmode, null);

            CookingStepKitchenMode mode = steps.get(position);

            LinearLayout dataContainer = (LinearLayout) normalView
                    .findViewById(R.id.ll_content);
            dataContainer.removeAllViews();
            // A step without a first picture shows a centered placeholder with 16dp margins on the
            // top and sides.
            if (mode.firstPic == null) {
                ImageView placeholder = new ImageView(activity);
                placeholder.setBackgroundResource(R.drawable.cook_bigpic_nopic_p);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtils.dip2px(activity, 16),
                        DensityUtils.dip2px(activity, 16), DensityUtils.dip2px(activity, 16), 0);
                params.gravity = Gravity.CENTER;
                dataContainer.addView(placeholder, params);
            }

            // The first picture gets node 0, which makes it span the full width with no margins.
            int p = 0;
            if (mode.firstPic != null) {
                addParagraphImage(dataContainer, mode.firstPic, p++);
            }
            for (int i = 0; i < (mode.text.size() > 0 ? mode.text.size() : 0); i++) {
                p++;
            }

            // The dish page therefore shows the pictures of the most recently built step that had
            // any.
            if (mode.pic.size() > 0) {
                this.dishPics = mode.pic;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 16));
            // A 16dp blank spacer ends every step page.
            dataContainer.addView(new View(activity), params);

            normalView.setId(position);
            container.addView(normalView);
        } else {
            normalView = View.inflate(activity, R.layout.item_pager_dishbigpic, null);

            LinearLayout dataContainer = (LinearLayout) normalView
                    .findViewById(R.id.ll_content_cheng);
            dataContainer.removeAllViews();
            // Dish pictures start at node 1, so each one gets 16dp side margins and fits the
            // screen width minus 32dp.
            int p = 1;
            for (int k = 0; k < (dishPics.size() > 0 ? dishPics.size() : 0); k++) {
                addParagraphImage(dataContainer, dishPics.get(k), p++);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dataContainer.addView(new View(activity), params);

            container.addView(normalView);
        }

        return normalView;
    }

    /**
     * Keeps each picture's aspect ratio. With screenWidth 1080, w 600 and h 400, node 0 gets
     * height 1080 * 400 / 600 = 720. At node 1, with 32dp as 96px, the height is 984 * 400 / 600 =
     * 656. Pictures without a positive w and h fall back to wrap_content.
     */
    public void addParagraphImage(LinearLayout dataContainer,
            CookDetailCookingParagraph paragraph, int node) {
        ImageView iv = new ImageView(activity);
        iv.setFocusable(false);
        iv.setEnabled(false);
        LinearLayout.LayoutParams params;
        if (paragraph.h > 0 && paragraph.w > 0) {
            int px = activity.screenWidth;
            int paddingPX = 0;
            if (node != 0) {
                paddingPX = DensityUtils.dip2px(activity, 16 + 16);
            }
            // Dividing by w * 1.0 makes the division floating point, and the cast then truncates
            // the result.
            int py = (int) ((px - paddingPX) * paragraph.h
                    / (paragraph.w * 1.0));

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, py);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        if (node != 0) {
            params.setMargins(DensityUtils.dip2px(activity, 16), DensityUtils.dip2px(activity, 16),
                    DensityUtils.dip2px(activity, 16), 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        dataContainer.addView(iv, params);
        // The activity's shared image loader fills the view from paragraph.d.
        activity.placeholderImage.loadImage(paragraph.d, iv);
        activity.pageChanged = controlsVisible;

        // The image is unfocusable and disabled, and taps are handled by this listener on the
        // container; each call replaces the container's listener with an equivalent one.
        dataContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap hides the five controls and clears controlsVisible. On the next
                // tap, a currentStepIndex of steps.size() + 1 brings back only the header and
                // close button; otherwise all five return and the flag is set again.
                if (controlsVisible) {
                    activity.pageDataLayout.setVisibility(View.GONE);
                    activity.bottomToolsLayout.setVisibility(View.GONE);
                    activity.headLayout.setVisibility(View.GONE);
                    activity.closeButton.setVisibility(View.GONE);
                    activity.reportButton.setVisibility(View.GONE);

                    controlsVisible = false;
                    return;
                }
                if (activity.currentStepIndex == steps.size() + 1) {
                    activity.headLayout.setVisibility(View.VISIBLE);
                    activity.closeButton.setVisibility(View.VISIBLE);
                } else {
                    activity.pageDataLayout.setVisibility(View.VISIBLE);
                    activity.bottomToolsLayout.setVisibility(View.VISIBLE);
                    activity.headLayout.setVisibility(View.VISIBLE);
                    activity.closeButton.setVisibility(View.VISIBLE);
                    activity.reportButton.setVisibility(View.VISIBLE);

                    controlsVisible = true;
                }
            }
        });
    }

    /**
     * A null d gives empty text, and "@@@@" runs become ".". The text is 22sp and #333333, with
     * 30dp side margins and a 14dp top margin.
     */
    public void addParagraphText(final LinearLayout dataContainer,
            CookDetailCookingParagraph paragraph, int node) {
        TextView tv = new TextView(activity);
        tv.setTypeface(typeface);
        String content = "";
        if (paragraph.d != null) {
            if (paragraph.d.contains("@")) {
                content = paragraph.d.replace("@@@@", ".");
            } else {
                content = paragraph.d;
            }
        } else {
            content = "";
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dip2px(activity, 14);
        params.leftMargin = DensityUtils.dip2px(activity, 30);
        params.rightMargin = DensityUtils.dip2px(activity, 30);
        tv.setText(content);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
        tv.setTextColor(Color.parseColor("#333333"));
        dataContainer.addView(tv, params);
    }

    /**
     * Tapping the page opens the login dialog when no one is logged in. Otherwise it opens
     * ReleaseWorkActivity2 with this dish's id and logs the upload event.
     */
    public View createUploadView() {
        View view = View.inflate(activity, R.layout.item_upload_pager_kitchmode, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_upload);
        iv.setImageBitmap(BitmapUtils.decodeRawResource(activity, R.drawable.datu_upload));
        View dataContainer = view.findViewById(R.id.ll_content);
        dataContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().userInfo == null) {
                    TextUtils2.showLoginDialog(activity, 3, null, null);
                } else {
                    Intent intent = new Intent(activity, ReleaseWorkActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("dish_id", dishId);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                    StatisticsHelper.logEvent(activity, "msj4_recipeStepBrowse", "uploadRecipe");
                }
            }
        });
        return view;
    }

}
