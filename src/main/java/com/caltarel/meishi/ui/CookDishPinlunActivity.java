/*
 * Runs the screen where a user writes a comment on a dish, with text, a star rating, optional tag
 * checkboxes and up to nine attached pictures, all kept in one SendResponseMode object. onCreate
 * takes that object from the saved-instance bundle, from the "mode" intent extra, or builds a new
 * one from the "dish_id" extra, then lays out the nine picture slots and rating and tag widgets.
 * Picture changes from the album, the camera, the preview dialog and the delete buttons keep
 * src_path, uploadImg_infos and picCount in step, and refreshPicViews redraws the slots from them.
 * Sending passes the object to the application's request manager and closes the screen; backing
 * out instead stores it as JSON in a draft preferences file when drafts are enabled.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.PicturePreviewDialog;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.category.TagCache;
import com.caltarel.meishi.mode.DishCommentTag;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.google.gson.Gson;
import com.umeng.socialize.sso.e;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 发布评论界面
 */

public class CookDishPinlunActivity extends BaseActivity implements OnClickListener {
    /**
     * Page name sent with every statistics event and page record from this screen.
     */
    private static final String PAGE_NAME = "CookDishPinlun";
    TextView sendButton;
    CookDishPinlunActivity activity;
    EditText contentEdit;
    Dialog picSelectDialog;
    /**
     * When true at destroy time, onDestroy cancels the data manager's request for the publish
     * endpoint.
     */
    boolean pendingServerNotify;
    private RatingBar ratingBar;
    private TextView rateDescText;
    private SendResponseMode commentMode;
    private LinearLayout rateLayout;
    private Gson jsonParser;
    /**
     * Static, so it is shared by all instances of this screen; onCreate reassigns it to the
     * "sp_draftbox" file each time.
     */
    private static SharedPreferences draftPreferences;
    /**
     * Camera output location chosen when the camera is launched, read back in onActivityResult to
     * find the captured file.
     */
    private Uri photoUri;
    private LinearLayout tagLayout;
    private TagCache tagManager;
    /**
     * These three lists each hold the nine slot views in slot order, so index i in one list
     * belongs to the same slot as index i in the others.
     */
    List<ImageView> addPicViews = new ArrayList<ImageView>();
    List<RelativeLayout> addPicLayouts = new ArrayList<RelativeLayout>();
    List<ImageView> deletePicViews = new ArrayList<ImageView>();
    List<Bitmap> picBitmaps = new ArrayList<Bitmap>();
    private final int maxPicCount = 9;
    /**
     * Number of filled picture slots; it is also the index of the slot that should show the
     * add-picture placeholder.
     */
    int picCount = 0;
    /**
     * Request codes that onActivityResult switches on to tell an album result from a camera
     * result.
     */
    final int albumRequestCode = 2;
    final int cameraRequestCode = 3;
    /**
     * Cleared when the screen starts without a "mode" extra, so only comments opened from an
     * existing mode object are saved as drafts on back.
     */
    boolean saveDraftEnabled = true;
    /**
     * Set once any rating has been shown; after that the rating listener refuses to let the bar
     * fall back to zero.
     */
    boolean rateSelected = false;

