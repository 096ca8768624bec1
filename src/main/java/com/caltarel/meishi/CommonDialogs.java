/*
 * Builds three kinds of centered, full-width dialogs from app layouts: a two-button message
 * dialog, the same with a title, and a multi-choice feedback dialog whose checkboxes come from a
 * list. Each method returns null without showing anything when the context is a finishing
 * Activity. Otherwise it shows the dialog, swaps in its own layout, wires the listeners and
 * returns the shown dialog. The button dialogs dismiss themselves before reporting 0 for the left
 * button or 1 for the right through ButtonClickListener. The feedback dialog never dismisses
 * itself and hands the dialog to its FeedbackListener instead.
 */
package com.caltarel.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.netresponse.FragmentHomeNewResult3;
import com.caltarel.meishi.util.DensityUtils;

import java.util.List;

public final class CommonDialogs {
  /**
   * Callbacks for showFeedbackDialog; each one receives the dialog, so the receiver decides when
   * to dismiss it, because no handler in that method ever does.
   */
  public interface FeedbackListener<T> {
    public void onConfirm(AlertDialog dlg, View vb);

    /**
     * Called on every check and uncheck with the list element behind that checkbox, so the
     * receiver must track the current selection itself.
     */
    public void onOptionChecked(AlertDialog dlg, T o, boolean isChecked);

