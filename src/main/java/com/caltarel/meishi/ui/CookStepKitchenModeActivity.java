/*
 * Shows a recipe's cooking steps one per page in a full-screen pager and lets the cook page
 * through them, scroll, close or hear the current step read aloud, by touch or by spoken command.
 * onCreate turns the steps JSON extra into one model per step number, builds an offline command
 * grammar for the speech recognizer and creates a cloud speech synthesizer. onResume starts
 * listening, and each final non-empty recognition result starts the next listen. Recognized
 * commands move the pager or drive setSpeaking, which speaks currentStepText, the text kept in
 * step with the selected page; the play icon's tag string and the speaking and voiceBusy flags
 * record whether speech is on. onStop halts both engines, and onDestroy releases them along with
 * any call-state listener.
 */
package com.caltarel.meishi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import c.a.a.a.c_2;

import com.google.gson.Gson;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.CookStepPagerAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.api.ResultParser;
import com.caltarel.meishi.listeners.CookStepPhoneListener;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.DialogHelper;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.mode.CookDetailCookingParagraph;
import com.caltarel.meishi.mode.CookingStepHolder;
import com.caltarel.meishi.mode.CookingStepKitchenMode;
import com.umeng.socialize.utils.i;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements View.OnClickListener so one onClick dispatches by view id for the ask, share, play
 * and report views; stepContentView and pageDataLayout are registered too but reach the default
 * branch, while the close button and prompt image use their own anonymous listeners.
 */
