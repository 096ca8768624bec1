/*
 * Sends the incoming intent's full data URI to the sso endpoint as kvs and routes the user from
 * the reply, finishing itself in every outcome. A reply whose obj carries a property map goes to
 * ClickInfoListener to open its target; any other reply opens MainActivity. Without a connection
 * no request is sent, and the user goes to MainActivity2 if its static instance is set, otherwise
 * to MainActivity. The LoadingDialogHolder shown during the request is dismissed in onDestroy.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.LoadingDialogHolder;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.ApiRequestParams;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.NetStateCache;
import com.caltarel.meishi.netresponse.SSOResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UriBaiduActivity extends Activity {

	public LoadingDialogHolder sessionHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sessionHelper = new LoadingDialogHolder(this);
		loadSso(getIntent().getDataString());
	}
	
	private void loadSso(final String kvs){
        final Context context = UILApplication.getInstance();
        if(NetStateCache.isNetworkConnected(context)){
    		sessionHelper.show();
        	List<BasicNameValuePair> urlParams = ApiRequestParams.buildCommonParams();
        	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	// On this screen, the udid part of the user agent comes straight from
        	// TelephonyManager.getDeviceId.
        	String UA = "model:android;Version:foodapp" + CommonUtils.getVersionName(this) + ";udid:" + tm.getDeviceId();
        	HashMap<String, String> headers = new HashMap<String, String>();
        	if(UserSession.getInstance().userInfo != null){
        		try {
        			if (UserSession.getInstance().userInfo != null) {
        				headers.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
        			}
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}
        	}
        	urlParams.add(new BasicNameValuePair("kvs", kvs));
        	UILApplication.dataManager.request("http://api.foodapp.example/v5/sso.php", SSOResult.class, UA, headers, urlParams, new ContextResponseListener(this, "") {
        				@Override
        				public void onBaseResponse(Object response) {
        					SSOResult result = (SSOResult)response;
        					if(result != null && result.obj != null && result.obj.property != null){
        						// The url_link entry is added to the property map first. Then
        						// onClick is called directly with a null view, so the navigation
        						// runs without any tap.
        						result.obj.property.put("url_link", "url_link");
        						new ClickInfoListener(UriBaiduActivity.this, "", result.obj, "baiduUri", "baiduUri_click", "").onClick(null);
        					}else {
        						Intent intent = new Intent(UriBaiduActivity.this, MainActivity.class);
        						startActivity(intent);
        					}
        					// Runs after either branch. The error listener below also finishes,
        					// but opens no other screen.
        					finish();
        				}
        			}, new Response.ErrorListener() {
        				@Override
        				public void onErrorResponse(VolleyError error) {
        					finish();
        				}
        			});
        } else {
            if (MainActivity2.instance == null){
                startActivity(new Intent(UriBaiduActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(UriBaiduActivity.this, MainActivity2.class));
            }
            finish();
        }
	}

	@Override
	protected void onDestroy() {
		// Every path ends in finish, so dismissing here closes the dialog however the request
		// turned out.
		sessionHelper.dismiss();
		super.onDestroy();
	}
}
