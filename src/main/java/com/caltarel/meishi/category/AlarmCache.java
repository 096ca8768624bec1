/*
 * Keeps the list of flash-sale alarms as one JSON string under a single SharedPreferences key and
 * tells the app when it changes. Instance methods work on a list that ensureLoaded reads once from
 * storage. After each add or cancel they rewrite the whole list through persist and broadcast both
 * a UI-refresh action and an explicit intent to AlarmServiceBroadcastReciever. The static
 * readAlarms and deleteAlarm read and write storage directly and never touch the singleton's
 * loaded list.
 */
package com.caltarel.meishi.category;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltarel.meishi.mode.AlarmInfo;
import com.caltarel.meishi.service.AlarmServiceBroadcastReciever;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmCache {
	
	private static final String PREFS_NAME = "mall_alarm_cache";
	private static AlarmCache instance = new AlarmCache();
	private SharedPreferences prefs;
	/**
	 * In-memory copy of the stored alarms; it stays null until ensureLoaded runs, and after that
	 * every instance method reads and edits this list.
	 */
	private List<AlarmInfo> alarms;
	
	private AlarmCache() {
		
	}
	
	public static AlarmCache getInstance() {
		if (instance == null) {
			instance = new AlarmCache();
		}
		return instance;
	}
	
	/**
	 * Must run before any instance method touches prefs or alarms. It loads at most once, so later
	 * changes made through the static methods are not seen by this list.
	 */
	private void ensureLoaded(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		}
		if (alarms == null) {
			alarms = new ArrayList<AlarmInfo>();
			List<AlarmInfo> loadedAlarms = loadAlarms(context);
			if (loadedAlarms != null && loadedAlarms.size() > 0) {
				alarms.addAll(loadedAlarms);
				loadedAlarms.clear();
			}
		}
	}
	
	private List<AlarmInfo> loadAlarms(Context context) {
		String v = prefs.getString(
				"flash_sale_tips_time", null);
		if (v != null && !"".equals(v)) {
			List<AlarmInfo> alarmInfos = parseAlarms(v);
			// Pruning only starts above 50 entries: with 51 stored, any alarm whose
			// real_notify_time is more than six minutes (360000 ms) in the past is dropped, and
			// the trimmed list is saved at once.
			if (alarmInfos != null && alarmInfos.size() > 50) {
				long now = System.currentTimeMillis();
				ArrayList<AlarmInfo> needDels = new ArrayList<AlarmInfo>();
				for (AlarmInfo alarm : alarmInfos) {
					if (alarm.real_notify_time + 6 * 60 * 1000 < now) {
						needDels.add(alarm);
					} 
				}
				if (needDels.size() > 0) {
					for (AlarmInfo alarmInfo : needDels) {
						alarmInfos.remove(alarmInfo);
					}
					saveAlarms(context, alarmInfos);
				}
			}
			return alarmInfos;
		}
		return null;
	}
	
	/**
	 * Reads straight from storage on every call, bypassing the singleton's list, and applies the
	 * same over-50 pruning as loadAlarms; returns null when nothing is stored.
	 */
	public static List<AlarmInfo> readAlarms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		if (prefs != null) {
			String v = prefs.getString(
					"flash_sale_tips_time", null);
			if (v != null && !"".equals(v)) {
				List<AlarmInfo> alarmInfos = parseAlarms(v);
				if (alarmInfos != null && alarmInfos.size() > 50) {
					long now = System.currentTimeMillis();
					ArrayList<AlarmInfo> needDels = new ArrayList<AlarmInfo>();
					for (AlarmInfo alarm : alarmInfos) {
						if (alarm.real_notify_time + 6 * 60 * 1000 < now) {
							needDels.add(alarm);
						} 
					}
					if (needDels.size() > 0) {
						for (AlarmInfo alarmInfo : needDels) {
							alarmInfos.remove(alarmInfo);
						}
						String newV = toJson(alarmInfos);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("flash_sale_tips_time", newV);
						editor.commit();
					}
				}
				return alarmInfos;
			}
		} 
		return null;
	}
	
	/**
	 * Removes the first stored alarm equal to a probe holding only id and notifyTime, so the match
	 * depends on AlarmInfo.equals. Only storage is rewritten; no broadcast is sent.
	 */
	public static void deleteAlarm(Context context, String id, long notifyTime) {
		List<AlarmInfo> alarmInfos = readAlarms(context);
		if (alarmInfos != null) {
			AlarmInfo newAlarmInfo = new AlarmInfo(id, notifyTime, 0, null);
			AlarmInfo existsAlarmInfo = null;
			for (AlarmInfo alarmInfo : alarmInfos) {
				if (alarmInfo.equals(newAlarmInfo)) {
					existsAlarmInfo = alarmInfo;
					break;
				}
			}
			if (existsAlarmInfo != null) {
				alarmInfos.remove(existsAlarmInfo);
				saveAlarms(context, alarmInfos);
			}
		}
	}
	
	private static void saveAlarms(Context context, List<AlarmInfo> alarmInfos) {
		String v = toJson(alarmInfos);
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("flash_sale_tips_time", v);
			editor.commit();
		}
	}
	
	public boolean hasAlarm(Context context, String id, long oldNotifyTime) {
		AlarmInfo alarmInfo = findAlarm(context, id, oldNotifyTime);
		return alarmInfo != null;
	}
	
	/**
	 * Linear search of the loaded list for the first entry equal to a probe built from id and
	 * time; returns null when the list is empty or nothing matches.
	 */
	private AlarmInfo findAlarm(Context context, String id, long oldNotifyTime) {
		ensureLoaded(context);
		if (alarms != null && alarms.size() > 0) {
			AlarmInfo newAlarmInfo = new AlarmInfo(id, oldNotifyTime, 0, null);
			AlarmInfo existsAlarmInfo = null;
			for (AlarmInfo alarmInfo : alarms) {
				if (alarmInfo.equals(newAlarmInfo)) {
					existsAlarmInfo = alarmInfo;
					break;
				}
			}
			return existsAlarmInfo;
		} else {
			return null;
		}
	}
	
	/**
	 * Adds without looking for an existing equal alarm, so calling it twice stores two entries.
	 * Times at or before now are ignored without any broadcast.
	 */
	public void addAlarm(Context context, String gid, String notifyTitle, long notifyTime) {
		ensureLoaded(context);
		long now = System.currentTimeMillis();
		// 提前五分钟
		long beforeNow = 5 * 60 * 1000;
		// Example: with notifyTime ten minutes ahead, real_notify_time = notifyTime - 300000 +
		// 800, so it fires five minutes early plus 0.8 s. With only two minutes left, the else
		// branch uses notifyTime + 800.
		if (notifyTime - now > beforeNow) {
			alarms.add(new AlarmInfo(gid, notifyTime,
					notifyTime - beforeNow + 800, notifyTitle));
			persist();
			sendUiUpdateBroadcast(context);
			sendAlarmBroadcast(context);
		} else if (notifyTime > now) {
			alarms.add(new AlarmInfo(gid, notifyTime,
					notifyTime + 800, notifyTitle));
			persist();
			sendUiUpdateBroadcast(context);
			sendAlarmBroadcast(context);
		}
	}
	
	private void sendAlarmBroadcast(Context context) {
		context.sendBroadcast(new Intent(context, AlarmServiceBroadcastReciever.class), null);
	}
	
	private void sendUiUpdateBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.caltarel.meishi.action.flashsale.alarm.updateui");
		context.sendBroadcast(intent);
	}

	/**
	 * 取消闹钟
	 * */
	public void cancelAlarm(Context context, String gid, long notifyTime) {
		ensureLoaded(context);
		AlarmInfo alarmInfo = findAlarm(context, gid, notifyTime);
		boolean isDeleted = alarmInfo != null && alarms.remove(alarmInfo);
		if (isDeleted) {
			persist();
			sendUiUpdateBroadcast(context);
			sendAlarmBroadcast(context);
		}
	}

	/**
	 * 某个已触发的闹钟，不在重复触发，但并没有被取消，只刷新界面，不触发闹钟广播
	 * */
	public void dismissAlarm(Context context, String id, long notifyTime) {
		// Removal happens in memory only: persist is not called, so storage keeps the entry until
		// a later persist rewrites the list.
		ensureLoaded(context);
		AlarmInfo alarmInfo = findAlarm(context, id, notifyTime);
		if (alarms != null && alarmInfo != null 
				&& alarms.remove(alarmInfo)) {
			sendUiUpdateBroadcast(context);
		}
	}
	
	private void persist() {
		String v = toJson(alarms);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("flash_sale_tips_time", v);
		editor.commit();
	}
	
	/**
	 * Builds {"alarm_infos":[{id, notify_time, real_notify_time, notify_title}]} with both times
	 * as decimal strings, which is the form parseAlarms reads back; returns null on a
	 * JSONException.
	 */
	private static String toJson(List<AlarmInfo> alarms) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject content = new JSONObject();
			int size = alarms.size();
			for(int i=0;i<size;i++){
				AlarmInfo alarm = alarms.get(i);
				String nt = String.valueOf(alarm.notify_time);
				String rnt = String.valueOf(alarm.real_notify_time);
				JSONObject json = new JSONObject();
				json.put("id", alarm.gid);
				json.put("notify_time", nt);
				json.put("real_notify_time", rnt);
				json.put("notify_title", alarm.notify_title);
				jsonArray.put(json);
			}
			content.put("alarm_infos",jsonArray);
			String jsonStr = content.toString();
			return jsonStr;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Never returns null: a malformed string or entry stops parsing and returns the entries read
	 * before it, which may be an empty list.
	 */
	private static ArrayList<AlarmInfo> parseAlarms(String alarmsJson) {
		ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
		try {
			JSONObject jsonObject = new JSONObject(alarmsJson);
			AlarmInfo alarm;
			if(!jsonObject.isNull("alarm_infos")){
				String alarm_infos = jsonObject.getString("alarm_infos");
				JSONArray jsonArray = new JSONArray(alarm_infos);
				int length = jsonArray.length();
				for(int i=0;i<length;i++){
					JSONObject json = jsonArray.getJSONObject(i);
					String id = json.getString("id");
					String ntString = json.getString("notify_time");
					String rntString = json.getString("real_notify_time");
					long nt = Long.valueOf(ntString);
					long rnt = Long.valueOf(rntString);
					String notifyTitle = json.getString("notify_title");
					alarm = new AlarmInfo();
					alarm.gid = id;
					alarm.notify_time = nt;
					alarm.real_notify_time = rnt;
					alarm.notify_title = notifyTitle;
					list.add(alarm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