public class CookStepKitchenModeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Page key for the click events logged with it; several other events pass the same literal
	 * "msj4_recipeStepBrowse" directly.
	 */
	private String statsPageName = "msj4_recipeStepBrowse";
	public Context context = this;
	
	 //-------------------------图片加载工具
	 public ImageLoaderHelper placeholderImage = new ImageLoaderHelper(R.drawable.loading_common_img);

    public LinearLayout headLayout;
	ViewPager viewPager;
	public TextView currentPageView;
	private TextView stepLabelView;
	private TextView stepContentView;
	public TextView totalPageView;
	private ImageView promptImage;
	public View closeButton;
	
	View voiceHelpView;
	AlertDialog voiceHelpDialog;
	
	View playLayout;
	ImageView playIcon;
	TextView playText;

	public ImageButton reportButton;
	/** 屏幕宽 高  密度 */
    public int screenWidth,screenHeight,screenDensityDpi;
    
	/** 底部线性布局 */
	 public  LinearLayout pageDataLayout, bottomToolsLayout; 
	
	 /** 底部菜单 */
	 public View bottomMenu;
	View extraView;
	public CookStepPagerAdapter adapter;
	Toast toast;
	Gson jsonParser;
	public String dishId;
	private String preTitle;
	String stepsJson;
	int startStepNumber;
	
	
	// ----------------------Data
		
	List<CookDetailCookingParagraph> paragraphs = new ArrayList<CookDetailCookingParagraph>();
	/**
	 * Zero-based pager position of the shown page; the ask and report actions read stepModes at
	 * this index to get the step number.
	 */
	public int currentPage = 0;
	public boolean pageChanged = false;
	/**
	 * Pager height in pixels, also the distance the spoken scroll command moves a step page.
	 */
	private int contentHeight;

	/**
	 * One entry per step number that had at least one paragraph, in ascending step order; built by
	 * showSteps and read by page changes, clicks and voice commands.
	 */
	private ArrayList<CookingStepKitchenMode> stepModes;
	/**
	 * Number of real step pages; positions at or beyond it are treated as the finished-dish page.
	 */
	public int stepCount;
	Handler handler = new Handler();
	
	// --------------------------- Voice recognize and synthesize
	
	private SharedPreferences prefs;
	String ttsRolesFile = "tts_roles_bin.zip";
	String ttsVoiceFile = "female_2m.bin";
	String ttsNetFile = "net.bin-20130815";
	String ttsResFile = "res.bin-20130815";
	public SpeechSynthesizer synthesizer;
	
	/**
	 * Mirrors voiceBusy and the play icon's tag; setSpeaking and setTtsState update all three
	 * together.
	 */
	public AtomicBoolean speaking = new AtomicBoolean();
	
	public String currentStepText = "";
	String finishOnClose = "";	// "false" keeps this activity open on the spoken close command
	/**
	 * Pager position the spoken next and previous commands jump to; showSteps starts it at
	 * startStep-1 and onPageSelected sets it to page+1, one past the page just shown.
	 */
	public int currentStepIndex = 0;
    private String grammarText=null;
	private SpeechRecognizer speechRecognizer;// 语音识别对象。完成语音到文本的转换。
	// 返回结果格式
    private String resultType = "json";
    
    // 本地语法文件
    private String grammarContent = null;

    // 本地语法构建路径
    private String grammarBuildPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/msc"+"/"+"test";

    /**
     * Passed to the recognizer as engine_type and to ResultParser, and checked by grammarListener,
     * which stores a grammar id only for "cloud".
     */
    private String engineType = "local";//指定模式,默认为本地模式
	
	    // 函数调用返回值
	int grammarErrorCode = 0;
	
	private final String grammarIdKey = "grammar_abnf_id";
	private final String grammarType = "bnf";	
	
	/**
	 * True while speech playback was last requested; when set, page changes leave the play icon
	 * alone and unrecognized voice input does not stop playback.
	 */
	boolean voiceBusy = false;
	/**
	 * One-shot guard for resetPlayIcon; within this class only that method assigns it, and only to
	 * true.
	 */
	boolean playIndicatorReset;
	boolean ttsPlaying = false;
	PhoneStateListener phoneListener;
	/**
	 * ViewPager's internal overscroll glow, read by reflection in showSteps; a glow still
	 * animating on the right edge means the user pulled past the last page.
	 */
	private EdgeEffectCompat rightEdgeEffect;
	private EdgeEffectCompat leftEdgeEffect;
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(c_2.a(newBase));
	}
	

	/**
	 * Order matters here: bindViews and the viewPager lookup must run before showSteps, which
	 * writes to those views, and the synthesizer and playIcon must exist before onStart calls
	 * setSpeaking(false).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kitchenmode);
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensityDpi = metrics.densityDpi;//获取屏幕密度
		
		toast = Toast.makeText(CookStepKitchenModeActivity.this, "", Toast.LENGTH_LONG);
		dishId = getIntent().getStringExtra("dish_id");
		preTitle = getIntent().getStringExtra("pre_title");
		stepsJson = getIntent().getStringExtra("steps_json");
		// Without step data there is nothing to page through; finishing inside onCreate makes the
		// platform skip onStart and onResume and go to onDestroy, where the null checks cover the
		// engines not yet created.
		if(stepsJson==null){
			finish();
			return;
		}
		
		// Step numbers in the extra are 1-based; with no extra the first step is shown.
		startStepNumber = getIntent().getIntExtra("step_number", 1);
		jsonParser = new Gson();
		
		bindViews();
		speechRecognizer = SpeechRecognizer.createRecognizer(CookStepKitchenModeActivity.this, initListener); // 识别对象初始化
		grammarText = TextUtils2.readAssetText(CookStepKitchenModeActivity.this, "call.bnf", "utf-8");	// 离线命令词
		// grammarContent gets a copy of the asset text; buildGrammar copies it again before each
		// build.
		grammarContent = new String(grammarText);
		buildGrammar();
	
		initTts();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bottomMenu = findViewById(R.id.menu_bottom);
		 DensityUtils.adjustForDensity(bottomMenu);
		 // Height left for the pager once the bottom menu and status bar are taken off, e.g. a
		 // 1920 px screen with a 150 px menu and a 60 px status bar gives 1710 px.
		 contentHeight = screenHeight - bottomMenu.getMeasuredHeight()-getStatusBarHeight(CookStepKitchenModeActivity.this);
		 viewPager.getLayoutParams().height = contentHeight;

		 showSteps(stepsJson, startStepNumber);
		 playLayout = findViewById(R.id.ll_play);
		 playLayout.setOnClickListener(this);
		 playText = (TextView) findViewById(R.id.tv_play);
		 playIcon = (ImageView) findViewById(R.id.iv_play);
		 closeButton = findViewById(R.id.iv_close);
		 closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				synchronized (stopFlag) {
					stopFlag.set(true);
					stopFlag.notifyAll();
                }
				StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, statsPageName, "right_top_back");
				finish();
			}
		});
		 
		 // FIRST_COME_IN in the "config" preferences moves from its default 1 to 2 on the first
		 // visit and stays 2 afterwards.
		 prefs = getSharedPreferences("config", MODE_PRIVATE);
			int firstComeIn = prefs.getInt("FIRST_COME_IN", 1);
			SharedPreferences.Editor editor = prefs.edit();
			if(firstComeIn==1){
				editor.putInt("FIRST_COME_IN", 2);
				editor.commit();
			}
	}
	
	/**
	 * Looks up the step labels, text, prompt image, report button and bottom layouts, and
	 * registers this activity as click listener on the ask, share, text, report and page-data
	 * views.
	 */
	public void bindViews(){
		currentPageView = (TextView) findViewById(R.id.tv_current_page_number);
		stepLabelView=(TextView) findViewById(R.id.tv_string_step);
		
		// --------------------------- content view
		stepContentView = (TextView) findViewById(R.id.tv_page_data);
		promptImage = (ImageView) findViewById(R.id.iv_prompt);
		reportButton = (ImageButton) findViewById(R.id.iv_report);
		totalPageView = (TextView) findViewById(R.id.tv_total_page_number);
		
		voiceHelpView = findViewById(R.id.ll_voice_order_help);
		// --------------------------- 提问 长图
		LinearLayout  exitLayout= (LinearLayout) findViewById(R.id.ll_bigpic_qiut);
		LinearLayout  saveLayout= (LinearLayout) findViewById(R.id.ll_bigpic_save);
		
		// --------------------------- bottom layout
		pageDataLayout = (LinearLayout) findViewById(R.id.ll_page_data);
		// Drawable alpha runs from 0 to 255, so 80 leaves the background about a third opaque.
		pageDataLayout.getBackground().setAlpha(80);// 背景透明度
		bottomToolsLayout  = (LinearLayout) findViewById(R.id.ll_bottom_tools);
		
		headLayout = (LinearLayout) findViewById(R.id.ll_cookbigpic_heads);
		
		exitLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);

		stepContentView.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		pageDataLayout.setOnClickListener(this);
			
		
	}
	/**
	 * Starts every visible period with playback off, which also sets the play icon and its tag to
	 * "false" before any click reads it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setSpeaking(false);
	}
	
	
	/**
	 * Groups the flat paragraph list by step number, installs the pager adapter, jumps to
	 * startStep and wires the page-change handling; startStep is 1-based and must name an existing
	 * step.
	 */
	private void showSteps(String stepsJson, final int startStep){
		// The extra holds a bare JSON array, so it is wrapped as {"steps":[...]} for Gson to fill
		// CookingStepHolder.steps.
		CookingStepHolder stepsHolder = jsonParser.fromJson("{\"steps\":"+stepsJson+"}", CookingStepHolder.class);
		i.a("cook", "{\"steps\":"+stepsJson+"}");
		CookingStepKitchenMode[] stepModesTemp = null;
		if(stepsHolder.steps != null && stepsHolder.steps.size() > 0){
			// One slot per paragraph, indexed by step number minus one, so paragraphs of the same
			// step land in the same slot whatever their order in the list.
			stepModesTemp = new CookingStepKitchenMode[stepsHolder.steps.size()];
			for(int index = 0; index < stepsHolder.steps.size(); index++){
				CookDetailCookingParagraph paragraph = stepsHolder.steps.get(index);
				
				int stepIndex = 0;
				try{
					stepIndex = Integer.parseInt(paragraph.step);
				}catch (NumberFormatException e) {
					;
				}
				
				// A missing, non-numeric, zero or negative step number leaves stepIndex at or
				// below 0, and the paragraph is dropped.
				if(stepIndex <= 0){
					continue;
				}
				// Paragraph type dt "0" is text and "1" is a picture; the first paragraph of a
				// step creates its model, later text is appended to text_contet after a comma, and
				// pictures after the first go to pic. Example: step "1" text "Wash rice", step "1"
				// picture, step "1" text "Soak" gives text_contet "Wash rice,Soak" with the
				// picture as firstPic.
				if(stepModesTemp[stepIndex-1] == null){
					stepModesTemp[stepIndex-1] = new CookingStepKitchenMode();
					stepModesTemp[stepIndex-1].stepNo = stepIndex;
					if("0".equals(paragraph.dt)){
						stepModesTemp[stepIndex-1].text.add(paragraph);
						stepModesTemp[stepIndex-1].text_contet = paragraph.d;
					}else if("1".equals(paragraph.dt)){
						stepModesTemp[stepIndex-1].firstPic = paragraph;
					}
				}else{
					if("0".equals(paragraph.dt)){
						stepModesTemp[stepIndex-1].text.add(paragraph);
						stepModesTemp[stepIndex-1].text_contet += (","+paragraph.d);
					}else if("1".equals(paragraph.dt)){
						if(stepModesTemp[stepIndex-1].firstPic == null){
							stepModesTemp[stepIndex-1].firstPic = paragraph;
						}else{
							stepModesTemp[stepIndex-1].pic.add(paragraph);
						}
					}
				}
				
			}
		}
		
		// Drops the empty slots so positions are contiguous: four paragraphs covering steps 1 and
		// 2 fill slots 0 and 1 of a four-slot array, and stepModes ends with two entries.
		if(stepModesTemp != null && stepModesTemp.length > 0){
			stepModes = new ArrayList<CookingStepKitchenMode>();
			for (int i = 0; i < stepModesTemp.length; i++) {
				if(stepModesTemp[i] != null)
					stepModes.add(stepModesTemp[i]);
			}
			System.gc();
		}

		// Seeds the text the play button will speak for the starting page, since onPageSelected
		// only runs on later changes.
		currentStepText = stepModes.get(startStep-1).text_contet;
		adapter = new CookStepPagerAdapter(CookStepKitchenModeActivity.this, stepModes, dishId);
		viewPager.setAdapter(adapter);
		//反射获取viewPager的边缘效果对象（放在viewPager.setAdapter（）方法后面）
		try {
				//取得该控件的类
				Class<?> barrr = viewPager.getClass();
				//取得 字段
				Field leftEdgeField = barrr
				.getDeclaredField("mLeftEdge");
				Field rightEdgeField = barrr
				.getDeclaredField("mRightEdge");

				//判断是否为空
				if (leftEdgeField != null  && rightEdgeField != null) {

					//设置可访问
					leftEdgeField.setAccessible(true);
					rightEdgeField.setAccessible(true);
					//获得特定的值
					leftEdgeEffect = (EdgeEffectCompat) leftEdgeField
					.get(viewPager);
					// Only rightEdgeEffect is read afterwards, in onPageSelected; if the fields
					// cannot be found or read, the exception is printed and both stay null, which
					// turns the last-page toast off.
					rightEdgeEffect = (EdgeEffectCompat) rightEdgeField
					.get(viewPager);
					
				}

				}catch (Exception e) {
					e.printStackTrace();
					
				}
		// The start page is set before the page-change listener is attached, so this jump fires no
		// onPageSelected; the page labels are filled at the end of this method instead.
		viewPager.setCurrentItem(startStep-1);
		// Shows the tip of the starting step; onPageSelected installs a listener for the new page
		// when that page has a tip.
		promptImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogHelper.showCookingTip(context, stepModes.get(startStep-1));
			}
		});
		// Each text paragraph of the starting step sets the prompt icon's visibility from whether
		// its tip has a non-empty image, title or content.
		for(int i=0;i<stepModes.get(startStep-1).text.size();i++){
			CookDetailCookingParagraph paragraph = stepModes.get(startStep-1).text.get(i);
			if(paragraph.stips!=null
					 &&(!TextUtils.isEmpty(paragraph.stips.image)||!TextUtils.isEmpty(paragraph.stips.title)||!TextUtils.isEmpty(paragraph.stips.content))){
				promptImage.setVisibility(View.VISIBLE);
			}else{
				promptImage.setVisibility(View.GONE);
			}
		}
		// Keeps labels, step text, prompt icon and playback state in step with the page the user
		// or a voice command lands on.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int page) {
				
				StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "pageSelected_"+page);

				headLayout.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.VISIBLE);
				pageChanged = true;
				
				// While speech is requested the icon is left as is; otherwise resetPlayIcon may
				// turn an animating icon back to idle.
				if(!voiceBusy){
					resetPlayIcon();
					
				}
				currentStepText = "";
				currentPage = page;
				currentStepIndex = page+1;
				// Getting here with the right glow still animating means the user overscrolled at
				// the end, so a last-page toast is shown.
				if(rightEdgeEffect!=null&&!rightEdgeEffect.isFinished()){
					Toast.makeText(context, "最后一页了亲", Toast.LENGTH_SHORT).show();
				}
				// Pages beyond the step list, such as the finished-dish page, skip the
				// step-specific setup.
				if(page < adapter.getCount() && page < stepModes.size()){
					pageDataLayout.setVisibility(View.VISIBLE);
					bottomToolsLayout.setVisibility(View.VISIBLE);
					reportButton.setVisibility(View.VISIBLE);
					stepLabelView.setText("步骤");
					totalPageView.setText("/"+ stepCount);

					currentStepText = stepModes.get(page).text_contet;

					if (!CommonUtils.isBlank(stepModes.get(page).text_contet)) {
						// A text starting with "null" loses its first five characters, the word
						// and the comma after it, so "null,Stir well" shows as "Stir well"; string
						// concatenation yields such a prefix if text_contet is still null when
						// ","+d is appended.
						if(stepModes.get(page).text_contet.startsWith("null"))
							stepContentView.setText(stepModes.get(page).text_contet.substring(5,stepModes.get(page).text_contet.length()));
						else
							stepContentView.setText(stepModes.get(page).text_contet);
					} else {
							stepContentView.setText("");
					}
					
					List<CookDetailCookingParagraph> text = stepModes.get(page).text;
					for(int i=0;i<text.size();i++){
						CookDetailCookingParagraph paragraph = text.get(i);
						if(paragraph.stips!=null&&
								(!TextUtils.isEmpty(paragraph.stips.image)||
								!TextUtils.isEmpty(paragraph.stips.title)||!TextUtils.isEmpty(paragraph.stips.content))){
							promptImage.setVisibility(View.VISIBLE);
							promptImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DialogHelper.showCookingTip(context, stepModes.get(page));
								}
							});
						}else{
							promptImage.setVisibility(View.GONE);
						}
						
					}
				}
				currentPageView.setText((page+1)+"");
				// With 5 steps, position 5 shows as page 6 and is relabeled as the finished dish,
				// with the step labels and bottom tools hidden.
				if(page+1 > stepCount) {
					currentPageView.setText("成品图");
					totalPageView.setText("");
					stepLabelView.setText("");
					pageDataLayout.setVisibility(View.GONE);
					bottomToolsLayout.setVisibility(View.GONE);
					reportButton.setVisibility(View.GONE);
				}
				
			}
				
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Positions are zero-based while startStep is 1-based; stepCount is set here, after the
		// listener, and every later page change reads it.
		currentStepIndex = currentPage = startStep-1;
		stepCount = stepModes.size();
		currentPageView.setText(startStep+"");
		totalPageView.setText("/"+stepCount);
	}

	/**
	 * Starting at the content root, recycleView passes the view to recycleImageView, which clears
	 * the image only when the view itself is an ImageView.
	 */
	private void recycleImages(){
		View view = findViewById(android.R.id.content);
		if(view != null)
			recycleView(view);
	}
	
	private void recycleView(View view){
		if(view instanceof ViewGroup){
			recycleImageView((ViewGroup)view);
		}else{
			recycleImageView(view);
		}
	}
	private void recycleImageView(View views){
		if(views instanceof ImageView){
			ImageView imageView = (ImageView) views;
			imageView.setImageResource(0);
			imageView.setImageDrawable(null);
		}
	}
	/**
	 * Raises stopFlag under its own monitor and wakes any thread waiting on it, as the close
	 * button and back key do.
	 */
	@Override
	protected void onPause() {
		StatisticsHelper.recordPageView("msj4_recipeStepBrowse");
		super.onPause();
		

		synchronized (stopFlag) {
			stopFlag.set(true);
			stopFlag.notifyAll();
        }
		
	}

	/**
	 * Puts back the last step text after returning to the activity, logs the page view and
	 * restarts listening, which onStop cancelled.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		
		pageDataLayout.setAlpha(80);// 背景透明度
		if(!CommonUtils.isBlank(currentStepText)) {
			if(currentStepText.startsWith("null")) {
				stepContentView.setText(currentStepText.substring(5,currentStepText.length()));
			} else {
				stepContentView.setText(currentStepText);
			}
		}
		StatisticsHelper.recordEvent("msj4_recipeStepBrowse");
		StatisticsHelper.logEvent(CookStepKitchenModeActivity.this,"msj4_recipeStepBrowse",
				"page_show");
		super.onResume();
		// startListening does nothing while the recognizer is already listening, so repeated
		// resumes do not start a second session.
		startListening();
		StatisticsHelper.resumeStats(CookStepKitchenModeActivity.this);
	}
	/**
	 * Playback is switched off first so the icon and flags match, then the synthesizer and
	 * recognizer are stopped; onResume restarts the recognizer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		setSpeaking(false);
		if(synthesizer!=null){
			synthesizer.pauseSpeaking();
			synthesizer.stopSpeaking();
		}
		if(speechRecognizer!=null){
		    speechRecognizer.stopListening();
		    speechRecognizer.cancel();
		}
		System.gc();

	}
	/**
	 * Releases both speech engines and unregisters the call-state listener the play button may
	 * have registered, so the telephony service stops calling into this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(speechRecognizer!=null){
			speechRecognizer.destroy();
		}
		if(synthesizer!=null){
			synthesizer.destroy();
		}
		if(phoneListener!=null){
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		finish();
		recycleImages();
	}
	/**
	 * Back raises stopFlag and finishes, then still passes the key on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	synchronized (stopFlag) {
        		stopFlag.set(true);
        		stopFlag.notifyAll();
            }
        	finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The empty body gives focus changes no effect and skips the superclass call.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
	
	/**
	 * Only creates and configures the synthesizer; it must run before the first setSpeaking call,
	 * which uses synthesizer directly when turning playback off.
	 */
	public void initTts(){
		initSynthesizer();
	}
	
	
	/**
     * 参数设置
     * 
     * @return
     */
    public boolean configureRecognizer() {
        // 清空参数
        speechRecognizer.setParameter("params", null);
        // 设置识别引擎
        speechRecognizer.setParameter("engine_type", engineType);
        // The "params" clear above drops every earlier setting, so each call reapplies the full
        // set: engine, the asset resource from getAsrResourcePath, build path, JSON results, the
        // grammar named "call" and the threshold value.
        speechRecognizer.setParameter("asr_res_path", getAsrResourcePath());
        // 设置语法构建路径
        speechRecognizer.setParameter("grm_build_path", grammarBuildPath);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", resultType);
        speechRecognizer.setParameter("local_grammar", "call");
        speechRecognizer.setParameter("mixed_threshold", "30");
        // Always returns true; the callers in this class ignore the value.
        return true;
    }

    
    /**
     * Compiles the command grammar from call.bnf with build-only settings, reports a non-zero
     * return code in a toast, then switches the recognizer to the recognition settings;
     * grammarListener receives the build result.
     */
    public void buildGrammar() {
       grammarContent = new String(grammarText);

        // 设置参数
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("text_encoding", "utf-8");
        speechRecognizer.setParameter("engine_type", engineType);
        speechRecognizer.setParameter("grm_build_path", grammarBuildPath);
        speechRecognizer.setParameter("asr_res_path", getAsrResourcePath());

		// grammarErrorCode is shared with startListening, so it only holds the code of the most
		// recent call.
		grammarErrorCode = speechRecognizer.buildGrammar(grammarType, grammarContent, grammarListener);
		if (grammarErrorCode != 0) {
			showToast("语法构建失败,错误码：" + grammarErrorCode);
		}

        configureRecognizer();
    }
    
    /**
     * Called from onResume, after each final recognition result and on error 20005, so the
     * recognizer keeps taking commands; configureRecognizer runs before each session.
     */
    private void startListening(){
		if (null != speechRecognizer && !speechRecognizer.isListening()) {
			configureRecognizer();
			grammarErrorCode = speechRecognizer.startListening(recognizerListener);
			if (grammarErrorCode != 0) {
				showToast("识别失败,错误码: " + grammarErrorCode);
			}
		}
	}
	
	/**
	 * Creates the synthesizer with no init listener and sets voice, speed and volume; synthesis
	 * runs on the cloud engine, which is why the play paths check for a network first.
	 */
	private void initSynthesizer(){
		//1.创建SpeechSynthesizer对象
		synthesizer = SpeechSynthesizer.createSynthesizer(CookStepKitchenModeActivity.this, null);
		//2.合成参数设置
		synthesizer.setParameter("voice_name", "xiaoqi"); //设置发音人
		synthesizer.setParameter("speed", "50");//设置语速
		
		synthesizer.setParameter("volume", "80");//设置音量
		
		//3.设置云端合成
		synthesizer.setParameter("engine_type", "cloud");
	} 
	
	/**
	 * 设置状态
	 * @param state
	 */
	public void setSpeaking(boolean state) {
		// Sets the atomic flag, voiceBusy and the play icon tag to the same state; true starts the
		// icon animation and speaks currentStepText after TextUtils2.convertNumbersInText, false
		// stops any speech and restores the idle icon and white label.
		speaking.set(state);
		voiceBusy = state;
		// The tag holds the text "true" or "false"; onClick and resetPlayIcon read it to decide
		// whether playback is on.
		playIcon.setTag(state+"");
		String text = TextUtils2.convertNumbersInText(currentStepText);
		if(state) {
			playIcon.setImageResource(R.drawable.anim_play_kitchenmode);
			if(playIcon.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)playIcon.getDrawable()).start();
			if(synthesizer!=null)
				synthesizer.startSpeaking(text, synthesizerListener);
		}else{
			if(synthesizer.isSpeaking())
				synthesizer.stopSpeaking();
			if(playIcon.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)playIcon.getDrawable()).stop();
			playIcon.setImageResource(R.drawable.cook_bigpic_tts);
			playText.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 设置朗读状态
	 * @param state
	 */
	public void setTtsState(boolean state) {
		// Same as setSpeaking except that it also tracks ttsPlaying and uses a different idle icon
		// when stopped.
		speaking.set(state);
		voiceBusy = state;
		playIcon.setTag(state+"");
		String text = TextUtils2.convertNumbersInText(currentStepText);
		if(state) {
			ttsPlaying = true;
			playIcon.setImageResource(R.drawable.anim_play_kitchenmode);
			if(playIcon.getDrawable() instanceof AnimationDrawable){
				((AnimationDrawable)playIcon.getDrawable()).start();
			}
				
			if(synthesizer!=null){
				synthesizer.startSpeaking(text, synthesizerListener);
			}
			
		}else{
			ttsPlaying = false;
			if(synthesizer.isSpeaking())
				synthesizer.stopSpeaking();
			if(playIcon.getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable)playIcon.getDrawable()).stop();
			playIcon.setImageResource(R.drawable.bofanggrey84_icon);
			playText.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Only completion is handled: when synthesis completes, whatever error it reports, playback is
	 * switched off so the icon returns to idle.
	 */
	SynthesizerListener synthesizerListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakResumed() {
		}
		
		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
		}
		
		@Override
		public void onSpeakPaused() {
		}
		
		@Override
		public void onSpeakBegin() {
		}
		
		@Override
		public void onEvent(int state, int arg1, int arg2, Bundle arg3) {
			
		}
		
		@Override
		public void onCompleted(com.iflytek.cloud.SpeechError arg0) {
			ttsPlaying = false;
			setSpeaking(false);
		}
		
		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
			
		}
	};
	
	/**
	 * 停止朗读
	 */
	public void resetPlayIcon(){
		// Runs its body at most once: after the first call the guard is true and later page
		// changes no longer reset the icon.
		if(!playIndicatorReset){// 是否停止过朗读
			playIndicatorReset = true;
			// Only an icon tagged "true" is stopped and retagged "false"; speaking and voiceBusy
			// are left unchanged.
			if("true".equals(playIcon.getTag().toString())){
				if(playIcon.getDrawable() instanceof AnimationDrawable)
					((AnimationDrawable)playIcon.getDrawable()).stop();
				playIcon.setImageResource(R.drawable.cook_bigpic_tts);
				playIcon.setTag("false");
				playText.setTextColor(getResources().getColor(R.color.white));
			}
			
		}
	}
	
	/**
	 * Builds the bottom-anchored help dialog once and reuses it; show() comes before the window is
	 * sized and given its content view, and the close icon only dismisses it, so the next call
	 * just shows it again.
	 */
	private void showVoiceHelp(){
		if(voiceHelpDialog == null){
			voiceHelpDialog = new AlertDialog.Builder(this).create();
			voiceHelpDialog.show();
			Window window = voiceHelpDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			window.setContentView(R.layout.dialog_voice_help);
			window.setWindowAnimations(R.style.mystyle);
			voiceHelpDialog.setCanceledOnTouchOutside(true);
			
			window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(voiceHelpDialog!=null&&voiceHelpDialog.isShowing()){
						voiceHelpDialog.dismiss();
					}
				}
			});
		}else{
			voiceHelpDialog.show();
		}
		
	}
	
	
	/**
	 * Each branch logs an analytics event before acting; the voice-help case only logs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_voice_order_help:
				StatisticsHelper.logEvent(this, "msj4_recipeStepBrowse", "show_voice_help_click");
				break;
			case R.id.ll_bigpic_qiut://提问
				StatisticsHelper.logEvent(context, statsPageName,
						"bigpic_dish_quiz_click");
				 // With no logged-in user, and no dialog flagged by TextUtils2.dialogShowing, the
				 // login screen opens instead of the question screen.
				 if (UserSession.getInstance().userInfo == null && !TextUtils2.dialogShowing ) {
					Intent intent = new Intent(CookStepKitchenModeActivity.this, LoginActivityV2.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(context, CookStepQueryActivity.class);
					if(stepModes != null){
						intent.putExtra("dish_id", dishId);
					}
					// stepNo is the step's own number, not the pager position, so gaps stay
					// correct: with steps 1, 2 and 4, position 2 sends 4.
					intent.putExtra("stepNo", stepModes.get(currentPage).stepNo);
					startActivity(intent);
				}
				break;
			case R.id.ll_play://语音播放
				StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, statsPageName,
						"voice_play_click");
				
				// Speech comes from the cloud engine, so without an active network only a notice
				// dialog is shown.
				if (isNetworkAvailable(CookStepKitchenModeActivity.this)) {
					
					// The tag is the toggle state: "true" stops playback, anything else, including
					// a null tag that becomes "null", starts it.
					String isSpeaking = playIcon.getTag()+"";
					if("true".equals(isSpeaking)){
						setSpeaking(false);
					}else{
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
						// One phone-state listener is registered on the first start of playback.
						if(phoneListener == null){
							phoneListener = new CookStepPhoneListener(CookStepKitchenModeActivity.this);
							// Registered only for call-state changes and kept until onDestroy;
							// CookStepPhoneListener receives this activity.
							telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);//注册监听
						}
						setSpeaking(true);
					}
					
				}else{
					// The button's handler is empty, so pressing it only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("温馨提示：");
					builder.setMessage("请检查您的网络");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
	
					});
					builder.show();
				}

				break;
				
			case R.id.ll_bigpic_save://长图分享
				// The share preview opens only when the dish name, both long-image extras and
				// newsphoto are all non-empty; the dish name is passed on as "pre_title".
				if (stepModes == null ||  getIntent().getStringExtra("dish_name").equals("") || getIntent().getStringExtra("share_long_img_pre").equals("")
						||getIntent().getStringExtra("share_long_img").equals("")|| getIntent().getStringExtra("newsphoto").equals("")) {
					Toast.makeText(context, "数据出错", Toast.LENGTH_SHORT).show();
				}else {
					StatisticsHelper.logEvent(context, statsPageName, "bigpic_dish_long_pic_click");
					Intent intent = new Intent(context, CookDetailSharePreview.class);
					intent.putExtra("pre_title", getIntent().getStringExtra("dish_name"));//dish_name
					intent.putExtra("share_long_img", getIntent().getStringExtra("share_long_img"));//share_long_img
					intent.putExtra("share_long_img_pre", getIntent().getStringExtra("share_long_img_pre"));//share_long_img_pre
					intent.putExtra("newsphoto", getIntent().getStringExtra("newsphoto"));
					startActivity(intent);
				}
				
				break;
			
			case R.id.iv_report://举报
				StatisticsHelper.logEvent(context, statsPageName,
						"bigpic_dish_report_click");
				showReportPopup(v);
				break;
			default:
				break;
		}

	}


	/**
	 * Shows a small popup under the report button whose single entry opens the report screen for
	 * the current step.
	 */
	private void showReportPopup(View v){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popwindow_bigpic_report, null, false);
		LinearLayout report = (LinearLayout) view.findViewById(R.id.ll_popwindow_report);

		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false lets every touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// A transparent background; PopupWindow relies on a background drawable for dismissal on
		// outside touches on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Offsets are pixels from the anchor's bottom-left corner: 12 px left and 60 px down.
		popupWindow.showAsDropDown(v, -12, 60);

		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				StatisticsHelper.logEvent(context, statsPageName,
						"bigpic_dish_toreport_click");

				Intent intent = new Intent(context, DishCommentReportActivity.class);

				if(stepModes != null){
					intent.putExtra("dish_id", dishId);

				}
				// Sends the current step's number with report_type "dish_step", then closes the
				// popup after starting the report screen.
				intent.putExtra("stepNo", stepModes.get(currentPage).stepNo);
				//举报页面的统计点
				StatisticsHelper.logEvent(context, statsPageName,
						"cook_step_report_click");
				intent.putExtra("report_type", "dish_step");

				startActivity(intent);
				popupWindow.dismiss();

			}
		});
	}

	/**
	 * Landscape hides the bottom menu with INVISIBLE, which keeps its layout space, and portrait
	 * shows it again; this runs only when the activity is declared to handle orientation changes
	 * itself.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(bottomMenu!=null)
				bottomMenu.setVisibility(View.INVISIBLE);
			if(extraView!=null)
				extraView.setVisibility(View.INVISIBLE);

		}else{		
			if(bottomMenu!=null)
				bottomMenu.setVisibility(View.VISIBLE);
			if(extraView!=null)
				extraView.setVisibility(View.VISIBLE);
		}
		StatisticsHelper.logEvent(this, "msj4_recipeStepBrowse", "interfaceOrientation");
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available; no manager or
	 * no active network gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
		boolean is_available = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager!=null&&manager.getActiveNetworkInfo()!=null){
			is_available = manager.getActiveNetworkInfo().isAvailable();
		}
		return is_available;
	}
	
	
	/**
	 * Takes the top of the window's visible frame as the status bar height; when that is 0 it
	 * reads the platform's internal status_bar_height dimension through reflection.
	 */
	public int getStatusBarHeight(Activity activity) {
  	  Rect rect = new Rect();
  	  Window window = activity.getWindow();
  	  View decorView = window.getDecorView();//获取window的decorView
  	  decorView.getWindowVisibleDisplayFrame(rect);//获取window可视区域大小，这里会包括通知栏的高度
  	  int height = rect.top;//状态栏隐藏时为0
  	  
  	  if(height == 0) {
  		  try {
  			  Class<?> classz = Class.forName("com.android.internal.R$dimen");
  			  Object object = classz.newInstance();
  			  Field field = classz.getField("status_bar_height");
  			  int x = Integer.parseInt(field.get(object).toString());
  			  // The reflected field holds a resource id, which is turned into pixels for this
  			  // activity's display; any reflection failure is printed and leaves the result 0.
  			  height = activity.getResources().getDimensionPixelSize(x);
  		  } catch (ClassNotFoundException e) {
  			  e.printStackTrace();
  		  } catch (IllegalAccessException e) {
  			  e.printStackTrace();
  		  } catch (InstantiationException e) {
  			  e.printStackTrace();
  		  } catch (NumberFormatException e) {
  			  e.printStackTrace();
  		  } catch (IllegalArgumentException e) {
  			  e.printStackTrace();
  		  } catch (SecurityException e) {
  			  e.printStackTrace();
  		  } catch (NoSuchFieldException e) {
  			  e.printStackTrace();
  		  }
  	  }
  	  return height;
	}
	
	
	/**
	 * 语法、词典构建事件回调
	 */
	private GrammarListener grammarListener = new GrammarListener() {
		@Override
		public void onBuildFinish(String grammarId, SpeechError error) {
			// The grammar id is stored under grammar_abnf_id only for the cloud engine, so a
			// successful build with the local engine set in this class saves nothing.
			if (error == null) {
				if (engineType.equals("cloud")) {
					SharedPreferences.Editor editor = prefs.edit();
					if (!TextUtils.isEmpty(grammarId))
						editor.putString(grammarIdKey, grammarId);
					editor.commit();
				}
			}
		}
	};
	
	/**
     * 识别监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onResult(RecognizerResult result, boolean islast) {
            // Commands are compared against the text ResultParser extracts from the JSON result;
            // an empty result only switches playback off when no speech was requested.
            if (result != null && !TextUtils.isEmpty(result.getResultString())) {
            	String jsonResult =result.getResultString();
                String textResult = ResultParser.parseSpeechResultThreshold(jsonResult, engineType);
                
                // For the next-step words the target is one past the current page while that page
                // is before the last step, otherwise currentStepIndex keeps its earlier value;
                // e.g. with 5 steps on position 2 the pager moves to 3 and any reading stops.
                if("下一步".equals(textResult)||"向下".equals(textResult)||"向后".equals(textResult)){
                    if(viewPager.getCurrentItem() < stepCount-1){
                    	currentStepIndex = viewPager.getCurrentItem() +1;
                    }
                    viewPager.setCurrentItem(currentStepIndex);
                	adapter.notifyDataSetChanged();
                	setSpeaking(false);
                	StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "下一步");
                }else if("上一步".equals(textResult)||"向上".equals(textResult)||"向前".equals(textResult)){
                	// The previous-step words go one page back and stay at position 0 on the first
                	// page.
                	if(viewPager.getCurrentItem() >0){
                		currentStepIndex = viewPager.getCurrentItem() -1;
                	}else{
                		currentStepIndex = 0;
                	}
					viewPager.setCurrentItem(currentStepIndex);
					adapter.notifyDataSetChanged();
                	setSpeaking(false);
                	StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "上一步");
                }else if("关闭".equals(textResult)){
                	StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "关闭");
					if(!"false".equals(finishOnClose)){
						finish();
					}
				}else if("语音".equals(textResult)||"播放".equals(textResult)){
					// Playback by voice runs only while the current page is a real step, and
					// it needs a network connection because synthesis runs in the cloud.
					if(viewPager.getCurrentItem()<stepCount){
						// Without a network a toast is shown and playback stays off.
						if(isNetworkAvailable(CookStepKitchenModeActivity.this)){
							setSpeaking(true);
							StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "PlaySound");
						}else{
							setSpeaking(false);
							Toast.makeText(CookStepKitchenModeActivity.this, "吃得太撑，稍后再试吧", Toast.LENGTH_LONG).show();
						}
					}else{
						setSpeaking(false);
					}
                }else if("滚动".equals(textResult)){
					// The current page's view is looked up by an id equal to its position and,
					// only when it is a ScrollView, scrolled down by one pager height.
					View currentView = null;
					int currentItem = viewPager.getCurrentItem();
					if(currentItem >= 0 && currentItem < viewPager.getAdapter().getCount() ){
						View tv = (View) viewPager.findViewById(currentItem);
						if(tv instanceof ScrollView){
							currentView = tv;
						}
					}

					if(currentView instanceof ScrollView){
						ScrollView pagerView = (ScrollView) currentView;
						pagerView.smoothScrollBy(0, contentHeight);
					}
					
					setSpeaking(false);
                	StatisticsHelper.logEvent(CookStepKitchenModeActivity.this, "msj4_recipeStepBrowse", "Scroll");
                }else{
                	// Any other text stops playback only when no speech was requested, so stray
                	// words do not cut off a step being read.
                	if(!voiceBusy){// 取消正在朗读
                		setSpeaking(false);
                	}
                }
                // listen for the next command
                if(islast){
                	// Only a final result restarts listening; the next command is recognized in a
                	// new session.
                	startListening();
                }
            }else{
            	if(!voiceBusy){
            		// 取消正在朗读
            		setSpeaking(false);
            	}
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Error 20005 turns playback off and starts a new listening session; every other code
            // is shown in a toast and listening is not restarted here.
            switch (error.getErrorCode()) {
                case 20005:
					setSpeaking(false);
					startListening();
                    break;
                default:
                    showToast("onError Code：" + error.getErrorCode());
                    break;
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        	
        }
    };

	/**
     * 初始化监听器。
     */
    private InitListener initListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// A non-zero init code is shown as a toast; the recognizer is still used afterwards.
			if (code != 0) {
				showToast("初始化失败,错误码："+code);
			}
		}
    };
    
    Object lockObject = new Object();
    /**
     * Set to true and notified under its own monitor by the close button, back key and onPause.
     */
    AtomicBoolean	stopFlag = new AtomicBoolean(false);
 	/**
 	 * Reuses the single long toast from onCreate and posts the update to the UI thread, so speech
 	 * callbacks can call it from any thread.
 	 */
 	private void showToast(final String showText){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				toast.setText(showText);
				toast.show();
			}
		});
	}
 	
    // 获取识别资源路径
    private String getAsrResourcePath() {
        // Builds the path of the shared recognition resource asr/common.jet in the app's assets,
        // in the form ResourceUtil produces for the engine.
        StringBuffer tempBuffer = new StringBuffer();
        // 识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }
   
}