    /**
     * Builds the comment object and screen in a fixed order: the object must exist before
     * initViews, because the tag loop reads isHelp and the restored text and rating are pushed
     * into views that initViews creates.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_dish_pinlun);

        jsonParser = new Gson();
        draftPreferences = getSharedPreferences("sp_draftbox", MODE_PRIVATE);
        // A mode passed by the caller, for example a reopened draft, is used as is, keeping its
        // time key so a later save overwrites the same draft entry.
        commentMode = (SendResponseMode) getIntent().getSerializableExtra("mode");
        tagManager = TagCache.getInstance(this);
        this.activity = this;

        // A bundle from onSaveInstanceState takes priority over the intent extra, so text typed
        // before a recreation is not lost.
        if (savedInstanceState != null) {
            SendResponseMode bundled = (SendResponseMode) savedInstanceState.getSerializable("temp");
            if (bundled != null)
                commentMode = bundled;
        }

        // Fresh comment: type 55 and the user's email and password are copied in, and the current
        // epoch milliseconds as a string serve as both time and other_time; time is also the draft
        // key used in onBackPressed.
        if (commentMode == null) {
            saveDraftEnabled = false;
            commentMode = new SendResponseMode();
            commentMode.dish_id = getIntent().getStringExtra("dish_id");
            commentMode.type = 55;
            commentMode.time = "" + System.currentTimeMillis();
            commentMode.other_time = commentMode.time;
            commentMode.isHelp = getIntent().getIntExtra("isHelp", 0);
            commentMode.user_email = UserSession.getInstance().userInfo.email;
            commentMode.user_psw = UserSession.getInstance().userInfo.password;
        }

        initViews();

        if (!TextUtils.isEmpty(commentMode.content))
            contentEdit.setText(commentMode.content);
        // The rate is stored as a string such as "4.0"; a value that does not parse leaves the bar
        // at the rating set in initViews.
        if (!CommonUtils.isBlank(commentMode.rate)) {
            float startRate = 0;
            try {
                startRate = Float.parseFloat(commentMode.rate);
                ratingBar.setRating(startRate);
            } catch (NumberFormatException e) {
            }
        }

        // Paths in now_path replace src_path entirely and now_path is emptied, so only that set is
        // shown and picCount matches it.
        if (commentMode.now_path.size() != 0) {
            commentMode.src_path.clear();
            commentMode.src_path.addAll(commentMode.now_path);
            commentMode.now_path.clear();
            picCount = commentMode.src_path.size();
            refreshPicViews();
        } else {
            // picCount is copied from src_path only for 1 to 9 entries; with none, or more than
            // nine, it stays 0 while refreshPicViews still draws whatever is in src_path.
            if (commentMode.src_path.size() > 0 && commentMode.src_path.size() < 10) {
                // 按照上次的已选图片数量来布局
                picCount = commentMode.src_path.size();
            }
            refreshPicViews();
        }

        // Without a dish id the screen shows a parameter error and finishes, but the rest of
        // onCreate still runs because finish does not return.
        if (TextUtils.isEmpty(commentMode.dish_id)) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        updateSendButtonState();
    }

    /**
     * Copies the typed text into the comment object before it is written to the bundle under
     * "temp", which onCreate reads on recreation.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        syncContentFromInput();
        outState.putSerializable("temp", commentMode);
    }

    private void syncContentFromInput () {
        commentMode.content = contentEdit.getText().toString();
    }

    /**
     * Back, from the hardware key or the title-bar back view, saves a draft before leaving when
     * drafts are enabled; submitPinlun calls finish directly, so sending does not pass through
     * here.
     */
    @Override
    public void onBackPressed () {
        if (saveDraftEnabled) {
            final String diacontent = contentEdit.getText().toString();
            commentMode.rate = ratingBar.getRating() + "";
            commentMode.send_time = System.currentTimeMillis();
            commentMode.content = diacontent;

            // The whole comment object, including picture paths and the current rating, is stored
            // as JSON under its time key, so saving the same comment again replaces its earlier
            // draft; commit writes synchronously before the screen closes.
            final String jsonString = jsonParser.toJson(commentMode);
            Editor editor = draftPreferences.edit();
            // 保存数据格式为 时间戳 - json格式化的发布数据
            editor.putString(commentMode.time, jsonString);
            editor.commit();
        }

        super.onBackPressed();
    }