    public void onMoreClick(AlertDialog dlg, View v);
  }
  /**
   * Shows a message with two buttons from the dialog_common layout; the listener may be null, in
   * which case a button tap only dismisses the dialog.
   */
  public static AlertDialog showTwoButtonDialog(final Context context, String msg, String leftText, String rightTest,
      final ButtonClickListener listener) {
    // Only Activity contexts are checked for finishing; a finishing one yields null, so callers
    // must null-check the result.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      if (activity.isFinishing()) {
        return null;
      }
    }

    final AlertDialog dialog = new AlertDialog.Builder(context).create();
    // show() runs before the window is customized, so the AlertDialog has already created its own
    // content; setting the window content afterwards replaces that content instead of being
    // overwritten when the dialog is first shown.
    dialog.show();

    Window window = dialog.getWindow();
    // Full width, content height and center gravity are applied after show so they override the
    // theme's default dialog size.
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    attributes.gravity = Gravity.CENTER;
    window.setAttributes(attributes);

    window.setContentView(R.layout.dialog_common);
    dialog.setCanceledOnTouchOutside(true);

    TextView tvMsg = (TextView) window.findViewById(R.id.tv_message);
    TextView tvLeft = (TextView) window.findViewById(R.id.tv_left);
    TextView tvRight = (TextView) window.findViewById(R.id.tv_right);

    tvMsg.setText(msg);
    tvLeft.setText(leftText);
    tvRight.setText(rightTest);

    // The dialog is dismissed before the listener runs, so the callback sees a closed dialog; 0
    // identifies the left button.
    tvLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        if (listener != null) {
          listener.onButtonClick(0);
        }
      }
    });

    // Same order as the left button, reporting 1 for the right one.
    tvRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        if (listener != null) {
          listener.onButtonClick(1);
        }
      }
    });

    return dialog;
  }

  /**
   * Same flow as showTwoButtonDialog but with dialog_common2, which adds a title view; button
   * types are again 0 for left and 1 for right.
   */
  public static AlertDialog showTitledDialog(final Context context, String title, String msg, String leftText,
                                             String rightTest, final ButtonClickListener listener) {
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      if (activity.isFinishing()) {
        return null;
      }
    }

    final AlertDialog dialog = new AlertDialog.Builder(context).create();
    dialog.show();

    Window window = dialog.getWindow();
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
    attributes.gravity = Gravity.CENTER;
    window.setAttributes(attributes);

    window.setContentView(R.layout.dialog_common2);
    dialog.setCanceledOnTouchOutside(true);

    TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
    TextView tvMsg = (TextView) window.findViewById(R.id.tv_message);
    TextView tvLeft = (TextView) window.findViewById(R.id.tv_left);
    TextView tvRight = (TextView) window.findViewById(R.id.tv_right);

    tvTitle.setText(title);
    tvMsg.setText(msg);
    tvLeft.setText(leftText);
    tvRight.setText(rightTest);

    tvLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        if (listener != null) {
          listener.onButtonClick(0);
        }
      }
    });

    tvRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        if (listener != null) {
          listener.onButtonClick(1);
        }
      }
    });

    return dialog;
  }

  /**
   * buttonType is 0 for the left button and 1 for the right one in both two-button dialogs.
   */
  public interface ButtonClickListener{
    public void onButtonClick(int buttonType);
  }

  /**
   * Shows a titled checklist built from options; returns null when the Activity is finishing or
   * when options is null or empty, so an empty checklist is never shown.
   */
  public static <T> AlertDialog showFeedbackDialog(final Context context, String title, final List<T> options, final FeedbackListener<T> listener) {
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      if (activity.isFinishing()) {
        return null;
      }
    }

    if (options != null && options.size() > 0) {
      final AlertDialog dialog = new AlertDialog.Builder(context).create();
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
      attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
      attributes.gravity = Gravity.CENTER;
      window.setAttributes(attributes);

      window.setContentView(R.layout.dialog_home_zhuanti_feedback);
      dialog.setCanceledOnTouchOutside(true);

      TextView tvTile = (TextView) window.findViewById(R.id.tv_title);
      TextView tvMore = (TextView) window.findViewById(R.id.tv_more_feedback);
      // setFlags replaces every paint flag with the underline flag alone, which drops
      // anti-aliasing, so the next call turns it back on.
      tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      tvMore.getPaint().setAntiAlias(true);
      Button btnConfirm = (Button) window.findViewById(R.id.btn_comfirm);

      tvTile.setText(title);

      // Neither this link nor the confirm button dismisses the dialog; the listener gets the
      // dialog and must close it itself.
      tvMore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onMoreClick(dialog, v);
          }
        }
      });

      btnConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onConfirm(dialog, v);
          }
        }
      });

      LinearLayout llOptionContainer = (LinearLayout) window.findViewById(R.id.ll_options);

      // 每行三个选项
      int itemNum = options.size();
      // Trace for 7 options: i takes the values 0, 3 and 6, giving three rows, and the last row
      // shows only its first checkbox.
      for (int i = 0; i < itemNum; i += 3) {
        View optionLine = View.inflate(context, R.layout.dialog_home_zhuanti_feedback_item, null);
        CheckBox cb1 = (CheckBox) optionLine.findViewById(R.id.cb1);
        CheckBox cb2 = (CheckBox) optionLine.findViewById(R.id.cb2);
        CheckBox cb3 = (CheckBox) optionLine.findViewById(R.id.cb3);

        // All three start INVISIBLE rather than GONE, so a short last row keeps the space of its
        // empty slots and its boxes stay aligned with the columns above.
        cb1.setVisibility(View.INVISIBLE);
        cb2.setVisibility(View.INVISIBLE);
        cb3.setVisibility(View.INVISIBLE);

        llOptionContainer.addView(optionLine);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get a 15 dp top gap, converted to pixels for the device
        // density.
        if (i > 0) {
          params.topMargin = DensityUtils.dip2px(context, 15);
        }
        optionLine.setLayoutParams(params);

        if (i < itemNum) {
          cb1.setVisibility(View.VISIBLE);
          final T option = options.get(i);
          // The label comes from the text field of a HomeResultFeedbackOptions or from the String
          // itself; any other element type keeps the layout's checkbox text, but its element is
          // still reported when checked.
          if (option instanceof FragmentHomeNewResult3.HomeResultFeedbackOptions) {
            cb1.setText(((FragmentHomeNewResult3.HomeResultFeedbackOptions) option).text);
          } else if (option instanceof String) {
            cb1.setText((String) option);
          }
          // Each checkbox gets its own listener that captures its own element, so the callback
          // reports exactly that element with the new checked state.
          cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (listener != null) {
                listener.onOptionChecked(dialog, option, isChecked);
              }
            }
          });
        }

        // The second slot holds element i + 1 and is revealed only if that index exists; with 7
        // options, the row at i = 6 leaves it hidden.
        if (i + 1 < itemNum) {
          cb2.setVisibility(View.VISIBLE);
          final T option = options.get(i + 1);
          if (option instanceof FragmentHomeNewResult3.HomeResultFeedbackOptions) {
            cb2.setText(((FragmentHomeNewResult3.HomeResultFeedbackOptions) option).text);
          } else if (option instanceof String) {
            cb2.setText((String) option);
          }
          cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (listener != null) {
                listener.onOptionChecked(dialog, option, isChecked);
              }
            }
          });
        }

        // The third slot holds element i + 2 under the same bounds rule.
        if (i + 2 < itemNum) {
          cb3.setVisibility(View.VISIBLE);
          final T option = options.get(i + 2);
          if (option instanceof FragmentHomeNewResult3.HomeResultFeedbackOptions) {
            cb3.setText(((FragmentHomeNewResult3.HomeResultFeedbackOptions) option).text);
          } else if (option instanceof String) {
            cb3.setText((String) option);
          }
          cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (listener != null) {
                listener.onOptionChecked(dialog, option, isChecked);
              }
            }
          });
        }
      }

      return dialog;
    }

    // Reached only for a null or empty options list.
    return null;
  }
}
