/*
 * Runs queued video encodes one at a time in the background. onStartCommand appends a setting
 * string and its output path to static pending structures, and startEncoding launches one
 * AsyncTask that drains pendingList from its head, moving successful settings into finishedList
 * and finishedOutputs. The static collections are shared by all service instances and guarded by
 * locking on pendingList. The pending queue is saved to SharedPreferences in onDestroy and
 * restored in onCreate.
 */
package com.caltarel.meishi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
	Gson gson = new Gson();
		/**
		 * encoding is only read and written on the main thread (onStartCommand, onPostExecute),
		 * which keeps a second task from starting while one runs.
		 */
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
						// The head is only peeked here and removed after the encode, so the lock
						// is not held during the long call and onStartCommand can keep appending;
						// index 0 is still the same item because other code only appends.
						setting = pendingList.get(0);
					}
					boolean encodeSuccess = UtilityAdapter.FilterParserInit(setting,null);
					synchronized (pendingList) {
						pendingList.remove(0);
						// Output paths are keyed by setting, so two queued entries with the same
						// setting share one map entry and the second removal gets null.
						String output = pendingOutputs.remove(setting);
						// A failed encode leaves the queue without a retry and is not recorded
						// anywhere.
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
		// A start missing either extra still calls startEncoding, which drains anything restored
		// from preferences.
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
		// onDestroy always writes or removes both keys together, so normally either both exist or
		// neither does.
		if (listJson != null && mapJson != null) {
		pendingList.addAll(gson.fromJson(listJson, new TypeToken<LinkedList<String>>() {}.getType()));
		HashMap<String, String> map = gson.fromJson(mapJson, new TypeToken<HashMap<String, String>>() {}.getType());
		pendingOutputs.putAll(map);
		}
	}
	
	@Override
	public void onDestroy() {
		if(pendingList.size()!=0){
			SharedPreferences.Editor editor = prefs.edit();
			String listJson = gson.toJson(pendingList);
			String mapJson = gson.toJson(pendingOutputs);
			editor.putString("list", listJson);
			editor.putString("map", mapJson);
			editor.commit();
		} else {
			prefs.edit().remove("list").remove("map").commit();
		}
		super.onDestroy();
	}
}
