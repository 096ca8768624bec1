/*
 * Builds a dropdown menu popup whose layout, size and animation are picked by a type code in the
 * constructor, then shows or hides it next to an anchor through toggle. The home and compact-home
 * menus send taps to publishing, scanning and login screens after network and session checks. The
 * buy menu opens orders or addresses, and sends logged-out users to login for a result. The
 * discover, feedback and guess-like types only inflate and size a layout. Two optional rows are
 * driven by values passed to bindData, which stores them with a listener and re-runs bindOptions
 * on the shared content view.
 */
package com.caltarel.meishi.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.DishReleaseOneActivity;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.MyOrdersActivity;
import com.caltarel.meishi.ui.ReleaseTopicActivity;
import com.caltarel.meishi.ui.ReleaseWorkActivity2;
import com.caltarel.meishi.ui.SelectReceiveAddressActivity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.util.TextUtils2;
import com.zxing.activity.CaptureActivity;

public class ActionPopupWindow extends PopupWindow {

    /**
     * Root view chosen by the constructor and returned by getContentView; it stays null for a type
     * code outside the five the constructor checks.
     */
    private View contentView;

    /**
     * Type codes tested by the constructor's if-chain; each one selects a layout builder, width,
     * height and animation style.
     */
    public static final int TYPE_HOME = 1; //首页

    public static final int TYPE_HOME_COMPACT = 2;

    public static final int TYPE_BUY = 3; //买页面

    public static final int TYPE_DISCOVER = 4;

    public static final int TYPE_FEEDBACK = 6; //反馈页面

    public static final int TYPE_GUESS_LIKE = 5;

    @Override
    public View getContentView(){
        return contentView;
    }

    /**
     * Views for the two optional rows, looked up once by bindOptions and reused on every later
     * call.
     */
    private View zjpLayout;
    private View zjpDivider;
    /**
     * Value for the first optional row; null or empty hides the row, and the click handler reads
     * this field at tap time, so it passes the latest bound value.
     */
    private String zjpValue;
    private View yhmLayout;
    private View yhmDivider;
    private String yhmValue;
    /**
     * Receives the optional-row taps; it may stay null, in which case those taps only dismiss the
     * popup.
     */
    private PopupActionListener listener;

    /**
     * The values and listener are stored before bindOptions runs so it sees them. For the compact
     * home menu this replaces the hidden state set during construction, e.g. bindData("a", null,
     * l) shows only the first row.
     */
    public void bindData(String zjpValue, String yhmValue, PopupActionListener listener) {
        this.listener = listener;
        this.zjpValue = zjpValue;
        this.yhmValue = yhmValue;
        bindOptions(contentView);
    }

    /**
     * Page name attached to the analytics events logged by the home menu entries.
     */
    private String pageName;
    private Activity activity;