    /**
     * Finds and wires all widgets: title bar, the nine picture slots, the rating bar with its
     * description, the text box and one checkbox per cached tag.
     */
    private void initViews () {
        LinearLayout backView = (LinearLayout) findViewById(R.id.ll_title_back);
        ScrollView rootScrollView = (ScrollView) findViewById(R.id.sv_root);
        // The scroll area is sized to the screen height minus the status bar and a 44dp title bar;
        // at density 3 with a 1920 px screen and a 75 px status bar that gives 1920 - 75 - 132 =
        // 1713 px.
        rootScrollView.getLayoutParams().height = displayHeight - DensityUtils.getStatusBarHeight(this)
                - DensityUtils.dip2px(this, 44.0F);

        ((TextView) findViewById(R.id.tv_pre_title)).setText(CommonUtils.getFourSpaces(getIntent()));
        ((TextView) findViewById(R.id.tv_title_middle)).setText("发布评论");
        sendButton = (TextView) findViewById(R.id.tv_title_right);
        sendButton.setText("发布");
        sendButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        // Slot layouts, add images and delete buttons are looked up one by one and appended in
        // slot order, which is what lets the slot index be used across all three lists.
        RelativeLayout addPic1Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_1);
        RelativeLayout addPic2Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_2);
        RelativeLayout addPic3Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_3);
        RelativeLayout addPic4Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_4);
        RelativeLayout addPic5Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_5);
        RelativeLayout addPic6Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_6);
        RelativeLayout addPic7Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_7);
        RelativeLayout addPic8Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_8);
        RelativeLayout addPic9Layout = (RelativeLayout) findViewById(R.id.rl_add_pic_9);
        addPicLayouts.add(addPic1Layout);
        addPicLayouts.add(addPic2Layout);
        addPicLayouts.add(addPic3Layout);
        addPicLayouts.add(addPic4Layout);
        addPicLayouts.add(addPic5Layout);
        addPicLayouts.add(addPic6Layout);
        addPicLayouts.add(addPic7Layout);
        addPicLayouts.add(addPic8Layout);
        addPicLayouts.add(addPic9Layout);

        ImageView addPicView1 = (ImageView) findViewById(R.id.iv_add_pic_1);
        ImageView addPicView2 = (ImageView) findViewById(R.id.iv_add_pic_2);
        ImageView addPicView3 = (ImageView) findViewById(R.id.iv_add_pic_3);
        ImageView addPicView4 = (ImageView) findViewById(R.id.iv_add_pic_4);
        ImageView addPicView5 = (ImageView) findViewById(R.id.iv_add_pic_5);
        ImageView addPicView6 = (ImageView) findViewById(R.id.iv_add_pic_6);
        ImageView addPicView7 = (ImageView) findViewById(R.id.iv_add_pic_7);
        ImageView addPicView8 = (ImageView) findViewById(R.id.iv_add_pic_8);
        ImageView addPicView9 = (ImageView) findViewById(R.id.iv_add_pic_9);
        addPicViews.add(addPicView1);
        addPicViews.add(addPicView2);
        addPicViews.add(addPicView3);
        addPicViews.add(addPicView4);
        addPicViews.add(addPicView5);
        addPicViews.add(addPicView6);
        addPicViews.add(addPicView7);
        addPicViews.add(addPicView8);
        addPicViews.add(addPicView9);

        ImageView deletePicView1 = (ImageView) findViewById(R.id.iv_delete_pic_1);
        ImageView deletePicView2 = (ImageView) findViewById(R.id.iv_delete_pic_2);
        ImageView deletePicView3 = (ImageView) findViewById(R.id.iv_delete_pic_3);
        ImageView deletePicView4 = (ImageView) findViewById(R.id.iv_delete_pic_4);
        ImageView deletePicView5 = (ImageView) findViewById(R.id.iv_delete_pic_5);
        ImageView deletePicView6 = (ImageView) findViewById(R.id.iv_delete_pic_6);
        ImageView deletePicView7 = (ImageView) findViewById(R.id.iv_delete_pic_7);
        ImageView deletePicView8 = (ImageView) findViewById(R.id.iv_delete_pic_8);
        ImageView deletePicView9 = (ImageView) findViewById(R.id.iv_delete_pic_9);
        deletePicViews.add(deletePicView1);
        deletePicViews.add(deletePicView2);
        deletePicViews.add(deletePicView3);
        deletePicViews.add(deletePicView4);
        deletePicViews.add(deletePicView5);
        deletePicViews.add(deletePicView6);
        deletePicViews.add(deletePicView7);
        deletePicViews.add(deletePicView8);
        deletePicViews.add(deletePicView9);
        layoutPicSlots();

        rateDescText = (TextView) findViewById(R.id.tv_rate_desc);
        rateLayout = (LinearLayout) findViewById(R.id.ll_rate);
        ratingBar = (RatingBar) findViewById(R.id.rate);
        ratingBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v) {
                float rate = ratingBar.getRating();
                StatisticsHelper.logEvent(CookDishPinlunActivity.this, PAGE_NAME,
                        "Pinglun_rate_click_" + rate);
            }
        });

        // A touch on an empty bar first sets it to 1 star; returning false lets the RatingBar
        // still handle the touch itself.
        ratingBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                if (ratingBar.getRating() == 0) {
                    ratingBar.setRating(1);
                }
                return false;
            }
        });

        // Maps the whole-star part of the rating to a description, so 3.5 casts to 3 and shows
        // "味道不错"; 0 and 1 share the same text.
        ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged (RatingBar ratingBar, float rating, boolean fromUser) {
                // Once a rating has been shown, a change to 0 is pushed back to 1, which calls
                // this listener again with 1 and updates the text.
                if (rating == 0 && rateSelected) {
                    ratingBar.setRating(1);
                } else {
                    StatisticsHelper.logEvent(activity, PAGE_NAME, "rate_change_" + rating);
                    String desc = "";
                    int value = (int) rating;
                    switch (value) {
                        case 5:
                            desc = "人间美味";
                            rateSelected = true;
                            break;
                        case 4:
                            desc = "很好吃";
                            rateSelected = true;
                            break;
                        case 3:
                            desc = "味道不错";
                            rateSelected = true;
                            break;
                        case 2:
                            desc = "感觉一般";
                            rateSelected = true;
                            break;
                        case 1:
                            desc = "不好吃";
                            rateSelected = true;
                            break;
                        case 0:
                            desc = "不好吃";
                            rateSelected = true;
                            break;
                    }
                    rateDescText.setText(desc);
                }
            }
        });
        // Sets an initial value on the bar; this fires the change listener, so rateSelected and
        // the description are set before the user touches anything.
        ratingBar.setProgress(4);

        contentEdit = (EditText) findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {
                // The warning appears only when the length equals 140 exactly, so it shows when
                // the text reaches that length rather than on every later edit.
                if (s.length() == 140) {
                    Toast.makeText(CookDishPinlunActivity.this, "已经超出字数限制", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void afterTextChanged (Editable s) {
                // Every edit re-checks whether the send button should look enabled.
                updateSendButtonState();
            }
        });

        updateSendButtonState();

        tagLayout = (LinearLayout) findViewById(R.id.layout_tags);
        List<DishCommentTag> comments = tagManager.getComments();
        int offset = DensityUtils.dip2px(this, 10.0F);
        // One checkbox is inflated per tag from the tag cache, in the cache's order, and added to
        // the tag row with a 10dp left margin.
        for (DishCommentTag tag : comments) {
            CheckBox tagCheckBox = (CheckBox) View.inflate(this, R.layout.item_comment_tag, null);
            // For a help request the "提问" tag starts checked and cannot be clicked, so it is
            // always included in the tags sent.
            if ("提问".equals(tag.title) && commentMode.isHelp == 1) {
                tagCheckBox.setChecked(true);
                tagCheckBox.setClickable(false);
            }
            tagCheckBox.setText(tag.title);
            tagCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            tagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        StatisticsHelper.logEvent(CookDishPinlunActivity.this, PAGE_NAME,
                                buttonView.getText().toString() + "_check_click");
                    } else {
                        StatisticsHelper.logEvent(CookDishPinlunActivity.this, PAGE_NAME,
                                buttonView.getText().toString() + "_uncheck_click");
                    }
                }
            });
            // The checkbox is inflated without a parent, so it has layout params only after
            // addView; both the height set in styleTagCheckBox and the margin cast below depend on
            // that order.
            tagLayout.addView(tagCheckBox);
            styleTagCheckBox(tagCheckBox, tag);

            ((LinearLayout.LayoutParams) tagCheckBox.getLayoutParams()).leftMargin = offset;
        }
    }

    /**
     * Resets all nine slots to the empty state: each slot is square, a third of the screen width
     * less 10dp, and only the first is visible.
     */
    public void layoutPicSlots () {
        int offset = DensityUtils.dip2px(this, 10.0F);
        // At density 3 on a 1080 px wide screen the offset is 30 px, so each slot is (1080 - 30) /
        // 3 = 350 px and its image 320 px.
        int slotWidth = (displayWidth - offset) / 3;
        for (int i = 0; i < addPicLayouts.size(); i++) {
            addPicLayouts.get(i).getLayoutParams().width = slotWidth;
            addPicLayouts.get(i).getLayoutParams().height = slotWidth;
            addPicLayouts.get(i).setOnClickListener(this);
            addPicLayouts.get(i).setClickable(true);
            // Layouts take the add-picture clicks while empty; refreshPicViews later makes filled
            // images clickable for preview instead.
            addPicLayouts.get(i).setVisibility(View.GONE);
        }
        int imageWidth = slotWidth - DensityUtils.dip2px(this, 10.0F);

        for (int i = 0; i < addPicViews.size(); i++) {
            addPicViews.get(i).getLayoutParams().width = imageWidth;
            addPicViews.get(i).getLayoutParams().height = imageWidth;
            addPicViews.get(i).setOnClickListener(addPicClickListener);
            // An empty image does not take clicks, so a tap falls through to its layout and opens
            // the picture source dialog.
            addPicViews.get(i).setClickable(false);
            addPicViews.get(i).setImageResource(R.drawable.add_pic);
        }
        for (int i = 0; i < deletePicViews.size(); i++) {
            deletePicViews.get(i).setClickable(true);
            deletePicViews.get(i).setOnClickListener(this);
            deletePicViews.get(i).setVisibility(View.GONE);
        }

        // Slot 0 is the only visible placeholder until refreshPicViews shows the slot after each
        // filled one.
        addPicLayouts.get(0).setVisibility(View.VISIBLE);
    }

    /**
     * 根据已填写的信息，更新发布按钮的状态
     */
    public void updateSendButtonState () {
        // The selected state only changes how the button looks; submitPinlun still checks for
        // blank text on its own.
        if (CommonUtils.isBlank(contentEdit.getText().toString())) {
            sendButton.setSelected(false);
        } else {
            sendButton.setSelected(true);
        }
    }

    /**
     * Gives a tag checkbox a white rounded background with a light grey border when unchecked, and
     * a fill in the tag's own colour when checked.
     */
    public void styleTagCheckBox (CheckBox checkBox, DishCommentTag tag) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        int cornerRadius = DensityUtils.dip2px(this, 4.0F);
        defaultDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setColor(0xFFFFFFFF);
        defaultDrawable.setStroke(1, Color.parseColor("#dddddd"));

        GradientDrawable checkedDrawable = new GradientDrawable();
        checkedDrawable.setCornerRadius(cornerRadius);
        // The tag's colour string must be a format Color.parseColor accepts, otherwise styling
        // this checkbox throws.
        checkedDrawable.setColor(Color.parseColor(tag.color));
        StateListDrawable drawable = new StateListDrawable();
        // Both states require not focused and not pressed, so a focused or pressed checkbox
        // matches neither entry.
        drawable.addState(new int[] {
                -android.R.attr.state_focused, -android.R.attr.state_checked,
                -android.R.attr.state_pressed
        }, defaultDrawable);
        drawable.addState(new int[] {
                -android.R.attr.state_focused, +android.R.attr.state_checked,
                -android.R.attr.state_pressed
        }, checkedDrawable);

        checkBox.setBackgroundDrawable(drawable);
        checkBox.setMaxLines(3);
        // The height is set through the layout params, so this must run after the checkbox is
        // added to its parent.
        checkBox.getLayoutParams().height = DensityUtils.dip2px(this, 30.0F);
    }

    /**
     * Routes title-bar, delete and slot clicks; delete button N removes picture N - 1, any empty
     * slot opens the picture source dialog, and the right title button sends.
     */
    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.ll_title_back:
                StatisticsHelper.logEvent(this, PAGE_NAME, "top_left_back");
                onBackPressed();
                break;

            case R.id.iv_delete_pic_1:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(0);
                break;

            case R.id.iv_delete_pic_2:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(1);
                break;

            case R.id.iv_delete_pic_3:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(2);
                break;

            case R.id.iv_delete_pic_4:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(3);
                break;

            case R.id.iv_delete_pic_5:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(4);
                break;

            case R.id.iv_delete_pic_6:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(5);
                break;

            case R.id.iv_delete_pic_7:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(6);
                break;

            case R.id.iv_delete_pic_8:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(7);
                break;

            case R.id.iv_delete_pic_9:
                StatisticsHelper.logEvent(this, PAGE_NAME, "delete_pic_click");
                removePic(8);
                break;
            // All nine slot layouts open the same dialog, because pictures are always appended
            // after the last filled slot whichever empty slot was tapped.
            case R.id.rl_add_pic_1:
            case R.id.rl_add_pic_2:
            case R.id.rl_add_pic_3:
            case R.id.rl_add_pic_4:
            case R.id.rl_add_pic_5:
            case R.id.rl_add_pic_6:
            case R.id.rl_add_pic_7:
            case R.id.rl_add_pic_8:
            case R.id.rl_add_pic_9:
                StatisticsHelper.logEvent(this, PAGE_NAME, "show_add_pic_click");
                showPicSelectDialog();
                break;
            case R.id.tv_title_right:
                StatisticsHelper.logEvent(this, PAGE_NAME, "sendPinglun_click");
                submitPinlun();
                break;
        }
    }

    /**
     * A tap on a filled image opens the preview dialog at that image's slot index, found by its
     * position in addPicViews.
     */
    OnClickListener addPicClickListener = new OnClickListener() {
        @Override
        public void onClick (View view) {
            PicturePreviewDialog dialog = new PicturePreviewDialog(activity, activity.imageLoader, picCallback);
            dialog.show(commentMode.src_path, commentMode.uploadImg_infos, addPicViews.indexOf(view));
        }
    };

    /**
     * The preview dialog may have changed src_path, so when it reports a selection the slots are
     * reset first and then redrawn; redrawing without the reset would leave slots from the old
     * picture count showing.
     */
    PicturePreviewDialog.PreviewDismissListener picCallback = new PicturePreviewDialog.PreviewDismissListener() {
        @Override
        public void onPreviewDismissed (boolean imgSelected) {
            if (imgSelected) {
                picCount = commentMode.src_path.size();
                layoutPicSlots();
                refreshPicViews();
            }
        }
    };

    /**
     * Validates and sends the comment: blank text is refused with a toast, otherwise rate, send
     * time, content and tags are filled in, the request manager takes the object, and the screen
     * closes without waiting for the upload.
     */
    public void submitPinlun () {
        final String diacontent = contentEdit.getText().toString();
        if (CommonUtils.isBlank(diacontent)) {
            Toast.makeText(this, "请输入文字内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The rating is stored as its float string, for example 4 stars becomes "4.0".
        commentMode.rate = ratingBar.getRating() + "";
        commentMode.send_time = System.currentTimeMillis();
        commentMode.content = diacontent;

        // Checked tags are joined in row order with a comma after each, and the last comma is cut
        // off, so "提问" and "很好" give "提问,很好"; with none checked, tags keeps whatever value it had.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            View v = tagLayout.getChildAt(i);
            if (v instanceof CheckBox) {
                CheckBox tagCheckBox = (CheckBox) v;
                if (tagCheckBox.isChecked()) {
                    builder.append(tagCheckBox.getText().toString());
                    builder.append(",");
                }
            }
        }
        if (builder.length() > 0)
            commentMode.tags = builder.substring(0, builder.length() - 1);

        // After this call the screen finishes at once, so any failure during the upload is not
        // reported here.
        UILApplication.getInstance().requestManager.submit(commentMode);
        Toast.makeText(this, "正在上传中，请稍后，亲", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Shows the sheet for choosing a picture source; the dialog and its listeners are built on
     * first use and the same instance is shown again on later calls.
     */
    @SuppressWarnings("deprecation")
    private void showPicSelectDialog () {
        if (picSelectDialog == null) {
            picSelectDialog = new Dialog(this, R.style.dialog_translucent3);
            picSelectDialog.setContentView(R.layout.dialog_dish_pic_select);

            picSelectDialog.show();
            picSelectDialog.findViewById(R.id.layout_delete).setVisibility(View.GONE);

            // A tap on the dialog's root area dismisses it, so tapping outside the buttons closes
            // the sheet.
            picSelectDialog.findViewById(R.id.rl_root).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (picSelectDialog != null && picSelectDialog.isShowing()) {
                        picSelectDialog.dismiss();
                    }
                }
            });

            picSelectDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick (View v) {
                            if (picSelectDialog.isShowing()) {
                                StatisticsHelper.logEvent(CookDishPinlunActivity.this, umeng,
                                        "img_cancel_click");
                                picSelectDialog.dismiss();
                            }
                        }
                    });

            picSelectDialog.findViewById(R.id.btn_album).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick (View v) {
                            StatisticsHelper.logEvent(CookDishPinlunActivity.this, umeng,
                                    "img_album_click");
                            // The picker receives the current count and a maximum of 9 so it can
                            // limit how many more pictures can be picked; its result comes back
                            // with albumRequestCode.
                            Intent i = new Intent(CookDishPinlunActivity.this, ImgSelectActivity.class);
                            i.putExtra("PicCount", picCount);
                            i.putExtra("MaxCount", 9);
                            startActivityForResult(i, albumRequestCode);
                            picSelectDialog.dismiss();
                        }
                    });

            picSelectDialog.findViewById(R.id.btn_camera).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick (View v) {
                            StatisticsHelper.logEvent(CookDishPinlunActivity.this, umeng,
                                    "img_camera_click");
                            Intent i = new Intent(CookDishPinlunActivity.this, TakePhotoActivity.class);
                            // The photo is named after the current date and time plus ".jpg" and
                            // placed in the app's external directory, which is created first if
                            // missing.
                            DateFormat df = new DateFormat();
                            String filename =
                                    df.format("yyyyMMdd_hhmmss",
                                            Calendar.getInstance(Locale.CHINA))
                                            + ".jpg";
                            File directory = new File(AppConstants.externalMeishijDir);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            File imgFile = new File(directory, filename);
                            // The file URI is kept in photoUri because the camera result does not
                            // carry a path; onActivityResult turns it back into a file path.
                            photoUri = Uri.parse("file://" + imgFile.getAbsolutePath());
                            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(i, cameraRequestCode);
                            picSelectDialog.dismiss();
                        }
                    });
        }
        // Runs on every call, so a second tap reuses the already wired dialog.
        picSelectDialog.show();
    }

    /**
     * Removes the picture at the given slot and shifts the later ones down a slot by redrawing
     * from the paths list. With three pictures and index 0: picCount becomes 2, delete button 2 is
     * hidden, slots 0 and 1 show the old pictures 1 and 2, slot 2 becomes the add placeholder and
     * slot 3 is hidden.
     */
    private void removePic (int index) {
        picCount--;
        // Any exception from removing the upload info is swallowed, so src_path is still trimmed
        // even when uploadImg_infos has no entry at that index.
        try {
            commentMode.uploadImg_infos.remove(index);
        } catch (Exception e) {
        }
        commentMode.src_path.remove(index);
        // After the decrement picCount is the index of the last slot that was filled, which is now
        // empty, so its delete button is hidden.
        deletePicViews.get(picCount).setVisibility(View.GONE);
        for (int i = 0; i < commentMode.src_path.size(); i++) {
            imageLoader.displayImage(commentMode.src_path.get(i), addPicViews.get(i));
        }
        addPicViews.get(picCount).setImageResource(R.drawable.add_pic);
        if (picCount < 9) {
            addPicLayouts.get(picCount).setVisibility(View.VISIBLE);
            addPicLayouts.get(picCount).setClickable(true);
            addPicViews.get(picCount).setClickable(false);
        }
        // The slot after the new placeholder was the previous placeholder and is hidden; the guard
        // keeps the index inside the nine-slot lists.
        if (picCount + 1 < 9) {
            addPicLayouts.get(picCount + 1).setVisibility(View.GONE);
        }
    }

    /**
     * Closes the loading indicator and shows a retry toast only when there is no network; with a
     * connection it does nothing.
     */
    private void handleNoNetwork () {
        if (!isNetWork(this)) {
            closeLoading();
            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the outstanding request to the comment publish endpoint if pendingServerNotify was
     * set, before normal teardown.
     */
    @Override
    protected void onDestroy () {
        if (pendingServerNotify) {
            UILApplication.dataManager.cancelRequest("http://api.cookapp.example/v5/pub_pl.php");
        }
        super.onDestroy();
    }

    /**
     * Records the page and a "page_show" event before resuming, then resumes session statistics;
     * onPause records the page view and pauses them in the same arrangement.
     */
    @Override
    protected void onResume () {
        StatisticsHelper.recordEvent(PAGE_NAME);
        StatisticsHelper.logEvent(this, PAGE_NAME, "page_show");
        super.onResume();
        StatisticsHelper.resumeStats(this);
    }

    @Override
    protected void onPause () {
        StatisticsHelper.recordPageView(PAGE_NAME);
        super.onPause();
        StatisticsHelper.pauseStats(this);
    }

    /**
     * Draws each path in src_path into its slot in order, makes that image clickable for preview,
     * shows its delete button, and reveals the next slot as the add placeholder. It never hides
     * slots, so after pictures are removed or replaced callers reset the slots with layoutPicSlots
     * or removePic first.
     */
    public void refreshPicViews () {
        for (int i = 0; i < commentMode.src_path.size(); i++) {
            String cachePath = commentMode.src_path.get(i);
            // Slot index 8 is the last of nine, so filling it shows no further placeholder; for
            // two pictures, slots 0 and 1 are filled and slot 2 is shown.
            if (i != 8) {
                addPicLayouts.get(i + 1).setVisibility(View.VISIBLE);
                addPicViews.get(i + 1).setVisibility(View.VISIBLE);
            }
            // A filled slot swaps click handling: the image opens the preview and the layout no
            // longer opens the source dialog.
            addPicViews.get(i).setClickable(true);
            addPicLayouts.get(i).setClickable(false);
            imageLoader.displayImage(cachePath, addPicViews.get(i));
            deletePicViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles results from the album picker and the camera, adding each new picture to src_path
     * and uploadImg_infos together so both lists keep the same order.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lookup by request code runs before this screen's own handling; when it returns an
        // object, that object receives the same request code, result code and data.
        e sso = umSocialService.c().a(requestCode);
        if (sso != null) {
            sso.a(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Only album entries whose bitmap can be loaded are added, so unreadable files are
            // skipped and picCount counts only the added ones; the slots are redrawn once after
            // the loop.
            case albumRequestCode:
                if (data != null) {
                    ArrayList<String> cacheFileList =
                            (ArrayList<String>) data.getSerializableExtra("fileInfo");
                    if (cacheFileList != null && cacheFileList.size() > 0) {
                        for (String cacheFilePath : cacheFileList) {
                            if (BitmapUtils.loadBitmap(cacheFilePath) != null) {
                                picCount++;
                                commentMode.src_path.add(cacheFilePath);
                                SendImageInfo info = new SendImageInfo();
                                info.locationUrl = cacheFilePath;
                                commentMode.uploadImg_infos.add(info);
                            }
                        }
                        refreshPicViews();
                    }
                }
                break;
            // Needs mounted external storage and a stored photoUri; whether a picture is added
            // depends only on the file existing, so a capture that never wrote the file adds
            // nothing.
            case cameraRequestCode:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && photoUri != null && !TextUtils.isEmpty(photoUri.toString())) {
                    String filePath = photoUri.toString();
                    filePath = filePath.replace("file://", "");
                    File cachedFile = new File(filePath);
                    if (cachedFile.exists()) {
                        picCount++;
                        commentMode.src_path.add(filePath);
                        SendImageInfo info = new SendImageInfo();
                        info.locationUrl = filePath;
                        commentMode.uploadImg_infos.add(info);
                        refreshPicViews();
                    }
                }
                break;
        }
    }
}
