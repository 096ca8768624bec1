/*
 * Lays out DishCommentTag labels as colored text chips that wrap onto new lines, placing each chip
 * with absolute left and top margins inside this RelativeLayout. setTags builds one TextView per
 * tag, measures it, and either appends it to the current line or starts a new line when it would
 * pass maxDisplayWidth. setMode later recolors the existing chips for night or day, reading colors
 * back from the stored tags list by child index, so it relies on the children being exactly the
 * chips setTags added, in tag order.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishCommentTag;
import com.caltarel.meishi.util.DensityUtils;

import java.util.List;

public class DishCommentTagView extends RelativeLayout {

    /**
     * Last list given to setTags; setMode indexes into it by child position.
     */
    List<DishCommentTag> tags;
    /**
     * Pixel gaps between chips on a line and between lines; read from attributes, else defaulted
     * to 5dp.
     */
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int textColor = Color.parseColor("#ffffff");
    private int nightTextColor = Color.parseColor("#a8a8a8");

    public DishCommentTagView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public DishCommentTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public DishCommentTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * Attributes are read by position 0 and 1 of the styleable. A value of 0, whether set in XML
     * or absent, is replaced by the 5dp default, so a zero gap cannot be configured.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.DishCommentTagView);
            if (a != null) {
                horizontalSpacing = a.getDimensionPixelOffset(0, 0);
                verticalSpacing = a.getDimensionPixelOffset(1, 0);
                a.recycle();
            }
        }

        if (horizontalSpacing == 0) {
            horizontalSpacing = DensityUtils.dip2px(context, 5.0F);
        }

        if (verticalSpacing == 0) {
            verticalSpacing = DensityUtils.dip2px(context, 5.0F);
        }
    }

    /**
     * True selects night colors. Each chip's background is rebuilt from the tag's n_color or
     * color; when parsing throws for any reason, the fixed fallback color set just before the try
     * stays.
     */
    public void setMode(boolean mode) {

        if (mode) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    TextView tag = (TextView) child;

                    tag.setTextColor(nightTextColor);
                    int color= Color.parseColor("#935656");
                    try {
                        color = Color.parseColor(tags.get(i).n_color);
                    } catch (Exception e) {
                    }
                    child.setBackgroundDrawable(new ColorOverlayDrawable(5.0F, color));
                }
            }
        } else {

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    TextView tag = (TextView) child;
                    tag.setTextColor(this.textColor);
                    int color = Color.parseColor("#ff4c39");
                    try {
                        color = Color.parseColor(tags.get(i).color);
                    } catch (Exception e) {
                    }
                    child.setBackgroundDrawable(new ColorOverlayDrawable(5.0F, color));
                }
            }
        }
    }

    /**
     * Does nothing when maxDisplayWidth is 0 or less, leaving the old chips and tags in place. A
     * null or empty list hides the view with GONE.
     */
    public void setTags(int maxDisplayWidth, List<DishCommentTag> tags,
                        boolean mode) {
        if (maxDisplayWidth > 0) {
            this.tags = tags;
            removeAllViews();

            if (tags != null && tags.size() > 0) {
                setVisibility(View.VISIBLE);

                // tagIndex counts chips on the current line from 0; it is reset to 0 when a line
                // wraps, so the next chip adds a gap.
                int tagIndex = -1;
                int lineIndex = 0;

                int lineWidth = 0;

                for (DishCommentTag tag : tags) {

                    tagIndex += 1;

                    TextView tagView = new TextView(getContext());
                    // These padding values are in pixels, not dp.
                    tagView.setPadding(10, 4, 10, 4);
                    tagView.setText(tag.title);
                    tagView.setTextColor(this.textColor);

                    int color = Color.parseColor("#ff4c39");
                    try {
                        color = Color.parseColor(tag.color);
                    } catch (Exception e) {
                    }

                    int nightColor =Color.parseColor("#935656");
                    try {
                        nightColor = Color.parseColor(tag.n_color);
                    } catch (Exception e) {
                    }

                    if (!mode) {
                        tagView.setTextColor(this.textColor);
                        tagView.setBackgroundDrawable(new ColorOverlayDrawable(5.0F, color));

                    }else {
                        tagView.setTextColor(this.nightTextColor);
                        tagView.setBackgroundDrawable(new ColorOverlayDrawable(5.0F, nightColor));
                    }



                    // UNSPECIFIED in both directions gives the chip's natural single-line size
                    // including padding, so the fit test below uses its full width.
                    tagView.measure(View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    int measureWidth = tagView.getMeasuredWidth();

                    // Every chip after the first on a line carries the horizontal gap in front of
                    // it.
                    if (tagIndex > 0) {
                        measureWidth += horizontalSpacing;
                    }

                    if (measureWidth + lineWidth <= maxDisplayWidth) {

                        RelativeLayout.LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        if (tagIndex > 0) {
                            params.leftMargin = lineWidth + horizontalSpacing;
                        } else {
                            params.leftMargin = 0;
                        }
                        // The top offset uses this chip's own height, so lines line up only while
                        // all chips share one height.
                        params.topMargin = lineIndex
                                * (verticalSpacing + tagView.getMeasuredHeight());
                        tagView.setLayoutParams(params);
                        lineWidth = lineWidth + measureWidth;
                    } else {

                        lineIndex += 1;
                        tagIndex = 0;

                        RelativeLayout.LayoutParams params = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        params.leftMargin = 0;
                        params.topMargin = lineIndex
                                * (verticalSpacing + tagView.getMeasuredHeight());
                        tagView.setLayoutParams(params);

                        // No gap is counted here, since the chip starts the new line.
                        lineWidth = tagView.getMeasuredWidth();
                    }

                    addView(tagView);
                }
            } else {
                setVisibility(View.GONE);
            }
        }
    }
}
