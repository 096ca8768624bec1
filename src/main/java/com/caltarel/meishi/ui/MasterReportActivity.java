/*
 * Builds and edits an experience report made of text-and-image steps plus a few linked goods, then
 * submits it through PublishManager or saves it as a JSON draft in shared preferences. onCreate
 * takes the report from saved instance state, from the intent's "mode" extra, or creates a fresh
 * one with one empty step. ReportStepAdapter renders the steps in a ListView framed by a header
 * (icon, title, date) and a footer holding the goods columns. Choosing a picture runs from a
 * step's click through a picker dialog into an album or camera activity, and onActivityResult
 * writes the resulting path into currentStep; the cover step (index 0) goes through a crop screen
 * first. The report, currentStep, pendingStepIndex and tempImageUri are shared across these calls
 * and are carried through recreation by onSaveInstanceState.
 */
package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.GoodsItem;
import com.caltarel.meishi.mode.ReportStepMode;
import com.caltarel.meishi.mode.SendImageInfo;
import com.caltarel.meishi.netresponse.SendResponseMode;
import com.caltarel.meishi.publish.PublishManager;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener so the add-step, add-goods and submit views share one onClick that
 * dispatches by view id.
 */
public class MasterReportActivity extends BaseActivity implements OnClickListener {
    /**
     * Prefix passed as the page name on every StatisticsHelper event logged here.
     */
    String pageName = "MasterReport";
    /**
     * Serialises the whole report into the string stored as a draft.
     */
    Gson gson = new Gson();
    /**
     * Assigned to this in onCreate before initViews runs; the listeners use it as their Context.
     */
    MasterReportActivity activity;
    /**
     * 从本地选取图片的请求码
     */
    static final int REQUEST_PICK_IMAGE = 104;
    /**
     * 从相机中获取图片的请求码
     */
    static final int REQUEST_CAMERA = 105;
    /**
     * 跳转到编辑图片的Activity
     */
    static final int REQUEST_CROP = 106;
    /**
     * 跳转到添加食品界面
     */
    static final int REQUEST_GOODS = 107;
    /*
     * 选取图片的菜单
     */
    Dialog picSelectDialog;
    /** A list view to show all the report steps */
    private ListView contentList;
    /**
     * Added to the list as a non-selectable header in initViews.
     */
    private View headerView;
    private View footerView;
    /** Adapter to bind report steps data to list view */
    ReportStepAdapter adapter;
    /** The report model to post */
    private SendResponseMode report;
    /** A temp uri used by camera */
    Uri tempImageUri;
    /** The left column in footer view */
    private LinearLayout leftColumn;
    /** The right column in footer view */
    private LinearLayout rightColumn;
    /** A LinearLayout.LayoutParams used to show added goods */
    private LinearLayout.LayoutParams itemParams;
    /** Ids of the goods added to this report */
    static List<String> goodsIds = new ArrayList<String>();
    /**
     * Width of one goods tile: a third of the screen width after four margins are taken out.
     */
    private int itemWidth;
    /** margin for goods horizontally and gaps between goods vertically */
    private int margin;
    /**
     * Prepended to event names; onCreate turns a missing extra into an empty string through
     * nullToEmpty.
     */
    String srcType;
    /** The current step item which user choose image for */
    ReportStepMode currentStep;
    /**  The index of the report step which is selecting image for */
    int pendingStepIndex = -1;
    /** Confirm to delete step Dialog */
    private Dialog deleteStepDialog;

    /**
     * Draft store opened in onCreate; each draft is keyed by its report's time string.
     */
    private SharedPreferences draftPrefs;
    /**
     * Created on first use by showSaveDraftDialog and reused after that.
     */
    AlertDialog.Builder exitDialogBuilder;

