/*
 * Shows one dish comment with its replies and lets a signed-in user like it, report it, or reply
 * to it or to one of its replies. start packs the comment, an optional reply and a launch mode
 * into the Intent. onCreate wires the title bar, list and reply box, then loadFromIntent reads the
 * extras and loadPage requests page 1, whose response reaches onPageLoaded to bind the header and
 * fill the adapter. setReplyTarget records whom the next reply addresses, the submit button sends
 * it through CommentActionHelper, and actionCallback inserts the new reply into the list or
 * refreshes the like state.
 */
package com.caltarel.meishi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.DishCommentReplyAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.action.CommentActionHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.netresponse.NewDishCommentDetailResult;
import com.caltarel.meishi.view.DishCommentReplyView;
import com.caltarel.meishi.view.DishCommentTagView;
import com.caltarel.meishi.view.ObservableResizeRelativeLayout;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDishCommentDetailActivity extends BaseActivity {

    /**
     * Header widgets are looked up once, when createHeaderView first inflates the header, and are
     * reused by every later bind.
     */
    View headerView;
    View contentLayout;
    ImageView userHeadView;
    LinearLayout imagesLayout;
    DishCommentTagView tagView;
    TextView userNameView;
    ImageView menuView;
    TextView stepView;
    TextView contentText;
    TextView timeView;
    ImageView zanIconView;
    TextView zanCountView;
    ImageView replyIconView;
    TextView replyCountView;

    /**
     * dishId and commentId come from Intent extras; commentModel is the comment passed to start
     * and supplies the cid fallback, the reply hint and the reply target id.
     */
    private String dishId;
    private String commentId;
    private DishCommentModel commentModel;

    XListView listView;
    DishCommentReplyAdapter adapter;
    final String TAG = "DishCommentDetailActivity";
    /**
     * Page number handed to loadPage; loadFromIntent resets it to 1, and onPageLoaded treats page
     * 1 as a fresh list.
     */
    private int page = 1;
    /**
     * Runs the like and reply requests and reports back through actionCallback; released in
     * onDestroy.
     */
    private CommentActionHelper actionHelper = new CommentActionHelper();

    /**
     * Both are set in bindImages just before createImageView reads them; imageMaxWidth caps each
     * image's width in pixels.
     */
    private int imageMaxWidth;
    private int imageSpacing;

    /**
     * Reply state written together by setReplyTarget: replyToId is the comment id a submitted
     * reply goes to, replyType is MODE_REPLY_COMMENT or MODE_REPLY_REPLY, and replyTarget is the
     * reply being answered, or null for the main comment. onReplyResult reads all three to place
     * the new reply.
     */
    private String replyToId = null;
    private String replyType = null;
    private ObservableResizeRelativeLayout rootLayout;
    private RelativeLayout relative_reply_box; // 回复box
    private EditText et_input_reply;
    private Button btn_submit;

    private DishCommentReplyModel replyTarget; // 回复对象

    /**
     * EXTRA_MODE carries one of the MODE_ values; null or MODE_SHOW only displays, while the two
     * reply modes open the reply input once the first page loads successfully.
     */
    public final static String EXTRA_MODE = "mode";
    public final static String MODE_SHOW = "show";
    public final static String MODE_REPLY_COMMENT = "reply_comment";
    public final static String MODE_REPLY_REPLY = "reply_reply";

    /**
     * mode is switched to MODE_SHOW once the delayed reply input opens, so a later successful load
     * does not open it again; replyModel is the reply passed to start and is used by
     * MODE_REPLY_REPLY.
     */
    private String mode;
    private DishCommentReplyModel replyModel;

    /**
     * 启动页面
     *
     * @param context
     * @param mode    如果不是null则代表以某种模式启动界面
     * @param comment 评论对象
     * @param reply   回复对象
     */
    public static void start(Context context, DishCommentModel comment, String mode, DishCommentReplyModel reply) {
        // A null comment or context launches nothing; dish_id is taken from the comment's
        // recipe_id.
        if (comment == null || context == null) {
            return;
        }
        Intent intent = new Intent(context, NewDishCommentDetailActivity.class);
        intent.putExtra("dish_id", comment.recipe_id);
        intent.putExtra("comment_obj", comment);
        // Without a reply the extra is absent, so loadFromIntent leaves replyModel null and
        // MODE_REPLY_REPLY opens nothing.
        if (reply != null) {
            intent.putExtra("reply_obj", reply);
        }
        // mode is stored as given, null included, and read back in onCreate.
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_comment_detail);

        findViewById(R.id.ll_title_back).setOnClickListener(clickListener);
        TextView tv_pre_title = (TextView) findViewById(R.id.tv_pre_title);
        tv_pre_title.setText(CommonUtils.getFourSpaces(getIntent()));
        TextView tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        tv_title_middle.setText("评论详情");

        // 禁用下拉刷新
        listView = (XListView) findViewById(R.id.lv_comment_list);
        listView.setPullRefreshEnable(false);
        // Loading more starts off; onPageLoaded turns it on only when a page holds 10 or more
        // replies.
        listView.updateLoadState(false, false);
        rootLayout = (ObservableResizeRelativeLayout) findViewById(R.id.rl_root);

        // The reply box follows the soft keyboard: the root layout shrinks when the keyboard opens
        // and grows back when it closes.
        rootLayout.setOnResizeListener(new ObservableResizeRelativeLayout.OnResizeListener() {
            int baseHeight = 0;

            @Override
            public void onResize(int w, int h, int oldW, int oldH) {
                // baseHeight keeps the height after the first shrink only, taken as the height
                // with the keyboard open.
                if (h < oldH && oldH > 0 && baseHeight == 0) {
                    baseHeight = h;
                }
                // 高度缩小（键盘弹出）时显示回复框
                boolean showing = !((h >= oldH || oldH <= 0) && (h > baseHeight || baseHeight == 0));
                // Trace: the first layout from 0 to 1000 hides the box because oldH is 0;
                // shrinking 1000 to 600 sets baseHeight 600 and shows it; growing 600 to 1000
                // hides it since h is above baseHeight. A resize ending at or below baseHeight
                // also counts as showing.
                if (showing) {
                    // Every resize counted as showing clears the input and focuses it before the
                    // box becomes visible.
                    et_input_reply.setText("");
                    et_input_reply.requestFocus();
                    relative_reply_box.setVisibility(View.VISIBLE);
                } else {
                    relative_reply_box.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 回复编辑框
        relative_reply_box = (RelativeLayout) findViewById(R.id.rl_reply);
        // Stays hidden until the resize listener sees the layout shrink.
        relative_reply_box.setVisibility(View.INVISIBLE);
        et_input_reply = (EditText) findViewById(R.id.et_input);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(clickListener);

        // Read before loadFromIntent so onPageLoaded can act on it after the first response.
        mode = getIntent().getStringExtra(EXTRA_MODE);

        loadFromIntent();
    }

    public void hideInputMethod() {
        // Hides the keyboard tied to the reply input's window; the back button calls it before
        // leaving the screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input_reply.getWindowToken(), 0); //强制隐藏键盘
    }

    @Override
    protected void onResume() {
        // The page is logged under TAG on resume, and its page view is recorded on pause.
        StatisticsHelper.recordEvent(TAG);
        StatisticsHelper.logEvent(this, TAG, "pageShow");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(TAG);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper is released before super.onDestroy so no like or reply request outlives the
        // screen through it.
        actionHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = super.onKeyDown(keyCode, event);
        return b;
    }

    private void loadFromIntent() {
        // 尝试从Intent中获取对象
        dishId = getIntent().getStringExtra("dish_id");
        // start never puts comment_id; when it is empty, loadPage falls back to
        // commentModel.comment_id for cid.
        commentId = getIntent().getStringExtra("comment_id");
        commentModel = (DishCommentModel) getIntent().getSerializableExtra("comment_obj");
        replyModel = (DishCommentReplyModel) getIntent().getSerializableExtra("reply_obj");

        // 加载第1页
        showLoading();
        // This showLoading is closed by closeLoading in both loadPage callbacks.
        page = 1;
        loadPage(page);
    }

    /**
     * Builds the query id (dish), cid (comment) and page, a user agent holding the app version and
     * deviceId, and a Basic Authorization header when a user is signed in, then requests the
     * detail. Success and error both end in onPageLoaded, the error path with a null result.
     */
    private void loadPage(final int page) {
        // 创建并请求
        final HashMap<String, String> getParams = new HashMap<String, String>();
        if (dishId != null) {
            getParams.put("id", dishId);
        }

        // A non-empty commentId wins; otherwise the passed comment's id is used, and with neither
        // no cid is sent.
        if (TextUtils.isEmpty(commentId)) {
            if (commentModel != null && commentModel.comment_id != null) {
                getParams.put("cid", commentModel.comment_id);
            }
        } else {
            getParams.put("cid", commentId);
        }

        getParams.put("page", String.valueOf(page));
        String userAgent = "Version:cookapp" + CommonUtils.getVersionName(this) + ";udid:"
                + deviceId;

        HashMap<String, String> getHeader = new HashMap<String, String>();
        try {
            if (UserSession.getInstance().userInfo != null) {
                // The header value is Basic followed by Base64 of email:password encoded as UTF-8;
                // without userInfo the request carries no Authorization.
                String time = UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password;
                getHeader.put("Authorization", "Basic " + Base64Encoder.encode(time.getBytes("utf-8")));
            }

        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        UILApplication.dataManager.request(
                "https://api.cookapp.example/v5/pl_detail.php", NewDishCommentDetailResult.class, userAgent,
                getHeader, getParams, new ContextResponseListener(this, "") {
                    @Override
                    public void onBaseResponse(Object obj) {
                        // Loading is closed even when the activity is no longer active; the result
                        // is applied only while is_active holds, and a response of another type is
                        // passed on as null.
                        NewDishCommentDetailActivity.this.closeLoading();
                        if (NewDishCommentDetailActivity.this.is_active) {
                            NewDishCommentDetailResult result = null;
                            if (obj instanceof NewDishCommentDetailResult) {
                                result = (NewDishCommentDetailResult) obj;
                            }
                            onPageLoaded(page, result);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is treated like an empty result, so onPageLoaded shows
                        // the fallback toast.
                        closeLoading();
                        if (is_active) {
                            onPageLoaded(page, null);
                        }
                    }
                });
    }

    /**
     * Runs for success and failure alike: a null result still creates an empty adapter, updates
     * the load state and shows the fallback toast.
     */
    private void onPageLoaded(int page, NewDishCommentDetailResult result) {
        // 构造头部
        if (headerView == null) {
            // createHeaderView returns the current headerView, null before the first successful
            // bind, when the result has no comment, so the header is added to the list once, on
            // the first response that has data; later calls rebind the same views.
            headerView = createHeaderView(result);
            if (headerView != null) {
                listView.addHeaderView(headerView);
            }
        } else {
            createHeaderView(result);
        }
        // 添加数据
        List<DishCommentReplyModel> replies = new ArrayList<DishCommentReplyModel>();
        // Each level is null-checked, so a partial response yields an empty reply list.
        if (result != null && result.obj != null && result.obj.replies != null) {
            replies.addAll(result.obj.replies);
        }

        // The first response creates the adapter; later ones replace its data, with the flag true
        // for page 1.
        if (adapter == null) {
            // 创建
            adapter = createAdapter(replies);
            listView.setAdapter(adapter);
        } else {
            // 更新
            adapter.replaceComments(replies, page == 1);
        }

        // 更新加载状态
        if (replies.size() < 10) {
            // Fewer than 10 replies means no further page: page 1 passes (false, false), later
            // pages (false, true); 10 or more pass (true, false). E.g. 3 replies on page 1 keep
            // loading more off.
            if (page == 1) {
                listView.updateLoadState(false, false);
            } else {
                listView.updateLoadState(false, true);
            }
        } else {
            listView.updateLoadState(true, false);
        }

        // Page 1 stops both the refresh and load-more indicators; other pages stop load-more only.
        if (page == 1) {
            listView.finishRefresh();
            listView.finishLoadMore();
        } else {
            listView.finishLoadMore();
        }

        if (result != null && result.obj != null) {
            // A code other than 1 shows the server msg, or the fallback text when msg is null; a
            // null result or obj also shows the fallback text.
            if (result.code != 1) {
                String msg = result.msg != null ? result.msg : "吃得太撑，稍后再试吧";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else if (mode != null && !MODE_SHOW.equals(mode)) {
                // 按启动模式弹出回复框
                if (MODE_REPLY_COMMENT.equals(mode) && commentModel != null) {
                    // Posted 200 ms later on the input view; the runnable reads mode when it runs,
                    // then sets it to MODE_SHOW so the input opens once.
                    et_input_reply.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setReplyTarget(mode, commentModel.comment_id, null);
                            mode = MODE_SHOW;
                        }
                    }, 200);
                } else if (MODE_REPLY_REPLY.equals(mode) && replyModel != null) {
                    // Addresses the passed reply by its comment_id and keeps replyModel as target,
                    // so the hint shows that reply's user.
                    et_input_reply.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setReplyTarget(mode, replyModel.comment_id, replyModel);
                            mode = MODE_SHOW;
                        }
                    }, 200);
                }
            }
        } else {
            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Row actions arrive as a type code: 1 replies (login required), 2 reports, 3 opens the
     * replier's space; the row position is appended to each logged event name.
     */
    private DishCommentReplyAdapter createAdapter(List<DishCommentReplyModel> list) {
        DishCommentReplyAdapter adapter = new DishCommentReplyAdapter(this, imageLoader, list, new DishCommentReplyView.ReplyActionListener() {
            @Override
            public void onReplyAction(int type, DishCommentReplyModel reply, int position) {
                final NewDishCommentDetailActivity activity = NewDishCommentDetailActivity.this;
                if (1 == type) {
                    // When checkLogin is false the click is only logged; the input opens only for
                    // a signed-in user and a reply with a comment_id.
                    if (!checkLogin()) {
                        // 未登录
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "replyItem_unLogin_reply_click" + position);
                        return;
                    } else {
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "replyItem_reply_click" + position);
                    }
                    // 已登录
                    if (reply != null) {
                        if (reply.comment_id != null) {
                            setReplyTarget(MODE_REPLY_REPLY, reply.comment_id, reply);
                        }
                    }
                } else if (2 == type) {
                    StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "replyItem_report_click" + position);
                    if (reply != null) {
                        if (reply.comment_id != null) {
                            // The report screen gets the reply's recipe id and comment id with
                            // report_type dish_comment.
                            Intent intentm = new Intent(NewDishCommentDetailActivity.this,
                                    DishCommentReportActivity.class);
                            intentm.putExtra("dish_id", reply.recipe_id);
                            intentm.putExtra("comment_id", reply.comment_id);
                            intentm.putExtra("report_type", "dish_comment");
                            NewDishCommentDetailActivity.this.startActivity(intentm);
                        }
                    }
                } else if (3 == type) {
                    StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "replyItem_userHead_click" + position);
                    // A reply without user_info passes an empty user id.
                    Navigator.openOthersSpace(activity, reply != null && reply.user_info != null ? reply.user_info.user_id : "", "全部评论", "");
                }

            }
        });
        return adapter;
    }

    /**
     * Holds the whole image list and the tapped index so the preview opens at that image; an empty
     * or null list only logs the click.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int index;
        private List<TopicImageModel> images;

        public ImageClickListener(List<TopicImageModel> images, int index) {
            this.images = images;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "image_click" + this.index);
            if (images != null && images.size() > 0) {
                PicturePreviewDialog2 dialog = new PicturePreviewDialog2(
                        NewDishCommentDetailActivity.this, imageLoader);
                dialog.show2(images, this.index);
            }
        }
    }

    /**
     * 构造Header
     *
     * @param result
     * @return
     */
    private View createHeaderView(NewDishCommentDetailResult result) {
        // Without a result or comment the header is left as it is and returned unchanged, which is
        // null if it was never inflated.
        if (result == null || result.obj == null) {
            return headerView;
        }
        DishCommentModel comment = result.obj.comment;
        if (comment == null) {
            return headerView;
        }

        // Inflation and lookups happen only once; every call after that rebinds data into the same
        // views.
        if (headerView == null) {
            headerView = View.inflate(this, R.layout.dish_comment_detail_header, null);
            // 头像
            userHeadView = (ImageView) headerView.findViewById(R.id.iv_user_head);
            imagesLayout = (LinearLayout) headerView.findViewById(R.id.ll_images);
            tagView = (DishCommentTagView) headerView.findViewById(R.id.tags);
            userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
            menuView = (ImageView) headerView.findViewById(R.id.iv_menu);
            stepView = (TextView) headerView.findViewById(R.id.tv_step);
            contentText = (TextView) headerView.findViewById(R.id.tv_content);
            timeView = (TextView) headerView.findViewById(R.id.tv_time);
            zanIconView = (ImageView) headerView.findViewById(R.id.iv_zan_icon);
            zanCountView = (TextView) headerView.findViewById(R.id.tv_zan_count);
            replyIconView = (ImageView) headerView.findViewById(R.id.iv_reply_icon);
            replyCountView = (TextView) headerView.findViewById(R.id.tv_reply_count);
            contentLayout = (View) headerView.findViewById(R.id.ll_content);
        }

        // 头像
        if (comment.user_info != null) {
            // Avatar, verification mark and name change only when user_info is present; otherwise
            // the previous values stay.
            imageLoader.displayImage(comment.user_info.avatar,
                    userHeadView);
            BitmapUtils.setUserVerified(userHeadView, comment.user_info);
            userNameView.setText(comment.user_info.user_name);
        }

        // 内容
        if (!TextUtils.isEmpty(comment.content)) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(comment.content);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // 做法
        if (!TextUtils.isEmpty(comment.step)) {
            stepView.setVisibility(View.VISIBLE);
            stepView.setText(comment.step);

        } else {
            stepView.setVisibility(View.GONE);
        }

        // 发表时间
        timeView.setText(comment.create_time);
        // Counts become text by concatenation; is_zan 0 shows the unliked icon and any other value
        // the liked one.
        replyCountView.setText(comment.reply_show_num + "");
        zanCountView.setText(comment.zan_num + "");
        // 赞按钮
        if (comment.is_zan == 0) {
            zanIconView.setImageResource(R.drawable.dish_comment_unzan_5);
        } else {
            zanIconView.setImageResource(R.drawable.dish_comment_zan_5);
        }

        // 图片
        bindImages(comment.imgs);

        // 标签
        int width = displayWidth - DensityUtils.dipToPx(getApplicationContext(), 57);
        // Tags are laid out in the display width less 57 dp.
        tagView.setTags(width, comment.tags, false);

        // 设置点击事件
        View.OnClickListener clickListener = new CommentClickListener(comment);
        // One listener for this comment handles every header click by view id; it is rebuilt on
        // each bind so it holds the latest comment.
        userHeadView.setOnClickListener(clickListener);
        menuView.setOnClickListener(clickListener);
        zanIconView.setOnClickListener(clickListener);
        zanCountView.setOnClickListener(clickListener);
        replyIconView.setOnClickListener(clickListener);
        replyCountView.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        return headerView;
    }

    /**
     * 设置回复目标
     *
     * @param commentId
     * @param model
     */
    private void setReplyTarget(String replyType, String commentId,
                                DishCommentReplyModel model) {
        // 赋值
        this.replyType = replyType;  // 点击父评论回复还是回复回复类型
        // All three fields are replaced together, so replying to the main comment clears an
        // earlier replyTarget.
        replyToId = commentId;
        replyTarget = model;
        // 发布评论获取焦点，显示键盘
        et_input_reply.requestFocus();
        // 设置提示语
        if (model == null) {
            // 如果是回复父评论，显示title
            if (commentModel != null && commentModel.user_info != null) {
                // A reply to the main comment shows that comment's user name, or a generic prompt
                // without user_info.
                et_input_reply.setHint("回复:" + commentModel.user_info.user_name);
            } else {
                et_input_reply.setHint("发布评论");
            }
        } else {
            // 回复回复，显示item上的用户名
            if (model.user_info != null) {
                et_input_reply.setHint("回复:" + model.user_info.user_name);
            } else {
                // Without user_info the hint falls back to the reply's own user_name field.
                et_input_reply.setHint("回复:" + model.user_name);
            }
        }
        // 显示键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 显示键盘
        // SHOW_FORCED opens the keyboard; the resulting shrink makes the resize listener show the
        // reply box.
        imm.showSoftInput(et_input_reply, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Called by onReplyResult after every reply attempt.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input_reply.getWindowToken(), 0);
    }

    /**
     * 绑定点评图片，按需加载图片
     *
     * @param images
     */
    private void bindImages(List<TopicImageModel> images) {
        // Old image views are removed first so rebinding the header does not stack duplicates.
        imagesLayout.removeAllViews();
        if (images != null && images.size() > 0) {
            // Width is the display width less 16 dp on each side; e.g. displayWidth 1080 with
            // dipToPx(16) = 48 gives 1080 - 96 = 984.
            imageMaxWidth = (int) (displayWidth - 2 * DensityUtils.dipToPx(this, 16));
            imageSpacing = DensityUtils.dipToPx(this, 10);
            imagesLayout.setVisibility(View.VISIBLE);
            // add a image view
            for (int i = 0; i < images.size(); i++) {
                View v = null;
                // The first image has no top margin; each later one is spaced by imageSpacing.
                if (i == 0) {
                    v = this.createImageView(images, i, 0);
                } else {
                    v = this.createImageView(images, i, imageSpacing);
                }
                imagesLayout.addView(v);
            }
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 创建一个图片视图
     *
     * @param images     子图片列表
     * @param index      当前图片在列表中的位置
     * @param topMargin
     * @return
     */
    private View createImageView(List<TopicImageModel> images, int index, int topMargin) {
        TopicImageModel image = images.get(index);
        ImageView image_view = (ImageView) View.inflate(this, R.layout.topic_detail_image, null);
        image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = 0;
        int height = 0;
        // Server sizes are scaled by density / 160; e.g. density 480 gives factor 3, so 400x300
        // becomes 1200x900. At or above imageMaxWidth 984, height keeps the ratio: 900 * 984 /
        // 1200 = 738, width 984.
        float dpi = density / 160.0f;
        width = (int) ((float) image.width * dpi);
        height = (int) ((float) image.height * dpi);
        if (width > 0 && height > 0) {
            if (width >= imageMaxWidth) {
                height = (int) (height * imageMaxWidth * 1.0f / width);
                width = imageMaxWidth;
            }
        } else {
            // When either scaled size is zero or negative, both fall back to WRAP_CONTENT.
            width = LinearLayout.LayoutParams.WRAP_CONTENT;
            height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(width, height);
        image_params.topMargin = topMargin;
        image_view.setLayoutParams(image_params);

        // An empty big URL leaves the view sized but with no image loaded.
        if (!TextUtils.isEmpty(image.big)) {
            imageLoader.displayImage(image.big, image_view);
        }

        image_view.setOnClickListener(new ImageClickListener(images, index));
        return image_view;
    }

    /**
     * Handles the header's avatar, menu, like and reply clicks for the comment bound last.
     */
    private class CommentClickListener implements View.OnClickListener {
        DishCommentModel comment;

        public CommentClickListener(DishCommentModel comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.iv_user_head: {
                    // 头像
                    if (comment != null && comment.user_info != null) {
                        // Opens the author's space only when the comment has user_info.
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "userHead_click");
                        Navigator.openOthersSpace(NewDishCommentDetailActivity.this, comment.user_info.user_id, "返回", "");
                    }
                }
                break;
                case R.id.iv_menu: {
                    // 菜单
                    StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "report_click");
                    // Report screen gets the comment's recipe id and comment id with report_type
                    // dish_comment.
                    intent = new Intent(NewDishCommentDetailActivity.this, DishCommentReportActivity.class);
                    intent.putExtra("dish_id", comment.recipe_id);
                    intent.putExtra("comment_id", comment.comment_id);
                    intent.putExtra("report_type", "dish_comment");
                    startActivity(intent);
                }
                break;
                case R.id.iv_zan_icon:
                case R.id.tv_zan_count: {
                    // Liking needs a login; toggleZan reports the new state back through
                    // actionCallback.onZanChanged.
                    if (!checkLogin()) {
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "unLogin_zan_click");
                        return;
                    } else {
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "zan_click");
                    }
                    // 点赞
                    actionHelper.toggleZan(NewDishCommentDetailActivity.this, comment,
                            actionCallback);
                }
                break;
                case R.id.ll_content:
                case R.id.iv_reply_icon:
                case R.id.tv_reply_count: {
                    // 回复
                    if (!checkLogin()) {
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "unLogin_reply_click");
                        // 未登录
                        return;
                    } else {
                        StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "reply_click");
                    }
                    // 已登录
                    if (commentModel != null && commentModel.comment_id != null) {
                        // Prefers the comment passed to start, then commentId; with neither the
                        // input does not open.
                        setReplyTarget(MODE_REPLY_COMMENT, commentModel.comment_id, null);
                    } else if (!TextUtils.isEmpty(commentId)) {
                        setReplyTarget(MODE_REPLY_COMMENT, commentId, null);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared callback for toggleZan and submitReply.
     */
    private CommentActionHelper.CommentActionListener actionCallback = new CommentActionHelper.CommentActionListener() {
        @Override
        public void onZanChanged(boolean nowZan, int zanCount) {
            // 刷新赞UI
            zanCountView.setText(String.valueOf(zanCount));
            // Count text and icon follow the state the helper reports, not a local toggle.
            if (nowZan) {
                zanIconView.setImageResource(R.drawable.dish_comment_zan_5);
            } else {
                zanIconView.setImageResource(R.drawable.dish_comment_unzan_5);
            }
        }

        @Override
        public void onReplyResult(DishCommentReplyModel reply, boolean success) {
            // Always closes the loading shown by submit and hides the keyboard, even on failure;
            // only a success with an existing adapter inserts the reply.
            closeLoading();
            hideKeyboard();
            // 插入新replay
            if (adapter != null && success) {
                // For a reply to a reply: when replyTarget is the very object passed to start
                // (reference equality), null is given as target, as for a main-comment reply;
                // otherwise the tapped reply is passed.
                if (replyType != null && MODE_REPLY_REPLY.equals(replyType)) {
                    // 点击自评论的回复按钮
                    if (replyModel != null && replyModel == replyTarget) {
                        adapter.addReply(replyType, replyToId, null, reply);
                    } else {
                        adapter.addReply(replyType, replyToId, replyTarget, reply);
                    }
                } else if (replyType != null
                        && MODE_REPLY_COMMENT.equals(replyType)) {
                    // 直接点击评论的回复按钮
                    adapter.addReply(replyType, replyToId, null, reply);
                }
            }
        }
    };

    // 点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            if (v.getId() == R.id.ll_title_back) {
                hideInputMethod();
                onBackPressed();
            } else if (v.getId() == R.id.btn_submit) {
                StatisticsHelper.logEvent(NewDishCommentDetailActivity.this, TAG, "sendReply_click");
                String content = et_input_reply.getText().toString();
                // Blank or whitespace-only input returns without a request or loading indicator.
                if (content == null || TextUtils.isEmpty(content.trim())) {
                    return;
                }
                // The untrimmed content is sent to replyToId under dishId; this loading is closed
                // in onReplyResult.
                showLoading();
                actionHelper.submitReply(NewDishCommentDetailActivity.this, dishId, replyToId, content,
                        actionCallback);
            }

        }
    };

}
