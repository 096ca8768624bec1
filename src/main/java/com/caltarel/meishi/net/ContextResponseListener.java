/*
 * Success listener that holds its Context weakly and forwards the response to onBaseResponse only
 * while that context is alive. If the context is an Activity, it must also not be finishing.
 * Before forwarding a BaseResult, it acts on server codes 11 and 10. RequestManager.cancelAll
 * calls clearContextRefrence, after which no response reaches onBaseResponse.
 */
package com.caltarel.meishi.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.caltarel.meishi.mode.TopicInfo;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.BuyHomeResult;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult;
import com.caltarel.meishi.netresponse.FragmentHomeNewResult;
import com.caltarel.meishi.netresponse.MySpaceResult;
import com.caltarel.meishi.TopGroundAdManager;

import java.lang.ref.WeakReference;

public abstract class ContextResponseListener<T> implements Response.Listener {
	
	/**
	 * Held weakly so a queued request does not keep the context reachable; set to null by
	 * clearContextRefrence.
	 */
	private WeakReference<Context> softContext;
	private String umengEvent;
	
	public void clearContextRefrence(){
		if(softContext != null){
			softContext.clear();
			softContext = null;
		}
	}
	
	public ContextResponseListener(Context context, String umengEvent){
		this.softContext = new WeakReference<Context>(context);
		this.umengEvent = umengEvent;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object response) {
		Context context = null;
		if(softContext != null){
			context = softContext.get();
		}
		
		if(context != null){
			Activity activity = null;
			// A non-Activity context, such as an application context, always passes the finishing
			// check.
			if(context instanceof Activity){
				activity = (Activity)context;
			}
			if(activity == null || !activity.isFinishing()){
				if(response instanceof BaseResult){
					BaseResult baseResult = (BaseResult)response;
					// code 11: show the top-ground ad, then treat the result as normal (code 1)
					if(baseResult.code == 11 && activity != null && !activity.isFinishing()){
						// The home-screen result types listed here never trigger the ad, but they
						// still get code 1 and show_topGroundAdv set below.
						if(TopGroundAdManager.allowShow && !(baseResult instanceof FragmentHomeNewResult) && !(baseResult instanceof DiscoveryHomeResult) && !(baseResult instanceof TopicInfo) && !(baseResult instanceof BuyHomeResult) && !(baseResult instanceof MySpaceResult)){
							TopGroundAdManager.skipNextShow = false;
							TopGroundAdManager.getInstance().show(activity, umengEvent);
						}
						// onBaseResponse then sees a normal code-1 result, with show_topGroundAdv
						// and umengEvent recording that this was the ad case.
						baseResult.code = 1;
						baseResult.show_topGroundAdv = true;
						baseResult.umengEvent = umengEvent;
					}else if(baseResult.code == 10){
						// code 10: show the server message as a toast
						if(!TextUtils.isEmpty(baseResult.msg) && !TextUtils.isEmpty(baseResult.msg)){
							Toast.makeText(context, baseResult.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Reached for every response, not only BaseResult; the unchecked cast to T fails
				// only where the value is used as T.
				onBaseResponse((T) response);
			}
		}
		
	}
	
	public abstract void onBaseResponse(T response);

}