    /**
     * Prevent the parent list from intercepting touches
     */
    View.OnTouchListener touchInterceptListener = new OnTouchListener() {

        // Attached only while a step's EditText has focus (see StepFocusListener).
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops the ListView from taking over scroll gestures inside the edit box; returning
            // false still lets the EditText handle the touch itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole report is saved, so step text, images and goods survive recreation;
        // currentStep is stored as an index because the restored copy holds new objects, and
        // indexOf gives -1 when currentStep is null.
        outState.putSerializable("temp", report);
        outState.putInt("currentStep", report.report_steps.indexOf(currentStep));
        outState.putInt("pendingStepIndex", pendingStepIndex);
        // The camera flow reads this Uri in onActivityResult, which can run after the activity has
        // been recreated.
        outState.putParcelable("tempImageUri", tempImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_report);
        setSwipeBackEnable(false);
        draftPrefs = getSharedPreferences("sp_draftbox", Context.MODE_PRIVATE);

        srcType = CommonUtils.nullToEmpty(getIntent().getStringExtra("srcType"));
        activity = MasterReportActivity.this;
        // Saved state wins over the intent: a new report is built only when neither exists, and
        // the else branch replaces the intent's report whenever a saved copy is present.
        report = (SendResponseMode) getIntent().getSerializableExtra("mode");
        if (report == null && (savedInstanceState == null || savedInstanceState.getSerializable("temp") == null)) {
            report = new SendResponseMode();
            report.user_email = UserSession.getInstance().userInfo.email;
            report.user_psw = UserSession.getInstance().userInfo.password;
            report.type = 66;
            report.goods_id = getIntent().getStringExtra("id");
            report.icon = getIntent().getStringExtra("icon");
            report.title = getIntent().getStringExtra("title");
            report.date = getIntent().getStringExtra("date");
            // The creation time in milliseconds also serves as the draft key in draftPrefs;
            // other_time starts with the same value.
            report.time = System.currentTimeMillis() + "";
            report.other_time = report.time;

            // add first empty step
            ReportStepMode emptyStep = new ReportStepMode();
            // A new report starts with one empty step; submit and onBackPressed both read index 0,
            // and row 0 never shows a delete button.
            report.report_steps.add(emptyStep);
        } else if (savedInstanceState != null && savedInstanceState.getSerializable("temp") != null) {
            report = (SendResponseMode) savedInstanceState.getSerializable("temp");
            int stepIndex = savedInstanceState.getInt("currentStep", -1);
            // The bounds check treats the -1 stored for a null currentStep as "no current step".
            if (stepIndex >= 0 && stepIndex < report.report_steps.size()) {
                currentStep = report.report_steps.get(stepIndex);
            }
            pendingStepIndex = savedInstanceState.getInt("pendingStepIndex", -1);
            tempImageUri = savedInstanceState.getParcelable("tempImageUri");

        }
        initViews();
        // Goods views are only rebuilt when the report already carries goods, for example after
        // restore or when opened with a draft.
        if (report.goods_list.size() > 0) restoreGoodsViews();
    }

