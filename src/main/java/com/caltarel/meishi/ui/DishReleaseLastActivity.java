/*
 * Runs the last step of publishing a dish. It edits one shared draft object, which starts as
 * PublishManager.lastMode and is restored from the saved bundle after recreation, collecting a
 * description, three tags, one cover picture and up to four result pictures. Pictures arrive
 * through onActivityResult. Cover picks and captures go through CropImageActivity, whose reply
 * (result code 2) sets the cover, while result pictures fill the four slots directly through
 * addResultPic and leave them through removeResultPic. Publishing submits the draft to the request
 * manager and saving writes it as JSON to the draft preferences; both clear
 * PublishManager.lastMode, broadcast the exit action this screen itself listens for, and finish.
 */
package com.caltarel.meishi.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.HuodongInfo;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.netresponse.HuoDongResult;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DishReleaseLastActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page name passed with every StatisticsHelper event logged from this screen.
     */
    private static final String statPageName = "DishReleaseLast";

    /**
     * The dish draft every handler reads and writes. Until publish, save or the exit broadcast
     * clears PublishManager.lastMode, both references point to this same object.
     */
    private SendResponseMode draft;

    /**
     * Draft storage named "sp_draftbox", holding each draft as Gson JSON under the key draft.time,
     * so saving the same draft again replaces its entry.
     */
    private SharedPreferences draftPrefs;
    /**
     * The one checked box kept by checkedChangeListener; publish and preview read its tag as an
     * Integer index into huodongResult.huodongs.
     */
    CheckBox selectedCheckBox;
    private Gson gson;

    // view
    private RelativeLayout bigPicLayout;
    private ImageView bigPicView;
    private EditText descEdit;
    private Button preDishButton;
    private Button saveBoxButton;
    private LinearLayout tagLayout;
    private EditText tagEdit1, tagEdit2, tagEdit3;

    // 成品图片
    private LinearLayout resultImgLayout, resultImgLine1, resultImgLine2;

    /**
     * Smallest accepted width in pixels for a picked cover or result picture and for a local cover
     * shown by showBigPic; narrower images are rejected with a toast.
     */
    int minPicWidth = 450;
    /**
     * File URI handed to the camera as its output target. The camera returns no path, so
     * onActivityResult reads the file back from here; cover and result captures share this field,
     * so only the latest capture's URI is kept.
     */
    private Uri cameraImageUri;
    /**
     * Both picture-source dialogs are built on first use and reused afterwards.
     */
    Dialog bigPicDialog, resultPicDialog;
    /**
     * Cover request codes: pick and capture come back with RESULT_OK, while the crop reply is
     * handled under result code 2.
     */
    final static int REQUEST_PICK_BIG_PIC = 104;
    final static int REQUEST_CAPTURE_BIG_PIC = 105;
    final static int REQUEST_CROP_BIG_PIC = 106;
    // 成品图
    final static int REQUEST_PICK_RESULT_PIC = 1042;
    final static int REQUEST_CAPTURE_RESULT_PIC = 1052;
    /**
     * This activity, kept for the anonymous listeners that need a Context.
     */
    DishReleaseLastActivity activity;

    private ArrayList<String> imagePaths = new ArrayList<String>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏蔽侧滑
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_release_dish_last);

        activity = this;
        draft = PublishManager.lastMode;
        // After recreation the bundled copy wins over PublishManager.lastMode and is written back,
        // so lastMode again refers to the object this screen edits.
        if (savedInstanceState != null) {
            SendResponseMode tempSendMode = (SendResponseMode) savedInstanceState.getSerializable("temp");
            if (tempSendMode != null) {
                draft = tempSendMode;
                PublishManager.lastMode = draft;
                }
        }
        draftPrefs = getSharedPreferences("sp_draftbox", MODE_PRIVATE);
        gson = new Gson();

        initViews();

        }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save temp draft
        draft.content = descEdit.getText().toString();
        // Same step value as initViews and the save button write.
        draft.step = 88;
        SharedPreferences.Editor editor = draftPrefs.edit();
        // commit writes synchronously, so the entry is stored before the activity can be torn
        // down.
        editor.remove(draft.time);
        editor.putString(draft.time, gson.toJson(draft));
        editor.commit();

        outState.putSerializable("temp", draft);
        }

    /**
     * One slot per layout in resultLayouts, so at most four result pictures.
     */
    private final int maxResultCount = 4;
    /**
     * Number of filled result slots and also the index of the next free one; it stays equal to
     * draft.uploadImg_infos.size() as long as every change goes through addResultPic and
     * removeResultPic.
     */
    int uploadedCount = 0;
    /**
     * Parallel lists indexed by slot 0 to 3: container, picture and delete icon.
     */
    List<ImageView> resultImageViews = new ArrayList<ImageView>();
    List<RelativeLayout> resultLayouts = new ArrayList<RelativeLayout>();
    List<ImageView> resultDelViews = new ArrayList<ImageView>();

    /**
     * Binds the views and listeners, sizes the four result slots, then restores the draft into
     * them. The slot lists must be filled before fillDraft, since addResultPic indexes them.
     */
    private void initViews() {
        draft.step = 88;

        // The top-left back control goes through onBackPressed so the draft keeps the typed
        // description.
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, statPageName, "top_left_back");
                onBackPressed();
                }
    });
        ((TextView) findViewById(R.id.tv_title_middle)).setText("上传成品图");
        TextView titleRightView = (TextView) findViewById(R.id.tv_title_right);
        titleRightView.setText("发布");
        titleRightView.setOnClickListener(this);

        bigPicLayout = (RelativeLayout) findViewById(R.id.rl_dish_big_pic);
        bigPicView = (ImageView) findViewById(R.id.iv_dish_big_pic);
        bigPicLayout.setOnClickListener(this);

        descEdit = (EditText) findViewById(R.id.et_dish_desc);
        if (draft != null && !CommonUtils.isBlank(draft.content)) {
            descEdit.setText(draft.content);
        }
        saveBoxButton = (Button) findViewById(R.id.btn_save_box);
        preDishButton = (Button) findViewById(R.id.btn_pre_dish);
        saveBoxButton.setOnClickListener(this);
        preDishButton.setOnClickListener(this);

        tagLayout = (LinearLayout) findViewById(R.id.ll_dish_tag);
        tagEdit1 = (EditText) findViewById(R.id.et_dish_tag1);
        tagEdit2 = (EditText) findViewById(R.id.et_dish_tag2);
        tagEdit3 = (EditText) findViewById(R.id.et_dish_tag3);

        resultImgLayout = (LinearLayout) findViewById(R.id.layout_dish_result_img);
        resultImgLine1 = (LinearLayout) findViewById(R.id.layout_dish_result_img_line1);
        resultImgLine2 = (LinearLayout) findViewById(R.id.layout_dish_result_img_line2);
        resultLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img1));
        resultLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img2));
        resultLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img3));
        resultLayouts.add((RelativeLayout) findViewById(R.id.rl_dish_result_img4));
        // Two square slots per row. For example, with displayWidth 1080 and 30dp equal to 90px,
        // each side is (1080 - 90) / 2 = 495px.
        int imgWidth = (displayWidth - DensityUtils.dip2px(this, 30.0F)) / 2;
        resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img1));
        resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img2));
        resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img3));
        resultImageViews.add((ImageView) findViewById(R.id.iv_dish_result_img4));
        resultDelViews.add((ImageView) findViewById(R.id.iv_dish_result_img1_del));
        resultDelViews.add((ImageView) findViewById(R.id.iv_dish_result_img2_del));
        resultDelViews.add((ImageView) findViewById(R.id.iv_dish_result_img3_del));
        resultDelViews.add((ImageView) findViewById(R.id.iv_dish_result_img4_del));
        // Every slot is sized and routed to itemClickListener; only slot 0 starts visible, acting
        // as the add button, and each later slot appears once the one before it is filled.
        for (int i = 0; i < resultLayouts.size(); i++) {
            resultLayouts.get(i).getLayoutParams().width = imgWidth;
            resultLayouts.get(i).getLayoutParams().height = imgWidth;
            resultLayouts.get(i).setOnClickListener(itemClickListener);

            resultImageViews.get(i).getLayoutParams().width = imgWidth;
            resultImageViews.get(i).getLayoutParams().height = imgWidth;

            if (i > 0) {
                resultLayouts.get(i).setVisibility(View.GONE);
                }
            }
        // Delete icons stay hidden until their slot holds a picture.
        for (int i = 0; i < resultDelViews.size(); i++) {
            resultDelViews.get(i).setClickable(true);
            resultDelViews.get(i).setOnClickListener(itemClickListener);
            resultDelViews.get(i).setVisibility(View.GONE);
            }

        fillDraft();

        // Paired with the unregister call in onDestroy.
        registerExitReceiver();

        }

    /**
     * Copies the draft's non-blank text fields into the edit texts, then shows the cover and
     * re-adds the result pictures.
     */
    private void fillDraft() {
        if (draft != null) {
            if (!CommonUtils.isBlank(draft.tag1)) {
                tagEdit1.setText(draft.tag1);
                }
            if (!CommonUtils.isBlank(draft.tag2)) {
                tagEdit2.setText(draft.tag2);
                }
            if (!CommonUtils.isBlank(draft.tag3)) {
                tagEdit3.setText(draft.tag3);
                }
            if (!CommonUtils.isBlank(draft.content)) {
                descEdit.setText(draft.content);
                }

            // 大图
            if (draft.bigpic != null && !CommonUtils.isBlank(draft.bigpic.locationUrl)) {
                // showBigPic re-checks a local cover and clears draft.bigpic if the file no longer
                // reads or is too narrow.
                showBigPic(draft.bigpic);
                }

            // 成品图
            if (draft.uploadImg_infos.size() > 0) {
                // addResultPic appends to draft.uploadImg_infos and advances uploadedCount, so the
                // list is copied and cleared first; re-adding in place would duplicate every
                // entry. Local files that no longer decode are dropped from the draft here.
                ArrayList<SendImageInfo> resultPics = new ArrayList<SendImageInfo>(draft.uploadImg_infos);
                draft.uploadImg_infos.clear();
                for (SendImageInfo pic : resultPics) {
                    addResultPic(pic);
                    }
                }
            }
        }

    /**
     * Fires on the exit action sent by publish and save, and by any other sender of that action;
     * it clears the shared draft reference and closes this screen.
     */
    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PublishManager.lastMode = null;
            finish();
            }
    };

    public void registerExitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caltarel.meishi.action.dish.release.out");
        registerReceiver(exitReceiver, filter);
        }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
        }

    private void bindHuodongs(List<HuodongInfo> huodongs) {
        }

    /**
     * Keeps at most one box checked. When box A is checked and the user checks B,
     * A.setChecked(false) re-enters this listener with false and sets selectedCheckBox to null;
     * the outer call then stores B.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // 同时只能选一个
            if (isChecked) {
                if (selectedCheckBox != null) {
                    selectedCheckBox.setChecked(false);
                    }
                selectedCheckBox = (CheckBox) buttonView;
            } else {
                selectedCheckBox = null;
                }

            }
    };

    @Override
    public void onClick(View v) {
        // Publish, cover, preview and save are routed here; result slots use itemClickListener
        // instead.
        switch (v.getId()) {
        // 发布
        case R.id.tv_title_right:
            StatisticsHelper.logEvent(activity, statPageName, "send_click");
            // The description is checked first, then the cover. A missing one shows a toast, moves
            // the user to that input and returns before anything is submitted.
            draft.content = descEdit.getText().toString();
            if (CommonUtils.isBlank(draft.content)) {
                Toast.makeText(this, "请输入介绍哦，亲", Toast.LENGTH_SHORT).show();
                focusAndShowKeyboard(descEdit);
                return;
                }
            if (draft.bigpic == null || CommonUtils.isBlank(draft.bigpic.locationUrl)) {
                Toast.makeText(this, "请选择封面图", Toast.LENGTH_SHORT).show();
                // Opens the cover source dialog through the cover layout's own click handler.
                bigPicLayout.performClick();
                return;
                }
            // Tags are copied only after both checks pass.
            draft.tag1 = tagEdit1.getText().toString();
            draft.tag2 = tagEdit2.getText().toString();
            draft.tag3 = tagEdit3.getText().toString();

            // The shared reference is dropped before submitting; the draft object itself goes to
            // the request manager.
            PublishManager.lastMode = null;
            if (selectedCheckBox != null) {
                int huodongIndex = (Integer) selectedCheckBox.getTag();
                HuodongInfo huodong = huodongResult.huodongs.get(huodongIndex);
                draft.hd_id = huodong.hid;
                }
            UILApplication.getInstance().requestManager.submit(draft);

            // This screen's own exitReceiver also receives this action; finish() closes it
            // directly as well.
            Intent intent = new Intent("com.caltarel.meishi.action.dish.release.out");
            sendBroadcast(intent);
            finish();

            break;
        // 大图
        case R.id.rl_dish_big_pic:
            StatisticsHelper.logEvent(activity, statPageName, "add_bigPic_click");

            showBigPicDialog();
            break;
        // 预览
        case R.id.btn_pre_dish:
            StatisticsHelper.logEvent(activity, statPageName, "pre_dish_click");
            // Same checks and copies as publishing, but PublishManager.lastMode stays set and this
            // screen stays open, so the user can come back from the preview and keep editing.
            draft.content = descEdit.getText().toString();
            if (CommonUtils.isBlank(draft.content)) {
                Toast.makeText(this, "请输入介绍哦，亲", Toast.LENGTH_SHORT).show();
                focusAndShowKeyboard(descEdit);
                return;
                }
            if (draft.bigpic == null || CommonUtils.isBlank(draft.bigpic.locationUrl)) {
                Toast.makeText(this, "请选择成品图", Toast.LENGTH_SHORT).show();
                bigPicLayout.performClick();
                return;
                }
            draft.tag1 = tagEdit1.getText().toString();
            draft.tag2 = tagEdit2.getText().toString();
            draft.tag3 = tagEdit3.getText().toString();

            if (selectedCheckBox != null) {
                int huodongIndex = (Integer) (selectedCheckBox.getTag());
                HuodongInfo huodong = huodongResult.huodongs.get(huodongIndex);
                draft.hd_id = huodong.hid;
                }

            startActivity(new Intent(this, DishReleasePreviewActivity.class));
            break;
        // 保存草稿箱
        case R.id.btn_save_box:
            StatisticsHelper.logEvent(activity, statPageName, "save_box_click");

            // Only the description is read from its field here; the tags stored are those already
            // in the draft.
            draft.content = descEdit.getText().toString();
            draft.step = 88;

            SharedPreferences.Editor editor = draftPrefs.edit();
            // The entry under draft.time is removed and rewritten, so one draft keeps a single
            // entry however often it is saved.
            editor.remove(draft.time);
            editor.putString(draft.time, gson.toJson(draft));
            editor.commit();

            Toast.makeText(this, "已经保存到草稿箱！", Toast.LENGTH_SHORT).show();
            // Leaves the flow the same way publishing does: drop the shared draft, broadcast exit,
            // finish.
            PublishManager.lastMode = null;
            Intent actionIntent = new Intent("com.caltarel.meishi.action.dish.release.out");
            sendBroadcast(actionIntent);
            finish();

            break;
        default:
            break;
            }
        }

    private void loadCurrentHuodong() {
        showLoading();
        String url = "http://api.meishi.cc/v5/current_huodong.php?format=json";

        Map<String, String> params = new HashMap<String, String>();
        params.put("source", "android");
        params.put("type", "1");

        UILApplication.dataManager.request(url, HuoDongResult.class, params,
                new ContextResponseListener(activity, "") {

            @Override
            public void onBaseResponse(Object responseObject) {
                }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        }
                        });
        }

    private HuoDongResult huodongResult;

    /**
     * The dialog and its listeners are built only on the first call; later calls just show it
     * again.
     */
    private void showBigPicDialog() {
        if (bigPicDialog == null) {
            bigPicDialog = new Dialog(activity, R.style.dialog_translucent2);
            bigPicDialog.setContentView(R.layout.dialog_pic_select);
            bigPicDialog.show();

            // Tapping outside the buttons (the root view) and Cancel both close the dialog and log
            // the same cancel event.
            bigPicDialog.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bigPicDialog != null && bigPicDialog.isShowing()) {
                        StatisticsHelper.logEvent(activity, statPageName, "bigPic_addPic_cancel_click");
                        }
                    bigPicDialog.dismiss();
                    }
                    });
            bigPicDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bigPicDialog.isShowing()) {
                        StatisticsHelper.logEvent(activity, statPageName, "bigPic_addPic_cancel_click");

                        bigPicDialog.dismiss();
                        }
                    }
                    });
            bigPicDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, statPageName, "bigPic_addPic_album_click");

                    // A media-scan broadcast for the external storage root is sent before the
                    // gallery opens.
                    Intent mt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    mt.setData(Uri.fromFile(new File(rootPath)));
                    sendBroadcast(mt);

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_BIG_PIC);
                    bigPicDialog.dismiss();
                    }
                    });
            bigPicDialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, statPageName, "bigPic_addPic_camera_click");

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    DateFormat df = new DateFormat();
                    // The file name is the current time plus ".jpg", placed in
                    // AppConstants.externalMeishijDir, which is created first if missing.
                    String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    File mediaFile;
                    String storageDir = AppConstants.externalMeishijDir;
                    File storDir = new File(storageDir);

                    if (!storDir.exists()) {
                        storDir.mkdirs();
                        }

                    mediaFile = new File(storDir, name);
                    cameraImageUri = Uri.parse("file://" + mediaFile.getAbsolutePath());
                    // "output" is the key the camera reads as the location to write the full-size
                    // image.
                    intent.putExtra("output", cameraImageUri);
                    startActivityForResult(intent, REQUEST_CAPTURE_BIG_PIC);
                    bigPicDialog.dismiss();
                    }
                    });
            }
        bigPicDialog.show();
        }

    /**
     * Same dialog as the cover one, but its album and camera choices use the result-picture
     * request codes.
     */
    private void showResultPicDialog() {
        if (resultPicDialog == null) {
            resultPicDialog = new Dialog(activity, R.style.dialog_translucent2);
            resultPicDialog.setContentView(R.layout.dialog_pic_select);
            resultPicDialog.show();

            resultPicDialog.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultPicDialog != null && resultPicDialog.isShowing()) {
                        StatisticsHelper.logEvent(activity, statPageName, "result_addPic_cancel_click");

                        }
                    resultPicDialog.dismiss();
                    }
                    });

            resultPicDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resultPicDialog.isShowing()) {
                        StatisticsHelper.logEvent(activity, statPageName, "result_addPic_cancel_click");

                        resultPicDialog.dismiss();
                        }
                    }
                    });
            resultPicDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, statPageName, "result_addPic_album_click");

                    Intent mt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    mt.setData(Uri.fromFile(new File(rootPath)));
                    sendBroadcast(mt);

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK_RESULT_PIC);
                    resultPicDialog.dismiss();
                    }
                    });
            resultPicDialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, statPageName, "result_addPic_camera_click");

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    DateFormat df = new DateFormat();
                    String name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    File mediaFile;
                    String storageDir = AppConstants.externalMeishijDir;
                    File storDir = new File(storageDir);

                    if (!storDir.exists()) {
                        storDir.mkdirs();
                        }

                    mediaFile = new File(storDir, name);
                    cameraImageUri = Uri.parse("file://" + mediaFile.getAbsolutePath());
                    intent.putExtra("output", cameraImageUri);
                    startActivityForResult(intent, REQUEST_CAPTURE_RESULT_PIC);
                    resultPicDialog.dismiss();
                    }
                    });
            }
        resultPicDialog.show();
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // The picked image is measured with inJustDecodeBounds, which fills outWidth and
            // outHeight without allocating pixels. It is rejected when those read as 0 or the
            // width is under minPicWidth, and otherwise sent to cropping.
            case REQUEST_PICK_BIG_PIC:
                if (data == null) {
                    break;
                    }
                    Uri uri = data.getData();
                    if (uri != null) {
                    String path = getPathFromUri(uri);
                    // 尝试读取图片属性
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    if (opts.outWidth == 0 || opts.outHeight == 0) {
                        Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
                        break;
                        }
                    if (opts.outWidth < minPicWidth) {
                        Toast.makeText(activity, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
                        break;
                        }
                    if (!CommonUtils.isBlank(path)) {
                        Intent intent = new Intent(activity, CropImageActivity.class);
                        // 328:440 is half of 656:880, so album and camera covers are cropped to
                        // the same ratio.
                        intent.putExtra("AspectRatioX", 328);
                        intent.putExtra("AspectRatioY", 440);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, REQUEST_CROP_BIG_PIC);
                    } else {
                        Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                break;
            case REQUEST_CAPTURE_BIG_PIC:
                // Needs mounted external storage and the file the camera was told to write.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    break;
                    }
                if (cameraImageUri == null || TextUtils.isEmpty(cameraImageUri.toString())) {
                    break;
                    }
                    // draft.bigpic is set before cropping so the crop reply can update it; if the
                    // file is missing it is reset to null.
                    draft.bigpic = new SendImageInfo();
                    draft.bigpic.locationUrl = cameraImageUri.toString().replace("file://", "");
                    File newfile = new File(draft.bigpic.locationUrl);
                    if (!newfile.exists()) {
                    draft.bigpic = null;
                    break;
                    }

                Intent intent = new Intent(activity, CropImageActivity.class);
                // Camera covers are also scaled to 656 x 880 by the crop screen.
                intent.putExtra("scaleWidth", 656);
                intent.putExtra("scaleHeight", 880);
                intent.putExtra("AspectRatioX", 656);
                intent.putExtra("AspectRatioY", 880);
                intent.putExtra("path", draft.bigpic.locationUrl);
                startActivityForResult(intent, REQUEST_CROP_BIG_PIC);
                break;
            // Result pictures are measured like covers but not cropped. An unreadable file reads
            // as width 0, which also fails the minPicWidth test, so it is never added.
            case REQUEST_PICK_RESULT_PIC:
                if (data == null) {
                    break;
                    }
                    uri = data.getData();
                    if (uri == null) {
                    break;
                    }
                    String path = getPathFromUri(uri);

                    // 尝试读取图片属性
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    if (opts.outWidth == 0 || opts.outHeight == 0) {
                    Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
                    }
                    if (opts.outWidth < minPicWidth) {
                        Toast.makeText(activity, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
                        break;
                        }
                    if (!CommonUtils.isBlank(path)) {
                    SendImageInfo resultImg = new SendImageInfo();
                    resultImg.locationUrl = path;
                    // The measured size is stored with the picture.
                    resultImg.step_img_h = opts.outHeight;
                    resultImg.step_img_w = opts.outWidth;

                    addResultPic(resultImg);
                } else {
                    Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
                    }
                break;
            // Camera result pictures skip the size check, and a fixed 656 x 880 size is recorded
            // instead of a measured one.
            case REQUEST_CAPTURE_RESULT_PIC:
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    break;
                    }
                if (cameraImageUri == null || TextUtils.isEmpty(cameraImageUri.toString())) {
                    break;
                    }
                    String imgPath = cameraImageUri.toString().replace("file://", "");
                    File file = new File(imgPath);
                    if (!file.exists()) {
                        break;
                        }
                    SendImageInfo resultImgInfo = new SendImageInfo();
                    resultImgInfo.locationUrl = imgPath;
                    resultImgInfo.step_img_h = 880;
                    resultImgInfo.step_img_w = 656;
                    addResultPic(resultImgInfo);
                                break;
            default:
                break;
                    }
        } else if (resultCode == 2) {
            switch (requestCode) {
        // The crop screen returns the final path in the "img" extra; missing data or a blank path
        // clears the cover.
        case REQUEST_CROP_BIG_PIC:
                            if (data == null) {
                    draft.bigpic = null;
                    break;
                            }
                                String imagePath = data.getStringExtra("img");

                if (CommonUtils.isBlank(imagePath)) {
                    draft.bigpic = null;
                                break;
                            }
                    // An album cover reaches here with no draft.bigpic, since only the camera
                    // branch creates one before cropping.
                    if (draft.bigpic == null) {
                        draft.bigpic = new SendImageInfo();
                        }
                    draft.bigpic.locationUrl = imagePath;
                    // showBigPic validates the cropped file again before displaying it.
                    showBigPic(draft.bigpic);

            break;
            default:
                break;
                        }
            }
    }

    /**
     * Places a picture in the first free slot (index uploadedCount). Local paths, anything not
     * starting with "http", must decode through BitmapUtils.loadBitmap; remote URLs are accepted
     * unchecked. The filled slot is made non-clickable so tapping it no longer opens the add
     * dialog, and the next slot is revealed as the add button while fewer than four are filled.
     * For example, with two filled, the picture goes to slot 2, the count becomes 3, and slot 3
     * appears; after the fourth, no add slot remains.
     */
    private void addResultPic(SendImageInfo resultImg) {
        if (resultImg == null) {
            return;
            }

        if (!resultImg.locationUrl.startsWith("http")) {
            if (BitmapUtils.loadBitmap(resultImg.locationUrl) == null) {
                Toast.makeText(activity, "图片格式错误", Toast.LENGTH_SHORT).show();
                return;
                }
            }
        draft.uploadImg_infos.add(resultImg);
        resultLayouts.get(uploadedCount).setVisibility(View.VISIBLE);
        resultLayouts.get(uploadedCount).setClickable(false);
        resultImageViews.get(uploadedCount).setVisibility(View.VISIBLE);
        imageLoader.displayImage(resultImg.locationUrl, resultImageViews.get(uploadedCount));
        resultDelViews.get(uploadedCount).setVisibility(View.VISIBLE);
        uploadedCount++;
        if (uploadedCount < maxResultCount) {
            resultLayouts.get(uploadedCount).setVisibility(View.VISIBLE);
            }
        }

    /**
     * The parameter is the cover's image info and shadows the field; this.draft is the dish draft.
     * Every caller passes this.draft.bigpic, which is why the final display can read the field.
     */
    private void showBigPic(SendImageInfo draft) {
        if (draft == null || CommonUtils.isBlank(draft.locationUrl)) {
            return;
            }
        // A local file is measured, then fully decoded with inSampleSize from calcScaleFactor for
        // a 1000 x 1000 target, only to prove it decodes; the bitmap is recycled at once. Any
        // failure clears the cover and stops before display.
        if (!draft.locationUrl.startsWith("http")) {
            // 尝试读取图片属性
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(draft.locationUrl, opts);
            if (opts.outWidth == 0 || opts.outHeight == 0) {
                Toast.makeText(activity, "读取图片失败", Toast.LENGTH_SHORT).show();
                this.draft.bigpic = null;
                return;
            } else if (opts.outWidth < minPicWidth) {
                Toast.makeText(activity, "图片太小哦，亲", Toast.LENGTH_SHORT).show();
                this.draft.bigpic = null;
                return;
                }
            opts.inSampleSize = BitmapUtils.calcScaleFactor(opts, 1000, 1000);
            opts.inJustDecodeBounds = false;
            Bitmap temp = BitmapFactory.decodeFile(draft.locationUrl, opts);
            if (temp == null) {
                this.draft.bigpic = null;
                Toast.makeText(activity, "解释图片失败", Toast.LENGTH_SHORT).show();
                return;
                }
            temp.recycle();
            }
            imageLoader.displayImage(this.draft.bigpic.locationUrl, bigPicView);
        }

    private String getPathFromUri(Uri uri) {
        String path = null;
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                path = PicturesActivity.UriPathResolver.resolvePath(this, uri);
            } else {
                // compareTo returning 0 means the scheme equals "content".
                if (uri.getScheme().toString().compareTo("content") == 0) {
                    Cursor cursor = this.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    } else {
                        path = null;
                        }
                } else if (uri.getScheme().toString().compareTo("file") == 0) {
                    path = uri.toString();
                    path = uri.toString().replace("file://", "");
                    if (!path.startsWith("/mnt")) {
                    // 检测是否有"/mnt" 前缀
                    path = "/mnt" + path;
                        }
                    } else {
                    path = null;
                        }
                }
        } catch (Exception e) {
            path = null;
            }
        return path;
        }

    @Override
    public void onBackPressed() {
        if (draft != null) {
        draft.isBackPressed = true;
            draft.content = descEdit.getText().toString();
        }
        super.onBackPressed();
    }

    public void focusAndShowKeyboard(final EditText editText) {
        // Focusable-in-touch-mode must be set before requestFocus, or the field cannot take focus
        // in touch mode and the keyboard has nothing to attach to.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * A slot tap opens the result dialog, but only empty slots reach it because addResultPic makes
     * filled slots non-clickable. Each delete icon maps to its slot index 0 to 3.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.rl_dish_result_img1:
            case R.id.rl_dish_result_img2:
            case R.id.rl_dish_result_img3:
            case R.id.rl_dish_result_img4:
                StatisticsHelper.logEvent(activity, statPageName, "addPic_result_click");

                showResultPicDialog();
                break;
            case R.id.iv_dish_result_img1_del:
                StatisticsHelper.logEvent(activity, statPageName, "result_del_click");
                removeResultPic(0);
                break;
            case R.id.iv_dish_result_img2_del:
                StatisticsHelper.logEvent(activity, statPageName, "result_del_click");
                removeResultPic(1);
                break;
            case R.id.iv_dish_result_img3_del:
                StatisticsHelper.logEvent(activity, statPageName, "result_del_click");
                removeResultPic(2);
                break;
            case R.id.iv_dish_result_img4_del:
                StatisticsHelper.logEvent(activity, statPageName, "result_del_click");
                removeResultPic(3);
                break;
            default:
                break;
                }
            }
            };

    /**
     * Removes one picture and shifts the rest left. For example, with three filled and index 0
     * deleted: the count drops to 2, slot 2's delete icon is hidden, the remaining two pictures
     * are redrawn into slots 0 and 1, slot 2 shows the placeholder and becomes clickable as the
     * add button, and slot 3 is hidden. With four filled, slot 3 becomes the add slot and nothing
     * after it needs hiding.
     */
    private void removeResultPic(int index) {
        uploadedCount--;
        resultDelViews.get(uploadedCount).setVisibility(View.GONE);

        draft.uploadImg_infos.remove(index);
        // Every remaining picture is redrawn, because after the removal each one sits one index
        // lower than its old slot.
        for (int i = 0; i < draft.uploadImg_infos.size(); i++) {
            imageLoader.displayImage(draft.uploadImg_infos.get(i).locationUrl, resultImageViews.get(i));
            }
        resultImageViews.get(uploadedCount).setImageResource(R.drawable.rela_dish_upload_result);
        if (uploadedCount < maxResultCount) {
            resultLayouts.get(uploadedCount).setVisibility(View.VISIBLE);
            resultLayouts.get(uploadedCount).setClickable(true);
            }
        if ((uploadedCount + 1) < maxResultCount) {
            resultLayouts.get(uploadedCount + 1).setVisibility(View.GONE);
            }
        }
            }
