/*
 * Text and settings helpers. toChineseNumber turns a non-negative number into Chinese numerals
 * using the digit and unit tables, and convertNumbersInText filters a string and passes every
 * digit run through it. The other methods stand alone: a timestamp, ASCII stripping, opening
 * system settings screens, TTS and preference checks, a login prompt dialog, asset reading and red
 * highlighting.
 */
package com.caltarel.meishi.util;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.ui.LoginActivityV2;
import com.caltarel.meishi.ui.SMSRegisterActivity;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils2 {
	private static final String[] digitNames = new String[] { "零", "一", "二", "三",
        "四", "五", "六", "七", "八", "九" };
	private static final String[] unitNames = new String[] { "十", "百", "千", "万", "亿" };			// 单位字符
	/**
	 * The pattern's grouping size is 4, so 123456789 formats as 1,2345,6789, giving one group per
	 * 万 or 亿 step, with at most one fraction digit.
	 */
	private static final NumberFormat decimalFormat = new DecimalFormat("#,####.#");				// 数字格式，每4位加一个","，按万为单位分组

	/**
	 * 将数字转换成中文数字表示
	 * 
	 * @param input
	 * @return
	 */
	public static String toChineseNumber(double input) {
		// Only positive infinity exceeds Double.MAX_VALUE, so infinity and negative input return
		// null.
		if(input > Double.MAX_VALUE || input < 0) {
			return null;
		}
		String temp = decimalFormat.format(input);						// 按4位一组格式化
		// The fraction is rounded to one digit before it is cut off, so 12.3 gives 12 but 12.96
		// formats as 13.
		if(temp.indexOf(".") != -1) {									// 去掉小数部分
			temp = temp.substring(0, temp.indexOf("."));
		}
		StringBuffer result = new StringBuffer(0);						// 新建可编辑字符串
		String[] unitParts = temp.split(",");							// 按,来进行分组，这样对后续数字排序提供了方便
		for (int i = 0; i < unitParts.length; i++) {					// 按每个4位数依次处理
			for (int j = 0; j < unitParts[i].length(); j++) {
				int value = Integer.parseInt(String.valueOf(unitParts[i].charAt(j)));			// 提取当前4位数中的每个数字
				int unitOffset = unitParts[i].length();			
				result.append(digitNames[value]);														// 添加对应位置上的数字
				// unitOffset - 2 - j picks the 十/百/千 unit by the digit's distance from the group's
				// end. In a 4-digit group, j = 0, 1, 2 give indices 2, 1, 0 and j = 3 gives none,
				// and zero digits get no unit. For 22 this yields 二十二.
				result.append((unitOffset - 2 - j) >= 0 && value > 0 ? unitNames[unitOffset - 2 - j] : "");	 // 添加单位字符
				if(j == unitParts[i].length() - 1) {													// 处理万位以及亿位上的单位
					// (i + length) is odd for a group followed by 亿 and even for one followed by
					// 万. With 3 groups the first gets 亿, the second 万, and the last nothing.
					if((i + unitParts.length) % 2 == 0) {												// 按分组位置决定加万还是亿
						result.append(i == unitParts.length - 1 ? "" : unitNames[3]);					// 不是最后一组时加上万
					} else {
						result.append(i == unitParts.length - 1 ? "" : unitNames[4]);					// 不是最后一组时加上亿
					}
				} 
			}
		}
		// Tidies zeros: for 10005 the loop builds 一万零零零五, which the first rule reduces to 一万零五.
		String str = result.toString()
				.replaceAll(digitNames[0] + "{2,}", digitNames[0]) 		// 两个以上“零”---> “零”
				.replaceAll(digitNames[0] + unitNames[3] + "{1}", unitNames[3])	// “零万”---> “万”
				.replaceAll(digitNames[0] + unitNames[4] + "{1}", unitNames[4])	// “零亿”---》“亿”
				.replaceAll(unitNames[4] + unitNames[3] + "{1}", unitNames[4]); // “亿万”---》“亿”
		// Drops one trailing 零, so 10 becomes 一十 and 0 becomes the empty string.
		if(str.lastIndexOf(digitNames[0]) == str.length() - 1) {		// 最后一个数字为0，则删除数字0
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
	 * 获取当前时间戳
	 * 
	 * @return
	 */
	public static String currentTimestamp() {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// callers. The milliseconds follow the seconds after a colon.
		Date date = new Date();
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		return formater.format(date);
	} 
	
	/**
	 * 替换文本中的数字为汉字表示
	 * 
	 * @param originalText
	 * @return
	 */
    public static String convertNumbersInText(String originalText) {
		if(originalText == null || "".equals(originalText)) {
			return "";
		}
		// ASCII commas become full-width. Every character outside the kept set (CJK ideographs,
		// digits, dashes, tildes, 。.、， and ℃) is removed, ℃ is spelt out, and dashes or tildes
		// become 到. So 3-5℃ ends up as 3到5摄氏度.
		originalText = originalText
				   .replaceAll(",","，")
				   .replaceAll("[^-－~～，。.、℃\u4E00-\u9FA50-9]", "")
				   .replaceAll("℃", "摄氏度")
				   .replaceAll("[-|－|~|～]", "到");					// 转换一部分特殊字符
		Pattern pattern = Pattern.compile("-?\\d+");
		Matcher matcher = pattern.matcher(originalText);
		// The matcher scans the string as it was before the loop, and each replaceFirst swaps the
		// first remaining copy of that digit run in the updated text. So 3到5摄氏度 becomes 三到五摄氏度,
		// while 1.5 is two runs and becomes 一.五.
		while (matcher.find()) {
			String integer = matcher.group();
			originalText = originalText.replaceFirst(
					integer, toChineseNumber(Double.parseDouble(integer)));
		}     
		return originalText;
	}
    
    /**
     * Removes every character outside the printable ASCII range (0x20-0x7E).
     * @param input the string to be converted, may be null.
     * @return The converted string, or null if input is null.
     */
    public static String stripNonAscii(String input) {
        return input != null ? input.replaceAll("[^ -~]", "") : input;
    }
    
    public static void main(String[] args) {
		toChineseNumber(22);
	}
    
    /**
     * 启动输入法配置设置界面
     */
    public static void openInputMethodSettings(Context context) { 
        Intent intent = new Intent(); 
        try { 
        	// API levels above 13 open the input-method settings activity, and older ones the
        	// voice input/output settings. If startActivity throws for either, the action-based
        	// intent is tried, and a second failure is only printed.
        	if (isIcsOrLater()) {
        		intent.setComponent(new ComponentName( 
        				"com.android.settings", 
        				"com.android.settings.Settings$InputMethodAndLanguageSettingsActivity")); 
			}
        	else {
        		intent.setComponent(new ComponentName( 
    					"com.android.settings", 
    					"com.android.settings.VoiceInputOutputSettings")); 
        	}
			context.startActivity(intent); 
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Intent intent2 = new Intent();
	        	intent2.setAction("com.android.settings.VOICE_INPUT_OUTPUT_SETTINGS");
	        	context.startActivity(intent2);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} 
     } 
    
    public static boolean isIcsOrLater() {
    	return Build.VERSION.SDK_INT > 13;
    }
    
    public static void openTtsSettings(Context context) {
    	try {
    		Intent intent = new Intent();
    		intent.setAction("com.android.settings.TTS_SETTINGS");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    // 判断当前应用是否是默认的TTS引擎
    public static boolean isDefaultTtsEngine(Context context, TextToSpeech tts) {
    	boolean res = false;
    	try {
    		// Any exception from the engine query, including one from a null tts, leaves the
    		// result false.
    		res = context.getPackageName().equals(tts.getDefaultEngine());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return res;
    }

	// 读取配置中移动网络下的访问模式设置是否为"true"
	public static boolean isAccessNetworkInMobile(Context context) {
		// A missing key reads as "" and counts as false.
		String mode = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("access_network_mode_in_mobile", "");
		// The value must be stored as a string; SharedPreferences throws ClassCastException if the
		// key holds another type.
		return "true".equals(mode);
	}
	
	public static interface LoginAction{
		public void onLogin();
	}
	public static interface RegisterAction{
		public void onRegister();
	}
	
	/**
	 * Within this class it is only ever set, to false, by showLoginDialog's dismiss listener.
	 */
	public static boolean dialogShowing = false;
	
	/**
	 * The content view is set before show and findViewById, so the buttons exist when listeners
	 * are attached. vid 1 to 4 selects a background image, and any other value keeps the layout's
	 * own. Each button dismisses the dialog after acting. A null loginAction starts
	 * LoginActivityV2, and a null registerAction starts SMSRegisterActivity with title extras.
	 */
	public static void showLoginDialog(final Context context, int vid, final LoginAction loginAction, final RegisterAction registerAction){
		final Dialog dialog = new Dialog(context, R.style.login_translucent);
		
		dialog.setContentView(R.layout.dialog_login_go);
		dialog.show();
		
		View btnsView = dialog.findViewById(R.id.rl_btns);
		if(btnsView != null){
			btnsView.setBackgroundResource(R.drawable.shape_bg_while);
		}
		
		ImageView ivLoginDialogBg = (ImageView) dialog.findViewById(R.id.iv_login_dialog_bg);
		switch (vid) {
		case 1:
			ivLoginDialogBg.setImageResource(R.drawable.login_box_bg1);
			break;
		case 2:
			ivLoginDialogBg.setImageResource(R.drawable.login_box_bg2);
			break;
		case 3:
			ivLoginDialogBg.setImageResource(R.drawable.login_box_bg3);
			break;
		case 4:
			ivLoginDialogBg.setImageResource(R.drawable.login_box_bg4);
			break;

		default:
			break;
		}
		
		dialog.findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loginAction != null){
					loginAction.onLogin();
				}else{
					Intent intent = new Intent(context, LoginActivityV2.class);
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_zhuce).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(registerAction != null){
					registerAction.onRegister();
				}else{
					Intent intent = new Intent(context, SMSRegisterActivity.class);
					intent.putExtra("title", "注册饭友圈");
					intent.putExtra("pre_title", "返回");
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.iv_x).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
	}
	
	public static String readAssetText(Context context, String filename, String charset){
		String res = "";
		
		try {
			InputStream in = context.getAssets().open(filename);
			// The buffer is sized by available() and filled by a single read. Any exception,
			// including an unsupported charset name, is printed, and the method returns the empty
			// string.
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer, 0, lenght);
			res = new String(buffer, charset);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return res;
	}
	 
	public static SpannableStringBuilder highlightText(TextView ts){
		// 将文本中第9到13个字符设为红色
		SpannableStringBuilder style=new SpannableStringBuilder(ts.getText().toString());   
		// The span covers indices 9 to 12, with the end exclusive; text shorter than 13 characters
		// makes setSpan throw IndexOutOfBoundsException.
		style.setSpan(new ForegroundColorSpan(Color.RED),9,13,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		ts.setText(style);
		
		return style;
	}
}
