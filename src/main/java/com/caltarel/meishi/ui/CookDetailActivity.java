/*
 * Shows one recipe or article by id. A cached copy is read from a local SQLite table on a worker
 * thread and shown at once; the server is then asked for the current version, whose extra data
 * (counts, comments, shop banner) is shown and whose detail is written back to the cache.
 * showDetail builds the header, ingredient rows, step list, tips and bottom ads from the single
 * cookDetail field, which most click handlers need before they act, and applyThemeMode restyles
 * the views for AppConfig.nightMode. A scroll listener on the step ListView fades the title bar
 * and buttons, keeps a sticky title for the current step and fades the floating bottom menu as the
 * footer's own menu arrives. Collecting, menu membership and the shopping list are written to the
 * local database through DatabaseHelper, and collecting is also posted to the server. Step text
 * can be read aloud by a speech synthesizer that is created on first use and destroyed in onStop.
 */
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
import kankan.wheel.widget.WheelView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.AbsListView;
import c.a.a.a.c_2;
import com.caltarel.meishi.action.CommentActionHelper;
import com.caltarel.meishi.adapter.CookStepAdapter2;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DeviceIdProvider;
import com.caltarel.meishi.util.DialogHelper;
import com.caltarel.meishi.util.TrackingUtils;
import com.caltarel.meishi.mode.DishCommentModel;
import com.caltarel.meishi.mode.DishCommentReplyModel;
import com.caltarel.meishi.netresponse.UserTrackResult.WorksInfo;
import com.caltarel.meishi.view.DishCommentView;
import android.view.ViewGroup;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.Gravity;
import android.view.MotionEvent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.adapter.DishCommentAdapter;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.mode.CookDetailInfo;
import com.caltarel.meishi.mode.FuliaoInfo;
import com.caltarel.meishi.mode.TipCookDetailInfo;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.database.DatabaseHelper2;
import com.caltarel.meishi.database.DishDbMapper;
import com.caltarel.meishi.net.ContextResponseListener;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import android.view.View.OnClickListener;
import com.caltarel.meishi.PicturePreviewDialog2;
import com.caltarel.meishi.netresponse.CookKitchenwareInfo;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.ImageCacheHelper;
import com.caltarel.meishi.view.ArrayWheelAdapter;
import kankan.wheel.widget.d;
import kankan.wheel.widget.a.b_2;
import com.caltarel.meishi.view.TitledItems;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import com.caltarel.meishi.adapter.CookDetailStepAdapter;
import com.caltarel.meishi.mode.RecipeCreateListInfo;
import com.caltarel.meishi.netresponse.BaseResult;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.caltarel.meishi.AdConfigManager;
import com.caltarel.meishi.codec.ItemInfo;
import com.caltarel.meishi.mode.NewADEntry;
import com.umeng.socialize.sso.UMSsoHandler;
import java.util.TimerTask;
import android.graphics.drawable.ColorDrawable;
import android.telephony.PhoneStateListener;
import com.caltarel.meishi.listeners.CookDetailPhoneListener;
import java.io.File;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import com.caltarel.meishi.util.NetStateCache;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 食谱详情界面
 * Recipe detail screen. It holds the loaded CookDetailResult and restyles all of its views in
 * place when night mode changes.
 */
public class CookDetailActivity extends BaseActivity implements View.OnClickListener {

    // Opens the linked dish of a step paragraph
    class DishTagClickListener implements View.OnClickListener {
        /**
         * Views wired to this listener carry a ContentCookingParagraph as their tag, and an
         * untagged view is ignored. The opened screen gets the paragraph's dishId together with
         * is_recipe and the dish name of the recipe shown here, so cookDetail must already be
         * loaded when the click arrives.
         */
        @Override
        public void onClick(View myView) {
            Object obj=myView.getTag();
            if (obj==null)return;
            ContentCookingParagraph paragraph=(ContentCookingParagraph)obj;

            if (paragraph!=null){
                Intent e=new Intent(CookDetailActivity.this,TempActivity.class);
                e.putExtra("dish_id",paragraph.dishId);
                e.putExtra("is_recipe",CookDetailActivity.this.cookDetail.is_recipe);
                e.putExtra("pre_title",CookDetailActivity.this.cookDetail.dish_name);
                CookDetailActivity.this.startActivity(e);

            }
        }
    }

    /**
     * Message codes for shoppingListHandler. updateShoppingList sends the same values as the
     * literals 200 and 201, so the two must stay equal; arg1 carries the number of rows written or
     * deleted.
     */
    static final int ADD_SHOPPING_LIST_MSG = 200;
    static final int REMOVE_SHOPPING_LIST_MSG = 201;
    /**
     * Device identifier sent as udid in the request headers of requestDetail and submitFavorite.
     * onCreate fills it from the telephony device id, or from a UUID made by DeviceIdProvider when
     * that is null. Because it is static, the last value set is shared by every instance.
     */
    public static String sTag = "";
    /**
     * Font step read from the "text_standard" preference and changed in showTextSizeDialog. Only
     * 0, 1 and 2 are produced there, and body text is drawn at baseTextSize + 2 * step, which
     * gives 16, 18 or 20 sp.
     */
    public static int textSizeStep = 0;
    CookDetailActivity activity;
    /**
     * Created lazily by initSpeechSynthesizer on the first playback, then destroyed and set to
     * null in onStop; speakText does nothing while it is null.
     */
    public SpeechSynthesizer speechSynthesizer;
    boolean isSpeechReady;
    /**
     * True from a togglePlay start until the next stop, completion or onStop. menuClickListener,
     * onTextClicked and the step dialog read it to choose between the play and cancel labels.
     */
    public boolean isPlaying;
    ShopBannerAdapter cookModel;
    boolean isLoaded;
    /**
     * Conversion dialog built on the first call of showConversionDialog and only shown again
     * afterwards, so the three wheels keep their positions between openings.
     */
    AlertDialog alertDialog;
    WheelView hourWheel;
    WheelView mWheelSecond;
    WheelView mWheelThird;
    /**
     * Menu list adapter of the collect dialog. Its selectedRecipes decide which menus the save
     * button links the dish to, and menus created from the dialog are added to it.
     */
    RecipeDirAdapter dataManager;
    public boolean isInitialized;
    boolean isDetailVisible;
    public boolean isRefreshing;
    /**
     * Set in onScrollStateChanged when scrolling stops: true if the last visible position is
     * beyond totalItemCount - 2, which means the footer row is on screen.
     */
    boolean isCollapsed;
    /**
     * Item picked by showStepMode and used by the step dialog's actions; the dialog's dismiss
     * listener sets it back to null.
     */
    CookingStepKitchenMode currentStep;
    /**
     * Step whose text is being read aloud, or null when the whole-recipe text or nothing is
     * playing. The step dialog compares it with currentStep to decide between starting and
     * stopping.
     */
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
    /**
     * Indexed by stepNo - 1; buildCookingSteps keeps the last text paragraph of each numbered step
     * here.
     */
    private CookDetailCookingParagraph[] cookingParagraphs;
    private boolean isSelectionMode;
    private LinearLayout shoppingLayout;
    private ListView stepListView;
    private CookStepAdapter2 stepAdapter;
    private View headerView;
    private View footerView;
    private RelativeLayout titleBar;
    private ImageButton backButton2;
    /**
     * Top padding of the collapsed title while the list is at the top: screen width plus 25 dp, so
     * the title starts just under the square cover. bindDishHeader subtracts the screen width when
     * there is no cover.
     */
    private int titleMaxPadding;
    /**
     * Screen width plus 51 dp. onScroll fades the title bar in over this many pixels of header
     * scroll, and uses half of it minus 10 as the crossover point for the two sets of top buttons.
     */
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
    private ShoppingAdapter shoppingItemAdapter;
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
    /**
     * Whether shopping_list holds rows for this dish. It decides whether the add-to-list button
     * opens the selection dialog or removes the rows. refreshShoppingState reads it from the
     * database, and shoppingListHandler updates it after a write.
     */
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
    /**
     * 44 dp in pixels, the title bar height that listOffset starts from.
     */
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
    /**
     * Status bar height from getStatusHeight. Besides feeding listOffset, it is the footer
     * distance at or below which the floating bottom menu becomes fully transparent.
     */
    private int bottomBarHeight;
    private LinearLayout haocaiKoulingLayout;
    private TextView servingsText;
    private TextView difficultyText;
    private TextView tasteText;
    private ContentResolver contentResolver;
    private LinearLayout zhuliaoLayout;
    private LinearLayout fuliaoLayout;
    private LinearLayout stepsLayout;
    /**
     * Alpha, 0 to 255, last given to the plain back and more buttons by onScroll; onRestart
     * applies it again.
     */
    private int scrollY;
    /**
     * Alpha for the red back and more buttons, which fade in as the plain ones fade out; it is
     * also applied again in onRestart.
     */
    private int maxScroll;
    /**
     * Default menu found while showCollectDialog lists menus: the is_mine -3 menu for recipes or
     * the -2 menu for articles. The dish is linked to it when the dialog opens, and the save
     * button unlinks it when the user picks other menus.
     */
    private String selectedRecipeId;
    private String selectedRecipeName;
    private boolean hasSelectedRecipe;
    private EditText commentInput;
    private Button saveDirButton;
    /**
     * Set by commentTextWatcher when the latest edit contained a character that isXmlChar rejects.
     */
    private boolean hasInvalidChars;
    /**
     * Recipe cache database from DatabaseHelper2. loadFromCache opens it on a worker thread and
     * saveDetail opens it if it is still null. saveCounts and saveZan assume it is already open.
     */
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
    /**
     * The loaded recipe or article. It is filled from the cache in loadFromCache or from the
     * server response in requestDetail, and is not replaced once set. onClick returns early while
     * it is null, and most other handlers read it directly.
     */
    public CookDetailResult cookDetail;
    /**
     * The rel part of the server response: live counts, comments and shop banner images. Only its
     * three counts reach the cache, through showCounts.
     */
    DishCookDetailOtherInfo detailOtherInfo;
    ShareDialogAdapter recipeInfo;
    AlertDialog alertDialog2;
    TextView label;
    AlertDialog errorDialog;
    /**
     * True while the dish is collected. Only updateCollectState and updateCollectStateNight set
     * it. toggleCollect uses it to choose between removing and adding, and applyAlpha uses it to
     * colour the collect label.
     */
    boolean isHighlighted;
    boolean isFinished;
    boolean isDownloading;
    /**
     * Text read aloud by the popup's play item: the dish name with 的做法， followed by every numbered
     * step appended in buildCookingSteps. showDetail creates it only when is_recipe is "1".
     */
    StringBuilder descriptionBuilder;
    String fromHomeLike;
    String title;
    protected WindowManager windowManager;
    public int screenWidth2;
    public int screenHeight;
    public int densityDpi;
    /**
     * True once initSpeechSynthesizer has run and false again after onStop destroys the
     * synthesizer, so togglePlay builds a new one only when needed.
     */
    boolean hasPendingUpdate;
    /**
     * Page name attached to analytics events; a non-blank extra read in onCreate replaces the
     * default.
     */
    private String pageName = "CookDetail1";
    private int currentTab = 0;
    /**
     * Set while requestDetail's request is running. The description click in onClick also flips it
     * to remember whether the description is expanded, so both uses share this flag.
     */
    boolean hasLoadedDetail = false;
    /**
     * Set false by the back-to-top button and true again when onScroll reaches an untitled step.
     * onScroll shows the finished-picture title only while it is true.
     */
    boolean autoScrollEnabled = true;
    /**
     * Share service used by shareLongImage; shareDish and onActivityResult use mController
     * instead.
     */
    public UMSocialService socialService = UMServiceFactory.getUMSocialService("meishi", RequestType.SOCIAL);
    private boolean isVisible = true;
    int othersIconRes = R.drawable.others_icon;
    int cptsIconRes = R.drawable.cpts_icon;
    public ImageLoaderHelper imageLoader = new ImageLoaderHelper(R.drawable.loading_common_img);
    /**
     * Used by the bottom ad pager's touch listener to mark that the first MOVE of a gesture has
     * been handled, which is where the auto-scroll timer is cancelled.
     */
    boolean isLoading = false;
    /**
     * Set by the collect dialog's save button after its submission, so the dialog's dismiss
     * listener does not submit the default menu as well; the listener clears it.
     */
    boolean isOverlayShown = false;
    /**
     * True when a cached copy existed. It makes saveDetail update the cached row instead of
     * inserting one, and goes with the cached lastdotime being sent as the time parameter.
     */
    boolean hasCachedTime = false;
    int grayTextColor = Color.parseColor("#ff707070");
    int darkTextColor = Color.parseColor("#ff333333");
    int highlightColor = Color.parseColor("#ffff4c39");
    int whiteAlphaColor = Color.parseColor("#E6FFFFFF");
    int mColorDarkGray = Color.parseColor("#ff666666");
    int lightGrayColor = Color.parseColor("#ff999999");
    int brownTextColor = Color.parseColor("#ff935656");
    int nightBackgroundColor = Color.parseColor("#1b1b1b");
    private CookDetailHelper cookDetailHelper = new CookDetailHelper();

    /**
     * Opens the ingredient page for a main-ingredient row from addZhuliao or addAuxIngredientRow,
     * whose tag is its ZhuliaoInfo. Ids that are blank or "0" have no page, and the click then
     * does nothing.
     */
    View.OnClickListener ingredientClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZhuliaoInfo zhuliaoInfo = (ZhuliaoInfo) v.getTag();

            if ("0".equals(zhuliaoInfo.id)||CommonUtils.isBlank(zhuliaoInfo.id)){
                return;
            }

            Intent e=new Intent(activity, MaterialDetailActivity.class);
            e.putExtra("id", zhuliaoInfo.id);
            e.putExtra("title", zhuliaoInfo.title);

