/*
 * Builds and themes the overflow UI of a recipe or article detail screen: a centered share dialog,
 * a bottom menu dialog and a drop-down popup. Each one is created on first use, cached in a field
 * and reused. The owning CookDetailActivity supplies the social service at construction and the
 * current detail through setDetail; that must happen before any share click or menu build, because
 * both read detail fields directly. A share click composes text from the detail and logs a
 * statistics event under source. It then either passes share content to the social service or
 * opens ShareCustomAcitivity through startCustomShare. The share dialog and the popup re-read
 * AppConfig.nightMode each time they are shown and swap colors and icons to match.
 */
package com.caltarel.meishi.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.ShareDialogAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.listeners.TextViewClickListener;
import com.caltarel.meishi.mode.ShareDialogItemInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.CookDetailSharePreview;
import com.caltarel.meishi.ui.ShareCustomAcitivity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of the share dialog and the popup are kept in fields, because those cached surfaces
 * are re-themed on each later show without looking their views up again. Lint's NewApi check is
 * suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class CookDetailMenuHelper {

    /**
     * The owner screen serves as the context for dialogs, intents, toasts and statistics. The
     * long-picture click also reads its cookDetail directly.
     */
    CookDetailActivity activity;
    ShareDialogAdapter listener;

    /**
     * Public, and null until showMorePopup first builds the popup and looks this icon up.
     */
    public ImageView playIcon;//播放器
    /**
     * Set by setDetail. Share text, links, images and the recipe-only menu rows all come from this
     * object.
     */
    CookDetailResult detail;
    /**
     * Day-mode text color for the share dialog labels; by day the popup uses white labels instead.
     */
    int textColor = Color.parseColor("#333333");
    /**
     * Day-mode color of the single share dialog divider.
     */
    int dividerColor = Color.parseColor("#dddddd");

    /**
     * Read from the activity once in the constructor, and later also handed to
     * ShareCustomAcitivity by startCustomShare.
     */
    UMSocialService socialService;

    /**
     * Built once by showMenuDialog and returned unchanged on every later call.
     */
    AlertDialog menuDialog;

    /**
     * Built once by showMorePopup. moreView is its content view, and its background is replaced on
     * every show.
     */
    PopupWindow morePopup;
    View moreView;

    /**
     * These popup views are looked up once when the popup is built and are re-colored on every
     * showMorePopup call.
     */
    private TextView sameRecipeLabel;
    private TextView playLabel;
    private TextView feedbackLabel;
    private TextView timeLabel;
    private TextView fontChangeLabel;
    private TextView nightModeLabel;
    private ImageView sameRecipeIcon;
    private ImageView timeIcon;
    private ImageView fontChangeIcon;
    private ImageView nightModeIcon;
    private ImageView feedbackIcon;
    private View dividerLine1;
    private View dividerLine2;
    private View dividerLine3;
    private View dividerLine4;
    private View dividerLine5;

    /**
     * Share dialog views, found once when the dialog is built and re-themed on every
     * showShareDialog call.
     */
    private TextView shareToLabel;
    private ImageView longPicIcon;
    private TextView longPicLabel;
    private ImageView arrowIcon;
    private ImageView weixinIcon;
    private TextView weixinLabel;
    private ImageView weixinCircleIcon;
    private TextView weixinCircleLabel;
    private ImageView weiboIcon;
    private TextView weiboLabel;
    private ImageView qqIcon;
    private TextView qqLabel;
    private View shareDivider;

    /**
     * Divider color of the popup in day mode. nightLineColor serves the dividers of both the share
     * dialog and the popup at night, and nightTextColor serves the labels of both.
     */
    private int popupLineColor = Color.parseColor("#4e4d4b");
    private int nightLineColor = Color.parseColor("#353535");
    private int nightTextColor = Color.parseColor("#707070");

    /**
     * Rounded backgrounds for the share root, created once with the dialog. Night mode picks which
     * one is applied.
     */
    private GradientDrawable whiteBackground;
    private GradientDrawable darkBackground;

    private LinearLayout shareRoot;

    // 分享
    AlertDialog shareDialog;

    /**
     * 统计时，页面名称
     */
    private String source;

    /**
     * socialService is copied from the activity only here, so the activity must already have set
     * it; if the activity later replaces it, this helper keeps using the old value.
     */
    public CookDetailMenuHelper(CookDetailActivity activity, String source) {

        this.activity = activity;
        socialService = activity.socialService;
        this.source = source;
    }

    /**
     * Must be called before any share click, any startCustomShare call or the first
     * showMenuDialog, since those read detail fields directly.
     */
    public void setDetail(CookDetailResult detail) {
        this.detail = detail;
    }

    /**
     * The first call builds the dialog and wires the five share rows to shareClickListener and the
     * long-picture row to its own listener. Every call then applies day or night styling and shows
     * the dialog.
     */
    public void showShareDialog() {

        if (shareDialog == null) {
            shareDialog = new AlertDialog.Builder(activity).create();
            // show() runs before setContentView. AlertDialog installs its own content on first
            // show, and this order keeps that step from replacing the custom layout set
            // afterwards.
            shareDialog.show();
            Window window = shareDialog.getWindow();
            LayoutParams lParams = window.getAttributes();
            // Full width, content height, centered on screen; the menu dialog uses the same sizing
            // but with BOTTOM gravity.
            lParams.width = LayoutParams.MATCH_PARENT;
            lParams.height = LayoutParams.WRAP_CONTENT;
            lParams.gravity = Gravity.CENTER;
            window.setAttributes(lParams);
            window.setContentView(R.layout.dialog_cook_detail_share);
            // Tapping outside cancels the dialog, but the instance stays cached and the next call
            // shows it again.
            shareDialog.setCanceledOnTouchOutside(true);

            // shareRoot is kept in a field because its rounded background is swapped on every
            // show.
            shareRoot = (LinearLayout) window.findViewById(R.id.ll_share_root);
            LinearLayout shareToWeixinFriend = (LinearLayout) window
                    .findViewById(R.id.ll_cook_share_weixin);
            LinearLayout shareToWeixinCircle = (LinearLayout) window
                    .findViewById(R.id.ll_cook_share_weixin_quan);
            LinearLayout shareToWeibo = (LinearLayout) window
                    .findViewById(R.id.ll_cook_share_xinalng);
            LinearLayout shareToQQ = (LinearLayout) window
                    .findViewById(R.id.ll_cook_share_qq);
            LinearLayout shareCopyUrl = (LinearLayout) window
                    .findViewById(R.id.ll_cook_copy_url);
            RelativeLayout shareLongPic = (RelativeLayout) window
                    .findViewById(R.id.rl_cook_share_long);

            // All five rows share one listener, which tells them apart by view id.
            shareToWeixinFriend.setOnClickListener(shareClickListener);
            shareToWeixinCircle.setOnClickListener(shareClickListener);
            shareToWeibo.setOnClickListener(shareClickListener);
            shareToQQ.setOnClickListener(shareClickListener);
            shareCopyUrl.setOnClickListener(shareClickListener);
            shareLongPic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Continues only when detail is set and activity.cookDetail.share_long_img is
                    // not blank according to CommonUtils.isBlank; otherwise the toast 数据出错 (data
                    // error) appears. The check looks at detail, but every extra below is read
                    // from activity.cookDetail.
                    if (detail != null
                            && !CommonUtils
                            .isBlank(activity.cookDetail.share_long_img)) {
                        // The click is logged before the preview opens, so only clicks that pass
                        // the check are counted.
                        StatisticsHelper.logEvent(
                                activity,
                                source,
                                "moreShare_dish_long_pic_click");
                        // Opens CookDetailSharePreview with the dish name, the long image, its
                        // preview image and the news photo, each under the key shown.
                        Intent intent = new Intent(activity,
                                CookDetailSharePreview.class);
                        intent.putExtra("pre_title",
                                activity.cookDetail.dish_name);
                        intent.putExtra("share_long_img",
                                activity.cookDetail.share_long_img);
                        intent.putExtra("share_long_img_pre",
                                activity.cookDetail.share_long_img_pre);
                        intent.putExtra("newsphoto",
                                activity.cookDetail.newsphoto);

                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });

            // 4 dp converted to pixels by DensityUtils, used as the corner radius of both share
            // backgrounds.
            int radiu = DensityUtils.dpToPx(activity, 4.0F);

            whiteBackground = new GradientDrawable();
            whiteBackground.setCornerRadius(radiu);
            whiteBackground.setColor(Color.parseColor("#ffffff"));

            darkBackground = new GradientDrawable();
            darkBackground.setCornerRadius(radiu);
            darkBackground.setColor(Color.parseColor("#252525"));

            // The labels, icons and divider are found once here, since the theming below runs on
            // every call.
            shareToLabel = (TextView) window
                    .findViewById(R.id.tv_cook_share_to);
            longPicIcon = (ImageView) window
                    .findViewById(R.id.iv_long_icon);
            longPicLabel = (TextView) window
                    .findViewById(R.id.tv_long);
            arrowIcon = (ImageView) window
                    .findViewById(R.id.iv_arr);
            weixinIcon = (ImageView) window
                    .findViewById(R.id.iv_cook_share_weixin);
            weixinLabel = (TextView) window
                    .findViewById(R.id.tv_cook_share_weixin);
            weixinCircleIcon = (ImageView) window
                    .findViewById(R.id.iv_cook_share_weixin_quan);
            weixinCircleLabel = (TextView) window
                    .findViewById(R.id.tv_cook_share_weixin_quan);
            weiboIcon = (ImageView) window
                    .findViewById(R.id.iv_cook_share_xinalng);
            weiboLabel = (TextView) window
                    .findViewById(R.id.tv_cook_share_xinalng);
            qqIcon = (ImageView) window
                    .findViewById(R.id.iv_cook_share_qq);
            qqLabel = (TextView) window
                    .findViewById(R.id.tv_cook_share_qq);
            shareDivider = (View) window
                    .findViewById(R.id.v_line);

            List<ShareDialogItemInfo> datum = new ArrayList<ShareDialogItemInfo>();
            datum.add(new ShareDialogItemInfo(1, "微信好友"));
            datum.add(new ShareDialogItemInfo(2, "微信朋友圈"));
            datum.add(new ShareDialogItemInfo(3, "新浪微博"));
            datum.add(new ShareDialogItemInfo(7, "QQ"));

        }

        // This styling is re-applied on every call, not only when the dialog is built, so a
        // night-mode change between two shows is picked up. Both branches set the same fourteen
        // views.
        if (AppConfig.nightMode) {
            shareRoot.setBackgroundDrawable(darkBackground);
            shareToLabel.setTextColor(nightTextColor);
            longPicIcon.setBackgroundResource(R.drawable.cook_share_dialog_long_pic_night);
            longPicLabel.setTextColor(nightTextColor);
            arrowIcon.setImageResource(R.drawable.cook_share_dialog_arr_night);
            weixinIcon.setBackgroundResource(R.drawable.cook_share_dialog_weixin_night);
            weixinLabel.setTextColor(nightTextColor);
            weixinCircleIcon.setBackgroundResource(R.drawable.cook_share_dialog_weixin_quan_night);
            weixinCircleLabel.setTextColor(nightTextColor);
            weiboIcon.setBackgroundResource(R.drawable.cook_share_dialog_xinlang_night);
            weiboLabel.setTextColor(nightTextColor);
            qqIcon.setBackgroundResource(R.drawable.cook_share_dialog_qq_night);
            qqLabel.setTextColor(nightTextColor);
            shareDivider.setBackgroundColor(nightLineColor);

        } else {
            shareRoot.setBackgroundDrawable(whiteBackground);
            shareToLabel.setTextColor(textColor);
            longPicIcon.setBackgroundResource(R.drawable.cook_share_dialog_long_pic);
            longPicLabel.setTextColor(textColor);
            arrowIcon.setImageResource(R.drawable.cook_share_dialog_arr);
            weixinIcon.setBackgroundResource(R.drawable.cook_share_dialog_weixin);
            weixinLabel.setTextColor(textColor);
            weixinCircleIcon.setBackgroundResource(R.drawable.cook_share_dialog_weixin_quan);
            weixinCircleLabel.setTextColor(textColor);
            weiboIcon.setBackgroundResource(R.drawable.cook_share_dialog_xinlang);
            weiboLabel.setTextColor(textColor);
            qqIcon.setBackgroundResource(R.drawable.cook_share_dialog_qq);
            qqLabel.setTextColor(textColor);
            shareDivider.setBackgroundColor(dividerColor);
        }


        // On later calls this re-shows the cached dialog after it has been styled.
        shareDialog.show();
    }

    /**
     * Handles the four platform rows and the copy-link row by view id. Each of those five cases
     * first logs its own *_click statistics event.
     */
    OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // link is href plus one trailing space. shareContent is composed before the id is
            // checked, so it is also built for the copy-link row, which uses only link.
            String link = detail.href + " ";

            //详情
            String shareContent;
            // Only the exact string "0" selects the article text; null or any other value takes
            // the recipe text. With classname C, dish_name D and href H, the article text is
            // C【D】（分享自@味道坊网） H followed by a space. The recipe text is D看起来超级好吃，推荐你也尝尝吧。 （来自味道坊）H
            // followed by a space.
            if ("0".equals(detail.is_recipe)) {// 文章
                shareContent = detail.classname
                        + "【"
                        + detail.dish_name
                        + "】（分享自@味道坊网）"
                        + " "
                        + link;
            } else {
                shareContent = detail.dish_name
                        + "看起来超级好吃，推荐你也尝尝吧。 "
                        + "（来自味道坊）"
                        + link;

            }

            switch (v.getId()) {

                // WeChat friend: fills a WeiXinShareContent with dish_name, shareContent, an image
                // and a link, then passes it to socialService.a.
                case R.id.ll_cook_share_weixin:
                    StatisticsHelper.logEvent(activity, source, "moreShare_weiXing_click");
                    WeiXinShareContent weixinContent = new WeiXinShareContent();
                    weixinContent.a(detail.dish_name);
                    weixinContent.d(shareContent);

                    // newsphoto is used when it is neither null nor empty; otherwise titlepic is
                    // used as is, even if it is empty. The circle and QQ cases repeat this choice.
                    if (detail.newsphoto != null
                            && !"".equals(detail.newsphoto)) {
                        weixinContent.a(new UMImage(activity,
                                detail.newsphoto));
                    } else {
                        weixinContent.a(new UMImage(activity,
                                detail.titlepic));
                    }
                    // Only this case appends ?msjfrom=msjweixin to href; the circle and QQ cases
                    // pass href unchanged.
                    weixinContent.b(detail.href + "?msjfrom=msjweixin");
                    socialService.a(weixinContent);
                    // The content is passed to the service before this network check, so it is
                    // prepared even when offline. With no network, only the toast 吃得太撑，稍后再试吧
                    // appears.
                    if (NetStateCache.isNetworkConnected(activity)) {
                        socialService.b(activity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void a(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode,
                                                  com.umeng.socialize.bean.SocializeEntity shareResponse) {
                                        // Only result code 200 logs moreShare_weiXing_complete and
                                        // shows 分享成功 (shared successfully); any other code gives
                                        // no feedback.
                                        if (eCode == 200) {
                                            StatisticsHelper.logEvent(activity, source, "moreShare_weiXing_complete");
                                            Toast.makeText(activity, "分享成功",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void a() {

                                    }
                                });
                    } else {
                        Toast.makeText(activity, "吃得太撑，稍后再试吧",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // WeChat circle: the same steps as the friend case, using CircleShareContent, the
                // WEIXIN_CIRCLE platform and the weiXingFriend event names.
                case R.id.ll_cook_share_weixin_quan:
                    StatisticsHelper.logEvent(activity, source, "moreShare_weiXingFriend_click");
                    CircleShareContent circleShareMedia = new CircleShareContent();
                    circleShareMedia.a(detail.dish_name);
                    circleShareMedia.d(shareContent);

                    if (detail.newsphoto != null
                            && !"".equals(detail.newsphoto)) {
                        circleShareMedia.a(new UMImage(activity,
                                detail.newsphoto));
                    } else {
                        circleShareMedia.a(new UMImage(activity,
                                detail.titlepic));

                    }

                    circleShareMedia.b(detail.href);
                    socialService.a(circleShareMedia);
                    if (NetStateCache.isNetworkConnected(activity)) {
                        socialService.b(activity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
                                new SocializeListeners.SnsPostListener() {
                                    @Override
                                    public void a(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode,
                                                  com.umeng.socialize.bean.SocializeEntity shareResponse) {
                                        // As with the friend case, only code 200 logs the
                                        // completion event and shows the toast.
                                        if (eCode == 200) {
                                            StatisticsHelper.logEvent(activity, source, "moreShare_weiXingFriend_complete");
                                            Toast.makeText(activity, "分享成功",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void a() {

                                    }
                                });
                    } else {
                        Toast.makeText(activity, "吃得太撑，稍后再试吧",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sina Weibo checks the network first and builds no share content here. Every
                // successful path ends in startCustomShare(100), which opens ShareCustomAcitivity.
                case R.id.ll_cook_share_xinalng:
                    StatisticsHelper.logEvent(activity, source, "moreShare_sinaTwitter_click");
                    if (NetStateCache.isNetworkConnected(activity)) {
                        // When com.umeng.socialize.utils.k.a returns false for SINA,
                        // socialService.c().a runs with a new c_2, followed by socialService.a
                        // with an auth listener. When it returns true, startCustomShare(100) is
                        // called at once.
                        if (!com.umeng.socialize.utils.k.a(activity,
                                com.umeng.socialize.bean.SHARE_MEDIA.SINA)) {
                            socialService.c()
                                    .a(new com.umeng.socialize.sso.c_2());
                            socialService.a(activity,
                                    com.umeng.socialize.bean.SHARE_MEDIA.SINA,
                                    new SocializeListeners.UMAuthListener() {

                                        // This callback and the other two callbacks besides the
                                        // bundle one are empty, so on those paths nothing follows
                                        // and no toast is shown.
                                        @Override
                                        public void a(com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                        }

                                        @Override
                                        public void b(
                                                com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                        }

                                        @Override
                                        public void a(Bundle value,
                                                      com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                            if (value != null
                                                    && !TextUtils
                                                    .isEmpty(value
                                                            .getString("uid"))) {
                                                // 授权返回了 uid 时才继续分享
                                                startCustomShare(100);
                                            }
                                        }

                                        @Override
                                        public void a(
                                                com.umeng.socialize.a.a_2 e,
                                                com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                        }
                                    });
                        } else {

                            startCustomShare(100);
                        }

                    } else {
                        Toast.makeText(activity, "吃得太撑，稍后再试吧",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // QQ: content is built and passed to the service as in the WeChat cases. One of
                // three paths then runs, depending on UILApplication.isQqInstalled() and k.a.
                case R.id.ll_cook_share_qq:
                    StatisticsHelper.logEvent(activity, source, "moreShare_qq_click");
                    QQShareContent qqShareMedia = new QQShareContent();

                    qqShareMedia.a(detail.dish_name);
                    qqShareMedia.d(shareContent);

                    if (detail.newsphoto != null
                            && !"".equals(detail.newsphoto)) {
                        qqShareMedia.a(new UMImage(activity,
                                detail.newsphoto));
                    } else {
                        qqShareMedia.a(new UMImage(activity,
                                detail.titlepic));

                    }
                    qqShareMedia.b(detail.href);
                    socialService.a(qqShareMedia);
                    if (NetStateCache.isNetworkConnected(activity)) {
                        // When isQqInstalled() is false, QQ posts directly and is the only QQ
                        // path that logs completion and shows a success toast. The paths below
                        // post without reporting the result.
                        if (!UILApplication.isQqInstalled()) {
                            socialService.b(activity, com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                                    new SocializeListeners.SnsPostListener() {
                                        @Override
                                        public void a(
                                                com.umeng.socialize.bean.SHARE_MEDIA platform,
                                                int eCode,
                                                com.umeng.socialize.bean.SocializeEntity shareResponse) {
                                            if (eCode == 200) {
                                                StatisticsHelper.logEvent(activity, source, "moreShare_qq_complete");
                                                Toast.makeText(
                                                        activity,
                                                        "分享成功",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        }

                                        @Override
                                        public void a() {

                                        }
                                    });
                        } else {
                            // When isQqInstalled() is true: if k.a is false for QQ,
                            // socialService.a runs with an auth listener that calls
                            // socialService.b only when the bundle has a non-empty uid; if k.a is
                            // true, socialService.b runs at once.
                            if (!com.umeng.socialize.utils.k.a(
                                    activity, com.umeng.socialize.bean.SHARE_MEDIA.QQ)) {
                                socialService.a(
                                        activity,
                                        com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                                        new SocializeListeners.UMAuthListener() {
                                            @Override
                                            public void a(
                                                    com.umeng.socialize.bean.SHARE_MEDIA platform) {

                                            }

                                            @Override
                                            public void a(
                                                    com.umeng.socialize.a.a_2 e,
                                                    com.umeng.socialize.bean.SHARE_MEDIA platform) {

                                            }

                                            @Override
                                            public void a(
                                                    Bundle value,
                                                    com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                                if (value != null
                                                        && !TextUtils
                                                        .isEmpty(value
                                                                .getString("uid"))) {
                                                    // 授权返回了 uid 时才继续分享
                                                    socialService
                                                            .b(activity,
                                                                    com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                                                                    new SocializeListeners.SnsPostListener() {
                                                                        @Override
                                                                        public void a(
                                                                                com.umeng.socialize.bean.SHARE_MEDIA platform,
                                                                                int eCode,
                                                                                com.umeng.socialize.bean.SocializeEntity shareResponse) {

                                                                        }

                                                                        @Override
                                                                        public void a() {

                                                                        }
                                                                    });
                                                }
                                            }

                                            @Override
                                            public void b(
                                                    com.umeng.socialize.bean.SHARE_MEDIA platform) {
                                            }
                                        });
                            } else {
                                socialService.b(activity,
                                        com.umeng.socialize.bean.SHARE_MEDIA.QQ,
                                        new SocializeListeners.SnsPostListener() {
                                            @Override
                                            public void a(
                                                    com.umeng.socialize.bean.SHARE_MEDIA platform,
                                                    int eCode,
                                                    com.umeng.socialize.bean.SocializeEntity shareResponse) {
                                            }

                                            @Override
                                            public void a() {

                                            }
                                        });
                            }

                        }

                    } else {
                        Toast.makeText(activity, "吃得太撑，稍后再试吧",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Copies link, which is href plus one trailing space, then dismisses the dialog.
                // This is the only case in the listener that dismisses it.
                case R.id.ll_cook_copy_url:
                    StatisticsHelper.logEvent(activity, source, "moreShare_copyUrl_click");

                    CommonUtils.copyToClipboard(activity, link);
                    shareDialog.dismiss();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 跳转到自定义分享页面
     */
    public void startCustomShare(int socialType) {

        // Composes the same two texts as shareClickListener, except that the recipe text puts the
        // link before （来自味道坊）. With dish_name D and href H it yields D看起来超级好吃，推荐你也尝尝吧。 H （来自味道坊）.
        String link = detail.href + " ";
        String shareContent;
        //详情
        if ("0".equals(detail.is_recipe)) {// 文章
            shareContent = detail.classname
                    + "【"
                    + detail.dish_name
                    + "】（分享自@味道坊网）"
                    + " "
                    + link;

        } else {
            shareContent = detail.dish_name
                    + "看起来超级好吃，推荐你也尝尝吧。 "
                    + link
                    + "（来自味道坊）";
        }

        // The service reaches ShareCustomAcitivity through a static field rather than the intent,
        // so it must be assigned before startActivity.
        ShareCustomAcitivity.socialService = socialService;

        Intent intent = new Intent(activity,
                ShareCustomAcitivity.class);
        // socialType is sent as an int extra under share_type; both callers in this class pass
        // 100.
        intent.putExtra("share_type", socialType);
        intent.putExtra("share_content", shareContent);
        activity.startActivity(intent);
    }

    /**
     * The menu is built only on the first call, and clickListener and isRecipe are used only then.
     * Later calls return the cached dialog unchanged, even when given other arguments, and do not
     * show it again.
     */
    public AlertDialog showMenuDialog(final TextViewClickListener clickListener, String isRecipe) {

        if (menuDialog == null) {
            menuDialog = new AlertDialog.Builder(activity).create();
            menuDialog.show();
            Window window = menuDialog.getWindow();
            LayoutParams lParams = window.getAttributes();
            lParams.width = LayoutParams.MATCH_PARENT;
            lParams.height = LayoutParams.WRAP_CONTENT;
            lParams.gravity = Gravity.BOTTOM;
            window.setAttributes(lParams);
            // isRecipe picks the layout: "0" gives the article layout, and any other value, null
            // included, gives the recipe layout.
            if ("0".equals(isRecipe)) {// 文章
                window.setContentView(R.layout.dialog_content_article_detail);

            } else {// 菜谱
                window.setContentView(R.layout.dialog_content_cook_detail);
            }

            window.setWindowAnimations(R.style.mystyle); // 添加动画特效
            menuDialog.setCanceledOnTouchOutside(true);
            // Row visibility follows detail.is_recipe, not the isRecipe argument. Only "1" wires
            // the play, upload, timer and same-recipe rows; any other value, "0" or null included,
            // hides those four rows.
            if ("1".equals(detail.is_recipe)) {
                TextView playTextView = (TextView) window.findViewById(R.id.ll_play_text_menu_item).findViewById(R.id.tv_play_text_menu);
                View playItemView = window.findViewById(R.id.ll_play_text_menu_item);
                playItemView.setOnClickListener(clickListener);
                // The play label is handed to clickListener.onTextClicked while the menu is being
                // built, before any click happens.
                clickListener.onTextClicked(playTextView);

                window.findViewById(R.id.ll_upload_works_menu_item).setOnClickListener(clickListener);

                window.findViewById(R.id.ll_timer_menu_item).setOnClickListener(clickListener);
                window.findViewById(R.id.ll_search_same_recipe_item).setOnClickListener(clickListener);
            } else {
                window.findViewById(R.id.ll_play_text_menu_item).setVisibility(View.GONE);
                window.findViewById(R.id.ll_upload_works_menu_item).setVisibility(View.GONE);
                window.findViewById(R.id.ll_timer_menu_item).setVisibility(View.GONE);
                window.findViewById(R.id.ll_search_same_recipe_item).setVisibility(View.GONE);
            }

            // The comment, home, web-mode and feedback rows are wired in both layouts, so both
            // layouts need these ids or findViewById yields null here.
            View commentMenuItem = window.findViewById(R.id.ll_comment_menu_item);
            commentMenuItem.setOnClickListener(clickListener);
            View homeMenuItem = window.findViewById(R.id.ll_home_menu_item);
            homeMenuItem.setOnClickListener(clickListener);

            // 网页/简介切换
            View nightModeItem = window.findViewById(R.id.ll_web_mode_menu_item);
            // This is the ll_web_mode_menu_item row; its clicks go to clickListener like the other
            // rows.
            nightModeItem.setOnClickListener(clickListener);
            View feedbackItem = window.findViewById(R.id.ll_feedback_menu_item);
            feedbackItem.setOnClickListener(clickListener);

            // 取消
            View closeItem = window.findViewById(R.id.tv_close_dialog);
            // Close only dismisses the dialog. The object stays cached and is returned by the next
            // showMenuDialog.
            closeItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menuDialog.dismiss();
                }
            });
        }

        return menuDialog;
    }

    /**
     * The first call builds the popup and wires six rows to clickListener, which is used only
     * then. Every call re-themes the popup from AppConfig.nightMode and shows it below parent,
     * offset by xoff and yoff pixels.
     */
    public void showMorePopup(TextViewClickListener clickListener, View parent, int xoff, int yoff) {
        if (morePopup == null) {

            // The popup is created with the application context, while its content view below is
            // inflated with the activity.
            morePopup = new PopupWindow(activity.getApplicationContext());

            moreView = View.inflate(activity, R.layout.dialog_cook_detail_more, null);

            // The themed branch below sets the background again, so that later step decides the
            // final look.
            moreView.setBackgroundResource(R.drawable.detail_top_bg);

            feedbackIcon = (ImageView) moreView.findViewById(R.id.iv_top_feedback);
            fontChangeIcon = (ImageView) moreView.findViewById(R.id.iv_top_font_change);
            nightModeIcon = (ImageView) moreView.findViewById(R.id.iv_top_night_mode);
            playIcon = (ImageView) moreView.findViewById(R.id.iv_top_play);
            sameRecipeIcon = (ImageView) moreView.findViewById(R.id.iv_top_same_recipe);
            timeIcon = (ImageView) moreView.findViewById(R.id.iv_top_time);

            feedbackLabel = (TextView) moreView.findViewById(R.id.tv_top_feedback);
            fontChangeLabel = (TextView) moreView.findViewById(R.id.tv_top_font_change);
            nightModeLabel = (TextView) moreView.findViewById(R.id.tv_top_night_mode);
            sameRecipeLabel = (TextView) moreView.findViewById(R.id.tv_top_same_recipe);
            timeLabel = (TextView) moreView.findViewById(R.id.tv_top_time);
            playLabel = (TextView) moreView.findViewById(R.id.tv_top_play);

            dividerLine1 = (View) moreView.findViewById(R.id.v_line_1);
            dividerLine2 = (View) moreView.findViewById(R.id.v_line_2);
            dividerLine3 = (View) moreView.findViewById(R.id.v_line_3);
            dividerLine4 = (View) moreView.findViewById(R.id.v_line_4);
            dividerLine5 = (View) moreView.findViewById(R.id.v_line_5);

            View playItemView = moreView.findViewById(R.id.ll_play_text_menu_item);
            playItemView.setOnClickListener(clickListener);
            // As in the menu dialog, the play label goes to clickListener.onTextClicked while the
            // popup is being built.
            clickListener.onTextClicked(playLabel);

            moreView.findViewById(R.id.ll_feedback_menu_item).setOnClickListener(clickListener);
            moreView.findViewById(R.id.ll_timer_menu_item).setOnClickListener(clickListener);
            moreView.findViewById(R.id.ll_search_same_recipe_item).setOnClickListener(clickListener);
            moreView.findViewById(R.id.ll_font_change_item).setOnClickListener(clickListener);

            moreView.findViewById(R.id.ll_night_mode_item).setOnClickListener(clickListener);

            morePopup.setContentView(moreView);

            // Fixed width of 137 dp converted to pixels; the height follows the content.
            morePopup.setWidth(DensityUtils.dpToPx(activity, 137.0F));
            morePopup.setHeight(LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            morePopup.update();

            // A fully transparent ColorDrawable (color 0) gives the popup a background, which
            // older platform versions need before outside touches and the back key can dismiss a
            // PopupWindow. It also lets the layout's own background show through.
            ColorDrawable dw = new ColorDrawable(0);
            morePopup.setBackgroundDrawable(dw);
            morePopup.setAnimationStyle(R.style.CookDetailPopupAnim);
        }
        // Night mode swaps the popup background, the icons and the label colors, and sets the mode
        // row text to 日间模式 (day mode); the day branch sets it to 夜间模式 (night mode).
        if (AppConfig.nightMode) {
            moreView.setBackgroundResource(R.drawable.detail_top_night);
            feedbackIcon.setBackgroundResource(R.drawable.top_fackbaek_icon_night);
            fontChangeIcon.setBackgroundResource(R.drawable.top_font_icon_night);
            nightModeIcon.setBackgroundResource(R.drawable.top_mode_night);
            sameRecipeIcon.setBackgroundResource(R.drawable.top_same_icon_night);
            timeIcon.setBackgroundResource(R.drawable.top_time_icon_night);
            playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
            feedbackLabel.setTextColor(nightTextColor);
            fontChangeLabel.setTextColor(nightTextColor);
            nightModeLabel.setTextColor(nightTextColor);
            nightModeLabel.setText("日间模式");
            sameRecipeLabel.setTextColor(nightTextColor);
            timeLabel.setTextColor(nightTextColor);
            playLabel.setTextColor(nightTextColor);

            // All five dividers get nightLineColor at night and popupLineColor by day.
            dividerLine1.setBackgroundColor(nightLineColor);
            dividerLine2.setBackgroundColor(nightLineColor);
            dividerLine3.setBackgroundColor(nightLineColor);
            dividerLine4.setBackgroundColor(nightLineColor);
            dividerLine5.setBackgroundColor(nightLineColor);

        } else {
            moreView.setBackgroundResource(R.drawable.detail_top_bg);
            feedbackIcon.setBackgroundResource(R.drawable.top_fackbaek_icon);
            fontChangeIcon.setBackgroundResource(R.drawable.top_font_icon);
            nightModeIcon.setBackgroundResource(R.drawable.top_mode_unnight);
            sameRecipeIcon.setBackgroundResource(R.drawable.top_same_icon);
            timeIcon.setBackgroundResource(R.drawable.top_time_icon);
            nightModeLabel.setText("夜间模式");
            feedbackLabel.setTextColor(Color.WHITE);
            fontChangeLabel.setTextColor(Color.WHITE);
            nightModeLabel.setTextColor(Color.WHITE);
            sameRecipeLabel.setTextColor(Color.WHITE);
            timeLabel.setTextColor(Color.WHITE);
            playLabel.setTextColor(Color.WHITE);

            dividerLine1.setBackgroundColor(popupLineColor);
            dividerLine2.setBackgroundColor(popupLineColor);
            dividerLine3.setBackgroundColor(popupLineColor);
            dividerLine4.setBackgroundColor(popupLineColor);
            dividerLine5.setBackgroundColor(popupLineColor);

        }


        // showAsDropDown anchors the popup below parent's bottom-left corner, shifted by xoff and
        // yoff pixels.
        morePopup.showAsDropDown(parent, xoff, yoff);
    }

    /**
     * Does nothing when the popup was never built or is not showing; the popup object is kept for
     * the next showMorePopup.
     */
    public void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

}