    /**
     * The popup is built on the application context, while the activity is kept for inflating,
     * measuring the screen, launching screens and logging.
     */
    public ActionPopupWindow(Activity activity, int type, String pageName) {
        super(activity.getApplicationContext());
        this.pageName = pageName;
        this.activity = activity;
        // Screen metrics are read first because the discover, feedback and guess-like types size
        // themselves from the screen width.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(type == TYPE_HOME || type == TYPE_HOME_COMPACT){
            contentView = buildHomeView(activity,type);
            setContentView(contentView);
            setWidth(DensityUtils.dipToPx(activity, 106));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setAnimationStyle(R.style.CustomPopupAnim);
        }else if(type == TYPE_BUY){
            contentView = buildBuyView(activity);
            setContentView(contentView);
            setWidth(DensityUtils.dipToPx(activity, 121));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setAnimationStyle(R.style.CustomPopupAnim);
        }else if(type == TYPE_DISCOVER){
            // Screen width minus a 10 dp margin on each side, in pixels; e.g. a 1080 px screen
            // with 10 dp converting to 30 px gives 1080 - 60 = 1020.
            int comWidth = (dm.widthPixels - DensityUtils.dipToPx(activity, 10) * 2);
            contentView = buildDiscoverView(activity,comWidth,R.drawable.islike_bg_down);
            setContentView(contentView);
            setWidth(comWidth);
            setHeight(DensityUtils.dipToPx(activity, 135));
            setAnimationStyle(R.style.CustomPopupAnim_RIGHT);
        }else if(type == TYPE_FEEDBACK){
            int comWidth = (dm.widthPixels - DensityUtils.dipToPx(activity, 10) * 2);
            contentView = buildFeedbackView(activity,comWidth,R.drawable.islike_bg_down);
            setContentView(contentView);
            setWidth(comWidth);
            setHeight(DensityUtils.dipToPx(activity, 150));
            setAnimationStyle(R.style.CustomPopupAnim_RIGHT);
        }else if(type == TYPE_GUESS_LIKE){
            // Half of the width left after three 10 dp margins; e.g. (1080 - 90) / 2 = 495, used
            // as both width and height so the popup is square.
            int comWidth = (int) ((dm.widthPixels - DensityUtils.dipToPx(activity, 10) * 3) / 2f);
            contentView = buildDiscoverView(activity,comWidth,R.drawable.popupstyle_tj_guesslike_bg);
            setContentView(contentView);
            setWidth(comWidth);
            setHeight(comWidth);
        }
        // Any other type code leaves contentView null, so no content is set and this setup is
        // skipped. Focusable lets the popup take key events such as the menu key handled by the
        // layouts, and update applies the flags to a popup that is already showing.
        if (contentView != null) {
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // Transparent, so only the inflated layout's own background is visible.
            setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    /**
     * Both entries dismiss the popup and log two analytics events. Without a logged-in user they
     * go through requireLogin instead of opening the target screen.
     */
    private View buildBuyView(Activity activity) {
        View contentView;
        contentView = View.inflate(activity, R.layout.fragment_buy_popup, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // A menu key press while the popup is showing closes it; returning false lets the event
        // keep propagating whether or not it closed anything.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU)
                            && isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        LinearLayout order = (LinearLayout) contentView.findViewById(R.id.ll_my_order);
        LinearLayout address = (LinearLayout) contentView.findViewById(R.id.ll_my_address);
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, "main3_FlashSalePage","pop_myOrders_click");
                StatisticsHelper.logTongjiEvent(activity,"ms_shangcheng","order_click");
                dismiss();
                // This reads the session's userInfo field directly, whereas the home entries ask
                // isLoggedIn.
                if (UserSession.getInstance().userInfo == null) {
                    TextUtils2.dialogShowing = true;
                    requireLogin();
                } else {
                    //跳转订单
                    Intent intent = new Intent(activity, MyOrdersActivity.class);
                    intent.putExtra("pre_title", "返回");
                    activity.startActivity(intent);
                }

            }
        });
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatisticsHelper.logEvent(activity, "main3_FlashSalePage","pop_myAddress_click");
                StatisticsHelper.logTongjiEvent(activity,"ms_shangcheng","address_click");
                if (UserSession.getInstance().userInfo == null) {
                    TextUtils2.dialogShowing = true;
                    requireLogin();
                } else {
                    Intent intent = new Intent(activity, SelectReceiveAddressActivity.class);
                    intent.putExtra("pre_title", "返回");
                    activity.startActivity(intent);
                }

            }
        });
        return contentView;
    }

    /**
     * Launches login with request code 100, so the result comes back to the hosting activity's
     * onActivityResult. It repeats the null-user check, so it does nothing once a user is present.
     */
    private void requireLogin() {
        //需要登录
        if (UserSession.getInstance().userInfo == null) {
            Intent intent = new Intent(activity, LoginActivityV2.class);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * The compact variant hides the scan and dish rows with dividers line3 and line1 and keeps the
     * topic row. It then calls bindOptions, which hides the two optional rows because no values
     * are bound yet. The full variant hides the topic row and line1 instead. All four click
     * handlers are attached in both cases; hidden rows simply get no taps.
     */
    private View buildHomeView(Activity activity, int type) {
        View contentView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.fragment_home_popup, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Same menu-key dismissal as the buy layout.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU)
                            && isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        LinearLayout pubworks = (LinearLayout) contentView.findViewById(R.id.ll_pub_works);
        LinearLayout sacnqr = (LinearLayout) contentView.findViewById(R.id.ll_scan_qrcode);
        LinearLayout pubtopic = (LinearLayout) contentView.findViewById(R.id.ll_pub_topic);
        LinearLayout pubdish = (LinearLayout) contentView.findViewById(R.id.ll_pub_dish);
        if (type == TYPE_HOME_COMPACT) {
            sacnqr.setVisibility(View.GONE);
            contentView.findViewById(R.id.line3).setVisibility(View.GONE);
            pubdish.setVisibility(View.GONE);
            contentView.findViewById(R.id.line1).setVisibility(View.GONE);
            bindOptions(contentView);
        } else {
            contentView.findViewById(R.id.line1).setVisibility(View.GONE);
            pubtopic.setVisibility(View.GONE);
        }
        // Each publish entry dismisses first and stops with a toast when offline. A logged-out
        // user is sent to login with a plain startActivity after an unLogin event is logged. Only
        // a connected, logged-in user reaches the publishing screen.
        pubworks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!NetStateCache.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                UserSession session = UserSession.getInstance();
                if (!session.isLoggedIn()) {
                    StatisticsHelper.logEvent(activity, pageName, "unLogin_pub_works");
                    Toast.makeText(activity, "您尚未登录，需要登录后才能发布作品哦", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, LoginActivityV2.class);
                    activity.startActivity(intent);
                    return;
                }
                StatisticsHelper.logEvent(activity, pageName, "pub_works");
                Intent intent = new Intent(activity,ReleaseWorkActivity2.class);
                activity.startActivity(intent);
            }
        });
        pubtopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!NetStateCache.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                UserSession session = UserSession.getInstance();
                if (!session.isLoggedIn()) {
                    StatisticsHelper.logEvent(activity, pageName, "unLogin_publish_topic_click");
                    Toast.makeText(activity, "您尚未登录，需要登录后才能发布食话哦", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, LoginActivityV2.class);
                    activity.startActivity(intent);
                    return;
                }
                StatisticsHelper.logEvent(activity, pageName, "publish_topic_click");
                Intent intent = new Intent(activity,ReleaseTopicActivity.class);
                activity.startActivity(intent);
            }
        });
        pubdish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!NetStateCache.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                UserSession session = UserSession.getInstance();
                if (!session.isLoggedIn()) {
                    StatisticsHelper.logEvent(activity, pageName, "unLogin_publish_dish_click");
                    Toast.makeText(activity, "您尚未登录，需要登录后才能发布菜谱哦", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, LoginActivityV2.class);
                    activity.startActivity(intent);
                    return;
                }
                // Unlike the works and topic entries, the screen is started before the event is
                // logged.
                Intent intent = new Intent(activity, DishReleaseOneActivity.class);
                activity.startActivity(intent);
                StatisticsHelper.logEvent(activity, pageName, "publish_dish_click");
            }
        });
        sacnqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Logged before the network check, so a scan tap is counted even when offline;
                // scanning needs no login.
                StatisticsHelper.logEvent(activity, pageName, "qrcode_scan");
                if (!NetStateCache.isNetworkConnected(activity)) {
                    Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(activity, CaptureActivity.class);
                intent.putExtra("pre_title", "返回");
                activity.startActivity(intent);
            }
        });
        return contentView;
    }

    /**
     * Callbacks for the two optional rows; each one gets the value bound through bindData at tap
     * time, after the popup has been dismissed.
     */
    public interface PopupActionListener {

        void onZjpSelected(String zjpValue);

        void onYhmSelected(String yhmValue);

    }

    /**
     * The first call with a non-null view finds the four views and caches them, and later calls
     * reuse that cache whatever view they are passed. A row and its divider are shown with a fresh
     * click handler when the row's value is non-empty, and hidden when it is null or empty.
     */
    private void bindOptions(View contentView) {
        if (contentView != null) {
            if (zjpDivider == null) {
                zjpDivider = contentView.findViewById(R.id.line4);
                zjpLayout = contentView.findViewById(R.id.ll_zjp);
                yhmDivider = contentView.findViewById(R.id.line5);
                yhmLayout = contentView.findViewById(R.id.ll_yhm);
            }
            if (!TextUtils.isEmpty(zjpValue)) {
                zjpDivider.setVisibility(View.VISIBLE);
                zjpLayout.setVisibility(View.VISIBLE);
                zjpLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onZjpSelected(zjpValue);
                        }
                    }
                });
            } else {
                zjpDivider.setVisibility(View.GONE);
                zjpLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(yhmValue)) {
                yhmDivider.setVisibility(View.VISIBLE);
                yhmLayout.setVisibility(View.VISIBLE);
                yhmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onYhmSelected(yhmValue);
                        }
                    }
                });
            } else {
                yhmDivider.setVisibility(View.GONE);
                yhmLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the width left after two 63 dp items into three equal gaps and puts one gap on each
     * side of the like row. E.g. with 63 dp converting to 189 px and comWidth 1020: (1020 - 378) /
     * 3 = 214 px per margin.
     */
    private View buildDiscoverView(Activity activity, int comWidth,int bgRes) {
        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_discover_popup, null);
        contentView.setBackgroundResource(bgRes);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU)
                            && isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        int mHorSpace = (int) ((comWidth - DensityUtils.dipToPx(activity, 63) * 2) / 3f);
        View likelayout = contentView.findViewById(R.id.ll_like);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) likelayout.getLayoutParams();
        param.leftMargin = mHorSpace;
        param.rightMargin = mHorSpace;
        return contentView;
    }

    /**
     * Same menu-key handling and margin arithmetic as buildDiscoverView, applied to the like row
     * of the feedback layout.
     */
    private View buildFeedbackView(Activity activity, int comWidth,int bgRes) {
        View contentView;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_fliter_fackback, null);
        contentView.setBackgroundResource(bgRes);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU)
                            && isShowing()) {
                        dismiss();
                    }
                }
                return false;
            }
        });
        int mHorSpace = (int) ((comWidth - DensityUtils.dipToPx(activity, 63) * 2) / 3f);
        View likelayout = contentView.findViewById(R.id.ll_like);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) likelayout.getLayoutParams();
        param.leftMargin = mHorSpace;
        param.rightMargin = mHorSpace;
        return contentView;
    }

    /**
     * When hidden, shows the popup below the anchor, shifted horizontally by offset pixels;
     * otherwise dismisses it, so repeated taps on one button open and close it.
     */
    public void toggle(View anchorView, int offset) {
        if (!isShowing()) {
            this.showAsDropDown(anchorView, offset,0);
        } else {
            this.dismiss();
        }
    }

    public interface ViewClickListener {
        void onClick2(View view);
    }
}
