package com.caltarel.meishi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.a.a.c.a_2;
import com.a.a.f;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class EncodeService extends Service{

	public static LinkedList<String> pendingList = new LinkedList<String>();
	public static ArrayList<String> finishedList = new ArrayList<String>();
	public static HashMap<String, String> pendingOutputs = new HashMap<String, String>();
	public static HashMap<String, String> finishedOutputs = new HashMap<String, String>();
	private SharedPreferences prefs;
	public boolean encoding = false;
	f gson = new f();
		AsyncTask<Void, Integer, Boolean> newEncodeTask() { return new AsyncTask<Void, Integer, Boolean>() {
			protected void onPostExecute(Boolean result) {
				encoding = false;
				if (pendingList.size() != 0) startEncoding(); // a job queued while the last run ended
			};
			/**
			 * 依次编码队列中的视频，直到队列为空
			 */
			protected Boolean doInBackground(Void... params) {
				while (true) {
					String setting;
					synchronized (pendingList) {
						if (pendingList.size() == 0) break;
						setting = pendingList.get(0);
					}
					boolean encodeSuccess = UtilityAdapter.FilterParserInit(setting,null);
					synchronized (pendingList) {
						pendingList.remove(0);
						String output = pendingOutputs.remove(setting);
						if(encodeSuccess){
							finishedList.add(setting);
							finishedOutputs.put(setting, output);
						}
					}
				}
				
				return null;
			}
			
			protected void onProgressUpdate(Integer... progress) {
				UtilityAdapter.FilterParserInfo(4);
			};
	}; }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String setting = intent != null ? intent.getStringExtra("setting") : null;
		String outputPath = intent != null ? intent.getStringExtra("outputPath") : null;
		if(!TextUtils.isEmpty(setting) && !TextUtils.isEmpty(outputPath)){
			synchronized (pendingList) {
				pendingList.add(setting);
				pendingOutputs.put(setting, outputPath);
			}
		}
		startEncoding();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startEncoding(){
		 if (!encoding){
			 encoding = true;
			 newEncodeTask().execute();
			}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("EnCodeVideo_List",Context.MODE_PRIVATE);
		String listJson = prefs.getString("list",null);
		String mapJson = prefs.getString("map",null);
		if (listJson != null && mapJson != null) {
		pendingList.addAll((LinkedList<String>) gson.a(listJson, new a_2<LinkedList<String>>() {}.b()));
		HashMap<String, String> map = (HashMap<String, String>) gson.a(mapJson, new a_2<HashMap<String, String>>() {}.b());
		pendingOutputs.putAll(map);
		}
	}
	
	@Override
	public void onDestroy() {
		if(pendingList.size()!=0){
			SharedPreferences.Editor editor = prefs.edit();
			String listJson = gson.b(pendingList);
			String mapJson = gson.b(pendingOutputs);
			editor.putString("list", listJson);
			editor.putString("map", mapJson);
			editor.commit();
		} else {
			prefs.edit().remove("list").remove("map").commit();
		}
		super.onDestroy();
	}
}
