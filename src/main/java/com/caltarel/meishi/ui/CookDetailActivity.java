package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.adapter.CookStepAdapter;
import com.caltarel.meishi.adapter.ImagePagerAdapter;
import com.caltarel.meishi.adapter.RecipeDirAdapter;
import com.caltarel.meishi.adapter.ShareDialogAdapter;
import com.caltarel.meishi.adapter.ShopBannerAdapter;
import com.caltarel.meishi.codec.AppConfig;
import com.caltarel.meishi.database.DatabaseHelper;
import com.caltarel.meishi.download.ImageCache;
import com.caltarel.meishi.helper.CookDetailHelper;
import com.caltarel.meishi.imageloader.view.CircleRecyclingImageView;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.listeners.TextViewClickListener;
import com.caltarel.meishi.mode.ContentCookingParagraph;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.caltarel.meishi.mode.DishCookDetailOtherInfo;
import com.caltarel.meishi.mode.DishRecommendInfo;
import com.caltarel.meishi.mode.NewADInfo;
import com.caltarel.meishi.mode.ShopInfo;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.mode.ZhuliaoInfo;
import com.caltarel.meishi.mode.shoppingItemInfo;
import com.caltarel.meishi.netresponse.CookDetailResult;
import com.caltarel.meishi.netresponse.NewCookDetailResult;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.CookDetailMenuHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.view.CirclePageIndicator9;
import com.caltarel.meishi.view.MaskImageView;
import com.caltarel.meishi.view.ObservableScrollView;
import com.caltarel.meishi.view.WheelView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class CookDetailActivity extends BaseActivity implements View.OnClickListener {

    // Opens the linked dish of a step paragraph
    class DishTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View myView) {
            // The tag must be a ContentCookingParagraph. Views with no tag are ignored.
            Object obj=myView.getTag();
            if (obj==null)return;
            ContentCookingParagraph paragraph=(ContentCookingParagraph)obj;

            if (paragraph!=null){
                Intent e=new Intent(CookDetailActivity.this,TempActivity.class);
                e.putExtra("dish_id",paragraph.dishId);
                // The recipe flag and the title are read from cookDetail, so the detail must be
                // loaded before these tags can be clicked.
                e.putExtra("is_recipe",CookDetailActivity.this.cookDetail.is_recipe);
                e.putExtra("pre_title",CookDetailActivity.this.cookDetail.dish_name);
                CookDetailActivity.this.startActivity(e);

            }
        }
    }

    /**
     * These are the msg.what codes for shoppingListHandler. Senders must use these exact values or
     * the message falls through to default and is ignored.
     */
    static final int ADD_SHOPPING_LIST_MSG = 200;
    static final int REMOVE_SHOPPING_LIST_MSG = 201;
    /**
     * These statics are shared by every instance of this page. A text size step set on one recipe
     * carries over to the next.
     */
    public static String sTag = "";
    public static int textSizeStep = 0;
    CookDetailActivity activity;
    public SpeechSynthesizer speechSynthesizer;
    boolean isSpeechReady;
    public boolean isPlaying;
    ShopBannerAdapter cookModel;
    boolean isLoaded;
    AlertDialog alertDialog;
    WheelView hourWheel;
    WheelView mWheelSecond;
    WheelView mWheelThird;
    RecipeDirAdapter dataManager;
    public boolean isInitialized;
    boolean isDetailVisible;
    public boolean isRefreshing;
    boolean isCollapsed;
    CookingStepKitchenMode currentStep;
    CookingStepKitchenMode playingStep;
    int contentHeight;
    boolean isSmoothScroll;
    boolean isFavorited;
    private String dishId;
    private ImageButton backButton;
    private ObservableScrollView scrollView;
    private LinearLayout actionLayout;
    private TextView descTextView;
    private TextView lookTextView;
    private TextView hintTextView;
    private SharedPreferences preferences;
    private LinearLayout bottomMenuLayout;
    private RelativeLayout headerLayout;
    private LinearLayout fuliaoSection;
    private LinearLayout seasoningLayout;
    private MaskImageView coverImage;
    private TextView dishNameView;
    private LinearLayout rateLayout;
    private CircleRecyclingImageView authorAvatar;
    private TextView authorNameView;
    private TextView dateText;
    private TextView countText;
    boolean isInitialized2;
    public TextView playButtonText;
    Dialog loadingDialog;
    Bitmap shareBitmap;
    int imageIndex;
    private CookDetailCookingParagraph[] cookingParagraphs;
    private boolean isSelectionMode;
    private LinearLayout shoppingLayout;
    private ListView stepListView;
    private CookStepAdapter stepAdapter;
    private View headerView;
    private View footerView;
    private RelativeLayout titleBar;
    private ImageButton backButton2;
    private int titleMaxPadding;
    private int headerHeight;
    private TextView titleTextView;
    private int touchSlop;
    private float downX;
    private float downY;
    private int lastPosition;
    private float scale;
    private ImageButton favButton;
    private ImageButton mMoreButton;
    private ImageView collectIconView;
    private ImageView backIcon;
    private ImageView searchIcon;
    private ImageView menuIcon;
    private ImageView shareIconView;
    private RelativeLayout noNetLayout;
    private LinearLayout recipeLayout;
    private TextView favCountView;
    private LinearLayout buttonLayout;
    private LinearLayout ingredientsLayout;
    private ShoppingItemAdapter shoppingItemAdapter;
    private ArrayList<shoppingItemInfo> shoppingItems;
    private ArrayList<DishRecommendInfo> recommendDishes;
    private RelativeLayout recommendLayout;
    private LinearLayout bottomLayout;
    private View cookLineView;
    private ViewPager imagePager;
    private CirclePageIndicator9 pageIndicator;
    private LinearLayout commentsSection;
    private LinearLayout commentContainer;
    private TextView commentCountText;
    private Button commentListButton;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private ImageView commentIcon;
    private ImageView rankIcon;
    private TextView collectTextView;
    private CookDetailMenuHelper detailFiller;
    private RelativeLayout adContainer;
    private ImageView adImage;
    private ImageView closeAdIcon;
    private ImageView bigPicPrompt;
    private LinearLayout kouweiLayout;
    private LinearLayout gongyiLayout;
    private RelativeLayout adLayout;
    private LinearLayout centerAdsLayout;
    private TextView centerAdsTitleView;
    private ImageView centerAdsImage;
    private LinearLayout heatLayout;
    private boolean isInShoppingList;
    private TextView heatText;
    private ImageView heatIcon;
    private NewADInfo newAdInfo;
    private RelativeLayout bottomAdLayout;
    private ImagePagerAdapter adAdapter;
    private ViewPager centerAdPager;
    private CirclePageIndicator9 centerAdIndicator;
    private Timer adTimer;
    private ImageView topAdImage;
    private Toast toast;
    private LinearLayout kitchenWareContentLayout;
    private LinearLayout allTimeLayout;
    private LinearLayout cookTimeLayout;
    private int menuHeight;
    private Dialog shareDialog;
    private Window dialogWindow;
    private TextView allTimeTextView;
    private ViewPager shopPager;
    private CirclePageIndicator9 shopIndicator;
    private List<ShopInfo> shopList;
    private Timer shopTimer;
    private RelativeLayout shopLayout;
    private int shopIndex;
    private RelativeLayout shoppingListLayout;
    private ImageView cartDot;
    private int bottomBarHeight;
    private LinearLayout haocaiKoulingLayout;
    private TextView servingsText;
    private TextView difficultyText;
    private TextView tasteText;
    private ContentResolver contentResolver;
    private LinearLayout zhuliaoLayout;
    private LinearLayout fuliaoLayout;
    private LinearLayout stepsLayout;
    private int scrollY;
    private int maxScroll;
    private String selectedRecipeId;
    private String selectedRecipeName;
    private boolean hasSelectedRecipe;
    private EditText commentInput;
    private Button saveDirButton;
    private boolean hasInvalidChars;
    SQLiteDatabase cacheDb;
    private View divider;
    private View divider2;
    private ImageView arrowIcon;
    private TextView longShareTitleView;
    private TextView statText2;
    private TextView statText3;
    private TextView sinaShareTextView;
    private ImageView commentIcon2;
    private ImageView likeIcon;
    private TextView footerText1;
    private TextView commentCountText2;
    private LinearLayout shareLayout;
    private ImageView shareWeixinIcon;
    private ImageView shareWeixinQuanIcon;
    private ImageView shareWeiboIcon;
    private ImageView shareQqIcon;
    private ImageView pauseIcon;
    private ImageView newCommentIconView;
    private ImageView level1BgImageView;
    private ImageView level2BgImageView;
    private ImageView level3BgImageView;
    private View changeView;
    private View addShoppingView;
    private ImageView arrowIcon2;
    private TextView liaoLanTextView;
    private ImageView checkIcon;
    private LinearLayout sectionLayout;
    private TextView playStepText;
    private TextView prevStepText;
    private TextView nextStepText;
    private SeekBar progressBar;
    private TextView progressText;
    private RelativeLayout kitchenModeLayout;
    private TextView stepNumberText;
    private TextView stepContentText;
    private TextView stepCountText;
    private ImageCache downloadManager;
    private View kitchenModeView;
    private int currentStepIndex;
    private int stepCount;
    private TextView tagText1;
    private TextView fuliaoTitleView;
    private LinearLayout bottomLayout2;
    private TextView tagText3;
    private View lineView1;
    private View dividerView1;
    private View bottomDivider;
    private TextView hintText1;
    private TextView labelText;
    private TextView stepQuizText;
    private View headerLineView;
    private View indicatorView;
    NewCookDetailResult newCookDetail;
    private ImageView commentIcon3;
    private GradientDrawable normalBackground;
    private GradientDrawable nightBackground;
    private View lineView2;
    private ImageView imageLeft;
    private ImageView imageRight;
    private ImageView imageCenter;
    private ImageView imageExtra;
    private TextView sectionText;
    private TextView hintText;
    private TextView sectionTitleText;
    private int scrollState;
    private RelativeLayout emptyLayout;
    private ImageView liaoIcon;
    public CookDetailResult cookDetail;
    DishCookDetailOtherInfo detailOtherInfo;
    ShareDialogAdapter recipeInfo;
    AlertDialog alertDialog2;
    TextView label;
    AlertDialog errorDialog;
    boolean isHighlighted;
    boolean isFinished;
    boolean isDownloading;
    StringBuilder descriptionBuilder;
    String fromHomeLike;
    String title;
    protected WindowManager windowManager;
    public int screenWidth2;
    public int screenHeight;
    public int densityDpi;
    boolean hasPendingUpdate;
    /**
     * This value is the page label passed to every StatisticsHelper.logEvent call from this
     * screen.
     */
    private String pageName = "CookDetail1";
    private int currentTab = 0;
    boolean hasLoadedDetail = false;
    boolean autoScrollEnabled = true;
    public UMSocialService socialService = UMServiceFactory.getUMSocialService("meishi", RequestType.SOCIAL);
    private boolean isVisible = true;
    int othersIconRes = R.drawable.others_icon;
    int cptsIconRes = R.drawable.cpts_icon;
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
    boolean isLoading = false;
    boolean isOverlayShown = false;
    boolean hasCachedTime = false;
    /**
     * parseColor reads eight hex digits as alpha first, then red, green and blue; six digits are
     * taken as fully opaque.
     */
    int grayTextColor = Color.parseColor("#ff707070");
    int darkTextColor = Color.parseColor("#ff333333");
    int highlightColor = Color.parseColor("#ffff4c39");
    /**
     * The alpha is 0xE6 = 230, so this white is 230/255 ≈ 90% opaque.
     */
    int whiteAlphaColor = Color.parseColor("#E6FFFFFF");
    int mColorDarkGray = Color.parseColor("#ff666666");
    int lightGrayColor = Color.parseColor("#ff999999");
    int brownTextColor = Color.parseColor("#ff935656");
    int nightBackgroundColor = Color.parseColor("#1b1b1b");
    private CookDetailHelper cookDetailHelper = new CookDetailHelper();

    View.OnClickListener ingredientClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike zhuliaoClickListener, this opens the material page without a network check
            // and without pre_title.
            ZhuliaoInfo zhuliaoInfo = (ZhuliaoInfo) v.getTag();

            // An id of "0" or a blank id means the ingredient has no detail page, so the tap is
            // ignored.
            if ("0".equals(zhuliaoInfo.id)||CommonUtils.isBlank(zhuliaoInfo.id)){
                return;
            }

            Intent e=new Intent(activity, MaterialDetailActivity.class);
            e.putExtra("id", zhuliaoInfo.id);
            e.putExtra("title", zhuliaoInfo.title);

            CookDetailActivity.this.startActivity(e);
        }
    };

    /**
     * Starts empty rather than null so kitchen mode code can iterate it before any steps are
     * loaded.
     */
    List<CookingStepKitchenMode>cookingSteps =new ArrayList<CookingStepKitchenMode>();
    boolean isCookingMode=false;
    ArrayList<TopicImageModel> topicImages=new ArrayList<TopicImageModel>();

    public TextViewClickListener menuClickListener=new TextViewClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is closed first, so every item, including the ones that return early,
            // leaves no menu open.
            detailFiller.dismissMenu();
            Intent 	intent;

            switch(v.getId()) {
                case R.id.ll_search_same_recipe_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_samedish_click");
                    String dishName=cookDetail.dish_name;

                    intent = new Intent(CookDetailActivity.this, FilterResultActivity.class);
                    intent.putExtra("title", dishName );
                    intent.putExtra("keywords", dishName);
                    intent.putExtra("pre_title", dishName);
                    intent.putExtra("filter_type", 5);
                    CookDetailActivity.this.startActivity(intent);
                    break;
                case R.id.ll_play_text_menu_item:
                    if(CookDetailActivity.this.playingStep != null) {
                        // A step that is already being read is stopped before the toggle below.
                        // This reads text.get(0), so a playing step must hold at least one text
                        // entry.
                        CookDetailActivity.this.setPlaybackState(false, CookDetailActivity.this.playingStep.text.get(0).content);
                        CookDetailActivity.this.isPlaying = false;
                        mMoreButton.setSelected(false);
                        favButton.setSelected(false);
                        CookDetailActivity.this.playingStep = null;
                    }

                    // The label is set from isPlaying before togglePlay runs, so it shows the
                    // state after the toggle. When nothing was playing it already reads "cancel
                    // playback".
                    if(CookDetailActivity.this.playButtonText != null) {
                        if (!CookDetailActivity.this.isPlaying) {
                            if(AppConfig.nightMode) {
                                detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon_night);
                            } else {
                                detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon);
                            }

                            CookDetailActivity.this.playButtonText.setText("取消播放");
                        } else {
                            if(AppConfig.nightMode) {
                                detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
                            } else {
                                detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon);
                            }

                            CookDetailActivity.this.playButtonText.setText("语音播放");
                        }
                    }

                    // descriptionBuilder must be built before this menu item can be tapped, since
                    // toString() is called on it directly.
                    CookDetailActivity.this.togglePlay(v.getId(), CookDetailActivity.this.descriptionBuilder.toString());
                    break;
                case R.id.ll_timer_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "timer_click");
                    intent = new Intent(CookDetailActivity.this, TimerActivity.class);
                    CookDetailActivity.this.startActivity(intent);
                    break;
                case R.id.ll_font_change_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_fontchange_click");
                    CookDetailActivity.this.showTextSizeDialog();
                    break;
                case R.id.ll_night_mode_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_nightMode_click");
                    // This flips a global flag, so the new mode applies to every screen that reads
                    // AppConfig.nightMode, not just this one. applyThemeMode then restyles this
                    // page.
                    AppConfig.nightMode = !AppConfig.nightMode;
                    CookDetailActivity.this.applyThemeMode();
                    break;
                case R.id.ll_comment_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_pinglun_click");
                    // Commenting needs a signed-in user. Otherwise the login dialog is shown and
                    // the comment screen is not opened.
                    if(UserSession.getInstance().userInfo == null) {
                        TextUtils2.showLoginDialog(CookDetailActivity.this, 2, null ,null);
                        return;
                    }

                    Intent intent2 = new Intent(CookDetailActivity.this, CookDishPinlunActivity.class);
                    intent2.putExtra("is_recipe", 1);
                    intent2.putExtra("dish_id", CookDetailActivity.this.dishId);
                    intent2.putExtra("comment_type", "dish_comment");
                    intent2.putExtra("pre_title", CookDetailActivity.this.cookDetail.dish_name);
                    CookDetailActivity.this.startActivity(intent2);
                    break;
                case R.id.ll_upload_works_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "upload_work_click");
                    // The network check comes before the login check. Offline users get the toast
                    // even when they are not signed in.
                    if(CookDetailActivity.this.isNetWork(CookDetailActivity.this)) {
                        if (UserSession.getInstance().userInfo == null) {
                            // Each login prompt passes its own request code (2 for comment, 3 for
                            // upload), so the two entry points stay distinguishable.
                            TextUtils2.showLoginDialog(CookDetailActivity.this, 3, null, null);
                            return;
                        }

                        Intent intent3 = new Intent(CookDetailActivity.this, ReleaseWorkActivity2.class);
                        intent3.putExtra("dish_id", CookDetailActivity.this.dishId);

                        intent3.putExtra("pre_title", CookDetailActivity.this.cookDetail.dish_name);
                        CookDetailActivity.this.startActivity(intent3);
                        return;
                    }

                    Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.ll_feedback_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_feedback_click");
                    Navigator.openFeedback(CookDetailActivity.this);
                    break;
                case R.id.ll_web_mode_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "web_mode_click");
                    if(isNetWork(CookDetailActivity.this)) {
                        // With a network but no loaded detail, this item does nothing and shows no
                        // toast.
                        if (cookDetail != null ) {
                            intent = new Intent(CookDetailActivity.this, MyWebView.class);
                            intent.putExtra("url", CookDetailActivity.this.cookDetail.href);
                            intent.putExtra("pre_title", CookDetailActivity.this.cookDetail.dish_name);
                            CookDetailActivity.this.startActivity(intent);
                        }
                        return;
                    }

                    Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.ll_home_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "go_home_click");
                    intent = new Intent(CookDetailActivity.this, MainActivity2.class);
                    intent.putExtra("backpage", "home");
                    CookDetailActivity.this.startActivity(intent);
                    // The current page is finished after starting the home screen, so Back from
                    // home does not return to this recipe.
                    CookDetailActivity.this.finish();
                    break;
                default:
                    break;
            }

        }
        @Override
        public void onTextClicked(TextView text) {
            // The label view is kept so that later playback changes (onCompleted, the play menu
            // item) can rewrite its text.
            playButtonText = text;
            if(isPlaying) {
                text.setText("取消播放");
                return;
            }

            text.setText("语音播放");
        }
    };

    /**
     * This handler is built in a field initializer, so it belongs to the thread that creates the
     * activity. Its handleMessage may therefore touch the views directly.
     */
    Handler shoppingListHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ADD_SHOPPING_LIST_MSG:
                    // arg1 carries the result of the add. Only a positive value counts as success;
                    // zero or a negative value changes nothing and shows no toast.
                    if (msg.arg1>0){
                        Toast.makeText(CookDetailActivity.this,"已加入清单",Toast.LENGTH_SHORT).show();
                        heatText.setText("已加入买菜清单");
                        cartDot.setVisibility(View.VISIBLE);
                        isInShoppingList=true;
                    }
                    break;
                case REMOVE_SHOPPING_LIST_MSG:
                    // Same rule as adding: the cart dot and the isInShoppingList flag change only
                    // when arg1 > 0.
                    if (msg.arg1>0){
                        Toast.makeText(CookDetailActivity.this,"已移出清单",Toast.LENGTH_SHORT).show();
                        heatText.setText("加入买菜清单");
                        cartDot.setVisibility(View.GONE);
                        isInShoppingList=false;

                    }
                    break;
                default:
                    break;
            }
        }
    };

    private  SynthesizerListener speechListener=new SynthesizerListener() {
        @Override
        public void onCompleted(SpeechError error) {
            setPlaybackState(false, descriptionBuilder.toString());
            playingStep = null;
            isPlaying = false;
            if(CookDetailActivity.this.playButtonText != null) {
                // playButtonText stays null until onTextClicked has bound a menu label, so it can
                // be missing here.
                CookDetailActivity.this.playButtonText.setText("语音播放");}
            if(playStepText != null) {
                playStepText.setText("播放此步骤");
            }

            mMoreButton.setSelected(false);
            favButton.setSelected(false);
        }

        @Override
        public void onBufferProgress(int mbuffererPercent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
            mMoreButton.setSelected(false);
            favButton.setSelected(false);
        }

        @Override
        public void onSpeakProgress(int mspeakPercent, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {

        }
    };

    View.OnClickListener zhuliaoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZhuliaoInfo zhuliao=(ZhuliaoInfo)v.getTag();
            StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"zhuliao_click");
            // A missing tag, an id of "0" or a blank id all mean there is no material page to
            // open. The click is still logged before this check.
            if (zhuliao==null || "0".equals(zhuliao.id)|| CommonUtils.isBlank(zhuliao.id)){
                return;
            }

            // The material page opens only when online; offline the same "try later" toast as the
            // menu items is shown.
            if(isNetWork(CookDetailActivity.this)) {
                Intent e = new Intent(CookDetailActivity.this, MaterialDetailActivity.class);
                e.putExtra("id", zhuliao.id);
                e.putExtra("title", zhuliao.title);
                e.putExtra("pre_title", CookDetailActivity.this.cookDetail.dish_name);
                startActivity(e);
                return;
            }

            Toast.makeText(CookDetailActivity.this,"吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
        }
    };

}
