/*
 * Builds and shows three kinds of dialogs: a loading dialog that can't be cancelled and shows a
 * custom text layout, an alert with a fixed title and no buttons, and a full-screen tip sheet for
 * a cooking step. The tip sheet takes its background, text and divider colors from
 * AppConfig.nightMode. It fills its views from the step's paragraphs and loads a paragraph image
 * through ImageLoaderHelper, resizing the image view once its width is known.
 */
package com.caltarel.meishi.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.view.MaskImageView;

public class DialogHelper {
    public static ProgressDialog showLoadingDialog(Context context, String content) {
        View view = View.inflate(context, R.layout.item_dialog_register, null);
        TextView text_msg = (TextView) view.findViewById(R.id.tv_content);
        text_msg.setText(content);

        ProgressDialog dialog = new ProgressDialog(context);
        // Back presses can't dismiss it, so the caller must keep the returned dialog and dismiss
        // it.
        dialog.setCancelable(false);
        dialog.show();
        // This call comes after show() because the dialog builds its own progress layout when
        // show() first creates it; if it came earlier, the custom view would be replaced.
        dialog.setContentView(view);
        return dialog;
    }


    public static AlertDialog showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(message);
        // No buttons are added, so the dialog closes only by being cancelled or by a dismiss()
        // call on the returned dialog.
        final AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    public static void showCookingTip(Context context, final CookingStepKitchenMode cookingStep) {
        final TextView titleView;
        final TextView contentView;
        final MaskImageView imageView;
        final View divider;
        ImageView close;
        final LinearLayout rootView;
        // Each tip dialog gets its own helper, with loading_common_img as the placeholder while
        // the step image loads.
        final ImageLoaderHelper imageHelper = new ImageLoaderHelper(R.drawable.loading_common_img);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown first so that the alert content it installs on first show can't
        // overwrite the tip layout set below.
        dialog.show();
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setContentView(R.layout.dialog_little_tip);
        dialog.setCanceledOnTouchOutside(true);
        titleView = (TextView) window.findViewById(R.id.tv_tip_title);
        contentView = (TextView) window.findViewById(R.id.tv_content);
        imageView = (MaskImageView) window.findViewById(R.id.iv_little_tip_img);
        divider = (View) window.findViewById(R.id.v_little_tip_line);
        close = (ImageView) window.findViewById(R.id.iv_tip_cancle);
        rootView = (LinearLayout) window.findViewById(R.id.root);
        int colorE6FFFFFF = Color.parseColor("#E6FFFFFF");
        int color707070 = Color.parseColor("#707070");
        int color333333 = Color.parseColor("#333333");
        // Night mode uses dark backgrounds and grey text for both title and content; day mode uses
        // a mostly opaque white background, a black title and dark grey content.
        if (AppConfig.nightMode) {
            rootView.setBackgroundColor(Color.parseColor("#252525"));
            titleView.setTextColor(color707070);
            contentView.setTextColor(color707070);
            divider.setBackgroundColor(Color.parseColor("#353535"));
        } else {
            rootView.setBackgroundColor(colorE6FFFFFF);
            titleView.setTextColor(0xff000000);
            contentView.setTextColor(color333333);
            divider.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        imageView.setNightMode(AppConfig.nightMode);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Every paragraph writes to the same title, content and image views, so the last
        // paragraph's values are the ones left showing; an empty list leaves the views unfilled.
        if (cookingStep.text.size() > 0) {
            for (int i = 0; i < cookingStep.text.size(); i++) {
                System.out.println(cookingStep.text.size());
                final CookDetailCookingParagraph paragraph = cookingStep.text.get(i);
                titleView.setText(paragraph.stips.title);
                contentView.setText(paragraph.stips.content);
                // With no image, the image view is removed from the layout and the divider is
                // shown; otherwise it is the reverse.
                if (TextUtils.isEmpty(paragraph.stips.image)) {
                    imageView.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the resize runs once, on the
                            // first layout pass, when the view width is known.
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Scale the image height to the view width, keeping the aspect ratio
                            int width = imageView.getWidth();
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Width and height arrive as strings and are parsed here; a
                            // non-numeric value throws NumberFormatException inside the layout
                            // callback.
                            int w = Integer.parseInt(paragraph.stips.width);
                            int h = Integer.parseInt(paragraph.stips.height);
                            // Example: a 600×400 image in a 300-pixel-wide view gives a ratio of
                            // 2.0 and a height of 200.
                            float ratio = (float) (w * 1.0 / width);
                            params.width = width;
                            params.height = (int) (h / ratio);
                            imageView.setLayoutParams(params);
                        }
                    });
                    // Loading starts right away; the layout callback only resizes the view and
                    // does not wait for the bitmap.
                    imageHelper.loadImage(paragraph.stips.image, imageView);
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }
}