    /**
     * init views and set click event.
     */
    private void initViews() {
        margin = DensityUtils.dpToPx(activity, 10.0F);
        // Worked example: 1080 px wide at density 3 gives margin 30 px, so (1080 - 120) / 3 = 320
        // px per tile.
        itemWidth = (displayWidth - margin * 4) / 3;
        itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.rightMargin = margin;
        findViewById(R.id.ll_title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "top_left_back");
                onBackPressed();
            }
        });
        findViewById(R.id.ll_add_report_step).setOnClickListener(this);
        findViewById(R.id.ll_add_touch_goods).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_middle)).setText("填写体验报告");
        TextView submitText = (TextView) findViewById(R.id.tv_title_right);
        submitText.setText("提交");
        submitText.setOnClickListener(this);

        contentList = (ListView) findViewById(R.id.lv_master_content);

        headerView = View.inflate(activity, R.layout.header_master_report, null);
        footerView = View.inflate(activity, R.layout.footer_master_report, null);
        ImageView titleIcon = (ImageView) headerView.findViewById(R.id.iv_report_icon);
        TextView titleText = (TextView) headerView.findViewById(R.id.tv_report_title);
        TextView dateText = (TextView) headerView.findViewById(R.id.tv_report_date);

        leftColumn = (LinearLayout) footerView.findViewById(R.id.ll_report_goods_1);
        rightColumn = (LinearLayout) footerView.findViewById(R.id.ll_report_goods_2);

        imageLoader.displayImage(report.icon, titleIcon);
        titleText.setText(report.title);
        dateText.setText(report.date);

        // Both are added before setAdapter and passed false, so they scroll with the steps but
        // cannot be selected.
        contentList.addHeaderView(headerView, null, false);
        contentList.addFooterView(footerView, null, false);
        adapter = new ReportStepAdapter();
        contentList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_add_report_step:
            // Steps are capped at 30; at the cap only a toast is shown.
            if (report.report_steps.size() >= 30) {
                Toast.makeText(activity, "大侠，没说完的话下次再说～", Toast.LENGTH_SHORT).show();
            } else {
                StatisticsHelper.logEvent(activity, pageName, srcType + "add_reportStep_click");
                ReportStepMode newStep = new ReportStepMode();

                report.report_steps.add(newStep);
                adapter.notifyDataSetChanged();
                Toast.makeText(activity, "添加了新的步骤", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.ll_add_touch_goods:
            // Goods are capped at 5 before the search screen is opened; the picked item comes back
            // through REQUEST_GOODS.
            if (report.goods_list.size() >= 5) {
                Toast.makeText(activity, "我的天呐，好像有点多诶～", Toast.LENGTH_SHORT).show();
            } else {
                StatisticsHelper.logEvent(activity, pageName, srcType + "add_reportGoods_click");
                Intent addGoods = new Intent(activity, GoodsSearchActivity2.class);
                addGoods.putExtra("isReport", "true");
                startActivityForResult(addGoods, REQUEST_GOODS);
            }
            break;
        case R.id.tv_title_right:

            // Submit checks in order: cover image, cover caption, total text of at least 200
            // characters, then no empty step.
            ReportStepMode firstStep = report.report_steps.get(0);
            if (firstStep.imageInfo == null || CommonUtils.isBlank(firstStep.imageInfo.locationUrl)) {
                Toast.makeText(activity, "亲，还没有上传封面图哦  ", Toast.LENGTH_SHORT).show();
            } else if (CommonUtils.isBlank(firstStep.content)) {
                Toast.makeText(activity, "亲，给图片个说明呗～", Toast.LENGTH_SHORT).show();
            } else {
                int textCount = 0;
                // Becomes false at the first step with no text and stays false; the loop keeps
                // summing lengths anyway.
                boolean hasReportContent = true;
                for (ReportStepMode r : report.report_steps) {
                    int len = CommonUtils.nullToEmpty(r.content).length();
                    if (len < 1 && hasReportContent) {
                        hasReportContent = false;
                    }
                    textCount += len;
                }
                // Example: three steps with 150, 60 and 0 characters total 210 and pass this
                // check, then fail the empty-step check.
                if (textCount < 200) {
                    Toast.makeText(activity, "亲~好像还不到200字哦~多写点呗", Toast.LENGTH_SHORT).show();

                } else if (!hasReportContent) {
                    Toast.makeText(activity, "亲，文字不可以为空哦～", Toast.LENGTH_SHORT).show();

                } else {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "report_sumbit_click");
                    // The report is handed off and the screen closes at once; nothing here waits
                    // for the upload.
                    PublishManager.getInstance().submit(report);
                    finish();
                }
            }
            break;
        default:
            break;
        }
    }

    /*
       * 选择图片的菜单
       */
    private void showPicSelectDialog() {
        // The dialog and its listeners are built once; they act on fields, so currentStep and
        // pendingStepIndex set before show() decide which step gets the picture.
        if (picSelectDialog == null) {
            picSelectDialog = new Dialog(this, R.style.dialog_translucent3);
            picSelectDialog.setContentView(R.layout.dialog_dish_pic_select);
            picSelectDialog.show();
            // The delete option of the shared layout is hidden in this screen.
            picSelectDialog.findViewById(R.id.layout_delete).setVisibility(View.GONE);
            final View rootView = picSelectDialog.findViewById(R.id.rl_root);

            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (picSelectDialog != null && picSelectDialog.isShowing()) picSelectDialog.dismiss();
                }
            });

            picSelectDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (picSelectDialog.isShowing()) {
                        StatisticsHelper.logEvent(activity, pageName, srcType + "img_cancel_click");
                        picSelectDialog.dismiss();
                    }
                }
            });

            picSelectDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "img_album_click");
                    // Sends a media-scan broadcast for the external storage root before opening
                    // the picker.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    MasterReportActivity.this.sendBroadcast(mediaScanIntent);

                    Intent intent = new Intent(activity, ImgSelectActivity.class);
                    // The picker is asked for exactly one image, with none preselected.
                    intent.putExtra("PicCount", 0);
                    intent.putExtra("MaxCount", 1);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    picSelectDialog.dismiss();
                }
            });
            picSelectDialog.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "img_camera_click");
                    Intent intent = new Intent(activity, TakePhotoActivity.class);

                    DateFormat formatter = new DateFormat();
                    CharSequence fileNameFormat = "yyyyMMdd_hhmmss";
                    String fileName = formatter.format(fileNameFormat, Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    File fileDir = new File(AppConstants.externalMeishijDir);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    File imagePathFile = new File(fileDir, fileName);
                    // The target path is kept in tempImageUri before launch, because the camera
                    // result is found by reading that Uri, not from the returned intent.
                    tempImageUri = Uri.parse("file://" + imagePathFile.getAbsolutePath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                    startActivityForResult(intent, REQUEST_CAMERA);
                    picSelectDialog.dismiss();
                }
            });
        }
        picSelectDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides RESULT_OK, result codes 2 and 100 are also accepted; any other code, such as a
        // cancel, leaves the report unchanged.
        if (resultCode == RESULT_OK || resultCode == 2 || resultCode == 100) {
            switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    List<String> picSelectList = (List<String>) data.getSerializableExtra("fileInfo");
                    if (picSelectList != null && picSelectList.size() > 0) {
                        String filePath = picSelectList.get(0);
                        if (isImageValid(filePath)) {
                            // Only the cover step is cropped, at a 710:470 ratio; the crop result
                            // comes back through REQUEST_CROP, so currentStep must stay set until
                            // then.
                            if (pendingStepIndex == 0) {
                                Intent cropIntent = new Intent(MasterReportActivity.this, CropImageActivity.class);
                                cropIntent.putExtra("AspectRatioX", 710);
                                cropIntent.putExtra("AspectRatioY", 470);
                                cropIntent.putExtra("path", filePath);
                                startActivityForResult(cropIntent, REQUEST_CROP);
                            } else {
                                if (!CommonUtils.isBlank(filePath)) {
                                    currentStep.imageInfo = new SendImageInfo();
                                    currentStep.imageInfo.locationUrl = filePath;
                                    adapter.notifyDataSetChanged();
                                    // Cleared once the image is stored so later results cannot
                                    // write into this step.
                                    currentStep = null;
                                } else {
                                    Toast.makeText(activity, "选择图片失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && tempImageUri != null && !TextUtils.isEmpty(tempImageUri.toString())) {
                    String filePath = tempImageUri.toString().replace("file://", "");
                    if (isImageValid(filePath)) {
                        if (pendingStepIndex == 0) {
                            Intent cropIntent = new Intent(MasterReportActivity.this, CropImageActivity.class);
                            cropIntent.putExtra("AspectRatioX", 710);
                            cropIntent.putExtra("AspectRatioY", 470);
                            cropIntent.putExtra("path", filePath);
                            startActivityForResult(cropIntent, REQUEST_CROP);
                        } else {
                            File img = new File(filePath);
                            // The photo is stored only if the camera actually wrote the file.
                            if (img.exists()) {
                                currentStep.imageInfo = new SendImageInfo();
                                currentStep.imageInfo.locationUrl = filePath;
                                adapter.notifyDataSetChanged();
                                currentStep = null;
                            }
                        }
                    }
                }
                break;
            case REQUEST_CROP:
                if (data != null) {
                    // The crop screen returns the cropped file path under "img"; pendingStepIndex
                    // is reset here because this ends the cover flow.
                    String filePath = data.getStringExtra("img");
                    if (!CommonUtils.isBlank(filePath)) {
                        currentStep.imageInfo = new SendImageInfo();
                        currentStep.imageInfo.locationUrl = filePath;
                        adapter.notifyDataSetChanged();
                        currentStep = null;
                        pendingStepIndex = -1;
                    }
                }
                break;
            case REQUEST_GOODS:
                if (data != null) {
                    GoodsItem goodsItem = (GoodsItem) data.getSerializableExtra("GoodsItem");
                    if (goodsItem != null) {
                        // goodsIds and goods_list are appended together; the delete listener
                        // removes from both.
                        goodsIds.add(goodsItem.id);
                        report.goods_list.add(goodsItem);
                        addGoodsView(goodsItem);
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * check if photo is available, Toast message when fail.
     */
    public boolean isImageValid(String imagePath) {
        // Decoding with inJustDecodeBounds reads only the size and allocates no pixels.
        boolean isImageAvailable = false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // A zero size means the file could not be decoded; a width under 400 px is rejected, so
        // 399x2000 fails while 400x1 passes; each failure shows its own toast.
        if (options.outWidth == 0 || options.outHeight == 0) {
            Toast.makeText(MasterReportActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
        } else if (options.outWidth < 400) {
            Toast.makeText(MasterReportActivity.this, "图片太小哦，亲", Toast.LENGTH_SHORT).show();

        } else {
            isImageAvailable = true;
        }
        return isImageAvailable;
    }

    /**
     * Resolve image path from Uri.
     */
    private String resolveImagePath(Uri requestUri) {
        String result = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = PicturesActivity.UriPathResolver.resolvePath(activity, requestUri);
            } else {
                if (requestUri.getScheme().toString().compareTo("content") == 0) {
                    Cursor cursor = getContentResolver().query(requestUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                } else if (requestUri.getScheme().toString().compareTo("file") == 0) {
                    result = requestUri.toString();
                    try {
                        result = requestUri.toString().replace("file://", "");
                        if (!result.startsWith("/mnt")) {
                            result = "/mnt" + result;
                        }
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Keeps the step content in sync and shows the remaining character count.
     */
    class CharCountWatcher implements TextWatcher {
        /**
         * Each row view keeps one watcher, and getView points it at the row's current step on
         * every bind.
         */
        TextView countView;
        ReportStepMode step;

        public void setCountView(TextView countView) {
            this.countView = countView;
        }

        public void setStep(ReportStepMode step) {
            this.step = step;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The equality check skips a write when getView's setText puts back the step's own
            // text.
            if (!s.toString().equals(step.content)) {
                step.content = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows how many of 500 characters remain; 120 typed characters display "380".
            countView.setText(500 - s.length() + "");
        }
    }

    /**
     * Adapter showing the report steps.
     */
    class ReportStepAdapter extends BaseAdapter {
        /** The position of EditText last focused */
        int focusedPosition = -1;
        EditText editText;

        @Override
        public int getCount() {
            return report.report_steps.size();
        }

        @Override
        public Object getItem(int position) {
            return report.report_steps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; steps have no id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ReportStepMode step = report.report_steps.get(position);
            StepViewHolder holder;

            if (convertView == null) {
                holder = new StepViewHolder();
                convertView = View.inflate(activity, R.layout.item_report_step, null);
                holder.imgLayout = (RelativeLayout) convertView.findViewById(R.id.rl_layout_img);
                holder.addImg = (ImageView) convertView.findViewById(R.id.iv_add_img);
                holder.selectImg = (ImageView) convertView.findViewById(R.id.iv_select_img);
                holder.delImg = (ImageView) convertView.findViewById(R.id.iv_del_img);
                holder.bgImg = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.contentEdit = (EditText) convertView.findViewById(R.id.et_content);
                holder.textSize = (TextView) convertView.findViewById(R.id.tv_text_size);
                holder.addText = (TextView) convertView.findViewById(R.id.tv_add_img);

                // Turning off horizontal scrolling makes long text wrap across lines.
                holder.contentEdit.setHorizontallyScrolling(false);
                holder.contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // A send action or an Enter key hides the keyboard, and returning true
                        // marks the event as handled.
                        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            if (v != null) {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });

                convertView.setTag(holder);

                // Worked example with a 1080 px screen and 30 px margins: width 1020, image height
                // 1020 * 119 / 335 = 362, text height 1020 * 65 / 335 = 197, background 362 + 197
                // + 1 = 560.
                int imgWidth = displayWidth - margin * 2;
                int imgHeight = imgWidth * 119 / 335;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
                holder.imgLayout.setLayoutParams(layoutParams);
                holder.selectImg.getLayoutParams().width = imgWidth;
                holder.selectImg.getLayoutParams().height = imgHeight;

                int contentHeight = imgWidth * 65 / 335;
                holder.contentEdit.getLayoutParams().width = imgWidth;
                holder.contentEdit.getLayoutParams().height = contentHeight;
                holder.bgImg.getLayoutParams().width = imgWidth;
                holder.bgImg.getLayoutParams().height = imgHeight + contentHeight + 1;
                // The watcher and focus listener are made once per row view and reused when the
                // view is recycled.
                holder.countWatcher = new CharCountWatcher();
                holder.focusListener = new StepFocusListener();

            } else {
                holder = (StepViewHolder) convertView.getTag();
            }

            if (position == 0) {
                holder.addText.setText("上传封面图片");
            } else {
                holder.addText.setText("上传图片");
            }
            holder.position = position;

            holder.countWatcher.setCountView(holder.textSize);
            // setStep must come before setText: on a recycled view setText fires the watcher,
            // which would otherwise copy this step's text into the step shown there before.
            holder.countWatcher.setStep(step);

            holder.contentEdit.addTextChangedListener(holder.countWatcher);
            holder.contentEdit.setText(CommonUtils.nullToEmpty(step.content));
            holder.focusListener.setPosition(position);
            holder.contentEdit.setOnFocusChangeListener(holder.focusListener);

            // New listeners are made on each bind so they capture this row's step and position.
            holder.imgLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "add_stepPic_click_" + position);
                    currentStep = step;
                    // Records the target for onActivityResult, where index 0 decides whether the
                    // crop step runs.
                    pendingStepIndex = position;
                    showPicSelectDialog();
                }
            });
            holder.delImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "del_stepPic_click_" + position);
                    currentStep = step;
                    showDeleteStepDialog();
                }
            });

            // Row 0 is the cover step and cannot be deleted.
            if (position == 0) {
                holder.delImg.setVisibility(View.GONE);
            } else {
                holder.delImg.setVisibility(View.VISIBLE);
            }

            if (step.imageInfo == null || CommonUtils.isBlank(step.imageInfo.locationUrl)) {
                holder.selectImg.setVisibility(View.GONE);
            } else {
                File img = new File(step.imageInfo.locationUrl);
                // The image is shown only if the file still exists and passes isImageValid.
                if (img.exists() && isImageValid(step.imageInfo.locationUrl)) {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(step.imageInfo.locationUrl, holder.selectImg);
                } else {
                    // A missing or invalid file clears the step's image on the model itself, so
                    // submit will ask for it again.
                    step.imageInfo = null;
                    holder.selectImg.setVisibility(View.GONE);
                }
            }

            // Each rebind clears focus, then gives it back to the row last focused, with the caret
            // at the end, so notifyDataSetChanged does not lose the user's place.
            holder.contentEdit.clearFocus();
            if (focusedPosition != -1 && focusedPosition == position) {
                holder.contentEdit.requestFocus();
                holder.contentEdit.setSelection(holder.contentEdit.getText().length());
            }
            return convertView;
        }

        /**
         * Kept in the row view's tag, it holds the looked-up subviews and the per-row listeners so
         * recycled rows skip inflation and lookups.
         */
        class StepViewHolder {
            RelativeLayout imgLayout;
            public TextView addText;
            ImageView addImg;
            ImageView selectImg;
            ImageView bgImg;
            ImageView delImg;
            EditText contentEdit;

            TextView textSize;
            CharCountWatcher countWatcher;
            StepFocusListener focusListener;
            int position;
        }

        /**
         * Keep track of focused EditText position for restoring state when notifyDataSetChanged() invoked.
         */
        class StepFocusListener implements View.OnFocusChangeListener {
            /**
             * Set on every bind so the listener reports the row it is showing now.
             */
            int position;

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Remembered for the refocus logic at the end of getView.
                    focusedPosition = position;
                    if (v instanceof EditText) {

                        ((EditText) v).setSelection(((EditText) v).getText().toString().length());
                    }
                    // The touch guard is added only while focused and removed on blur, so
                    // unfocused rows still scroll the list normally.
                    v.setOnTouchListener(touchInterceptListener);
                } else {
                    v.setOnTouchListener(null);
                }
            }
        }
    }

    /**
     * Rebuilds the footer from goods_list: clears both columns, re-indexes each item, re-adds its
     * id to goodsIds and adds its view in order.
     */
    private void restoreGoodsViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = margin;
        leftColumn.removeAllViews();
        rightColumn.removeAllViews();
        for (int i = 0; i < report.goods_list.size(); i++) {
            goodsIds.add(report.goods_list.get(i).id);
            report.goods_list.get(i).index = i;
            addGoodsView(report.goods_list.get(i));
        }
    }

    /**
     * Add a goods view to report footer.
     */
    @SuppressWarnings("deprecation")
    private void addGoodsView(final GoodsItem goodsItem) {
        // The index is the item's position in goods_list and is used in the delete event name.
        goodsItem.index = report.goods_list.indexOf(goodsItem);
        View item = View.inflate(activity, R.layout.item_report_goods, null);
        LinearLayout goods = (LinearLayout) item.findViewById(R.id.ll_goods_l);
        LinearLayout common = (LinearLayout) item.findViewById(R.id.ll_common_l);
        ImageView goodsImage = (ImageView) item.findViewById(R.id.iv_icon_l);
        ImageView goodsBg = (ImageView) item.findViewById(R.id.iv_bg);

        goodsImage.getLayoutParams().width = itemWidth;
        goodsImage.getLayoutParams().height = itemWidth;
        goods.getLayoutParams().width = itemWidth;

        TextView goodsTitle = (TextView) item.findViewById(R.id.tv_name_l);
        TextView goodsPrice = (TextView) item.findViewById(R.id.tv_price_l);
        TextView goodsMPrice = (TextView) item.findViewById(R.id.tv_m_price_l);
        View deleteButton = item.findViewById(R.id.iv_del_img);

        deleteButton.setTag(goodsItem);
        deleteButton.setOnClickListener(deleteGoodsListener);
        imageLoader.displayImage(goodsItem.image, goodsImage);
        common.setVisibility(View.VISIBLE);
        goodsTitle.setText(goodsItem.title);
        goodsPrice.setText("￥" + goodsItem.price);
        goodsMPrice.setText("￥" + goodsItem.market_price);
        goodsMPrice.getPaint().setAntiAlias(true);// 抗锯齿
        // Draws the market price struck through, with anti-aliasing.
        goodsMPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中间横线

        // The first three tiles go to the left column and the rest to the right; with the cap of
        // 5, that is three and two.
        if (leftColumn.getChildCount() >= 3) {
            rightColumn.addView(item, itemParams);
        } else {
            leftColumn.addView(item, itemParams);
        }

        // The item is measured right away so the background can match its size.
        DensityUtils.measureView(item);
        goodsBg.getLayoutParams().width = item.getMeasuredWidth();
        goodsBg.getLayoutParams().height = item.getMeasuredHeight();
    }

    /**
     * Shared by every delete button; the GoodsItem is read back from the button's tag.
     */
    View.OnClickListener deleteGoodsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            GoodsItem goods = (GoodsItem) v.getTag();
            StatisticsHelper.logEvent(activity, pageName, srcType + "del_goods_click_" + goods.index);
            goodsIds.remove(goods.id);
            report.goods_list.remove(goods);
            // Both columns are rebuilt so indexes and the left/right split are worked out again;
            // deleting the 2nd of 4 goods moves the 4th from the right column to the left.
            leftColumn.removeAllViews();
            rightColumn.removeAllViews();
            for (GoodsItem item : report.goods_list) {
                addGoodsView(item);
            }
        }
    };

    /**
     * Launch a Dialog to make sure user want to delete the report step
     */
    public void showDeleteStepDialog() {
        // Built once and reused; OK removes whatever currentStep the delete button set just
        // before.
        if (deleteStepDialog == null) {
            deleteStepDialog = new Dialog(activity, R.style.mydialog2);
            View contentView = View.inflate(activity, R.layout.dialog_ok, null);
            Window dialogWindow = deleteStepDialog.getWindow();
            dialogWindow.setContentView(contentView);
            GradientDrawable dd = new GradientDrawable();
            dd.setCornerRadius(DensityUtils.dpToPx(activity, 4.0F));
            dd.setColor(Color.parseColor("#ffffffff"));

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = DensityUtils.dpToPx(activity, 250.0F);
            lp.height = DensityUtils.dpToPx(activity, 150.0F);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(dd);

            TextView textMsg = (TextView) contentView.findViewById(R.id.tv_msg);
            textMsg.setText("要删除这个步骤吗？");
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "del_goodsCancel_click");
                    deleteStepDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "del_goodsOk_click");
                    deleteStepDialog.dismiss();
                    report.report_steps.remove(currentStep);
                    // The list is refreshed after removal, so the later rows move up and take new
                    // positions.
                    adapter.notifyDataSetChanged();
                    currentStep = null;
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                }
            });
            deleteStepDialog.setCancelable(true);
            deleteStepDialog.setCanceledOnTouchOutside(true);
        }
        deleteStepDialog.show();
    }

    @Override
    public void onBackPressed() {
        int textCount = 0;
        boolean hasImage = false;
        // Sums all step text and notes whether any step has an image path.
        for (ReportStepMode r : report.report_steps) {
            textCount += CommonUtils.nullToEmpty(r.content).length();
            if (r.imageInfo != null && !CommonUtils.isBlank(r.imageInfo.locationUrl) && !hasImage) {
                hasImage = true;
            }
        }

        ReportStepMode firstStep = report.report_steps.get(0);
        // The draft prompt appears if anything was added: more steps, any image, any text or any
        // goods; a lone empty step with no goods exits directly.
        if ((report.report_steps.size() > 1 || hasImage || textCount > 0 || report.goods_list.size() > 0)) {
            showSaveDraftDialog();

        } else {
            super.onBackPressed();
        }
    }

    private void showSaveDraftDialog() {
        if (exitDialogBuilder == null) {
            exitDialogBuilder = new AlertDialog.Builder(this);
            exitDialogBuilder.setTitle("提示");
            // The builder is kept, and each show() opens a new dialog from it.
            exitDialogBuilder.setMessage("是否保存到草稿箱").setNegativeButton("否", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "cancel_saveBox_click");
                    Editor editor0 = draftPrefs.edit();
                    // "No" deletes any draft stored under this report's time, so discarding a
                    // reopened draft removes it too.
                    editor0.remove(report.time);
                    editor0.commit();
                    finish();
                }
            }).setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatisticsHelper.logEvent(activity, pageName, srcType + "ok_saveBox_click");
                    showLoading();

                    Editor editor = draftPrefs.edit();
                    // "Yes" replaces the draft under report.time with the string from
                    // gson.toJson(report). commit writes synchronously before finish.
                    editor.remove(report.time);
                    editor.putString(report.time, gson.toJson(report));
                    editor.commit();
                    finish();
                }
            });
        }
        exitDialogBuilder.show();
    }
    
    @Override
    protected void onDestroy() {
        // goodsIds is static, so it is emptied here before the next instance uses it.
        goodsIds.clear();
        super.onDestroy();    
    };
}
