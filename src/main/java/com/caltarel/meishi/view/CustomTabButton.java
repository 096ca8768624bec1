/*
 * A two-button segmented control laid out horizontally with a 1 dp inset. initView inflates a
 * layout only to take its two buttons, detaches them and adds them here. A click updates the
 * highlight and then reports index 0 or 1 to the listener. The selected button gets selectColor as
 * background and unselectColor as text; the other button gets the reverse.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.DensityUtils;

public class CustomTabButton extends LinearLayout {

    private int selectColor = Color.parseColor("#FF4C39");
    private int unselectColor = Color.parseColor("#FFFFFF");
    /**
     * Corner radius passed to ColorOverlayDrawable in setSelectColor. setRadius affects only later
     * calls to setSelectColor.
     */
    private int radius = 8;
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Starts at 0, but colors are applied only by updateSelection. That runs on a click or a color
     * setter, so until then the buttons keep the inflated layout's look.
     */
    private int selectedIndex = 0;
    private OnTabClickListener tabClickListener;

    public CustomTabButton(Context context) {
        super(context);
        initView(context);
    }

    public CustomTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnTabClickListener(OnTabClickListener listener){
        this.tabClickListener = listener;
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        int padding = DensityUtils.dip2px(context, 1);
        // The 1 dp padding lets this view's background, set in setSelectColor, show as an edge
        // around the buttons.
        setPadding(padding, padding, padding, padding);

        ViewGroup viewGroup = (ViewGroup) View.inflate(context, R.layout.custom_tab_button, null);

        leftButton = (Button) viewGroup.findViewById(R.id.btn_tab1);
        rightButton = (Button) viewGroup.findViewById(R.id.btn_tab2);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelection(0);
                if (tabClickListener != null)
                    tabClickListener.onTabClick(0);

            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelection(1);
                if (tabClickListener != null)
                    tabClickListener.onTabClick(1);

            }
        });
        // Detaches the buttons from the inflated parent, because a view that still has a parent
        // cannot be added to another one.
        viewGroup.removeAllViews();
        addView(leftButton);
        addView(rightButton);
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        // Also replaces this view's background with a rounded color drawable using the current
        // radius.
        setBackgroundDrawable(new ColorOverlayDrawable(radius, this.selectColor));
        updateSelection(selectedIndex);
    }

    public void setUnselectColor(int unselectColor) {
        this.unselectColor = unselectColor;
        updateSelection(selectedIndex);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private Button leftButton;
    private Button rightButton;

    private void updateSelection(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Index 0 highlights the left button; any other value highlights the right one.
        if (this.selectedIndex == 0) {
            leftButton.setBackgroundColor(selectColor);
            leftButton.setTextColor(unselectColor);
            rightButton.setBackgroundColor(unselectColor);
            rightButton.setTextColor(selectColor);
        } else {
            rightButton.setBackgroundColor(selectColor);
            rightButton.setTextColor(unselectColor);
            leftButton.setBackgroundColor(unselectColor);
            leftButton.setTextColor(selectColor);
        }
    }

    public void setTabText(String leftTxt, float leftSize, String rightTxt,
                           float rightSize) {
        leftButton.setText(leftTxt);
        // Sizes are in sp.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftSize);
        rightButton.setText(rightTxt);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightSize);
    }

}