            CookDetailActivity.this.startActivity(e);
        }
    };

    List<CookingStepKitchenMode>cookingSteps =new ArrayList<CookingStepKitchenMode>();
    boolean isCookingMode=false;
    ArrayList<TopicImageModel> topicImages=new ArrayList<TopicImageModel>();

    /**
     * Handles the items of the top-right popup built by CookDetailMenuHelper. The popup is
     * dismissed first in every case. Items that need the network or a login return early after a
     * toast or a login dialog instead of starting a screen.
     */
    public TextViewClickListener menuClickListener=new TextViewClickListener() {
        @Override
        public void onClick(View v) {
            detailFiller.dismissMorePopup();
            Intent 	intent;

            switch(v.getId()) {
                case R.id.ll_search_same_recipe_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_samedish_click");
                    // filter_type 5, with the dish name as keywords and title, opens a search for
                    // dishes with the same name.
                    String dishName=cookDetail.dish_name;

                    intent = new Intent(CookDetailActivity.this, FilterResultActivity.class);
                    intent.putExtra("title", dishName );
                    intent.putExtra("keywords", dishName);
                    intent.putExtra("pre_title", dishName);
                    intent.putExtra("filter_type", 5);
                    CookDetailActivity.this.startActivity(intent);
                    break;
                case R.id.ll_play_text_menu_item:
                    // Whole-recipe playback replaces single-step playback, so a step that is
                    // playing is stopped and forgotten first.
                    if(CookDetailActivity.this.playingStep != null) {
                        CookDetailActivity.this.speakText(false, CookDetailActivity.this.playingStep.text.get(0).content);
                        CookDetailActivity.this.isPlaying = false;
                        mMoreButton.setSelected(false);
                        favButton.setSelected(false);
                        CookDetailActivity.this.playingStep = null;
                    }

                    // The label is set for the state that togglePlay is about to enter. Example:
                    // isPlaying is false, so the stop icon and the cancel text are shown here, and
                    // togglePlay below starts reading descriptionBuilder.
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
                    // The flag is global and is flipped before restyling, because applyThemeMode
                    // reads AppConfig.nightMode to pick every colour and drawable.
                    AppConfig.nightMode = !AppConfig.nightMode;
                    CookDetailActivity.this.applyThemeMode();
                    break;
                case R.id.ll_comment_menu_item:
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "more_pinglun_click");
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
                    // Uploading a work needs both a connection and a signed-in user; when offline,
                    // the toast after this block is shown instead.
                    if(CookDetailActivity.this.isNetWork(CookDetailActivity.this)) {
                        if (UserSession.getInstance().userInfo == null) {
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
                    // Returns to the main screen with backpage set to home, and closes this one.
                    intent = new Intent(CookDetailActivity.this, MainActivity2.class);
                    intent.putExtra("backpage", "home");
                    CookDetailActivity.this.startActivity(intent);
                    CookDetailActivity.this.finish();
                    break;
                default:
                    break;
            }

        }
        @Override
        public void onTextClicked(TextView text) {
            // CookDetailMenuHelper hands over its play label here. It is kept as playButtonText so
            // that playback code elsewhere in the activity can change its text.
            playButtonText = text;
            if(isPlaying) {
                text.setText("取消播放");
                return;
            }

            text.setText("语音播放");
        }
    };

    /**
     * Receives the results that updateShoppingList posts from its worker threads, and updates the
     * views on the thread that created the handler. Nothing changes when arg1 is 0 or negative,
     * i.e. when no row was written or deleted.
     */
    Handler shoppingListHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ADD_SHOPPING_LIST_MSG:
                    if (msg.arg1>0){
                        Toast.makeText(CookDetailActivity.this,"已加入清单",Toast.LENGTH_SHORT).show();
                        heatText.setText("已加入买菜清单");
                        cartDot.setVisibility(View.VISIBLE);
                        isInShoppingList=true;
                    }
                    break;
                case REMOVE_SHOPPING_LIST_MSG:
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

    /**
     * Callbacks from the synthesizer that speakText starts; only completion and pause change state
     * here.
     */
    private  SynthesizerListener speechListener=new SynthesizerListener() {
        @Override
        public void onCompleted(SpeechError error) {
            // On completion the synthesizer is stopped with the recipe text, playingStep and
            // isPlaying are cleared, and both play labels and the selected state of the two
            // top-right buttons are reset. The error argument is not inspected, so an end with an
            // error takes the same path.
            speakText(false, descriptionBuilder.toString());
            playingStep = null;
            isPlaying = false;
            if(CookDetailActivity.this.playButtonText != null) {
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
            // A pause only clears the selected state of the buttons; isPlaying keeps its value.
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

    /**
     * Works like ingredientClickListener, but it also logs the click, treats a null tag as no
     * ingredient, needs a connection and passes the dish name as pre_title.
     */
    View.OnClickListener zhuliaoClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZhuliaoInfo zhuliao=(ZhuliaoInfo)v.getTag();
            StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"zhuliao_click");
            if (zhuliao==null || "0".equals(zhuliao.id)|| CommonUtils.isBlank(zhuliao.id)){
                return;
            }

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
	int screenWidth;
	private TextView collapsedTitleView;
	private LinearLayout bottomMenu;
	private SharedPreferences sp;
	private int offsetPx;
	private int currentIndex;
	private int fadeEndY;
	private int lastStepNo = 0;
	private View headerRootView;

	private View bgView;
	private TextView commentHintText;
	private int listOffset;

	private CommentActionHelper dataCache = new CommentActionHelper();

	int baseTextSize = 16;
	int defaultTextSize = 16;

	List<TextView> tagViews = new ArrayList<TextView>();

	View.OnClickListener authorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the author's user id, set on the avatar in bindDishHeader; empty or "0"
			// ids are ignored.
			String userId = (String) v.getTag();
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"user_author_click");
			if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
				if (isNetWork(CookDetailActivity.this)) {
					Navigator.openOthersSpace(CookDetailActivity.this, userId,cookDetail.dish_name, "");
				} else {
					Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 在厨友们里面做
	View.OnClickListener workClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is a WorksInfo. Its id opens that work, together with this dish's id and the
			// dish name currently shown in the header.
			WorksInfo info = (WorksInfo) v.getTag();
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"other_work_detail_click");
			if (info != null) {
				Intent intent = new Intent(CookDetailActivity.this,HuodongWorkDetailActivity.class);
				intent.putExtra("cid", info.id);
				intent.putExtra("dish_id", dishId);
				intent.putExtra("title", dishNameView.getText());
				intent.putExtra("pre_title", dishNameView.getText());
				startActivity(intent);
			}
		}
	};


	// 推荐点击跳转
	View.OnClickListener recommendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click tracking URL is sent here and also handed to ClickInfoListener, together
			// with the recommendation's jump data.
			DishRecommendInfo recommend = (DishRecommendInfo) v.getTag();
			if (recommend != null) {
				TrackingUtils.sendClickTracking(CookDetailActivity.this,recommend.click_trackingURL);
				new ClickInfoListener(CookDetailActivity.this,cookDetail.dish_name, recommend.jump,pageName,"tuijian_click", recommend.click_trackingURL).onClick(v);
			}
		}
	};

	TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps only the characters that isXmlChar accepts. Writing the filtered text back
			// fires this method again, but that pass finds nothing to remove, so it stops after
			// one round. Example: a name ending in an emoji loses the emoji, the cursor moves to
			// the end and a toast is shown.
			String string = s.toString();
			hasInvalidChars = false;
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				if (!isXmlChar(c)) {
					hasInvalidChars = true;
				} else {
					builder.append(c);
				}

			}
			if (hasInvalidChars) {
				commentInput.setText(builder);
				commentInput.invalidate();
				commentInput.setSelection(builder.length());
				Toast.makeText(CookDetailActivity.this, "不支持表情输入",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 图片分享按钮
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked row's view id becomes the share type that shareLongImage switches on,
			// and the dish's long share image URL is what gets downloaded.
			loadPage(cookDetail.share_long_img, v.getId());
		}
	};

	/**
	 * Drives everything that depends on scroll position: the sticky step title, the title bar and
	 * button fades, the collapsed title and the floating bottom menu. applyThemeMode detaches it
	 * and then attaches it again.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		int alphaValue = 0;
		int[] location = new int[2];

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The field screenWidth holds the total item count here, which onScrollStateChanged
			// compares with the last visible position.
			screenWidth = totalItemCount;

			View firstView = stepListView.getChildAt(0);// listView中第一个view

			View secondView = stepListView.getChildAt(1);
			// The sticky title bgView is only worked out while a normal row is at the top; it is
			// hidden while the header or footer is there.
			if (firstView != null && firstView != footerView
					&& firstView != headerRootView) {
				firstView.getLocationInWindow(location);
				// When the top row's bottom edge has risen above listOffset (title bar plus status
				// bar plus 10 dp), that row is mostly hidden, so the title follows the second row
				// instead. Example: at 3x density with a 75 px status bar, listOffset is 132 + 75
				// + 30 = 237 px.
				if (location[1] + firstView.getHeight() < listOffset) {// listView最上面view的高度已经小于某个值
					if (secondView != null) {// 第二个view
						CookStepAdapter2.StepViewHolder holder2 = (CookStepAdapter2.StepViewHolder) secondView.getTag();
						if (holder2 != null && holder2.mode != null) {
							bgView.setVisibility(View.GONE);
							// Only numbered steps that are not finished pictures get the sticky
							// title. A step with its own title shows the number and title in
							// sectionLayout; one without a title shows "- 步骤 N -".
							if (!"1".equals(holder2.mode.is_fmap)&& holder2.mode.isStep) {// 不是指导成品的步骤
								bgView.setVisibility(View.VISIBLE);// 显示步骤标题
								if (!CommonUtils.isBlank(holder2.mode.title)) {// 正常进行到下一步的标题设置
									stepNumberText.setVisibility(View.GONE);
									sectionLayout.setVisibility(View.VISIBLE);
									sectionText.setText(holder2.mode.stepNo + "");
									commentHintText.setText(holder2.mode.title);
								} else {
									String no = "- 步骤 " + holder2.mode.stepNo+ " -";
									stepNumberText.setVisibility(View.VISIBLE);
									sectionLayout.setVisibility(View.GONE);
									stepNumberText.setText(no);
								}
							} else { // 指导成品的步骤
								bgView.setVisibility(View.GONE);
							}
						} else {
							bgView.setVisibility(View.GONE);
						}
					}
				} else { // 步骤布局
					// The top row is still mostly visible, so the title describes that row.
					final CookStepAdapter2.StepViewHolder holder = (CookStepAdapter2.StepViewHolder) firstView.getTag();
					if (holder != null && holder.mode.isStep&& !"1".equals(holder.mode.is_fmap)) { // 不是成品步骤
						bgView.setVisibility(View.VISIBLE);
						if (CommonUtils.isBlank(holder.mode.title)) {// 无标题的步骤
							String no = "- 步骤 " + holder.mode.stepNo + " -";
							stepNumberText.setVisibility(View.VISIBLE);
							sectionLayout.setVisibility(View.GONE);
							stepNumberText.setText(no);
							// lastStepNo remembers the last untitled step reached, and the
							// finished-picture branch below shows the bar only after a step beyond
							// the first. The tip button is rebound to this step each time, so it
							// opens this step's tip.
							lastStepNo = holder.mode.stepNo;

							// 大图提示按钮
							bigPicPrompt
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DialogHelper.showCookingTip(activity,holder.mode);
											StatisticsHelper.logEvent(activity,pageName,"iv_cook_prompt_click");
										}
									});
							// 以最后一段是否带小贴士为准
							for (int i = 0; i < holder.mode.text.size(); i++) {
								CookDetailCookingParagraph step = holder.mode.text
										.get(i);
								if (step.stips != null
										&& (!TextUtils
												.isEmpty(step.stips.image)
												|| !TextUtils
														.isEmpty(step.stips.title) || !TextUtils
													.isEmpty(step.stips.content))) {
									bigPicPrompt.setVisibility(View.VISIBLE);
								} else {
									bigPicPrompt.setVisibility(View.GONE);
								}
							}

							autoScrollEnabled = true;
						} else {// 带标题的步骤
							stepNumberText.setVisibility(View.GONE);
							sectionLayout.setVisibility(View.VISIBLE);
							sectionText.setText(holder.mode.stepNo + "");
							commentHintText.setText(holder.mode.title);
						}
					} else if (autoScrollEnabled) { // 成品图片
						// Non-step rows at the top get the finished-picture title only while
						// autoScrollEnabled is true; after back-to-top it stays hidden until an
						// untitled step sets the flag again.
						stepNumberText.setVisibility(View.VISIBLE);
						stepNumberText.setText("-成品图片-");
						if (lastStepNo > 1) {
							bgView.setVisibility(View.VISIBLE);
							bigPicPrompt.setVisibility(View.GONE);
						} else
							bgView.setVisibility(View.GONE);
						autoScrollEnabled = true;
					} else {
						bgView.setVisibility(View.GONE);
					}
				}
			} else {
				bgView.setVisibility(View.GONE);
			}
			// height2 is the header scroll at which the two sets of top buttons cross over.
			int height2 = headerHeight / 2 - 10;
			alphaValue = 0;
			// headerView.getTop() is zero or negative as the header scrolls up, so its absolute
			// value is the distance scrolled.
			int scrollY = Math.abs(headerView.getTop());
			titleBar.setVisibility(View.VISIBLE);
			// Title bar opacity grows linearly over headerHeight pixels. Example: headerHeight
			// 1233 px and 616 px scrolled give 616 / 1233 * 255 = 127.
			if (scrollY <= headerHeight) {
				int alpha = (int) ((float) scrollY / headerHeight * 0xff);
				alphaValue = alpha >= 0xff ? 0xff : alpha;
				titleBar.getBackground().setAlpha(alphaValue);
			} else {
				titleBar.getBackground().setAlpha(0xff);
			}

			// The collapsed title's top padding shrinks with the scroll but never goes below
			// currentIndex (11 dp), so the title comes to rest inside the title bar.
			int padding1 = titleMaxPadding - scrollY;
			int padding = padding1 <= currentIndex ? currentIndex : padding1;// 当最大值小于计算得到的最小位置时,则取计算得到的最小位置
			float r1 = scale;
			if (padding <= lastPosition) {
				float ratio = (float) padding / lastPosition * scale;// 按当前位置缩放标题字号
				r1 = ratio;
			}

			collapsedTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r1
					+ downY);
			collapsedTitleView.setPadding(0, padding, 0, 0);

			// Past 50 px of scroll the collapsed title takes over from the dish name in the
			// header.
			if (scrollY > 50) {
				collapsedTitleView.setVisibility(View.VISIBLE);
				dishNameView.setVisibility(View.INVISIBLE);

			} else {
				collapsedTitleView.setVisibility(View.INVISIBLE);
				dishNameView.setVisibility(View.VISIBLE);
			}

			CookDetailActivity.this.scrollY = 255;
			// The plain back and more buttons fade out over the first height2 pixels, and the red
			// ones fade in over the next height2. Example: height2 606 and 303 scrolled give plain
			// (1 - 0.5) * 255 = 127 and red 0; 909 scrolled gives plain 0 and red 303 / 606 * 255
			// = 127.
			CookDetailActivity.this.scrollY = (int) ((1 - (float) scrollY/ height2) * 0xff);
			if (scrollY > height2)
				CookDetailActivity.this.scrollY = 0;
			backButton.getBackground().setAlpha(CookDetailActivity.this.scrollY);
			mMoreButton.getBackground().setAlpha(CookDetailActivity.this.scrollY);

			maxScroll = 0;
			if (scrollY > height2) {
				maxScroll = (int) ((float) (scrollY - height2) / height2 * 0xff);
				maxScroll = maxScroll > 0xff ? 0xff : maxScroll;
			}
			backButton2.getBackground().setAlpha(maxScroll);
			favButton.getBackground().setAlpha(maxScroll);

			// y is how far the footer's bottom edge lies below the screen's bottom edge. The
			// floating menu is opaque while y is at least fadeEndY (200 dp), fades linearly down
			// to bottomBarHeight, and is transparent below that. Example: fadeEndY 600,
			// bottomBarHeight 75 and y 337 give (337 - 75) / 525 = 0.5, so alpha 127. The result
			// goes to the activity's alpha field, which applyThemeMode and updateCollectState
			// reuse.
			if (footerView.getHeight() != 0) {
				int[] footerLocation = new int[2];
				footerView.getLocationInWindow(footerLocation);
				int y = footerLocation[1];

				if (y != 0) {
					y = y + footerView.getHeight() - screenHeight;

					if (y < fadeEndY && y > bottomBarHeight) {
						float per = (float) (y - bottomBarHeight)/ (fadeEndY - bottomBarHeight);
						alpha = (int) (per * 0xff);
						applyAlpha(alpha);
					} else if (y <= bottomBarHeight) {
						alpha = 0;
						applyAlpha(alpha);
					} else if (y >= fadeEndY) {
						alpha = 0xff;
						applyAlpha(alpha);
					}
				}

			} else {
				// Before the footer has been laid out, the last alpha is applied again unchanged.
				applyAlpha(alpha);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

			// When scrolling stops, a nearly transparent menu (alpha under 10) is removed from
			// layout; any new scrolling brings it back so the fade can show again.
			if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动监听

				if (alpha < 10)
					bottomMenu.setVisibility(View.GONE);

				// Example: 12 items in total with last visible position 11, which is greater than
				// 10, so isCollapsed becomes true.
				if (0 != screenWidth
						&& stepListView.getLastVisiblePosition() > (screenWidth - 2))
					isCollapsed = true;
				else
					isCollapsed = false;
			} else {
				bottomMenu.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Opacity of the floating bottom menu, 0 to 255, as last computed by onScroll; it starts fully
	 * opaque.
	 */
	int alpha = 0xff;
	TextView infoText;
	AlertDialog otherDialog;

	/*
	 * 评论(1查看,2他人空间,3举报,4点赞,5追评,6查看全部评论)
	 */
	DishCommentView.ActionListener commentActionListener = new DishCommentView.ActionListener() {
		// Replying (type 5) and liking (type 4) check the login first. A like also needs data, and
		// its new state comes back through the toggleZan callback, which updates only the comment
		// view that was clicked.
		@Override
		public void onItemAction(int type, final DishCommentView view,
				DishCommentModel data, int position) {
			Intent intent;
			if (1 == type) { // 查看评论详情
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"go_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "show",null);
			} else if (5 == type) {// 回复评论
				if (!checkLogin()) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"reply_dish_comment_gologin_click");
					return;
				}
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"reply_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "reply_comment",null);

			} else if (3 == type) {// 举报评论
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"report_dish_comment_click");
				intent = new Intent(CookDetailActivity.this,
						DishCommentReportActivity.class);
				intent.putExtra("dish_id", data.recipe_id);
				intent.putExtra("comment_id", data.comment_id);
				intent.putExtra("report_type", "dish_comment");
				startActivity(intent);
			} else if (6 == type) {// 查看所有评论
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "all_dish_comment_click");
				NewDishCommentDetailActivity.start(CookDetailActivity.this, data, "show",null);
			} else if (2 == type) {// 查看他人空间

				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"go_others_space_click");
				// Without user info, the other user's space is opened with an empty id.
				String userId = "";
				if (data != null && data.user_info != null)
					userId = data.user_info.user_id;
				Navigator.openOthersSpace(CookDetailActivity.this, userId,"全部评论", "");
			} else if (4 == type && data != null) {// 点赞
				if (!checkLogin()) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"zan_dish_comment_gologin_click");
					return;
				}
				StatisticsHelper.logEvent(CookDetailActivity.this, pageName,"zan_dish_comment_click");
				dataCache.toggleZan(activity, data,
						new CommentActionHelper.CommentActionListener() {
							@Override
							public void onZanChanged(boolean zan, int zanCount) {
								view.getHolder().setZanWithNight(zan, zanCount, AppConfig.nightMode);
							}

							@Override
							public void onReplyResult(DishCommentReplyModel reply,
									boolean success) {

							}
						});
			}
		}

		@Override
		public void onReplyAction(int type, DishCommentModel data,
				int itemPosition, DishCommentReplyModel replay, int ps) {
			// Replying to a reply needs a login and opens the comment detail in reply_reply mode;
			// reporting uses the reply's own recipe and comment ids.
			Intent intent;
			if (1 == type) {// 回复评论
				if (checkLogin()) {
					NewDishCommentDetailActivity.start(activity, data, "reply_reply",replay);
				}
			} else if (2 == type) {// 举报评论
				intent = new Intent(activity,DishCommentReportActivity.class);
				intent.putExtra("dish_id", replay.recipe_id);
				intent.putExtra("comment_id", replay.comment_id);
				intent.putExtra("report_type", "dish_comment");
				startActivity(intent);
			} else if (3 == type) {// 查看他人空间
				String userId = "";
				if (replay != null && replay.user_info != null)
					userId = replay.user_info.user_id;
				Navigator.openOthersSpace(activity, userId,"菜谱", "");
			}

		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(c_2.a(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: screen metrics and extras are read first, the step-title views are
		// looked up before initViews, and the databases and CookDetailMenuHelper exist before
		// applyThemeMode. loadData runs last, once every view it fills is in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_cookdetail);
		activity = this;
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		screenWidth2 = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		densityDpi = displayMetrics.densityDpi;

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id becomes sTag, and a UUID from DeviceIdProvider is used when the
		// device id is null.
		sTag = tm.getDeviceId();
		if (sTag == null) {
			sTag = new DeviceIdProvider(getApplication()).getDeviceUuid().toString();
		}

		offsetPx = DensityUtils.dp2px(this, -100.0F);

		dishId = getIntent().getStringExtra("dish_id");
		title = getIntent().getStringExtra("pre_title");
		fromHomeLike = getIntent().getStringExtra("from_home_like");
		"附近".equals(title);
		if (TextUtils.isEmpty(dishId)) {
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		String umengId = getIntent().getStringExtra("UmengId");
		if (!CommonUtils.isBlank(umengId))
			pageName = umengId;
		bgView = findViewById(R.id.ll_step_title);
		commentHintText = (TextView) findViewById(R.id.tv_cook_step_title_text);
		sectionText = (TextView) findViewById(R.id.tv_cook_step_title);
		sectionLayout = (LinearLayout) findViewById(R.id.ll_cook_step_title);
		stepNumberText = (TextView) findViewById(R.id.tv_cook_step_number);

		// The same "config" preferences are reachable as preferences and sp; the font step and
		// loadPage's download flags are stored there.
		preferences = sp = getSharedPreferences("config", MODE_PRIVATE);

		textSizeStep = sp.getInt("text_standard", 0);

		dbHelper = DatabaseHelper.getInstance(this);
		// db and database are the same handle. Collection, shopping list, menu and recently-viewed
		// rows are written through it.
		db = database = dbHelper.getReadableDatabase();

		detailFiller = new CookDetailMenuHelper(this,pageName);
		contentResolver = getContentResolver();
		initViews();

		applyThemeMode();
		loadData();
	}
    private RelativeLayout bottomBar;           // 更多
    private ImageView iconPrev;
    private ImageView iconNext;
    private ImageView iconPlay;
    private ImageView iconShare;
    private ImageView iconMore;
    private TextView heatLevelView;
    private LinearLayout rootView;
    private LinearLayout feedbackLayout;
    private LinearLayout fuliaoContainer;
    private RelativeLayout dotLayout2;
    private TextView commentDescTextView;
    private RelativeLayout sendCommentLayout;
    private TextView collectCountTextView;
    private TextView commentCountTextView;

    /**
     * Colours used by applyThemeMode, the collect buttons and the step dialog: #707070 night text,
     * #333333 day text, #ff4c39 day accent, #935656 night accent and #1b1b1b night background.
     */
    int grayColor = Color.parseColor("#ff707070");
    int darkColor = Color.parseColor("#ff333333");
    int redColor = Color.parseColor("#ffff4c39");
    int brownColor = Color.parseColor("#ff935656");
    int blackColor = Color.parseColor("#1b1b1b");

    /**
     * 切换 日夜间模式设置 图片 色值
     */
    private void applyThemeMode() {
        // The listener is detached while views are restyled and set again at the end.
        // AbsListView.setOnScrollListener calls onScroll at once, so the alphas and the sticky
        // title are then computed again for the new drawables.
        stepListView.setOnScrollListener(null);
        boolean nightMode = AppConfig.nightMode;
        if (nightMode) {
            bigPicPrompt.setBackgroundResource(R.drawable.iv_bigpic_prompt_night);
            pauseIcon.setBackgroundResource(R.drawable.cook_share_icon_out_night);
            commentIcon3.setBackgroundResource(R.drawable.cook_pl_icon_out_night);
            liaoIcon.setImageResource(R.drawable.cook_liaos_lan_night);
            adImage.setImageResource(R.drawable.cook_liaos_add_night);
            cartDot.setBackgroundResource(R.drawable.shopcart_red_dot_night);
            liaoLanTextView.setTextColor(brownColor);
            heatText.setTextColor(brownColor);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change_night);
            dotLayout2.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg_night);
            addShoppingView.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg_night);
            bottomBar.setBackgroundResource(R.drawable.cook_liao_title_night);
            iconPrev.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconNext.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconPlay.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconShare.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            iconMore.setBackgroundResource(R.drawable.cook_detail_star_select_night);
            level1BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            level2BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            level3BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            arrowIcon2.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            checkIcon.setBackgroundResource(R.drawable.cook_detail_star_normal_night);
            commentListButton.setTextColor(brownColor);
            commentListButton.setBackgroundResource(R.drawable.btn_all_pl_list_night);
            sendCommentLayout.setBackgroundResource(R.drawable.btn_go_send_pl_night);
            newCommentIconView.setBackgroundResource(R.drawable.btn_pl_new_icon_night);
            rankIcon.setBackgroundResource(R.drawable.cook_share_weixin_friend_night);
            shareWeixinQuanIcon.setBackgroundResource(R.drawable.cook_share_weixin_quan_night);
            shareWeiboIcon.setBackgroundResource(R.drawable.cook_share_xinlang_night);
            searchIcon.setBackgroundResource(R.drawable.video_play_night);
            bgView.setBackgroundResource(R.drawable.shape_bg_1b);
            sectionText.setTextColor(grayColor);
            commentHintText.setTextColor(grayColor);
            stepNumberText.setTextColor(grayColor);
            backButton2.setBackgroundResource(R.drawable.cook_detail_back_red_night);
            backButton.setBackgroundResource(R.drawable.cook_detail_back_night);
            favButton.setBackgroundResource(R.drawable.cook_detail_more_red_night);
            mMoreButton.setBackgroundResource(R.drawable.cook_detail_more_night);
            divider.setBackgroundColor(blackColor);

            titleBar.setBackgroundColor(blackColor);
            actionLayout.setBackgroundColor(blackColor);
            lineView1.setBackgroundColor(Color.parseColor("#252525"));
            seasoningLayout.setBackgroundColor(Color.parseColor("#252525"));
            fuliaoSection.setBackgroundColor(Color.parseColor("#252525"));
            headerRootView.setBackgroundColor(Color.parseColor("#252525"));
            dishNameView.setTextColor(grayColor);
            collapsedTitleView.setTextColor(grayColor);
            descTextView.setTextColor(grayColor);
            authorNameView.setTextColor(grayColor);
            dateText.setTextColor(grayColor);
            countText.setTextColor(grayColor);
            allTimeTextView.setTextColor(grayColor);
            heatLevelView.setTextColor(grayColor);
            // Rows that showIngredients adds after the first call are only restyled when
            // applyThemeMode runs again, as showDetail does after building them.
            applyLiaoStyle(rootView, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(feedbackLayout, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(fuliaoContainer, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(seasoningLayout, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            applyLiaoStyle(fuliaoSection, grayColor,R.drawable.cook_liao_line_color_night,R.drawable.cook_liao_bottom_night);
            headerLineView.setBackgroundResource(R.drawable.dish_detail_line_night);
            divider2.setBackgroundResource(R.drawable.dish_detail_line_night);
            tagText1.setTextColor(grayColor);
            tagText3.setTextColor(grayColor);
            fuliaoTitleView.setTextColor(grayColor);
            bottomDivider.setBackgroundColor(Color.parseColor("#353535"));
            arrowIcon.setBackgroundResource(R.drawable.cook_arr_night);
            applyLiaoStyle(bottomLayout,grayColor , -1, -1);
            dividerView1.setBackgroundColor(Color.parseColor("#252525"));

            longShareTitleView.setTextColor(grayColor);
            statText2.setTextColor(grayColor);
            statText3.setTextColor(grayColor);
            sinaShareTextView.setTextColor(grayColor);
            commentCountText.setTextColor(grayColor);
            commentDescTextView.setTextColor(grayColor);
            // The comment views added by showComments are switched one by one.
            for(int i =0;i<  commentContainer.getChildCount();i++){
                View view = commentContainer.getChildAt(i);
                if(view instanceof DishCommentView){
                    ((DishCommentView)view).setNightMode(AppConfig.nightMode);
                }
            }

            commentIcon.setBackgroundResource(R.drawable.cook_pl_icon_in_night);
            commentIcon2.setBackgroundResource(R.drawable.cook_share_icon_in_night);
            hintText1.setTextColor(grayColor);
            collectCountTextView.setTextColor(grayColor);
            commentCountTextView.setTextColor(grayColor);

            footerText1.setTextColor(grayColor);
            commentCountText2.setTextColor(grayColor);

            // playIcon belongs to the popup and is null until CookDetailMenuHelper creates it. The
            // stop icon is chosen while the play label reads the cancel text, so the icon follows
            // the playback state.
            if(playButtonText!=null&& "取消播放".equals(playButtonText.getText().toString()))
            {
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon_night);
                }
            }else{
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
                }
            }
            // The heat icon depends on c_level. Only the three known level texts change it, and
            // any other value keeps the current icon.
            if (cookDetail != null && !TextUtils.isEmpty(cookDetail.yyxx)){
                if("较低热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low_night);
                }else if("中等热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid_night);
                }else if("较高热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high_night);
                }
            }
        }else{
            bigPicPrompt.setBackgroundResource(R.drawable.iv_bigpic_prompt);
            if (cookDetail != null && !TextUtils.isEmpty(cookDetail.yyxx)){
                if("较低热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
                }else if("中等热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
                }else if("较高热量".equals(cookDetail.c_level)){
                    heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
                }
            }
            if(playButtonText!=null&& "取消播放".equals(playButtonText.getText().toString()))
            {
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_stop_icon);
                }
            }else{
                if (detailFiller.playIcon != null) {
                    detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon);
                }
            }
            pauseIcon.setBackgroundResource(R.drawable.cook_share_icon_out);
            commentIcon3.setBackgroundResource(R.drawable.cook_pl_icon_out);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change);
            liaoIcon.setImageResource(R.drawable.cook_liaos_lan);
            adImage.setImageResource(R.drawable.cook_liaos_add);
            cartDot.setBackgroundResource(R.drawable.shopcart_red_dot);
            liaoLanTextView.setTextColor(redColor);
            heatText.setTextColor(redColor);
            dotLayout2.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
            addShoppingView.setBackgroundResource(R.drawable.shape_1dp_round_f51_bg);
            changeView.setBackgroundResource(R.drawable.shape_cook_liao_change);

            seasoningLayout.setBackgroundColor(Color.parseColor("#fafafa"));
            fuliaoSection.setBackgroundColor(Color.parseColor("#fafafa"));
            bottomBar.setBackgroundResource(R.drawable.cook_liao_title);
            iconPrev.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconNext.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconPlay.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconShare.setBackgroundResource(R.drawable.cook_detail_star_select);
            iconMore.setBackgroundResource(R.drawable.cook_detail_star_select);
            level1BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            level2BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            level3BgImageView.setBackgroundResource(R.drawable.cook_detail_star_normal);
            arrowIcon2.setBackgroundResource(R.drawable.cook_detail_star_normal);
            checkIcon.setBackgroundResource(R.drawable.cook_detail_star_normal);
            commentListButton.setTextColor(redColor);
            commentListButton.setBackgroundResource(R.drawable.btn_all_pl_list);
            sendCommentLayout.setBackgroundResource(R.drawable.btn_go_send_pl);

            newCommentIconView.setBackgroundResource(R.drawable.btn_pl_new_icon);
            rankIcon.setBackgroundResource(R.drawable.cook_share_weixin_friend);
            shareWeixinQuanIcon.setBackgroundResource(R.drawable.cook_share_weixin_quan);
            shareWeiboIcon.setBackgroundResource(R.drawable.cook_share_xinlang);
            bgView.setBackgroundResource(R.drawable.shape_bg_while);
            sectionText.setTextColor(Color.WHITE);
            commentHintText.setTextColor(Color.BLACK);
            stepNumberText.setTextColor(Color.BLACK);
            backButton2.setBackgroundResource(R.drawable.cook_detail_back_red);
            backButton.setBackgroundResource(R.drawable.cook_detail_back);
            favButton.setBackgroundResource(R.drawable.cook_detail_more_red);
            mMoreButton.setBackgroundResource(R.drawable.cook_detail_more);
            divider.setBackgroundColor(Color.parseColor("#e8e8e8"));
            titleBar.setBackgroundColor(Color.WHITE);
            actionLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
            lineView1.setBackgroundColor(whiteAlphaColor);
            headerRootView.setBackgroundColor(whiteAlphaColor);
            dishNameView.setTextColor(Color.parseColor("#000000"));
            collapsedTitleView.setTextColor(Color.parseColor("#000000"));
            descTextView.setTextColor(darkColor);
            authorNameView.setTextColor(redColor);
            dateText.setTextColor(darkColor);
            countText.setTextColor(darkColor);
            heatLevelView.setTextColor(darkColor);
            allTimeTextView.setTextColor(darkColor);
            applyLiaoStyle(rootView, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(feedbackLayout, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(fuliaoContainer, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(seasoningLayout, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            applyLiaoStyle(fuliaoSection, darkColor,R.drawable.cook_liao_line_color,R.drawable.cook_liao_bottom_bg);
            headerLineView.setBackgroundResource(R.drawable.dish_detail_line);
            divider2.setBackgroundResource(R.drawable.dish_detail_line);
            tagText1.setTextColor(redColor);
            tagText3.setTextColor(redColor);
            fuliaoTitleView.setTextColor(redColor);
            searchIcon.setBackgroundResource(R.drawable.video_play);
            arrowIcon.setBackgroundResource(R.drawable.cook_arr);
            bottomDivider.setBackgroundColor(Color.parseColor("#eeeeee"));
            applyLiaoStyle(bottomLayout,Color.BLACK , -1, -1);
            dividerView1.setBackgroundColor(whiteAlphaColor);

            longShareTitleView.setTextColor(mColorDarkGray);
            statText2.setTextColor(mColorDarkGray);
            statText3.setTextColor(mColorDarkGray);
            sinaShareTextView.setTextColor(mColorDarkGray);
            commentCountText.setTextColor(darkColor);
            commentDescTextView.setTextColor(Color.parseColor("#999999"));
            for(int i =0;i<  commentContainer.getChildCount();i++){
                View view = commentContainer.getChildAt(i);
                if(view instanceof DishCommentView){
                    ((DishCommentView)view).setNightMode(AppConfig.nightMode);
                }
            }

            commentIcon.setBackgroundResource(R.drawable.cook_pl_icon_in);
            commentIcon2.setBackgroundResource(R.drawable.cook_share_icon_in);
            hintText1.setTextColor(lightGrayColor);
            collectCountTextView.setTextColor(lightGrayColor);
            commentCountTextView.setTextColor(lightGrayColor);

            footerText1.setTextColor(Color.BLACK);
            commentCountText2.setTextColor(Color.BLACK);
        }
        // Image views keep their own night state, so they are told the mode after either branch.
        coverImage.setNightMode(AppConfig.nightMode);
        authorAvatar.setNightMode(AppConfig.nightMode);
        // The MaskImageViews among the tips layout's children are the tip images that showTips
        // adds.
        applyNightModeToMasks(bottomLayout);
        // Comment avatars are looked up by id inside each comment view.
        int count = commentContainer.getChildCount();
        if(count > 0){
            for(int i =0; i < count; i++){
                View view1 = commentContainer.getChildAt(i);
                View viewById = view1.findViewById(R.id.iv_user_head);
                if (viewById != null && viewById instanceof CircleRecyclingImageView) {
                    ((CircleRecyclingImageView) viewById).setNightMode(AppConfig.nightMode);
                }
            }
        }
        // checkCollectState picks the day or night collect icons, and the step adapter rebinds its
        // rows with the new mode. applyAlpha then applies the current bottom menu opacity to the
        // new backgrounds.
        checkCollectState();
        stepAdapter.notifyDataSetChanged();
        applyAlpha(alpha);
        stepListView.setOnScrollListener(scrollListener);
    }

    private void applyNightModeToMasks(ViewGroup group) {
        // Only direct children are checked, not deeper descendants.
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaskImageView) {
                ((MaskImageView) child).setNightMode(AppConfig.nightMode);
            }
        }
    }

    /**
     * 递归设置用料区域的文字颜色、分割线和底部背景，传 -1 表示不设置对应背景
     */
    private void applyLiaoStyle(View view, int color,int color2,int bg) {

        // Example: applyLiaoStyle(feedbackLayout, grey, nightLine, nightBottom) recurses through
        // every row. TextViews turn grey, dividers from createDividerLine (id 999) and the listed
        // v_line views get the line drawable, and a view with id ll_liao_bottom gets the bottom
        // background.
        if(view.getId() == R.id.ll_liao_bottom && bg != -1){
            view.setBackgroundResource(bg);
        }
        // A ViewGroup is never recoloured as a text or line view itself; only its children are.
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                applyLiaoStyle(((ViewGroup) view).getChildAt(i), color,color2,bg);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view.getId() == 999 ||
                view.getId() == R.id.v_line1 || view.getId() == R.id.v_line8 || view.getId() == R.id.v_line9
                || view.getId() == R.id.v_line6 || view.getId() == R.id.v_line7
                || view.getId() == R.id.v_line2 || view.getId() == R.id.v_line3 || view.getId() == R.id.v_line4
                ) {
            if(color2 != -1){
                view.setBackgroundResource(color2);
            }
        }
    }
    private void loadData() {
        // The loading indicator is closed later: by loadFromCache when the cache holds the dish,
        // otherwise by requestDetail's response or by checkNetwork.
        showLoading();
        loadFromCache();
    }
    boolean detailShown;
    /**
     * Same view as rootView, the tiaoliao content layout.
     */
    private LinearLayout ingredientLayout3;
    private RelativeLayout dotLayout;
    private ViewPager adPager;
    /**
     * Marks that the shop banner's touch listener has handled the first MOVE of the current
     * gesture.
     */
    boolean hasHandledMove;
    NewCookDetailResult newDetailResult;
    TextView extraTextView;
    boolean pendingShare;
    String extraText;
    public int titleBarHeight;
    boolean scrollHandled;
    boolean firstLoad = false;
    int othersIcon = R.drawable.others_icon;
    int cptsIcon = R.drawable.cpts_icon;

    private void loadFromCache() {
        new Thread() {

            @Override
            public void run() {
                // Runs on a worker thread, so cacheDb is opened and the cached row is read off the
                // UI thread.
                cacheDb = DatabaseHelper2
                        .getDatabase(CookDetailActivity.this);
                if (cacheDb != null) {
                    Cursor cursor = null;
                    try {
                        // A failing query leaves cursor null, and the cache is then skipped.
                        cursor = cacheDb
                                .rawQuery(
                                        "select * from recipe where id=? and is_recipe=1",
                                        new String[] { dishId });
                    } catch (Exception e) {
                    }

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // cookDetail is assigned here on the worker thread; the views are
                            // filled in the runnable posted below.
                            cookDetail = DishDbMapper.readDetailResult(cursor);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showDetail();
                                    showCounts(cookDetail.fav_num,
                                            cookDetail.comment_num,
                                            cookDetail.share_num);
                                    closeLoading();
                                }
                            });
                        }
                        cursor.close();
                    }
                }
                // requestDetail is always posted after the cache runnable, and both run on the UI
                // thread in posting order, so the request already sees a cached cookDetail and its
                // lastdotime.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestDetail();
                    }
                });

            }

        }.start();
    }

    private void requestDetail() {
        // When offline with nothing cached, checkNetwork leaves the screen before the request is
        // built.
        checkNetwork();
        hasLoadedDetail = true;
        List<BasicNameValuePair> params = ApiRequestParams
                .buildIdOnlyParams(dishId);

        String udid = "model:android;Version:recipeapp"
                + CommonUtils.getVersionName(this) + ";udid:" + sTag;
        Map<String, String> headers = new HashMap<String, String>();
        // A signed-in user is sent as a Basic Authorization header built from the stored email and
        // password.
        if (UserSession.getInstance().userInfo != null) {
            try {
                if (UserSession.getInstance().userInfo != null)
                    headers.put(
                            "Authorization",
                            "Basic "
                                    + Base64Encoder.encode(
                                            (UserSession.getInstance().userInfo.email + ":" + UserSession
                                                    .getInstance().userInfo.password)
                                                    .getBytes("utf-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // time tells the server which version the cache holds: the cached lastdotime, or "0" when
        // there is none.
        if (cookDetail == null
                || TextUtils.isEmpty(cookDetail.lastdotime)) {
            params.add(new BasicNameValuePair("time", "0"));
        } else {
            hasCachedTime = true;
            params.add(new BasicNameValuePair("time", cookDetail.lastdotime));
        }

        if (!TextUtils.isEmpty(fromHomeLike)) {
            params.add(new BasicNameValuePair("from_home_like", fromHomeLike));
        } else {
            params.add(new BasicNameValuePair("from_home_like", "0"));
        }

        UILApplication.dataManager.request("http://api.cookbook.example/v5/recipe_news.php", NewCookDetailResult.class, udid, headers,
                params, new ContextResponseListener(this, "") {

                    @Override
                    public void onBaseResponse(Object object) {
                        newDetailResult = (NewCookDetailResult) object;
                        if (newDetailResult != null
                                && newDetailResult.obj != null) {
                            // Without a cached copy the server's detail is shown. With one, the
                            // cached detail stays on screen and the fresh detail is only written
                            // to the cache by saveDetail, so it appears on the next visit.
                            if (cookDetail == null) {
                                cookDetail = newDetailResult.obj.detail;
                                if (cookDetail != null)
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showDetail();

                                        }
                                    });
                            } else
                                hasCachedTime = true;

                            if (newDetailResult.obj != null)
                                saveDetail(newDetailResult.obj);

                            // Counts, comments and shops are shown from rel each time the request
                            // succeeds; only the counts reach the cache, through showCounts.
                            if (newDetailResult.obj.rel != null) {
                                detailOtherInfo = newDetailResult.obj.rel;
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showCounts(detailOtherInfo.fav_num,
                                                detailOtherInfo.comment_num,
                                                detailOtherInfo.share_num);
                                        showComments();
                                        showShops();
                                        closeLoading();
                                    }
                                });
                            }
                            closeLoading();
                        }

                        hasLoadedDetail = false;
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A failure is silent when something is already on screen; with nothing to
                        // show, the screen closes.
                        hasLoadedDetail = false;
                        if (cookDetail == null) {
                            Toast.makeText(CookDetailActivity.this,
                                    "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }

                });

    }

    protected void saveDetail(CookDetailInfo detailInfo) {
        // Writes the response to the recipe cache table: an update when a cached row existed
        // (hasCachedTime), otherwise an insert.
        if (cacheDb == null) {
            cacheDb = DatabaseHelper2.getDatabase(this);
        }
        if (detailInfo.detail != null) {
            if (hasCachedTime) {
                ContentValues contentValues = DishDbMapper
                        .detailToValuesWithId(dishId, detailInfo.detail);
                if (contentValues != null && contentValues.size() > 0)
                    cacheDb.update("recipe", contentValues, "id=?",
                            new String[] { dishId });
            } else {
                cacheDb.insert("recipe", null,
                        DishDbMapper.detailToValuesWithId(dishId,
                                detailInfo.detail));
            }
        }

        // rel columns are only written into an existing row. After a first insert, the counts
        // arrive through showCounts and saveCounts instead.
        if (detailInfo.rel != null && hasCachedTime) {
            ContentValues contentValues = DishDbMapper
                    .otherInfoToValues(detailInfo.rel);
            if (contentValues != null && contentValues.size() > 0)
                cacheDb.update("recipe", contentValues, "id=?",
                        new String[] { dishId });
        }

    }

    private void showCounts(String collect_num, String comment_num,
            String share_num) {
        // Example: collect_num "12", comment_num "3" and share_num "0" give 12人, 3条 and 0次 after
        // CommonUtils.sanitizeCount handles each value; the raw strings are then stored in the
        // cache row.
        collectCountTextView.setText(CommonUtils.sanitizeCount(collect_num)
                + "人");
        hintText1.setText(CommonUtils.sanitizeCount(share_num) + "次");
        commentCountTextView.setText(CommonUtils.sanitizeCount(comment_num)
                + "条");
        saveCounts(collect_num, comment_num, share_num);
    }

    private synchronized void saveCounts(String collect_num, String comment_num,
            String share_num) {
        // Updates the cached row for dishId; when there is no row yet, the update changes nothing.
        ContentValues contentValues = new ContentValues();
        contentValues.put("fav_num", collect_num);
        contentValues.put("comment_num", comment_num);
        contentValues.put("share_num", share_num);
        cacheDb.update("recipe", contentValues, "id=?",
                new String[] { dishId });
    }

    public void saveZan(String is_zan) {
        // Stores the like state in this dish's cached row; cacheDb must already be open.
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_zan", is_zan);
        cacheDb.update("recipe", contentValues, "id=?",
                new String[] { dishId });
    }

    private void showComments() {
        // Rebuilds the comment preview from detailOtherInfo on every call: old views are removed
        // first, and the section is hidden when there are no comments.
        commentsSection.setVisibility(View.VISIBLE);

        commentContainer.removeAllViews();
        if (detailOtherInfo != null) {
            if (detailOtherInfo.comments != null
                    && detailOtherInfo.comments.size() > 0) {// 评论即有评论数字段，也有评论列表
                // Example: all_num 20, have_img_num 4 and help_num 1 give 全部(20) 有图(4) 提问(1).
                commentDescTextView.setText("全部("
                        + CommonUtils.sanitizeCount(detailOtherInfo.all_num)
                        + ") "
                        + "有图("
                        + CommonUtils
                                .sanitizeCount(detailOtherInfo.have_img_num)
                        + ") "
                        + "提问("
                        + CommonUtils.sanitizeCount(detailOtherInfo.help_num)
                        + ")");
            } else {
                commentsSection.setVisibility(View.GONE);
                return;
            }

        } else {
            commentsSection.setVisibility(View.GONE);
            return;
        }

        int i = 0;
        // Each comment becomes a view from DishCommentAdapter with its position. Night mode is
        // pushed to the new views only when it is on.
        for (DishCommentModel dishComment : detailOtherInfo.comments) {
            final View item = DishCommentAdapter.createView(
                    CookDetailActivity.this, imageLoader, dishComment, i++,
                    commentActionListener);
            if (item != null) {
                if (item instanceof DishCommentView && AppConfig.nightMode) {
                    ((DishCommentView) item).setNightMode(AppConfig.nightMode);
                }
                commentContainer.addView(item);
            }
        }

        commentListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(CookDetailActivity.this, pageName,
                        "dish_comment_list_click");
                Intent intent = new Intent(CookDetailActivity.this,
                        NewDishCommentListActivity.class);
                intent.putExtra("dish_id", dishId);
                startActivity(intent);
            }
        });
    }

    public void showShops() {
        // Shows the centre shop banner from detailOtherInfo.shop_imgs, or hides it when there are
        // none.
        if (detailOtherInfo == null || detailOtherInfo.shop_imgs == null
                || detailOtherInfo.shop_imgs.size() <= 0) {
            centerAdsLayout.setVisibility(View.GONE);
            return;
        }

        centerAdsLayout.setVisibility(View.VISIBLE);

        shopList = new ArrayList<ShopInfo>();
        shopList.addAll(detailOtherInfo.shop_imgs);

        boolean isSecondList = false;
        // Two or three images are added twice, which gives four or six pages, and the adapter is
        // told so through isSecondList.
        if (detailOtherInfo.shop_imgs.size() == 3
                || detailOtherInfo.shop_imgs.size() == 2) {
            isSecondList = true;
            shopList.addAll(detailOtherInfo.shop_imgs);
        }

        centerAdsTitleView.setText(detailOtherInfo.shop_title);

        cookModel = new ShopBannerAdapter(this, shopList, isSecondList,
                cookDetail.dish_name);
        ViewGroup.LayoutParams layoutParams = centerAdPager.getLayoutParams();
        // The banner keeps a 640:148 ratio to the screen width. Example: a 1080 px screen gives
        // 1080 * 148 / 640 = 249 px.
        layoutParams.height = screenWidth2 * 148 / 640;

        if (shopList.size() == 1)
            dotLayout.setVisibility(View.GONE);

        centerAdPager.setAdapter(cookModel);

        // Starting near page 21000 lets the user swipe either way. Subtracting 21000 % size makes
        // the start page a multiple of size, so pos % size is 0 and the first image shows.
        // Example: size 9 gives 21000 - 3 = 20997.
        if (shopList.size() > 1)

            centerAdPager.setCurrentItem(21000 - (21000 % shopList.size()));
        centerAdIndicator.setViewPager(centerAdPager);
        centerAdIndicator.invalidate();
        centerAdIndicator.requestLayout();
        // The first image's view is tracked at once, and each later page selection tracks the
        // image at pos % size.
        TrackingUtils.track(CookDetailActivity.this,
                shopList.get(0).pv_trackingURL);
        centerAdIndicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        int pos = arg0 % shopList.size();
                        StatisticsHelper
                                .logEvent(CookDetailActivity.this, pageName,
                                        "viewpager_center_adv_pageSelected" + pos);
                        ShopInfo shopList2 = shopList.get(pos);
                        TrackingUtils
                                .track(CookDetailActivity.this,
                                        shopList2.pv_trackingURL);
                    }

                });

        // Touching the banner pauses its auto-scroll: the first MOVE of a gesture cancels the
        // topic timer, and UP or CANCEL restarts it. Returning false lets the indicator handle the
        // touch as well.
        centerAdIndicator.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isRefreshing = true;
                    centerAdPager.requestDisallowInterceptTouchEvent(false);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isRefreshing = true;
                    if (!hasHandledMove) {
                        hasHandledMove = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        cancelTopicTimer();
                    }
                    if (Math.abs(downX - event.getRawX()) > 20)
                        adPager.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isRefreshing = false;
                    hasHandledMove = false;
                    centerAdPager.requestDisallowInterceptTouchEvent(false);
                    startTopicTimer();
                    break;
                }

                return false;
            }
        });

        startTopicTimer();
    }

    private void checkNetwork() {
        // Leaves the screen only when there is neither a connection nor a cached copy; with a
        // cached copy, the request is still sent.
        if (!isNetWork(CookDetailActivity.this)
                && cookDetail == null) {
            closeLoading();
            onBackPressed();
            Toast.makeText(this, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
        }
    }

    private synchronized void showDetail() {
        // Builds every part that depends on cookDetail, in this order. Only a recipe (is_recipe
        // "1") gets speech text, shopping state and a step list. Rows are appended rather than
        // replaced, and each load path calls this method at most once.
        detailFiller.setDetail(cookDetail);
        bindDishHeader();
        showIngredients();
        bindKitchenware();
        if ("1".equals(cookDetail.is_recipe)) {
            descriptionBuilder = new StringBuilder();
            descriptionBuilder.append(cookDetail.dish_name + "的做法，");
            refreshShoppingState();
            buildCookingSteps();
            stepListView.setOnScrollListener(scrollListener);
        }

        showTips();

        // Bottom ads need a connection. When offline, the ad container is hidden and the footer's
        // no-network notice is shown instead.
        if (isNetWork(CookDetailActivity.this)) {
            showBottomAds();
            noNetLayout.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }

        // Called again so that the rows, tips and step views created above get the current day or
        // night styling.
        applyThemeMode();

        // 最近浏览最多保留 50 条，超出时删除最早的一条
        Cursor cursor = database.rawQuery(
                "select count(*) from recently_viewed where item_type='1'",
                null);
        if (cursor.moveToLast()) {
            int count = cursor.getInt(0);
            // With 50 or more entries, one row is removed: the first row that the unordered id
            // query returns.
            if (count >= 50) {
                Cursor cursor2 = database
                        .rawQuery(
                                "select id from recently_viewed where item_type='1'",
                                null);
                if (cursor2.moveToFirst()) {
                    int id = cursor2.getInt(cursor2.getColumnIndex("id"));
                    database.delete("recently_viewed", "id=?",
                            new String[] { id + "" });
                }
            }
        }

        // Any older entry for the same dish is removed before the insert, so the dish is listed
        // once and its row is new.
        ContentValues contentValues = DishDbMapper.detailToValues(cookDetail);

        database.delete("recently_viewed", "id=?",
                new String[] { cookDetail.dish_id });
        database.insert("recently_viewed", null, contentValues);
    }

    private void showTips() {
        // Adds the tip paragraphs to the footer's tips layout in order. dt decides the kind: "2"
        // is a centred 18 sp heading, "0" a text block and "1" an image. With no tips the layout
        // is hidden.
        if (cookDetail.tips != null && cookDetail.tips.size() > 0) {
            bottomLayout.setVisibility(View.VISIBLE);

            // Images are as wide as the screen less 20 dp of margins.
            int screenWidth = screenWidth2 - DensityUtils.dpToPixels(this, 20.0F);

            for (int i = 0; i < cookDetail.tips.size(); i++) {
                TipCookDetailInfo tipCookDetailInfo = cookDetail.tips.get(i);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if ("2".equals(tipCookDetailInfo.dt)) {
                    // A heading gets 10 dp above it when it is the first tip and 30 dp otherwise,
                    // and 2 dp below.
                    layoutParams2
                            .setMargins(
                                    0,
                                    (i == 0 ? DensityUtils
                                            .dpToPx(CookDetailActivity.this,
                                                    10.0F)
                                            : DensityUtils.dpToPx(
                                                    CookDetailActivity.this,
                                                    30.0F)),
                                    0,
                                    DensityUtils.dpToPx(CookDetailActivity.this,
                                            2.0F));

                    TextView textView = new TextView(
                            CookDetailActivity.this);
                    bottomLayout.addView(textView);
                    textView.setTextColor(Color.BLACK);
                    layoutParams2.gravity = Gravity.CENTER;
                    textView.setGravity(Gravity.CENTER);

                    textView.setText("- " + tipCookDetailInfo.t + " -");
                    textView.setLayoutParams(layoutParams2);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                } else if ("0".equals(tipCookDetailInfo.dt)) {
                    View itemView = View.inflate(CookDetailActivity.this,
                            R.layout.item_cook_tip_content, null);
                    bottomLayout.addView(itemView);
                    layoutParams2.setMargins(0, DensityUtils.dpToPx(
                            CookDetailActivity.this, 8.0F), 0, 0);
                    itemView.setLayoutParams(layoutParams2);

                    TextView contentView = (TextView) itemView
                            .findViewById(R.id.tv_tip_content);
                    contentView.setText(tipCookDetailInfo.d);
                    contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            baseTextSize + textSizeStep * 2);
                    contentView.setLineSpacing(DensityUtils.dpToPx(activity, 8.0F), 1);
                    // Registered in tagViews so that applyTextSize can resize it when the font
                    // step changes.
                    tagViews.add(contentView);
                } else if ("1".equals(tipCookDetailInfo.dt)) {
                    MaskImageView cover = new MaskImageView(CookDetailActivity.this);
                    // The height keeps the image's aspect ratio. Example: width 1020 px, h 600 and
                    // w 800 give 1020 * 600 / 800 = 765 px.
                    int height = (int) (screenWidth * tipCookDetailInfo.h / tipCookDetailInfo.w);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            screenWidth, height);
                    params.setMargins(0,
                            DensityUtils.dpToPx(CookDetailActivity.this, 8.0F), 0, 0);
                    cover.setLayoutParams(params);

                    bottomLayout.addView(cover);
                    cover.setScaleType(ImageView.ScaleType.FIT_XY);

                    imageLoader.loadImage(tipCookDetailInfo.d,
                            cover);

                }
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    private void showIngredients() {
        // Only recipes with at least one main ingredient show the ingredients block. Main, fuliao
        // and tiaoliao rows go to separate sections, each starting with a divider line.
        if (("1".equals(cookDetail.is_recipe)
                && cookDetail.zhuliaos != null && cookDetail.zhuliaos.size() > 0)) {

            ingredientsLayout.setVisibility(View.VISIBLE);

            boolean hasOutter = cookDetail.fuliaos != null
                    && cookDetail.fuliaos.size() > 0;

            boolean hasInner = cookDetail.tiaoliaos != null
                    && cookDetail.tiaoliaos.size() > 0;

            feedbackLayout.addView(createDividerLine());

            for (int i = 0; i < cookDetail.zhuliaos.size(); i++) {
                ZhuliaoInfo ingredient = cookDetail.zhuliaos.get(i);

                // The last row of the block uses the bottom-style layout. Main ingredients end the
                // block only when there are no fuliao or tiaoliao rows, and fuliao end it only
                // when there are no tiaoliao rows. Example: 3 main, no fuliao and 2 tiaoliao give
                // 3 normal main rows, then one normal and one bottom tiaoliao row.
                if (i != cookDetail.zhuliaos.size() - 1) {
                    addZhuliao(feedbackLayout, ingredient);
                } else {
                    if (!hasOutter && !hasInner)
                        addAuxIngredientRow(feedbackLayout, ingredient);
                    else
                        addZhuliao(feedbackLayout, ingredient);
                }
            }

            // Only main-ingredient rows are clickable; fuliao and tiaoliao rows carry just a name
            // and an amount.
            if (hasOutter) {
                fuliaoContainer.addView(createDividerLine());
                fuliaoSection.setVisibility(View.VISIBLE);

                for (int i = 0; i < cookDetail.fuliaos.size(); i++) {
                    FuliaoInfo fuliaoInfo = cookDetail.fuliaos.get(i);
                    if (i != cookDetail.fuliaos.size() - 1) {
                        addIngredientRow(fuliaoContainer, fuliaoInfo.title,
                                fuliaoInfo.unit);
                    } else {
                        if (hasInner) {
                            addIngredientRow(fuliaoContainer, fuliaoInfo.title,
                                    fuliaoInfo.unit);
                        } else {
                            addBottomIngredientRow(fuliaoContainer,
                                    fuliaoInfo.title, fuliaoInfo.unit);
                        }
                    }
                }
            }

            if (hasInner) {
                // ingredientLayout3 is the same view as rootView, the tiaoliao content layout.
                ingredientLayout3.addView(createDividerLine());
                seasoningLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < cookDetail.tiaoliaos.size(); i++) {
                    FuliaoInfo ingredient = cookDetail.tiaoliaos.get(i);

                    if (i != cookDetail.tiaoliaos.size() - 1) {
                        addIngredientRow(ingredientLayout3, ingredient.title,
                                ingredient.unit);
                    } else {
                        addBottomIngredientRow(ingredientLayout3,
                                ingredient.title, ingredient.unit);
                    }
                }

            }
        } else {
            ingredientsLayout.setVisibility(View.GONE);
        }
    }

    public void addZhuliao(LinearLayout layout, ZhuliaoInfo liaoInfo) {
        // Inflated without a parent, the row has no LayoutParams until addView gives it the
        // parent's defaults, so its 44 dp height can only be set afterwards. A divider follows
        // every row, and the ZhuliaoInfo tag is what ingredientClickListener reads.
        View itemView = View.inflate(activity,
                R.layout.item_liao_cookdetail_new, null);
        itemView.setTag(liaoInfo);
        TextView nameTextView = (TextView) itemView
                .findViewById(R.id.tv_cook_liao_name);
        TextView amountTextView = (TextView) itemView
                .findViewById(R.id.tv_cook_liao_liang);

        nameTextView.setText(liaoInfo.title);
        amountTextView.setText(liaoInfo.num);

        layout.addView(itemView);
        ViewGroup.LayoutParams param = itemView.getLayoutParams();
        param.height = DensityUtils.dpToPx(activity, 44.0F);

        layout.addView(createDividerLine());
        itemView.setOnClickListener(ingredientClickListener);
    }
    private TextView collectLabel;
    private TextView commentLabel;
    private ImageView backButton3;
    TextView textView;
    boolean isReady;
    private RelativeLayout videoLayout;
    private int bottomMenuHeight;

    private void initViews() {
        // Derives every size the scroll listener needs, then inflates the header and footer, which
        // must exist before the list is set up below.
        lineView1 = findViewById(R.id.root);
        // Example at 3x density with a 75 px status bar on a 1080 px screen: menuHeight 132,
        // listOffset 132 + 75 + 30 = 237, fadeEndY 600, headerHeight 1233, titleMaxPadding 1155.
        bottomBarHeight = getStatusHeight(this);

        contentHeight = screenHeight - getStatusHeight(this);

        menuHeight = DensityUtils.dpToPx(activity, 44.0F);
        bottomMenuHeight = DensityUtils.dpToPx(activity, 50.0F);

        listOffset = menuHeight + bottomBarHeight + DensityUtils.dpToPx(activity, 10.0F);

        fadeEndY = DensityUtils.dpToPx(activity, 200.0F);

        headerHeight = screenWidth2 + DensityUtils.dpToPx(this, 51.0F);
        titleMaxPadding = screenWidth2 + DensityUtils.dpToPx(this, 25.0F);
        currentIndex = DensityUtils.dpToPx(this, 11.0F);
        initHeaderView();
        initFooterView();
        stepAdapter = new CookStepAdapter2(this);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        actionLayout = (LinearLayout) findViewById(R.id.ll_menu_out);
        collapsedTitleView = (TextView) findViewById(R.id.tv_cook_name_other);

        bigPicPrompt = (ImageView) findViewById(R.id.iv_cook_prompt);
        // The history icon opens UserTrackActivity.
        findViewById(R.id.iv_history).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "zuji_click");
                startActivity(new Intent(activity, UserTrackActivity.class));
            }
        });
        // Back to top turns autoScrollEnabled off, so onScroll does not show the finished-picture
        // title while the list jumps to position 0.
        findViewById(R.id.iv_back_top).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(activity, pageName, "backtop_click");
                autoScrollEnabled = false;
                stepListView.setSelection(0);
            }
        });
        divider = findViewById(R.id.v_line_4);

        favButton = (ImageButton) findViewById(R.id.ibtn_right2);
        mMoreButton = (ImageButton) findViewById(R.id.ibtn_right);
        favButton.setVisibility(View.VISIBLE);
        mMoreButton.setVisibility(View.VISIBLE);
        mMoreButton.setOnClickListener(this);
        collapsedTitleView.setPadding(0, titleMaxPadding, 0, 0);
        // mDelta is how much larger the collapsed title's starting text size is than 18 sp, and is
        // never negative.
        initHeaderPaddingTop = collapsedTitleView.getTextSize();
        textSize18 = DensityUtils.spToPx(this, 18.0F);
        initTopParams = DensityUtils.dpToPx(this, 44.0F);
        mDelta = initHeaderPaddingTop - textSize18;
        if (mDelta < 0.0F) {
            mDelta = 0.0F;
        }

        stepListView = (ListView) findViewById(R.id.lv_step_content);
        // The header and footer are added before setAdapter, as older ListView versions require,
        // and neither is selectable.
        stepListView.addHeaderView(headerView, null, false);
        stepListView.addFooterView(footerView, null, false);

        stepListView.setAdapter(stepAdapter);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton2 = (ImageButton) findViewById(R.id.ibtn_back2);
        backButton.setOnClickListener(this);

        bottomMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu_out);
        collectLabel = (TextView) findViewById(R.id.tv_menu_collect_out);
        servingsText = (TextView) findViewById(R.id.tv_menu_share_out);
        commentLabel = (TextView) findViewById(R.id.tv_menu_pl_out);
        backButton3 = (ImageView) findViewById(R.id.iv_menu_collect_out);
        pauseIcon = (ImageView) findViewById(R.id.iv_menu_share_out);
        commentIcon3 = (ImageView) findViewById(R.id.iv_menu_pl_out);

        LinearLayout collectLayout = (LinearLayout) findViewById(R.id.ll_menu_collect_out);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_menu_share_out);
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.ll_menu_pl_out);
        // The floating bottom menu's three buttons share onClick with the footer's in-list menu;
        // the _out ids only change the analytics events.
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    /**
     * Difference between the collapsed title's starting size and 18 sp, set in initViews.
     */
    private float mDelta;// 差值
    private int initTopParams;
    private float textSize18;
    private float initHeaderPaddingTop;

    public void addIngredientRow(LinearLayout view, String ingredientName, String amount) {
        // A normal ingredient row with a trailing divider and no click handling; its height is set
        // after addView for the same reason as in addZhuliao.
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new, null);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(ingredientName);
        amountText.setText(amount);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
        view.addView(createDividerLine());
    }

    public void addBottomIngredientRow(LinearLayout view, String ingredientName, String amount) {
        // The last row of a block: bottom-style layout with no divider after it.
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new_bottom, null);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(ingredientName);
        amountText.setText(amount);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
    }

    public void addAuxIngredientRow(LinearLayout view, ZhuliaoInfo zhuliao) {
        // Bottom-style row for a main ingredient that ends the whole block; it stays clickable
        // through its ZhuliaoInfo tag.
        View content = View.inflate(activity, R.layout.item_liao_cookdetail_new_bottom, null);
        content.setTag(zhuliao);
        TextView tagName = (TextView) content.findViewById(R.id.tv_cook_liao_name);
        TextView amountText = (TextView) content.findViewById(R.id.tv_cook_liao_liang);
        tagName.setText(zhuliao.title);
        amountText.setText(zhuliao.num);
        view.addView(content);
        content.getLayoutParams().height = DensityUtils.dpToPx(activity, 44.0F);
        content.setOnClickListener(ingredientClickListener);
    }

    public View createDividerLine() {
        // A 1 px full-width line. Id 999 is how applyLiaoStyle finds these lines to recolour them.
        View line = new View(this);
        line.setId(999);
        line.setBackgroundResource(R.drawable.cook_liao_line_color);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private void buildCookingSteps() {
        // Groups the paragraphs of cookDetail.zuofa into list items by step number, hands them to
        // the step adapter, and then appends the spoken text. Numbered paragraphs (step above 0
        // and not a finished picture) join one CookingStepKitchenMode per number; every other
        // paragraph becomes an item of its own.
        if (this.cookDetail.zuofa == null || this.cookDetail.zuofa.steps == null
                || this.cookDetail.zuofa.steps.size() <= 0) {
            return;
        }
        int index;
        int stepNo;
        // Both arrays have one slot per paragraph and are indexed by stepNo - 1, so step numbers
        // must not exceed the paragraph count.
        this.cookingParagraphs = new CookDetailCookingParagraph[cookDetail.zuofa.steps.size()];
        CookingStepKitchenMode[] steps = new CookingStepKitchenMode[cookDetail.zuofa.steps.size()];

        // paragraphs before the first one with showNum "1" are skipped
        boolean isMainStep = true;
        CookingStepKitchenMode step = null;
        for (index = 0; index < cookDetail.zuofa.steps.size(); index++) {
            CookDetailCookingParagraph cookingParagraph = cookDetail.zuofa.steps.get(index);
            if (isMainStep && "1".equals(cookingParagraph.showNum)) {
                isMainStep = false;
            }
            if (isMainStep) {
                continue;
            }
            try {
                // A non-numeric step ends the whole build: setSteps is never called, and
                // descriptionBuilder keeps only the dish name.
                stepNo = Integer.parseInt(cookingParagraph.step);
            } catch (NumberFormatException e) {
                return;
            }

            // is_fmap "1" marks a finished-picture paragraph. It, and any paragraph numbered 0 or
            // less, becomes a separate non-step item.
            if (stepNo <= 0 || "1".equals(cookingParagraph.is_fmap)) {
                if ("1".equals(cookingParagraph.is_fmap)) {
                    step = new CookingStepKitchenMode();
                    step.item_type = 0;
                    step.isStep = false;
                    step.is_fmap = "1";
                    step.pic.add(cookingParagraph);

                    cookingSteps.add(step);
                } else {
                    step = new CookingStepKitchenMode();
                    step.item_type = 0;
                    step.isStep = false;
                    if ("0".equals(cookingParagraph.dt)) {
                        step.text.add(cookingParagraph);
                    } else if ("1".equals(cookingParagraph.dt)) {
                        step.pic.add(cookingParagraph);
                    }
                    cookingSteps.add(step);
                }
                continue;
            }

            // The first paragraph of a number creates the step, gives it the title t and adds it
            // to cookingSteps, so list order follows first appearance. Later text paragraphs are
            // appended; the first picture becomes firstPic and further pictures go to pic.
            if (steps[stepNo - 1] == null) {
                steps[stepNo - 1] = new CookingStepKitchenMode();
                steps[stepNo - 1].isStep = true;
                steps[stepNo - 1].stepNo = stepNo;
                steps[stepNo - 1].item_type = 0;
                steps[stepNo - 1].title = cookingParagraph.t;
                if ("0".equals(cookingParagraph.dt)) {
                    steps[stepNo - 1].text.add(cookingParagraph);
                } else if ("1".equals(cookingParagraph.dt)) {
                    steps[stepNo - 1].firstPic = cookingParagraph;
                }
                cookingSteps.add(steps[stepNo - 1]);
            } else if ("0".equals(cookingParagraph.dt)) {
                steps[stepNo - 1].text.add(cookingParagraph);
            } else if ("1".equals(cookingParagraph.dt)) {
                if (steps[stepNo - 1].firstPic == null) {
                    steps[stepNo - 1].firstPic = cookingParagraph;
                } else {
                    steps[stepNo - 1].pic.add(cookingParagraph);
                }
            }
            // Example: paragraphs step 1 text "wash", step 1 picture, step 2 text "fry", then a
            // finished picture give three items: step 1 with its text and firstPic, step 2 with
            // its text, and the picture item.
            if ("0".equals(cookingParagraph.dt)) {
                this.cookingParagraphs[stepNo - 1] = cookingParagraph;
            }
        }
        stepAdapter.setSteps(cookingSteps);

        // 组装描述字符串
        CookingStepKitchenMode step2;
        // The spoken text walks the steps array, so it follows step-number order and skips unused
        // numbers. Continuing the example, it gains 第1步，wash、、第2步，fry、、 and then 。.
        for (CookingStepKitchenMode step2Item : steps) {
            step2 = step2Item;
            if (step2 == null) {
                continue;
            }
            descriptionBuilder.append("第" + step2.stepNo + "步，");
            for (index = 0; index < step2.text.size(); index++) {
                descriptionBuilder.append(step2.text.get(index).d);
            }
            descriptionBuilder.append("、、");
        }
        descriptionBuilder.append("。");
    }

    private void bindKitchenware() {
        // Shows one icon-and-title row per kitchenware item for recipes that list any; otherwise
        // the section is hidden.
        if (!(!"1".equals(cookDetail.is_recipe) || cookDetail.kitchen_ware == null
                || cookDetail.kitchen_ware.size() <= 0)) {
            cookTimeLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < cookDetail.kitchen_ware.size(); i++) {
                CookKitchenwareInfo kitchenwareInfo = cookDetail.kitchen_ware.get(i);
                View view = View.inflate(this, R.layout.item_cook_kitchen_ware, null);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTitle.setText(kitchenwareInfo.title);
                imageLoader.loadImage(kitchenwareInfo.icon, img);
                kitchenWareContentLayout.addView(view);
            }
        } else {
            cookTimeLayout.setVisibility(View.GONE);
        }
    }

    private void bindDishHeader() {
        // Fills the header from cookDetail. The cover and the video area are square, each as tall
        // as the screen is wide.
        dishNameView.setText(this.cookDetail.dish_name);
        coverImage.setVisibility(View.VISIBLE);
        rateLayout.setVisibility(View.VISIBLE);

        authorNameView.setVisibility(View.VISIBLE);
        recommendLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.VISIBLE);
        authorAvatar.setVisibility(View.VISIBLE);

        videoLayout
                .getLayoutParams().height = screenWidth2;
        coverImage
                .getLayoutParams().height = screenWidth2;

        // With a cover photo, tapping it previews that single image, and a non-blank video.src
        // makes the video area open the video page in landscape. Without one, the cover is removed
        // and the collapsed title's padding loses the screen width; at 3x on a 1080 px screen,
        // 1155 becomes 75.
        if (!TextUtils.isEmpty(this.cookDetail.newsphoto)) {
            imageLoader.displayImage(this.cookDetail.newsphoto, coverImage,
                    ImageCacheHelper.getPlainOptions(R.drawable.loading_top_big_img));
            coverImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsHelper.logEvent(activity, pageName, "dish_big_pic_click");
                    topicImages.clear();
                    TopicImageModel image = new TopicImageModel();
                    image.big = cookDetail.newsphoto;
                    image.small = cookDetail.newsphoto;
                    topicImages.add(image);
                    new PicturePreviewDialog2(activity, imageLoader).show2(topicImages, 0);
                }
            });
            if (this.cookDetail.video != null && !CommonUtils.isBlank(cookDetail.video.src)) {
                videoLayout.setVisibility(View.VISIBLE);
                videoLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyWebView.class);
                        intent.putExtra("url", cookDetail.video.src);
                        intent.putExtra("isLandscape", "true");
                        activity.startActivity(intent);
                    }
                });
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            coverImage.setBackgroundResource(R.color.color_63);
            coverImage.setVisibility(View.GONE);
            titleMaxPadding = titleMaxPadding - screenWidth2;
            collapsedTitleView.setPadding(0, titleMaxPadding, 0, 0);
        }

        collapsedTitleView.setText(this.cookDetail.dish_name);
        // The rating is rounded half up to whole stars: 3.5 gives 4 and 3.49 gives 3. An
        // unparsable rate stays 0, which shows no stars.
        double rate = 0;
        try {
            rate = Double.parseDouble(cookDetail.rate);
        } catch (NumberFormatException e) {
            rateLayout.setVisibility(View.INVISIBLE);
        }
        rateLayout.setVisibility(View.VISIBLE);
        setStarLevel((int) (rate + 0.5));

        // The author's user id becomes the avatar tag that authorClickListener reads.
        if (cookDetail.dishAuthorInfo != null) {
            BitmapUtils.setUserVerifiedFlag(authorAvatar, cookDetail.dishAuthorInfo.if_v);
            imageLoader.loadImage(this.cookDetail.dishAuthorInfo.photo_40, authorAvatar);
            authorNameView.setText(this.cookDetail.dishAuthorInfo.user_name);
            authorAvatar.setTag(cookDetail.dishAuthorInfo.user_id);
            authorAvatar.setOnClickListener(authorClickListener);
        }

        // The description needs a numeric dish id, since it is passed with that id to
        // decodeUrlParam. Otherwise, or when smalltext is empty, its area is hidden.
        int dishIdInt = 0;
        boolean isDishIdValid = true;
        try {
            dishIdInt = Integer.parseInt(dishId);
        } catch (NumberFormatException e) {
            isDishIdValid = false;
        }
        if (TextUtils.isEmpty(cookDetail.smalltext) || !isDishIdValid) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    baseTextSize + textSizeStep * 2);
            descTextView.setText(com.caltarel.meishi.codec.CommonUtils
                    .decodeUrlParam(dishIdInt, cookDetail.smalltext));
        }

        // Each optional tag row is hidden when its text is empty.
        if (!TextUtils.isEmpty(cookDetail.gongyi)) {
            dateText.setText(this.cookDetail.gongyi);
        } else {
            gongyiLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cookDetail.kouwei)) {
            countText.setText(this.cookDetail.kouwei);
        } else {
            kouweiLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cookDetail.make_time)) {
            allTimeTextView.setText(this.cookDetail.make_time);
        } else {
            allTimeLayout.setVisibility(View.GONE);
        }

        // The nutrition level text is shown as given, and its icon is chosen only for the three
        // known level texts.
        if (!TextUtils.isEmpty(cookDetail.yyxx)) {
            heatLayout.setVisibility(View.VISIBLE);
            heatLevelView.setText(cookDetail.c_level);
            if ("较低热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_low);
            } else if ("中等热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_mid);
            } else if ("较高热量".equals(cookDetail.c_level)) {
                heatIcon.setBackgroundResource(R.drawable.yyxx_icon_high);
            }
        } else {
            heatLayout.setVisibility(View.GONE);
        }
        // Blank or "0" counts are shown as 0 rather than hidden.
        if (!CommonUtils.isBlank(cookDetail.fav_num) && !"0".equals(cookDetail.fav_num)) {
            favCountView.setVisibility(View.VISIBLE);
            favCountView.setText(cookDetail.fav_num + "人收藏");
        } else {
            favCountView.setVisibility(View.VISIBLE);
            favCountView.setText("0人收藏");
        }
        if (!CommonUtils.isBlank(cookDetail.viewed_count) && !"0".equals(cookDetail.viewed_count)) {
            lookTextView.setVisibility(View.VISIBLE);
            lookTextView.setText(cookDetail.viewed_count + "次浏览");
        } else {
            lookTextView.setVisibility(View.VISIBLE);
            lookTextView.setText("0次浏览");
        }
        mBottomMenuLayout.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * The footer's in-list menu row, made visible by bindDishHeader.
     */
    private LinearLayout mBottomMenuLayout;

    private View ll_change;

    public String sTagPlaceholderUnused;

    boolean stateFlag;

    private void initFooterView() {
        // Looks up the footer views: the three long-image share rows, the in-list menu, tips,
        // comments, bottom ads and the no-network notice. Comments and the send-comment row start
        // hidden.
        footerView = View.inflate(this, R.layout.cook_detail_footer, null);
        dividerView1 = footerView.findViewById(R.id.footer_root);
        bottomDivider = footerView.findViewById(R.id.v_line_2);
        divider2 = footerView.findViewById(R.id.v_line_3);
        arrowIcon = (ImageView) footerView
                .findViewById(R.id.iv_cook_footer_arr);
        bottomLayout2 = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_1);
        mBottomMenuLayout = (LinearLayout) footerView
                .findViewById(R.id.ll_bottom_menu);
        LinearLayout ll_cook_share_weixin = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_weixin);
        LinearLayout ll_cook_share_weixin_quan = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_weixin_quan);
        LinearLayout ll_cook_share_sina = (LinearLayout) footerView
                .findViewById(R.id.ll_cook_share_xinlang);
        ll_cook_share_weixin.setOnClickListener(shareClickListener);
        ll_cook_share_weixin_quan.setOnClickListener(shareClickListener);
        ll_cook_share_sina.setOnClickListener(shareClickListener);

        bottomLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_tip);
        commentLayout = (LinearLayout) footerView.findViewById(R.id.ll_cook_other);
        noNetLayout = (RelativeLayout) footerView.findViewById(R.id.rl_noNet);
        commentDescTextView = (TextView) footerView.findViewById(R.id.tv_cook_pl_desx);
        commentCountText = (TextView) footerView.findViewById(R.id.tv_cook_pl_new);
        longShareTitleView = (TextView) footerView.findViewById(R.id.tv_cook_long_share_title);
        statText2 = (TextView) footerView.findViewById(R.id.tv_cook_share_weixin);
        statText3 = (TextView) footerView.findViewById(R.id.tv_cook_share_weixin_quan);
        sinaShareTextView = (TextView) footerView.findViewById(R.id.tv_cook_share_sina);
        rankIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_weixin);
        shareWeixinQuanIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_weixin_quan);
        shareWeiboIcon = (ImageView) footerView.findViewById(R.id.iv_cook_share_sina);
        newCommentIconView = (ImageView) footerView.findViewById(R.id.iv_pl_new);
        collectIconView = (ImageView) footerView.findViewById(R.id.iv_menu_collect);
        collectTextView = (TextView) footerView.findViewById(R.id.tv_menu_collect);
        commentIcon = (ImageView) footerView.findViewById(R.id.iv_menu_pl);
        commentIcon2 = (ImageView) footerView.findViewById(R.id.iv_menu_share);
        hintText1 = (TextView) footerView.findViewById(R.id.tv_menu_share_num);
        collectCountTextView = (TextView) footerView.findViewById(R.id.tv_menu_collect_num);
        commentCountTextView = (TextView) footerView.findViewById(R.id.tv_menu_pl_num);
        footerText1 = (TextView) footerView.findViewById(R.id.tv_menu_share);
        commentCountText2 = (TextView) footerView.findViewById(R.id.tv_menu_pl);
        LinearLayout collectLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_collect);
        LinearLayout shareLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_share);
        LinearLayout commentLayout = (LinearLayout) footerView.findViewById(R.id.ll_menu_pl);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        cookLineView = footerView.findViewById(R.id.v_cook_line);
        commentContainer = (LinearLayout) footerView.findViewById(R.id.ll_cook_pl_new);

        commentsSection = (LinearLayout) footerView.findViewById(R.id.layout_cook_pl_new);
        commentsSection.setVisibility(View.GONE);
        commentListButton = (Button) footerView.findViewById(R.id.btn_go_cook_pl_list);

        adContainer = (RelativeLayout) footerView.findViewById(R.id.rl_gif_iv_ad);

        sendCommentLayout = (RelativeLayout) footerView.findViewById(R.id.rl_go_cook_send_pl);
        sendCommentLayout.setVisibility(View.GONE);

        sendCommentLayout.setOnClickListener(CookDetailActivity.this);



        adPager = (ViewPager) footerView.findViewById(R.id.viewpager_bottom_adv);
        adIndicator = (CirclePageIndicator9) footerView.findViewById(R.id.indicator_bottom_adv);
        closeAdIcon = (ImageView) footerView.findViewById(R.id.iv_close_adv);
        // Closing the ad clears the global AppConfig.showBottomAd, so later showBottomAds calls
        // leave the container hidden as well.
        closeAdIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "close_adv_click");
                adContainer.setVisibility(View.GONE);
                AppConfig.showBottomAd = false;

            }
        });

    }

    private void initHeaderView() {
        // Looks up the header views (cover, video, name, rating stars, author, tags, ingredients,
        // kitchenware, shop banner and the shopping-list entry) and attaches the click handlers
        // that need no data.
        headerView = View.inflate(this, R.layout.cook_detail_header, null);
        dishNameView = (TextView) headerView.findViewById(R.id.tv_cook_name);
        headerRootView = headerView.findViewById(R.id.header_root);
        dotLayout2 = (RelativeLayout) headerView.findViewById(R.id.rl_gouwuqingdan);
        dotLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "go_shopinglist_click");
                Intent intent = new Intent(CookDetailActivity.this,
                        ShoppingListActivity.class);
                startActivity(intent);
            }
        });
        cartDot = (ImageView) headerView.findViewById(R.id.iv_red_dot_gouwu);
        headerLineView = headerView.findViewById(R.id.v_line_1);
        descTextView = (TextView) headerView.findViewById(R.id.tv_cook_desc);
        favCountView = (TextView) headerView.findViewById(R.id.tv_cook_fav);
        lookTextView = (TextView) headerView.findViewById(R.id.tv_cook_look);
        descTextView.setOnClickListener(this);
        ingredientsLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liao);
        bottomBar = (RelativeLayout) headerView.findViewById(R.id.ll_cook_liaoz);
        fuliaoSection = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaof);
        seasoningLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_liaot);
        feedbackLayout = (LinearLayout) headerView.findViewById(R.id.ll_zhuliao_content);
        fuliaoContainer = (LinearLayout) headerView.findViewById(R.id.ll_fuliao_content);
        rootView = ingredientLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_tiaoliao_content);
        videoLayout = (RelativeLayout) headerView.findViewById(R.id.ll_video);
        recommendLayout = (RelativeLayout) headerView.findViewById(R.id.ll_cook_desc);
        heatLayout = (LinearLayout) headerView.findViewById(R.id.ll_yyxx);
        heatLayout.setOnClickListener(this);
        adLayout = (RelativeLayout) headerView.findViewById(R.id.rl_big_img);
        coverImage = (MaskImageView) headerView.findViewById(R.id.cook_big_img);
        dishNameView = (TextView) headerView.findViewById(R.id.tv_cook_name);
        // The header name starts invisible; onScroll shows it while the list is within 50 px of
        // the top.
        dishNameView.setVisibility(View.INVISIBLE);
        rateLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_rate);
        iconPrev = (ImageView) headerView.findViewById(R.id.iv_cook_level_1);
        iconNext = (ImageView) headerView.findViewById(R.id.iv_cook_level_2);
        iconPlay = (ImageView) headerView.findViewById(R.id.iv_cook_level_3);
        iconShare = (ImageView) headerView.findViewById(R.id.iv_cook_level_4);
        iconMore = (ImageView) headerView.findViewById(R.id.iv_cook_level_5);
        level1BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_1_bg);
        level2BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_2_bg);
        level3BgImageView = (ImageView) headerView.findViewById(R.id.iv_cook_level_3_bg);
        arrowIcon2 = (ImageView) headerView.findViewById(R.id.iv_cook_level_4_bg);
        checkIcon = (ImageView) headerView.findViewById(R.id.iv_cook_level_5_bg);
        authorAvatar = (CircleRecyclingImageView) headerView
                .findViewById(R.id.iv_author_icon);
        authorNameView = (TextView) headerView.findViewById(R.id.tv_author_name);
        heatText = (TextView) headerView.findViewById(R.id.tv_menu_shopping);
        liaoLanTextView = (TextView) headerView.findViewById(R.id.tv_cook_liaos_lan);
        adImage = (ImageView) headerView.findViewById(R.id.iv_menu_add);
        liaoIcon = (ImageView) headerView.findViewById(R.id.iv_cook_liaos_lan);
        changeView = ll_change = headerView.findViewById(R.id.ll_change);
        ll_change.setOnClickListener(this);
        addShoppingView = headerView.findViewById(R.id.ll_add_shoping);
        addShoppingView.setOnClickListener(this);
        buttonLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_tag);
        gongyiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_gongyi);
        kouweiLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kouwei);
        allTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_alltime);
        dateText = (TextView) headerView.findViewById(R.id.tv_cook_gongyi);
        countText = (TextView) headerView.findViewById(R.id.tv_cook_kouwei);
        allTimeTextView = (TextView) headerView.findViewById(R.id.tv_cook_alltime);
        heatLevelView = (TextView) headerView.findViewById(R.id.tv_cook_yyxx);
        heatIcon = (ImageView) headerView.findViewById(R.id.iv_cook_yyxx);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_p);
        backIcon = (ImageView) headerView.findViewById(R.id.iv_video_p);
        searchIcon = (ImageView) headerView.findViewById(R.id.iv_video_play_icon);
        emptyLayout = (RelativeLayout) headerView.findViewById(R.id.rl_video_t);
        menuIcon = (ImageView) headerView.findViewById(R.id.iv_video_play_icon_t);

        // 视频区域按16:9计算高度
        int height = (int) ((screenWidth2 - DensityUtils.dpToPx(activity, 20.0F)) / 16.0 * 9.0 + 0.5);
        // Example: a 1080 px screen at 3x gives (1080 - 60) / 16 * 9 = 573.75, rounded to 574.
        headerLayout.getLayoutParams().height = height;

        cookTimeLayout = (LinearLayout) headerView.findViewById(R.id.ll_cook_kitchen_ware);
        kitchenWareContentLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_cook_kitchen_ware_content);
        centerAdsLayout = (LinearLayout) headerView.findViewById(R.id.ll_center_ads);
        centerAdsTitleView = (TextView) headerView.findViewById(R.id.tv_center_ads_title);
        centerAdPager = (ViewPager) headerView.findViewById(R.id.viewpager_center_adv);
        centerAdIndicator = (CirclePageIndicator9) headerView.findViewById(R.id.indicator_center_adv);
        dotLayout = (RelativeLayout) headerView.findViewById(R.id.rl_dot);

        tagText1 = (TextView) headerView
                .findViewById(R.id.tv_cook_zhuliao_title);
        fuliaoTitleView = (TextView) headerView
                .findViewById(R.id.tv_cook_fuliao_title);
        tagText3 = (TextView) headerView
                .findViewById(R.id.tv_cook_tiaoliao_title);
    }

    public void showStepMode(CookingStepKitchenMode step) {
        // Remembers the tapped item as currentStep. A numbered step opens kitchen mode at that
        // step with the raw steps JSON, and a finished picture opens a preview of its first
        // picture; any other item only updates currentStep.
        if (step == null)
            return;
        currentStep = step;

        if (currentStep.isStep) {
            // When the step dialog exists, its play label reads cancel only for the step that is
            // playing.
            if (playingStep != null && playStepText != null) {
                if (currentStep == playingStep) {
                    playStepText.setText("取消播放");
                } else {
                    playStepText.setText("播放此步骤");
                }
            } else if (playingStep == null && playStepText != null) {
                playStepText.setText("播放此步骤");
            }
            if (currentStep != null && currentStep != null && currentStep.isStep && currentStep.stepNo > 0) {

                StatisticsHelper.logEvent(this, pageName, "cook_step_mode_click");
                Intent intent = new Intent(this,
                        CookStepKitchenModeActivity.class);
                intent.putExtra("dish_id", dishId);
                intent.putExtra("step_number", currentStep.stepNo);
                intent.putExtra("steps_json", cookDetail.zuofa_str);
                intent.putExtra("dish_name", cookDetail.dish_name);
                intent.putExtra("newsphoto", cookDetail.newsphoto);
                intent.putExtra("share_long_img", cookDetail.share_long_img);
                intent.putExtra("share_long_img_pre", cookDetail.share_long_img_pre);
                startActivity(intent);
            }
        } else if ("1".equals(step.is_fmap)) {
            topicImages.clear();
            TopicImageModel topicModel = new TopicImageModel();
            topicModel.big = currentStep.pic.get(0).d;
            topicModel.small = currentStep.pic.get(0).d;
            topicModel.height = (int) currentStep.pic.get(0).h;
            topicModel.width = (int) currentStep.pic.get(0).w;
            topicImages.add(topicModel);

            new PicturePreviewDialog2(activity, imageLoader)
                    .show2(topicImages, 0);
        }
    }

    private void checkCollectState() {
        // A collection row with deleted = 0 means the dish is collected; rows with deleted = 1 are
        // the removal records that toggleCollect writes.
        Cursor cursor = database.rawQuery("select * from collection where id = ? and deleted = ?", new String[]{dishId, "0"});
        if (!AppConfig.nightMode) {
            updateCollectState(cursor != null && cursor.getCount() > 0);
        } else {
            updateCollectStateNight(cursor != null && cursor.getCount() > 0);
        }
    }

    private CirclePageIndicator9 adIndicator;
    private LinearLayout commentLayout;
    boolean cookDetailLoaded;

    private void updateCollectState(boolean isCollected) {
        // Day variant. It sets isHighlighted and the icons and texts of both collect buttons, and
        // gives the floating button the current bottom menu alpha so it matches what applyAlpha
        // sets.
        if (isCollected) {
            isHighlighted = true;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_red);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_red);
            collectTextView.setText("已收藏");
            collectTextView.setTextColor(redColor);
            collectLabel.setText("已收藏");
            collectLabel.setTextColor(redColor);
        } else {
            isHighlighted = false;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out);
            collectTextView.setText("收藏");
            collectTextView.setTextColor(Color.BLACK);
            collectLabel.setText("收藏");
            collectLabel.setTextColor(mColorDarkGray);
        }

        // This overrides the label color set just above, according to AppConfig.nightMode rather
        // than which method was called.
        if (AppConfig.nightMode) {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
            }
        } else {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 102, 102, 102));
            }
        }
        backButton3.getBackground().setAlpha(alpha);
    }

    private void updateCollectStateNight(boolean isCollected) {
        // Night variant with brown and grey colours; the alpha handling at the end is the same as
        // in updateCollectState.
        if (isCollected) {
            isHighlighted = true;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_red_night);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_red_night);
            collectTextView.setText("已收藏");
            collectTextView.setTextColor(brownColor);
            collectLabel.setText("已收藏");
            collectLabel.setTextColor(brownColor);
        } else {
            isHighlighted = false;
            collectIconView.setBackgroundResource(R.drawable.cook_coll_icon_in_night);
            backButton3.setBackgroundResource(R.drawable.cook_coll_icon_out_night);
            collectTextView.setText("收藏");
            collectTextView.setTextColor(grayColor);
            collectLabel.setText("收藏");
            collectLabel.setTextColor(grayColor);
        }

        if (AppConfig.nightMode) {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
            }
        } else {
            if (isHighlighted) {
                collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
            } else {
                collectLabel.setTextColor(Color.argb(alpha, 102, 102, 102));
            }
        }

        backButton3.getBackground().setAlpha(alpha);
    }

    private void refreshShoppingState() {
        // Read again in showDetail and onResume, since the shopping list screen can change these
        // rows. Any row for the dish counts as added: the add icon is hidden, the label changes
        // and the cart dot appears.
        Cursor cursor = database.rawQuery("select * from shopping_list where dish_id = ?", new String[]{dishId});
        if (cursor != null && cursor.getCount() > 0) {
            isInShoppingList = true;
            if (heatText != null) {
                adImage.setVisibility(View.GONE);
                heatText.setText("已加入买菜清单");
            }
            if (cartDot != null) {
                cartDot.setVisibility(View.VISIBLE);
            }
        } else {
            isInShoppingList = false;
            if (heatText != null) {
                adImage.setVisibility(View.VISIBLE);
                heatText.setText("加入买菜清单");
            }
            if (cartDot != null) {
                cartDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back works before anything has loaded; every other button needs cookDetail and does
        // nothing until it is set.
        int viewId = v.getId();
        if (viewId == R.id.ibtn_back) {
            StatisticsHelper.logEvent(this, pageName, "top_left_back");
            onBackPressed();
            return;
        }

        if (cookDetail == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_add_shoping:
                // Opens the selection dialog, or removes the dish's rows when it is already on the
                // list (see showShoppingListDialog).
                showShoppingListDialog();

                break;
            case R.id.ll_menu_pl:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }
                break;
            case R.id.ll_menu_pl_out:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }
                break;
            case R.id.ll_menu_share:
                StatisticsHelper.logEvent(this, pageName, "in_bottom_sharelist_click");
                shareDish();
                break;
            case R.id.ll_menu_share_out:
                StatisticsHelper.logEvent(this, pageName, "out_bottom_sharelist_click");
                shareDish();
                break;
            case R.id.ll_menu_collect:
                // Collecting needs a login. showLoginPrompt opens the login screen with request
                // code 100, and onActivityResult collects once it returns result 101.
                if (UserSession.getInstance().userInfo == null) {
                    showLoginPrompt();
                    break;
                }
                if (isHighlighted) {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_uncollect_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "in_bottom_collect_click");
                }
                toggleCollect();
                break;
            case R.id.ll_menu_collect_out:
                if (UserSession.getInstance().userInfo == null) {
                    showLoginPrompt();
                    break;
                }
                if (isHighlighted) {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_uncollect_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "out_bottom_collect_click");
                }
                toggleCollect();
                break;
            case R.id.ibtn_right:
                StatisticsHelper.logEvent(this, pageName, "top_morelist_click");
                // The popup is shifted 93 dp to the left of the more button.
                detailFiller.showMorePopup(menuClickListener, mMoreButton, -DensityUtils.dip2px(this, 93f), 0);
                break;
            case R.id.rl_go_cook_send_pl:
                if (!checkLogin()) {
                    StatisticsHelper.logEvent(this, pageName, "comment_list_pinglun_gologin_click");
                } else {
                    StatisticsHelper.logEvent(this, pageName, "comment_list_pinglun_click");
                    Intent intent = new Intent(this, CookDishPinlunActivity.class);
                    intent.putExtra("is_recipe", 1);
                    intent.putExtra("dish_id", dishId);
                    intent.putExtra("comment_type", "dish_comment");
                    intent.putExtra("pre_title", cookDetail.dish_name);
                    startActivity(intent);
                }

                break;
            case R.id.tv_cook_desc:
                // hasLoadedDetail doubles as the expanded flag here: 100 lines when opening, back
                // to 3 when closing.
                if (!hasLoadedDetail) {
                    StatisticsHelper.logEvent(this, pageName, "desc_open_click");
                    descTextView.setMaxLines(100);
                    hasLoadedDetail = true;
                } else {
                    StatisticsHelper.logEvent(this, pageName, "desc_close_click");
                    descTextView.setMaxLines(3);
                    hasLoadedDetail = false;
                }
                break;

            case R.id.ll_yyxx: //营养详情
                StatisticsHelper.logEvent(this, pageName, "yyxx_click");
                Intent intent = new Intent(this, NutritionDetailActivity.class);
                intent.putExtra("title", cookDetail.dish_name);
                intent.putExtra("pre_title", cookDetail.dish_name);
                intent.putExtra("url_head_pic", cookDetail.newsphoto);
                // The head picture is passed with a fixed width of 320 and the stored newsphoto_h
                // as its height.
                intent.putExtra("url_head_pic_width", 320);
                intent.putExtra("url_head_pic_height", cookDetail.newsphoto_h);
                intent.putExtra("yyxx", cookDetail.yyxx);
                startActivity(intent);
                break;

            case R.id.ll_change: //单位转换
                StatisticsHelper.logEvent(this, pageName, "pop_tiaoliao_change_click");
                showConversionDialog();
                break;

        }
    }

    private void showLoginPrompt() {
        if (UserSession.getInstance().userInfo == null) {

            startActivityForResult(new Intent(activity, LoginActivityV2.class), 100);
            Toast.makeText(activity, "登录后可享有更多福利哦～", Toast.LENGTH_SHORT).show();
        }
    }

    private void showConversionDialog() {
        // The three wheels show R.array.dish_tiaoliao_zhuanhuan1 to 3 side by side and are kept on
        // the same index, so the arrays are read row for row together.
        final String[] items1 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan1);
        final String[] items2 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan2);
        final String[] items3 = getResources().getStringArray(R.array.dish_tiaoliao_zhuanhuan3);

        // The dialog is built on the first call as a full-width bottom sheet; later calls only
        // show it again, with the wheels where they were left.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            window.setContentView(R.layout.item_cook_dish_zhuanhuan);
            window.setWindowAnimations(R.style.mystyle);
            alertDialog.setCanceledOnTouchOutside(true);

            hourWheel = (WheelView) window.findViewById(R.id.wheelview);
            // Items are drawn at 14sp (see wheelItems).
            hourWheel.setVisibleItems(5);
            hourWheel.setViewAdapter(wheelItems(new ArrayWheelAdapter<String>(items1)));

            mWheelSecond = (WheelView) window.findViewById(R.id.wheelview2);
            mWheelSecond.setVisibleItems(5);
            mWheelSecond.setViewAdapter(wheelItems(new ArrayWheelAdapter<String>(items2)));

            mWheelThird = (WheelView) window.findViewById(R.id.wheelview3);
            mWheelThird.setVisibleItems(5);
            mWheelThird.setViewAdapter(wheelItems(new ArrayWheelAdapter<String>(items3)));

            // In each listener the b callback copies the moved wheel's current item to the other
            // two wheels and logs the index.
            hourWheel.a(new d() {
                @Override
                public void a(WheelView wheelView) {
                }

                @Override
                public void b(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    mWheelSecond.setCurrentItem(nextItem);
                    mWheelThird.setCurrentItem(nextItem);
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv1_pageSelected_" + nextItem);
                }
            });

            mWheelSecond.a(new d() {
                @Override
                public void a(WheelView wheelView) {
                }

                @Override
                public void b(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    hourWheel.setCurrentItem(nextItem);
                    mWheelThird.setCurrentItem(nextItem);

                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv2_pageSelected_" + nextItem);
                }
            });

            mWheelThird.a(new d() {
                @Override
                public void a(WheelView wheelView) {
                }

                @Override
                public void b(WheelView wheelView) {
                    int nextItem = wheelView.getCurrentItem();
                    mWheelSecond.setCurrentItem(nextItem);
                    hourWheel.setCurrentItem(nextItem);
                    StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "liaos_wv3_pageSelected_" + nextItem);
                }
            });
        } else {
            alertDialog.show();
        }

    }

    /** The wheel's text adapter over the titled items, at 14sp for normal and selected rows. */
    private b_2 wheelItems(final TitledItems items) {
        // showConversionDialog passes ArrayWheelAdapter instances here as TitledItems;
        // getItemsCount and h answer from their count and titles.
        b_2 adapter = new b_2(this, 0, 0, 0) {
            @Override
            public int getItemsCount() {
                return items.getCount();
            }

            @Override
            public CharSequence h(int index) {
                return items.getTitle(index);
            }
        };
        adapter.b(14);
        adapter.d(14);
        return adapter;
    }

    public void toggleCollect() {
        // Adds the dish to the local collection or removes it, depending on isHighlighted. The row
        // is always deleted and inserted again with deleted set to 0 or 1, so a removal leaves a
        // record carrying the current operation_time instead of no row.
        if (cookDetail == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("id", cookDetail.dish_id);
        values.put("name", cookDetail.dish_name);
        values.put("photo", cookDetail.titlepic);
        values.put("descr", cookDetail.smalltext);
        values.put("item_type", cookDetail.is_recipe);
        values.put("cook_step", cookDetail.step);
        values.put("cook_time", cookDetail.make_time);
        values.put("dish_kouwei", cookDetail.kouwei);
        values.put("cook_gongyi", cookDetail.gongyi);
        values.put("rate", cookDetail.rate);
        values.put("author", cookDetail.author_json_str);

        int is_video = cookDetail.video != null && TextUtils.isEmpty(cookDetail.video.src) ? 1 : 0;
        values.put("is_video", is_video);
        values.put("operation_time", System.currentTimeMillis());

        // Removal also marks the dish's menu links as deleted and lowers each of those menus'
        // dish_count by one, never below 0, so a count of 0 stays 0. The server is told with act 2
        // and an empty menu list.
        if (isHighlighted) {//cancel
            values.put("deleted", 1);
            database.delete("collection", "id = ?", new String[]{dishId});
            long result = database.insert("collection", null, values);
            if (result != -1) {
                if (!AppConfig.nightMode) {
                    updateCollectState(false);
                } else {
                    updateCollectStateNight(false);
                }
                HAS_CANCEL_COLLECT = true;
            }

            ContentValues vl = new ContentValues();
            vl.put("operation_time", System.currentTimeMillis());
            vl.put("deleted", 1);
            database.update("dish_in_recipe", vl, "id=?", new String[]{cookDetail.dish_id});
            Cursor cursor = database.rawQuery("select recipe_name from dish_in_recipe where id = ?", new String[]{cookDetail.dish_id});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String recipe_name = cursor.getString(cursor.getColumnIndex("recipe_name"));
                    Cursor cursor2 = database.rawQuery("select dish_count from recipe where recipe_name = ? and deleted = 0", new String[]{recipe_name});
                    int dish_count = 0;
                    if (cursor2 != null) {
                        if (cursor2.moveToFirst()) {
                            int tempCount = cursor2.getInt(cursor2.getColumnIndex("dish_count"));
                            dish_count = tempCount - 1;
                        }
                        cursor2.close();
                    }

                    if (dish_count < 0) {
                        dish_count = 0;
                    }
                    ContentValues vls = new ContentValues();
                    vls.put("dish_count", dish_count);
                    database.update("recipe", vls, "recipe_name = ? and deleted = 0", new String[]{recipe_name});
                }
                cursor.close();
            }

            submitFavorite(new StringBuilder(), 2);
        } else {//add to collection
            // Adding writes the row at once and then opens the menu dialog with the same values;
            // its save button writes them again.
            values.put("deleted", 0);
            database.delete("collection", "id = ?", new String[]{dishId});
            long result = database.insert("collection", null, values);
            if (result != -1) {
                if (!AppConfig.nightMode) {
                    updateCollectState(true);
                } else {
                    updateCollectStateNight(true);
                }
                HAS_COLLECT = true;
            }

            showCollectDialog(values);

        }

    }
	CookDetailStepAdapter listAdapter;
	String text;
	boolean defaultFlag = false;
	/**
	 * Share service used by shareDish and for the SSO results handled in onActivityResult.
	 */
	public UMSocialService mController = UMServiceFactory.getUMSocialService("meishi", RequestType.SOCIAL);

	/**
	 * 点击段落打开对应的菜谱详情
	 */
	class ParagraphClickListener implements OnClickListener {

		/**
		 * Same as DishTagClickListener, except that it opens paragraph.id rather than
		 * paragraph.dishId.
		 */
		@Override
		public void onClick(View view) {
			ContentCookingParagraph paragraph = (ContentCookingParagraph) view.getTag();
			if (paragraph != null) {
				Intent intent = new Intent(CookDetailActivity.this, TempActivity.class);
				intent.putExtra("dish_id", paragraph.id);
				intent.putExtra("is_recipe", cookDetail.is_recipe);
				intent.putExtra("pre_title", cookDetail.dish_name);
				startActivity(intent);
			}
		}
	}

	private void showCollectDialog(final ContentValues values) {
		// Bottom dialog offered after collecting. It lists the user's menus and links the dish to
		// the default menu at once; the user can also create menus or save the dish into selected
		// ones instead.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_content_collect_cook_detail);
		window.setWindowAnimations(R.style.mystyle );
		TextView tvDishInfo = (TextView) window
				.findViewById(R.id.tv_dish_title2);
		View ivCancelFav = window //关闭收藏对话框
				.findViewById(R.id.iv_cancel_collect_dialog);
		Button btCreateDir = (Button) window //创建分组按钮
				.findViewById(R.id.bt_create_dir);
		saveDirButton = (Button) window
				.findViewById(R.id.bt_save_dir);
		// The save button starts unclickable and is handed to RecipeDirAdapter together with the
		// list.
		saveDirButton.setClickable(false);
		dialog.setCanceledOnTouchOutside(true);
		/**
		 * 对话框收起的时候执行上传服务器收藏
		 */
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
				hideKeyboard();
				// Closing without saving submits the collect with the default menu only, as
				// "id:name;" using the stored recipe_id of 我的菜单 for recipes or 我的文章 for articles,
				// or 0 when that menu is missing. Example: 12:我的菜单;.
				if (!isOverlayShown) {

					StringBuilder sb = new StringBuilder();

					if ("1".equals(cookDetail.is_recipe)) {
						Cursor c = database.query("recipe",
								new String[] { "recipe_id" },
								"recipe_name=?", new String[] { "我的菜单" },
								null, null, null);
						int a = 0;
						if (c.moveToNext()) {
							a = c.getInt(0);
						}
						c.close();
						sb.append(a).append(":").append("我的菜单").append(";");
					} else if ("0".equals(cookDetail.is_recipe)) {
						Cursor c = database.query("recipe",
								new String[] { "recipe_id" },
								"recipe_name=?", new String[] { "我的文章" },
								null, null, null);
						int a = 0;
						if (c.moveToNext()) {
							a = c.getInt(0);
						}
						c.close();
						sb.append(a).append(":").append("我的文章").append(";");
					}
					submitFavorite(sb, 1);
				}
				checkCollectState();
				isOverlayShown = false;
			}
		});

		if (cookDetail != null) {
			tvDishInfo.setText("你还可以把这篇菜谱加入菜单");
		}
		
		ivCancelFav.setOnClickListener(new OnClickListener() {//关闭收藏对话框

			@Override
			public void onClick(View v) {

				StatisticsHelper.logEvent(CookDetailActivity.this,
						pageName,
						"collect_dialog_close_click");

				dialog.dismiss();
			}
		});
		// Menus are read oldest first within each is_mine value. The two default menus (-3 and -2)
		// are not listed; the one that matches is_recipe is remembered in the selectedRecipe
		// fields, and the dish is linked to it at once, replacing any older link.
		Cursor c = database.rawQuery(
				"select * from recipe where deleted = " + 0
						+ " order by " + "is_mine asc, create_time asc", null);
		ArrayList<RecipeCreateListInfo> dirList = new ArrayList<RecipeCreateListInfo>();
		if (c != null) {
			while (c.moveToNext()) {
				RecipeCreateListInfo recipeListInfo = new RecipeCreateListInfo();
				recipeListInfo.recipe_id = c.getString(c.getColumnIndex("recipe_id"));
				recipeListInfo.recipe_name = c.getString(c.getColumnIndex("recipe_name"));
				recipeListInfo.recipe_create_time = c.getString(c.getColumnIndex("create_time"));
				recipeListInfo.is_mine = c.getInt(c.getColumnIndex("is_mine"));
				if (recipeListInfo.is_mine != -3
						&& recipeListInfo.is_mine != -2) {
					dirList.add(recipeListInfo);
				} else {
					if ("1".equals(cookDetail.is_recipe)) {
						if (recipeListInfo.is_mine == -3) {//把我的菜单加入，值为-3
							selectedRecipeId = recipeListInfo.recipe_id;
							selectedRecipeName = recipeListInfo.recipe_name;
							hasSelectedRecipe = true;
							ContentValues values0 = new ContentValues();
							values0.put("recipe_id", selectedRecipeId);
							values0.put("recipe_name", selectedRecipeName);
							values0.put("id", cookDetail.dish_id);
							values0.put("operation_time", System.currentTimeMillis());
							values0.put("deleted", 0);
							database.delete(
									"dish_in_recipe",
									"recipe_name = ? and id = ?",
									new String[] {
											selectedRecipeName,
											cookDetail.dish_id });
							database.insert("dish_in_recipe", null,
									values0);
						}
					} else if ("0".equals(cookDetail.is_recipe)) {
						if (recipeListInfo.is_mine == -2) {//把我的文章加入，值为-2
							selectedRecipeId = recipeListInfo.recipe_id;
							selectedRecipeName = recipeListInfo.recipe_name;
							hasSelectedRecipe = true;
							ContentValues values0 = new ContentValues();
							values0.put("recipe_id", selectedRecipeId);
							values0.put("recipe_name", selectedRecipeName);
							values0.put("id", cookDetail.dish_id);
							values0.put("operation_time", System.currentTimeMillis());
							values0.put("deleted", 0);
							database.delete(
									"dish_in_recipe",
									"recipe_name = ? and id = ?",
									new String[] {
											selectedRecipeName,
											cookDetail.dish_id });	
							database.insert("dish_in_recipe", null,
									values0);
						}
					}
				}
			}
			c.close();
			// The default menu's dish_count goes up by one for the link just made. When no such
			// row is found, count stays 0 and the update matches nothing.
			if (selectedRecipeName != null) {
				Cursor c0 = database
						.rawQuery(
								"select dish_count from recipe where recipe_name = ? and deleted = 0",
								new String[] { selectedRecipeName });
				int count = 0;
				if (c0 != null) {
					if (c0.moveToFirst()) {
						count = c0.getInt(c0.getColumnIndex("dish_count"));
						count = count + 1;
					}
					c0.close();
				}
				ContentValues cvCollect = new ContentValues();
				cvCollect.put("dish_count", count);
				database.update("recipe", cvCollect,
						"recipe_name = ? and deleted = 0",
						new String[] { selectedRecipeName });
			}
		}

		// The first two listed menus swap places: [A, B, C] becomes [B, A, C].
		if (dirList.size() > 1) {
			dirList.add(1, dirList.remove(0));
		}

		if (cookDetail != null && cookDetail.is_recipe != null) {
			ListView mListView = (ListView) window.findViewById(R.id.lv_dir);
			dataManager = new RecipeDirAdapter(CookDetailActivity.this,
					dirList, cookDetail.is_recipe, saveDirButton);
			mListView.setAdapter(dataManager);
		}
		btCreateDir.setOnClickListener(new OnClickListener() {// 点击创建分组

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(
								CookDetailActivity.this, pageName, "pop_addnewmenu_dialog_click"); 
						// Create-menu dialog with the keyboard forced open; commentTextWatcher
						// removes characters that isXmlChar rejects from the name.
						final Dialog commentDialog = new Dialog(
								CookDetailActivity.this,
								R.style.mydialog2);
						View view = View.inflate(CookDetailActivity.this,
								R.layout.dialog_creater_caidan, null);
						commentInput = (EditText) view
								.findViewById(R.id.et_dir_name);
						commentInput.setFocusable(true);
						commentInput.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(commentInput,
								InputMethodManager.SHOW_FORCED);
						commentInput.addTextChangedListener(commentTextWatcher);
						View btnDirCreate = view.findViewById(R.id.btn_dir_create);
						btnDirCreate
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// This dialog closes before the name is checked, so an
										// empty or duplicate name only produces a toast.
										commentDialog.dismiss();
										StatisticsHelper.logEvent(
												CookDetailActivity.this,
												pageName,
												"creater_menu_click");

										String dirName = commentInput
												.getEditableText().toString();
										if (dirName != null
												&& !"".equals(dirName.trim())) {
											Cursor cursor = database.rawQuery(
													"select recipe_name from recipe where recipe_name = ? and deleted = 0",
													new String[] { dirName });
											if (cursor != null) {
												if (cursor.getCount() > 0) {
													Toast.makeText(
															CookDetailActivity.this,
															"该名字已存在", Toast.LENGTH_SHORT)
															.show();
													return;
												} else {
													cursor.close();
												}
											}
											// A new menu is stored locally with recipe_id "0",
											// is_mine 1 and no dishes, and it is added to the list
											// already selected.
											long createTime = System
													.currentTimeMillis();
											ContentValues values = new ContentValues();
											values.put("recipe_id", "0");
											values.put("recipe_name", dirName);
											values.put("create_time",
													createTime);
											values.put("dish_count", 0);
											values.put("descr", "");
											values.put("is_mine", 1);
											long id = database.insert(
													"recipe", null, values);
											if (id != -1) {
												Toast.makeText(
														CookDetailActivity.this,
														"创建成功",
														Toast.LENGTH_SHORT)
														.show();
												RecipeCreateListInfo recipeListInfo = new RecipeCreateListInfo();
												recipeListInfo.recipe_id = "0";
												recipeListInfo.recipe_name = dirName;
												recipeListInfo.recipe_create_time = String
														.valueOf(createTime);
												recipeListInfo.is_selected = true;
												recipeListInfo.is_mine = 1;
												if (dataManager != null) {
													dataManager.addRecipe(recipeListInfo);
												}
												
											} else {
												Toast.makeText(
														CookDetailActivity.this,
														"创建失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													CookDetailActivity.this,
													"名字不能为空",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
						View btnDirCancel = view
								.findViewById(R.id.btn_dir_cancel);
						btnDirCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								StatisticsHelper.logEvent(
										CookDetailActivity.this,
										pageName,
										"cancel_newmenu_click");
								commentDialog.dismiss();
								commentInput.setText(null);
								hideKeyboard();
							}
						});

						commentDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						InputMethodManager imm1 = (InputMethodManager) CookDetailActivity.this
								.getSystemService(INPUT_METHOD_SERVICE);
						imm1.showSoftInput(commentInput, 0);
						imm1.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						commentDialog.setContentView(view);
						commentDialog.setCancelable(true);
						commentDialog.setCanceledOnTouchOutside(true);

						commentDialog.show();

					}
				});
		saveDirButton //保存到所选菜单
				.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Saving needs at least one selected menu; otherwise only a toast is
						// shown.
						if (dataManager != null
								&& dataManager.selectedRecipes != null
								&& dataManager.selectedRecipes.size() > 0) {
							StatisticsHelper.logEvent(
									CookDetailActivity.this,
									"CookDetail",
									"collect_dialog_save_click");
							// Dialog dismiss listeners are delivered through a posted message, so
							// the listener runs after this handler has set isOverlayShown below
							// and does not also submit the default menu.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							database.delete("collection", "id = ?",
									new String[] { dishId });
							long id = database.insert("collection", null,
									values);
							if (id != -1) {
								if (!AppConfig.nightMode) {
									updateCollectState(true);
								} else {
									updateCollectStateNight(true);
								}
								HAS_COLLECT = true;
							}
							if (cookDetail != null
									&& cookDetail.dish_id != null
									&& dataManager != null) {
								StringBuilder builder = new StringBuilder();
								int num = 0;
								// Each selected menu gets a fresh link row and one more dish, and
								// recipe_id:recipe_name; is appended. Example: menus 5 Soup and 0
								// Quick give 5:Soup;0:Quick;.
								for (RecipeCreateListInfo recipeListInfo : dataManager.selectedRecipes) {
									num++;
									ContentValues values0 = new ContentValues();
									values0.put("recipe_id",
											recipeListInfo.recipe_id);
									values0.put("recipe_name",
											recipeListInfo.recipe_name);
									values0.put("id", cookDetail.dish_id);
									
									values0.put("operation_time",
											System.currentTimeMillis());
									values0.put("deleted", 0);
									builder.append(recipeListInfo.recipe_id)
											.append(":")
											.append(recipeListInfo.recipe_name)
											.append(";");
									database.delete(
											"dish_in_recipe",
											"recipe_name = ? and id = ?",
											new String[] {
													recipeListInfo.recipe_name,
													cookDetail.dish_id });
									database.insert("dish_in_recipe", null,
											values0);

									Cursor c0 = database
											.rawQuery(
													"select dish_count from recipe where recipe_name = ? and deleted = 0",
													new String[] { recipeListInfo.recipe_name });
									int count = 0;
									if (c0 != null) {
										if (c0.moveToFirst()) {
											count = c0
													.getInt(c0
															.getColumnIndex("dish_count"));
											count = count + 1;
										}
										c0.close();
									}
									ContentValues cvCollect = new ContentValues();
									cvCollect.put("dish_count", count);
									database.update("recipe",
											cvCollect,
											"recipe_name = ? and deleted = 0",
											new String[] { recipeListInfo.recipe_name });
								}

								// The dish now sits in the chosen menus, so the default-menu link
								// made when the dialog opened is removed and that menu's
								// dish_count is lowered by one.
								if (num > 0) {
									if ("1".equals(cookDetail.is_recipe)) {
										database.delete(
												"dish_in_recipe",
												"recipe_name = ? and id = ?",
												new String[] {
														selectedRecipeName,
														cookDetail.dish_id });
									} else if ("0"
											.equals(cookDetail.is_recipe)) {
										database.delete(
												"dish_in_recipe",
												"recipe_name = ? and id = ?",
												new String[] {
														selectedRecipeName,
														cookDetail.dish_id });
									}
									if (selectedRecipeName != null) {
										Cursor c0 = database
												.rawQuery(
														"select dish_count from recipe where recipe_name = ? and deleted = 0",
														new String[] { selectedRecipeName });
										int count = 0;
										if (c0 != null) {
											if (c0.moveToFirst()) {
												count = c0
														.getInt(c0
																.getColumnIndex("dish_count"));
												count = count - 1;
											}
											c0.close();
										}
										ContentValues cvCollect = new ContentValues();
										cvCollect.put("dish_count", count);
										database.update("recipe",
												cvCollect,
												"recipe_name = ? and deleted = 0",
												new String[] { selectedRecipeName });
									}
								}
								isOverlayShown = true;
								submitFavorite(builder, 1);
							}
						} else {
							Toast.makeText(
									CookDetailActivity.this,
									"请选择菜单", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Characters beyond U+FFFF, such as emoji, reach this check as two surrogate units between
	 * 0xD800 and 0xDFFF, which no range accepts, so commentTextWatcher removes them.
	 */
	private static boolean isXmlChar(char ch) {
		// XML 字符范围，另外也接受 #x0
		return ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD
				|| ch >= 0x20 && ch <= 0xD7FF || ch >= 0xE000 && ch <= 0xFFFD
				|| ch >= 0x10000 && ch <= 0x10FFFF;
	}

	/**
	 * 收藏是提交到服务器
	 */
	public void submitFavorite(StringBuilder recipe, int act) {

		// Posts the collect change to the server: act 1 when collecting, with the "id:name;" pairs
		// of the menus, and act 2 when removing, with an empty list. cookDetailLoaded is true
		// while the request runs. The response is not inspected, so the local database stays as
		// changed whatever the outcome.
		String s = "Version:cookapp" + CommonUtils.getVersionName(CookDetailActivity.this)
				+ ";udid:" + sTag;
		cookDetailLoaded = true;
		HashMap<String, String> headers = new HashMap<String, String>();
		try {
			if (UserSession.getInstance().userInfo != null){
				String value = new StringBuilder(String.valueOf(UserSession.getInstance().userInfo.email))
				.append(":").append(UserSession.getInstance().userInfo.password).toString();
				headers.put("Authorization","Basic " + Base64Encoder.encode(value.getBytes("utf-8")));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UILApplication.dataManager.request("http://api.cookbook.example/v5/do_fav_recipe.php",
				BaseResult.class, s,headers,
				ApiRequestParams.buildActionParams(dishId, recipe.toString(), act),
				new ContextResponseListener(CookDetailActivity.this, "") {
					@Override
					public void onBaseResponse(Object result) {
						cookDetailLoaded = false;
					}
				},new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						cookDetailLoaded = false;
						
					}
				});
	}
	
	/**
	 * 分享/推荐分享标题
	 */
	private void shareDish() {
		// Builds the share text with the page link. Articles (is_recipe "0") use the class name
		// and the dish name in brackets; everything else uses a recommendation sentence. The cover
		// photo is attached, or titlepic when newsphoto is empty, before CookDetailMenuHelper
		// shows its share dialog.
		String shareUrl = cookDetail.href+" ";
		
		String shareTitle = "0".equals(cookDetail.is_recipe)?cookDetail.classname+"【"+cookDetail.dish_name+"】（分享自@乐厨网） "+shareUrl:
			cookDetail.dish_name+"看起来超级好吃，推荐你也尝尝吧。 "+shareUrl+"（来自乐厨）";
		
		mController.setShareContent(shareTitle);// 分享内容
		if(cookDetail.newsphoto!=null&&!"".equals(cookDetail.newsphoto)){
			mController.setShareMedia(new UMImage(this,cookDetail.newsphoto));
		}else {
			mController.setShareMedia(new UMImage(this,cookDetail.titlepic));
		}
		mController.setAppWebSite(SHARE_MEDIA.RENREN, cookDetail.href);
		
		detailFiller.showShareDialog();
	
	}

	public static String pageTag = "";

	private ShoppingAdapter paragraphAdapter;
	private ArrayList<shoppingItemInfo> items;
	/**
	 * Same handle as database; updateShoppingList uses it from worker threads.
	 */
	private SQLiteDatabase db;

	boolean isHideADAd = false;

	boolean isOpen;
	public boolean isAdTouching;
	boolean isInit;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share service's SSO handler gets the result first, to finish a login started from a
		// share. Then a login started by showLoginPrompt (request 100) retries the collect on
		// result 101.
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 100 && resultCode == 101) {
			toggleCollect();
		}
	}

	private void showShoppingListDialog() {
		// When the dish is not on the list, a full-screen bottom dialog lets the user tick
		// ingredients; when it is, the tap removes the dish at once.
		if (!isInShoppingList) {
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "pop_shopinglist_click");
			if (alertDialog2 == null) {
				alertDialog2 = new AlertDialog.Builder(this).create();
				alertDialog2.show();
				Window window = alertDialog2.getWindow();

				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.BOTTOM;
				window.setAttributes(params);
				window.setContentView(R.layout.dialog_shoping_list);
				// 钻进动画
				window.setWindowAnimations(R.style.mystyle);
				alertDialog2.setCanceledOnTouchOutside(true);

				// Built once: the item list is taken from cookDetail at the first opening, and its
				// ticks remain on later openings.
				items = new ArrayList<shoppingItemInfo>();
				buildShoppingItems(items);
				ListView lv = (ListView) window.findViewById(R.id.lv_shoping_list);
				paragraphAdapter = new ShoppingAdapter(items);
				lv.setAdapter(paragraphAdapter);
				Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
				ImageView iv_close_dialog = (ImageView) window.findViewById(R.id.iv_close_dialog);

				iv_close_dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "shopinglist_close_click");
						alertDialog2.dismiss();
					}
				});
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "add_shopinglist_click");
						// updateShoppingList reads the ticks through paragraphAdapter, which
						// exists only after this dialog has been built.
						updateShoppingList();
						alertDialog2.dismiss();

					}
				});
			} else {
				alertDialog2.show();
			}
		} else {
			updateShoppingList();
		}
	}

	private void buildShoppingItems(ArrayList<shoppingItemInfo> list) {
		// Items come in the order main ingredients (type 1, with their id), tiaoliao (type 2),
		// then fuliao (type 3). Only type 1 items carry an id, which updateShoppingList uses as
		// material_id when it is numeric.
		if (cookDetail.zhuliaos != null && cookDetail.zhuliaos.size() > 0) {
			for (int i = 0; i < cookDetail.zhuliaos.size(); i++) {
				ZhuliaoInfo info = cookDetail.zhuliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.title = info.title;
				item.unit = info.num;
				item.id = info.id;
				item.type = 1;
				item.category = info.category;
				item.is_c = info.is_c;
				list.add(item);
			}
		}
		if (cookDetail.tiaoliaos != null && cookDetail.tiaoliaos.size() > 0) {
			for (int i = 0; i < cookDetail.tiaoliaos.size(); i++) {
				FuliaoInfo fuliao = cookDetail.tiaoliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.title = fuliao.title;
				item.unit = fuliao.unit;
				item.category = fuliao.category;
				item.type = 2;
				item.is_c = fuliao.is_c;
				list.add(item);

			}
		}
		if (cookDetail.fuliaos != null && cookDetail.fuliaos.size() > 0) {
			for (int i = 0; i < cookDetail.fuliaos.size(); i++) {
				FuliaoInfo fuliao = cookDetail.fuliaos.get(i);
				shoppingItemInfo item = new shoppingItemInfo();
				item.type = 3;
				item.title = fuliao.title;
				item.unit = fuliao.unit;
				item.category = fuliao.category;
				item.is_c = fuliao.is_c;
				list.add(item);
			}
		}
	}

	public void hideKeyboard() {
		// Uses the create-menu input to get the window token; before that dialog has been opened
		// commentInput is null and nothing happens.
		View view = commentInput;
		if (view != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void speakText(boolean isStart, String text) {
		// The text goes through TextUtils2.convertNumbersInText before speaking. An empty result
		// returns at once, so even a stop request needs non-empty text, and nothing happens while
		// speechSynthesizer is null. A non-zero start code is shown as a toast; the end of speech
		// arrives in speechListener.
		String speakText = TextUtils2.convertNumbersInText(text);
		if (speakText.equals("")) {
			return;
		}
		if (speechSynthesizer != null) {
			if (isStart) {
				speakText = TextUtils2.convertNumbersInText(speakText);
				int code = speechSynthesizer.startSpeaking(speakText, speechListener);
				if (code != 0) {
					showToast("语音合成失败,错误码: " + code);
				}
			} else {
				speechSynthesizer.stopSpeaking();
			}
		}
	}

	private void showToast(String msg) {
		// Reuses one Toast so that repeated messages replace each other, and posts the update to
		// the UI thread.
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		final String finalMsg = msg;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast.setText(finalMsg);
				toast.show();
			}
		});

	}

	public void updateShoppingList() {
		// Writes run on worker threads and report through shoppingListHandler. Removing deletes
		// every row of the dish and sends the deleted count with code 201.
		if (isInShoppingList) {
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "remove_shopinglist_click");
			new Thread() {
				@Override
				public void run() {
					int count = db.delete("shopping_list", "dish_id = ?", new String[] { dishId });
					Message msg = Message.obtain();
					msg.what = 201;
					msg.arg1 = count;
					shoppingListHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// 需要更新购物清单
			new Thread() {
				@Override
				public void run() {

					// Adding inserts one row per ticked item together with the dish's details.
					// When no item is ticked, result stays 0 and the handler shows nothing.
					if (paragraphAdapter != null && paragraphAdapter.getItems() != null && paragraphAdapter.getItems().size() > 0) {
						int result = 0;
						for (int i = 0; i < paragraphAdapter.getItems().size(); i++) {
							shoppingItemInfo item = paragraphAdapter.getItems().get(i);
							if (item.ischeck) {
								ContentValues values = new ContentValues();
								int mid;
								// material_id is the ingredient id when a type 1 id is numeric.
								// Other items use the current time in seconds plus the index, so
								// items of one batch get different ids; at time T, items 0 and 2
								// get T and T + 2.
								if (item.type == 1) {
									try {
										mid = Integer.parseInt(item.id);
									} catch (NumberFormatException e) {
										mid = (int) (System.currentTimeMillis() / 1000) + i;
									}
								} else {
									mid = (int) (System.currentTimeMillis() / 1000) + i;
								}
								values.put("material_id", mid);
								values.put("dish_id", dishId);
								values.put("dish_name", cookDetail.dish_name);
								values.put("material_name", item.title);
								values.put("material_count", item.unit);
								values.put("material_type_name", item.category);
								values.put("is_c", item.is_c);
								values.put("bought", 0);
								values.put("cook_step", cookDetail.step);
								values.put("cook_time", cookDetail.make_time);
								values.put("dish_kouwei", cookDetail.kouwei);
								values.put("cook_gongyi", cookDetail.gongyi);
								values.put("titlepic", cookDetail.titlepic);
								values.put("rate", cookDetail.rate);
								values.put("is_video", (cookDetail.video == null || TextUtils.isEmpty(cookDetail.video.src)) ? 0 : 1);

								// Example: three ticked items whose second insert fails give
								// result 1 and then -1, which stays; the handler then shows
								// nothing.
								long res = db.insert("shopping_list", null, values);
								// once an insert has failed (-1) the failure is kept
								if (result != -1) {
									if (res > 0) {
										result = 1;
									} else {
										result = (int) res;
									}
								}
							}

						}
						Message m = new Message();
						m.what = 200;
						m.arg1 = result;
						shoppingListHandler.sendMessage(m);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CookDetailActivity.this, "没有相关食材哦~", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}.start();
		}
	}

	public void showBottomAds() {
		// Shows the bottom ad pager from the ad configuration: the "wenzhang_detail" entry for
		// articles and "recipe_detail2" for recipes. It needs is_show 1 and the global
		// showBottomAd flag.
		if (AdConfigManager.getAdResult() != null && AdConfigManager.getAdResult().obj != null && AdConfigManager.getAdResult().obj.ad_map != null && AdConfigManager.getAdResult().obj.ad_map.size() > 0) {
			adInfo = null;
			if ("0".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("wenzhang_detail");
			} else if ("1".equals(cookDetail.is_recipe)) {
				adInfo = AdConfigManager.getAdResult().obj.ad_map.get("recipe_detail2");
			}
			if (adInfo != null && adInfo.is_show == 1) {
				if (AppConfig.showBottomAd == false) {
					// 无广告
				} else {
					adContainer.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = adContainer.getLayoutParams();
					try {
						// The height is the screen width divided by scale. Example: scale "6.4" on
						// a 1080 px screen gives 168 px. An unparsable scale hides the container.
						if (adInfo != null && !TextUtils.isEmpty(adInfo.scale)) {
							if (params == null) {
								params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtils.dipToPx(this, 60.0F));
							}
							params.height = (int) (screenWidth2 / Float.parseFloat(adInfo.scale));
						}
					} catch (NumberFormatException e) {
						adContainer.setVisibility(View.GONE);
					} catch (NullPointerException e) {
						adContainer.setVisibility(View.GONE);
					}

					adContainer.setLayoutParams(params);
					if ((adInfo.ads != null && adInfo.ads.size() > 0)) {
						List<View> images = new ArrayList<View>();
						ArrayList<NewADEntry> adEntries = new ArrayList<NewADEntry>();
						boolean enableScroll = false;
						// One ad, or more than four, is added once and does not loop; two to four
						// ads are added twice and the adapter loops.
						if ((adInfo.ads.size() > 4 || adInfo.ads.size() == 1)) {
							enableScroll = false;
							addAdEntries(images, adEntries);
						} else {
							enableScroll = true;
							addAdEntries(images, adEntries);
							addAdEntries(images, adEntries);
						}

						adAdapter = new ImagePagerAdapter(this, images, adEntries, enableScroll, imageLoader);
						adPager.setAdapter(adAdapter);

						if (images.size() > 0) {
							// The start page is 21000 less 2100 % size. Example: 8 pages give
							// 21000 - 4 = 20996.
							adPager.setCurrentItem(21000 - 2100 % images.size());
						}

						adIndicator.setViewPager(adPager);
						adIndicator.invalidate();
						adIndicator.requestLayout();

						TrackingUtils.reportTracking(this, adInfo.ads.get(0).pv_trackingURL);
						adIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int pos) {
								// Page positions map back to entries with pos % entries.size(),
								// and each selected ad's view is tracked.
								pos = pos % adAdapter.entries.size();

								StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "viewpager_bottom_adv_pageSelected" + pos);
								NewADEntry entry = adAdapter.entries.get(pos);
								TrackingUtils.reportTracking(CookDetailActivity.this, entry.pv_trackingURL);
							}

							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});

						// Same touch handling as the shop banner: the first MOVE stops auto-scroll
						// (isLoading marks it), a horizontal move over 20 px keeps the parent from
						// taking the gesture, and UP or CANCEL restarts the timer.
						adPager.setOnTouchListener(new View.OnTouchListener() {
							float startX, startY;

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									isAdTouching = true;
									adPager.requestDisallowInterceptTouchEvent(false);
									startX = event.getRawX();
									startY = event.getRawY();
									break;
								case MotionEvent.ACTION_MOVE:
									isAdTouching = true;
									if (!isLoading) {
										isLoading = true;
										startX = event.getRawX();
										startY = event.getRawY();
										cancelAdTimer();
									}
									if (Math.abs(startX - event.getRawX()) > 20) {
										// 左右
										adPager.requestDisallowInterceptTouchEvent(true);
									}

									break;

								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									isAdTouching = false;
									isLoading = false;
									adPager.requestDisallowInterceptTouchEvent(false);
									startAdTimer();
									break;
								}
								return false;
							}
						});
						startAdTimer();
					} else {
						adContainer.setVisibility(View.GONE);
					}
				}

			} else {
				adContainer.setVisibility(View.GONE);
			}
		}
	}

	private void addAdEntries(List<View> images, List<NewADEntry> adEntries) {
		// Builds one page per ad whose click_type is not 10, and adds the entry to adEntries in
		// the same order so that page and entry positions match. The analytics suffix uses the
		// ad's index in the full list, so skipped ads leave gaps in it.
		for (int i = 0; i < adInfo.ads.size(); i++) {
			final NewADEntry item = adInfo.ads.get(i);
			if(item.click_type == 10){
				continue;
			}
			adEntries.add(item);
			View image = View.inflate(this, R.layout.item_pager_adv_, null);
			ItemInfo info = new ItemInfo();
			info.type = i;
			info.position = item.click_type;
			info.title = pageName;
			info.url = "bottom_ads_click_";
			image.setOnClickListener(new ClickInfoListener(this, cookDetail.dish_name, item.jump, pageName, "bottom_ads_click_" + i,item.click_trackingURL));
			image.setTag(info);
			images.add(image);
		}
	}

	public void cancelAdTimer() {
		// Cancelling also clears the field, so the start methods can always create a fresh timer.
		if (adTimer != null) {
			adTimer.cancel();
			adTimer = null;
		}
	}

	public void cancelTopicTimer() {
		if (topicTimer != null) {
			topicTimer.cancel();
			topicTimer = null;
		}
	}

	public void startAdTimer() {
		// Every 5 s, after a first 5 s delay, the pager moves one page forward on the UI thread
		// unless an ad is being touched, the pager is fake-dragging or the activity is finishing.
		// An indicator with no pages ends the timer.
		cancelAdTimer();
		adTimer = new Timer();
		adTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (adIndicator.pageCount == 0) {
					adTimer.cancel();
				} else if (!isAdTouching && !adPager.isFakeDragging() && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int newPos = adPager.getCurrentItem();
							adPager.setCurrentItem(newPos + 1, true);
							adIndicator.setCurrentItem((newPos + 1) % adIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	public void startTopicTimer() {
		// Same 5 s schedule for the centre shop banner; the banner's touch listener cancels it
		// while a finger moves it.
		cancelTopicTimer();
		topicTimer = new Timer();
		topicTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (centerAdIndicator.pageCount == 0) {
					// 停止定时器
					topicTimer.cancel();
				} else if (!isAdTouching && !centerAdPager.isFakeDragging() && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int newPos = centerAdPager.getCurrentItem();
							centerAdPager.setCurrentItem(newPos + 1, true);
							centerAdIndicator.setCurrentItem((newPos + 1) % centerAdIndicator.pageCount);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	/**
	 * Auto-scroll timer of the centre shop banner.
	 */
	private Timer topicTimer;

	/**
	 * Ad entry chosen by showBottomAds, whose ads addAdEntries reads.
	 */
	private NewADInfo adInfo;

	private synchronized void initSpeechSynthesizer() {
		// Marks the synthesizer as created and sets voice, speed 50, volume 80 and the cloud
		// engine. The cloud engine needs a connection, which togglePlay checks before calling
		// this.
		hasPendingUpdate = true;
		speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null);
		speechSynthesizer.setParameter("voice_name", "xiaoqi");

		// 设置合成语速
		speechSynthesizer.setParameter("speed", "50");
		// 设置合成音量
		speechSynthesizer.setParameter("volume", "80");
		speechSynthesizer.setParameter("engine_type", "cloud");
	}

	public void Measure(View view) {
		// Measures the view with both sizes UNSPECIFIED, so getMeasuredWidth and getMeasuredHeight
		// give its natural size before layout.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}

	@Override
	protected void onStop() {
		// Stopping destroys the synthesizer and clears hasPendingUpdate, so the next playback
		// builds a new one; the labels and the selected state of the top buttons are reset.
		if (speechSynthesizer != null) {
			isPlaying = false;
			speechSynthesizer.stopSpeaking();
			hasPendingUpdate = false;
			speechSynthesizer.destroy();
			speechSynthesizer = null;
			if (playButtonText != null) {
				playButtonText.setText("语音播放");
			}
			mMoreButton.setSelected(false);
			favButton.setSelected(false);
		}
		super.onStop();
		// The ad timers are stopped while the activity is not visible. onRestart starts them again.
		cancelAdTimer();
		cancelTopicTimer();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies again the button alphas last computed by onScroll and restarts the auto-scroll
		// timers; the shop banner timer restarts only when showShops has built a list.
		backButton.getBackground().setAlpha(scrollY);
		backButton2.getBackground().setAlpha(maxScroll);
		startAdTimer();
		if (shopList != null) {
			startTopicTimer();
		}
	}

	@Override
	public void finish() {
		// Pending requests are cancelled by URL and the loading indicator is closed before the
		// activity finishes.
		UILApplication.dataManager.cancelRequest("http://api101.recipe-app.example/v5/recipe_news.php");
		UILApplication.dataManager.cancelRequest("http://api.recipe-app.example/v5/do_fav_recipe.php");
		closeLoading();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The call-state listener that togglePlay registered is removed with LISTEN_NONE.
		if (phoneListener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		super.onDestroy();
	}


	/**
	 * 检查网络是否可用.
	 * 
	 * @return the boolean
	 */
	@Override
	public boolean isNetWork(Context context) {
		// True when any network that ConnectivityManager reports is connected; a missing manager,
		// a null list or an exception gives false.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		try {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info == null) {
				return false;
			}
			for (NetworkInfo infonet : info) {
				if (infonet.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	protected void onResume() {
		// Collect and shopping-list state are read again because other screens may have changed
		// them. The page start is logged with the dish id and a timestamp.
		checkCollectState();
		StatisticsHelper.logTongjiEvent(this, pageName, dishId + "," + "pageStart" + "," + System.currentTimeMillis());
		StatisticsHelper.recordEvent(pageName);
		StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "page_show");
		super.onResume();
		refreshShoppingState();
	}

	@Override
	protected void onPause() {

		// Logs the page end, pauses speech and resets both play labels.
		StatisticsHelper.logTongjiEvent(this, pageName, dishId + "," + "pageEnd" + "," + System.currentTimeMillis());
		StatisticsHelper.recordPageView(pageName);
		super.onPause();
		if (speechSynthesizer != null) {
			speechSynthesizer.pauseSpeaking();
		}
		if (playButtonText != null) {
			playButtonText.setText("语音播放");
		}
		if(playStepText!= null){
			playStepText.setText("播放此步骤");
		}
	}
	private Dialog menuDialog;
	/**
	 * Call-state listener registered by togglePlay and removed in onDestroy.
	 */
	private PhoneStateListener phoneListener;
	AlertDialog noticeDialog;
	boolean pendingFlag;
	private void togglePlay(int viewId, String playText) {
		// When something is playing, the same text is passed to speakText to stop it, and the
		// state and top buttons are reset. The view id only selects the analytics event.
		if (isPlaying) {
			if (viewId == R.id.ll_play_text_menu_item) {
				StatisticsHelper.logEvent(this,pageName,"more_text_stop_play_click");
			} else if (viewId == R.id.ll_cook_step_play) {
				StatisticsHelper.logEvent(this,pageName,"step_text_stop_play_click");
			}
			speakText(false, playText);
			isPlaying = false;
			playingStep = null;
			mMoreButton.setSelected(false);
			favButton.setSelected(false);
			return;
		}
		// Starting needs a connection. The synthesizer is created on first use, and a call-state
		// listener is registered only once.
		if (!isNetWork(CookDetailActivity.this)) {
			Toast.makeText(CookDetailActivity.this, "吃得太撑，稍后再试吧",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (viewId == R.id.ll_play_text_menu_item) {
			StatisticsHelper.logEvent(this,pageName,"more_text_start_play_click");
		} else if (viewId == R.id.ll_cook_step_play) {
			StatisticsHelper.logEvent(this,pageName,"step_text_start_play_click");
		}
		if(!hasPendingUpdate){
			initSpeechSynthesizer();
		}
		// A call-state listener is registered once, so CookDetailPhoneListener can react
		// to phone calls during playback.
		TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		if (phoneListener == null) {
			phoneListener = new CookDetailPhoneListener(this);
			tManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// isPlaying is set before speaking starts.
		isPlaying = true;
		speakText(true, playText);
		mMoreButton.setSelected(true);
		favButton.setSelected(true);
	}

	public void showStepDialog() {
		// Built once; later calls only restyle it for the current mode and show it again. Its
		// actions read currentStep, which showStepMode sets before this call and the dismiss
		// listener clears.
		if (menuDialog == null) {
			menuDialog = new Dialog(activity,
					R.style.mydialog2);
			menuDialog.show();
			dialogWindow = menuDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.setContentView(R.layout.dialog_cook_step);
			menuDialog.setCanceledOnTouchOutside(true);
			
			View modeItem = dialogWindow.findViewById(R.id.ll_cook_step_mode);
			indicatorView = dialogWindow.findViewById(R.id.ll_step_root);
			imageLeft = (ImageView) indicatorView.findViewById(R.id.iv_cook_step_mode);
			imageRight = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_quizzing);
			imageCenter = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_play);
			imageExtra = (ImageView)indicatorView.findViewById(R.id.iv_cook_step_report);
			// Rounded 4 dp backgrounds for day and night, swapped on every showing.
			normalBackground = new GradientDrawable();
			int r = DensityUtils.dpToPx(this, 4.0F);
			normalBackground.setCornerRadius(r);
			normalBackground.setColor(Color.parseColor("#ffffff"));
			normalBackground.setStroke(1, Color.parseColor("#ffffff"));
			nightBackground = new GradientDrawable();
			nightBackground.setCornerRadius(r);
			nightBackground.setColor(Color.parseColor("#252525"));
			View questionItem = dialogWindow
					.findViewById(R.id.ll_cook_step_quizzing);
			View vDishReport = dialogWindow
					.findViewById(R.id.ll_cook_step_report);
			View vPlayStepText = dialogWindow
					.findViewById(R.id.ll_cook_step_play);
			
			playStepText = (TextView) dialogWindow.findViewById(R.id.tv_step_play);
			labelText =  (TextView)dialogWindow.findViewById(R.id.tv_cook_step_mode);
			stepQuizText = (TextView)dialogWindow.findViewById(R.id.tv_cook_step_quizzing);
			hintText = (TextView)dialogWindow.findViewById(R.id.tv_cook_step_report);
			// 图解大图
			modeItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentStep != null && currentStep.isStep) {
						if (currentStep.stepNo > 0) {
							StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_mode_click");
							Intent stepModeInten = new Intent(
									CookDetailActivity.this,
									CookStepKitchenModeActivity.class);
							stepModeInten.putExtra("dish_id", dishId);
							stepModeInten.putExtra("step_number",
									currentStep.stepNo);
							stepModeInten.putExtra("steps_json",
									cookDetail.zuofa_str);
							stepModeInten.putExtra("dish_name",
									cookDetail.dish_name);
							stepModeInten.putExtra("newsphoto",
									cookDetail.newsphoto);
							stepModeInten.putExtra("share_long_img",
									cookDetail.share_long_img);
							stepModeInten.putExtra("share_long_img_pre",
									cookDetail.share_long_img_pre);
							startActivity(stepModeInten);
						}
					}
					menuDialog.dismiss();
				}

			});
			
			// 提问
			questionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// TextUtils2.dialogShowing keeps a second login dialog from opening while one
					// is showing; the step dialog stays open in that case.
					if(UserSession.getInstance().userInfo == null && !TextUtils2.dialogShowing){
						TextUtils2.dialogShowing = true;
						TextUtils2.showLoginDialog(activity, 2, null,null);
					}else{
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_query_click");
						Intent stepQuizzingIntent = new Intent(activity,CookStepQueryActivity.class);
						stepQuizzingIntent.putExtra("dish_id", dishId);
						if (currentStep != null) {
							stepQuizzingIntent.putExtra("stepNo",currentStep.stepNo);
						}
						startActivity(stepQuizzingIntent);
						menuDialog.dismiss();
					}
					
				}
			});
			// 我有话说
			vDishReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							DishCommentReportActivity.class);
					if (currentStep != null) {
						intent.putExtra("stepNo", currentStep.stepNo);
					}
					intent.putExtra("dish_id", dishId);
					StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"cook_step_report_click");
					intent.putExtra("report_type", "dish_step");
					startActivity(intent);
					
					menuDialog.dismiss();
				}
			});
			// 手机播放当前步骤
			vPlayStepText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the step's first text paragraph. Any current speech is stopped first.
					// A different step then starts through togglePlay, since isPlaying was just
					// set false, and becomes playingStep; tapping the step that is playing only
					// stops it.
					if (currentStep != null && currentStep.text.size() > 0) {
						CookDetailCookingParagraph paragraph = currentStep.text.get(0);
						if(paragraph != null && !CommonUtils.isBlank(paragraph.content)){
							speakText(false, paragraph.content);
							isPlaying = false;// 变成将要播放状态
							if(playButtonText != null){
								playButtonText.setText("播放语音");
								if(AppConfig.nightMode){
									if(detailFiller.playIcon != null){
										detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon_night);
									}
								}else{
									if(detailFiller.playIcon != null){
										detailFiller.playIcon.setBackgroundResource(R.drawable.top_play_icon);
									}
								}
							}
							if(currentStep != playingStep){
								togglePlay(v.getId(), paragraph.content);
								playingStep = currentStep;
							}else{
								playingStep = null;
							}
						}
					}
					menuDialog.dismiss();
				}
			});
		
		}
		if(AppConfig.nightMode){
			indicatorView.setBackgroundDrawable(nightBackground);
			imageLeft.setBackgroundResource(R.drawable.step_big_pic_icon_night);
			imageRight.setBackgroundResource(R.drawable.step_tiwen_icon_night);
			imageCenter.setBackgroundResource(R.drawable.step_play_icon_night);
			imageExtra.setBackgroundResource(R.drawable.step_rep_icon_night);
			playStepText.setTextColor(grayColor);
			labelText.setTextColor(grayColor);
			stepQuizText.setTextColor(grayColor);
			hintText.setTextColor(grayColor);
		}else{
			playStepText.setTextColor(Color.BLACK);
			labelText.setTextColor(Color.BLACK);
			stepQuizText.setTextColor(Color.BLACK);
			hintText.setTextColor(Color.BLACK);
			imageLeft.setBackgroundResource(R.drawable.step_big_pic_icon);
			imageRight.setBackgroundResource(R.drawable.step_tiwen_icon);
			imageCenter.setBackgroundResource(R.drawable.step_play_icon);
			imageExtra.setBackgroundResource(R.drawable.step_rep_icon);
			indicatorView.setBackgroundDrawable(normalBackground);
		}
		// Set on every showing; it clears currentStep when the dialog closes.
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				currentStep = null;
			}
		});
		menuDialog.show();

	}

	private void setStarLevel(int grade) {
		// Shows the first grade of the five star icons; any grade outside 0 to 5 shows all five.
		switch (grade) {
		case 0:
			iconPrev.setVisibility(View.GONE);
			iconNext.setVisibility(View.GONE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 1:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.GONE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 2:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.GONE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 3:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.GONE);
			iconMore.setVisibility(View.GONE);
			break;
		case 4:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.GONE);
			break;
		case 5:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.VISIBLE);
			break;
		default:
			iconPrev.setVisibility(View.VISIBLE);
			iconNext.setVisibility(View.VISIBLE);
			iconPlay.setVisibility(View.VISIBLE);
			iconShare.setVisibility(View.VISIBLE);
			iconMore.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void showTextSizeDialog() {

		// Built once. The slider has three stops (0, 50 and 100) for steps 0, 1 and 2, with 16, 18
		// and 20 sp preview text. The step is stored in the "text_standard" preference and applied
		// to the page when the dialog closes.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity,
					R.style.mydialog);
			loadingDialog.show();
			Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ViewGroup.LayoutParams.FILL_PARENT;
			lp.height = ViewGroup.LayoutParams.FILL_PARENT;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
			dialogWindow.setContentView(R.layout.dialog_cook_text_change);
			loadingDialog.setCanceledOnTouchOutside(true);
			prevStepText = (TextView) dialogWindow
					.findViewById(R.id.tv_text_preview_1);
			nextStepText = (TextView) dialogWindow
					.findViewById(R.id.tv_text_preview_2);
			progressBar = (SeekBar) dialogWindow
					.findViewById(R.id.sb_text_change);
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					applyTextSize();
				}
			});

			dialogWindow.findViewById(R.id.ll_title_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_close");
							loadingDialog.dismiss();
						}
					});
			TextView tvMiddle = (TextView) dialogWindow
					.findViewById(R.id.tv_title_middle);
			tvMiddle.setText("字体预览");
			TextView tvRight = (TextView) dialogWindow
					.findViewById(R.id.tv_title_right);
			tvRight.setText("");
			switch (textSizeStep) {
			case 0:
				progressBar.setProgress(0);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				break;
			case 1:
				progressBar.setProgress(50);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				break;
			case 2:
				progressBar.setProgress(100);
				prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				break;
			default:
				break;
			}

			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					// Snapping: above 25 and below 47, or above 52 up to 75, goes to 50; above 75
					// goes to 100; 25 or less goes to 0; 47 to 52 keep the previous step. Example:
					// 60 becomes 50 and step 1, and 80 becomes 100 and step 2.
					int progreess = progressBar.getProgress();
					if ((progreess > 25 && progreess < 47)
							|| (progreess > 52 && progreess <= 75)) {
						progressBar.setProgress(50);
						textSizeStep = 1;
					} else if (progreess > 75) {
						progressBar.setProgress(100);
						textSizeStep = 2;
					} else if (progreess <= 25) {
						textSizeStep = 0;
						progressBar.setProgress(0);
					}
					switch (textSizeStep) {
					case 0:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						break;
					case 1:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						break;
					case 2:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						break;
					default:
						break;
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("text_standard", textSizeStep);
					editor.commit();

				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1,
						boolean arg2) {
					// setProgress calls this method again with the snapped value. 50 falls in the
					// 47 to 52 gap, and 0 or 100 are already set, so the second pass changes
					// nothing further; each pass commits the preference.
					if ((arg1 > 25 && arg1 < 47) || (arg1 > 52 && arg1 <= 75)) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_mol");
						progressBar.setProgress(50);
						textSizeStep = 1;
					} else if (arg1 > 75) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_max");
						progressBar.setProgress(100);
						textSizeStep = 2;
					} else if (arg1 <= 25) {
						StatisticsHelper.logEvent(CookDetailActivity.this,pageName,"font_change_min");
						textSizeStep = 0;
						progressBar.setProgress(0);
					}
					switch (textSizeStep) {
					case 0:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						break;
					case 1:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						break;
					case 2:
						prevStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						nextStepText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						break;
					default:
						break;
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("text_standard", textSizeStep);
					editor.commit();
				}
			});
		}
		loadingDialog.show();
	}
	private void applyTextSize() {
		// Applies baseTextSize + 2 * textSizeStep to the tip texts in tagViews and to the
		// description; notifyDataSetChanged makes the step rows rebind.
		int leftSize = (baseTextSize + 2 * textSizeStep);
		for (TextView textView : tagViews) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftSize);
		}
		descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, leftSize);
		stepAdapter.notifyDataSetChanged();
	}
	public void loadPage(final String downUrl, final int shareType) {
		// Makes sure the long share image is on disk before sharing. A preference named after the
		// URL records a completed download, and only a file with that flag is shared directly.
		if (CommonUtils.isBlank(downUrl)) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
		}
		showLoading();
		downloadManager = new ImageCache(this);
		boolean existKey = preferences.getBoolean(downUrl, false);
		File file = downloadManager.getCacheFile(downUrl);
		if (existKey && file.exists()) {
			closeLoading();
			shareLongImage(downloadManager.getCachePath(downUrl), shareType);
		} else {
			// a cached file without the "downloaded" flag is incomplete
			if (!existKey && file.exists()) {
				file.delete();
			}
			// Downloads on a worker thread. On success the flag is stored before shareLongImage
			// gets the cached path; on failure a toast is shown.
			new Thread() {
				@Override
				public void run() {
					boolean flag = downloadManager.downloadImage(downUrl);
					if (flag) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								closeLoading();
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean(downUrl, true);
								editor.commit();
								shareLongImage(downloadManager.getCachePath(downUrl),shareType);
							}
						});

					} else {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								closeLoading();
								Toast.makeText(activity, "分享失败",Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			}.start();
		}
	}

	public void shareLongImage(final String desc, int id) {

		// desc is the path of the downloaded long image, and id is the clicked share row, which
		// picks the target.
		if (CommonUtils.isBlank(cookDetail.share_long_img)) {
			Toast.makeText(activity, "数据出错", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (id) {
		// The WEIXIN and WEIXIN_CIRCLE targets share only that image, and status 200 counts as
		// success.
		case R.id.ll_cook_share_weixin:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixin_share_longpic_click");
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.a(new UMImage(activity,desc));
			socialService.a(weixinContent);

			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.WEIXIN,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {

						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity ret) {
							if (stCode == 200){
								Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
								StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixin_share_longpic_Complete");
							}
						}
					});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
				.show();
			break;

		case R.id.ll_cook_share_weixin_quan:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixinquan_share_longpic_click");
			CircleShareContent circleShareContent = new CircleShareContent();
			circleShareContent.a(new UMImage(activity,desc));
			socialService.a(circleShareContent);
			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SocializeListeners.SnsPostListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(SHARE_MEDIA platform, int stCode,
								SocializeEntity ret) {
							if (stCode == 200){
								Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
								StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "weixinquan_share_longpic_Complete");

							}
						}
					});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
				.show();
			break;

		case R.id.ll_cook_share_xinlang:
			StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "sina_share_longpic_click");

			// The SINA target shares the dish name with the long image URL as text, plus the cover
			// photo rather than the downloaded file; status 5016 is reported as already shared.
			SinaShareContent sinaContent = new SinaShareContent();
			sinaContent.d(cookDetail.dish_name + " " + cookDetail.share_long_img);

			sinaContent.a(new UMImage(this,cookDetail.newsphoto));

			socialService.a(sinaContent);
			if (NetStateCache.isNetworkConnected(activity))
				socialService.b(activity, SHARE_MEDIA.SINA,
						new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int stCode, SocializeEntity ret) {
								if (stCode == 200) {
									StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_complete");
									Toast.makeText(activity, "分享成功",
											Toast.LENGTH_SHORT)
											.show();
								} else if (stCode == 5016) {
									StatisticsHelper.logEvent(activity, pageName, "sina_share_longpic_error");
									Toast.makeText(activity, "您已分享过这个菜谱了",
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			else
				Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT)
						.show();
			break;

		}
	}


	public void applyAlpha(int alpha) {

		// Fades the floating bottom menu: backgrounds get the alpha directly, and text colours get
		// it as their alpha channel. The RGB values match grayColor, brownColor, redColor and
		// mColorDarkGray, and the collect label uses the collected colour while isHighlighted is
		// true.
		actionLayout.getBackground().setAlpha(alpha);
		commentIcon3.getBackground().setAlpha(alpha);
		backButton3.getBackground().setAlpha(alpha);
		pauseIcon.getBackground().setAlpha(alpha);


		if (AppConfig.nightMode){
			commentLabel.setTextColor(Color.argb(alpha, 112, 112, 112));
			servingsText.setTextColor(Color.argb(alpha, 112, 112, 112));
			if (isHighlighted)
				collectLabel.setTextColor(Color.argb(alpha, 147, 86, 86));
			else
				collectLabel.setTextColor(Color.argb(alpha, 112, 112, 112));

		}else {
			commentLabel.setTextColor(Color.argb(alpha, 102, 102,102));
			servingsText.setTextColor(Color.argb(alpha, 102, 102,102));
			if (isHighlighted)
				collectLabel.setTextColor(Color.argb(alpha, 255, 76, 57));
			else
				collectLabel.setTextColor(Color.argb(alpha, 102, 102,102));
		}

		divider.getBackground().setAlpha(alpha);

	}

	/**
	 * 购物清单adapter
	 */
	class ShoppingAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list itself, so the ticks set here are what updateShoppingList reads
		 * back through getItems.
		 */
		ArrayList<shoppingItemInfo> items;

		public ShoppingAdapter(ArrayList<shoppingItemInfo> items) {
			super();
			this.items = items;
		}

		public ArrayList<shoppingItemInfo> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(CookDetailActivity.this, R.layout.item_cook_shopping, null);
			}

			// Rows are recycled. Each bind sets the text, selected state and checkbox from the
			// item, and a row click flips ischeck and redraws the list.
			shoppingItemInfo item = items.get(position);

			TextView title = (TextView) v.findViewById(R.id.tv_name);
			TextView unit = (TextView) v.findViewById(R.id.tv_unit);
			CheckBox check = (CheckBox) v.findViewById(R.id.cb_selet_cook_cailiao);

			title.setText(item.title);
			unit.setText(item.unit);
			title.setSelected(item.ischeck);
			unit.setSelected(item.ischeck);

			check.setChecked(item.ischeck);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsHelper.logEvent(CookDetailActivity.this, pageName, "shopping_select_click");
					items.get(position).ischeck = !items.get(position).ischeck;
					notifyDataSetChanged();
				}
			});

			return v;
		}
	}


}
