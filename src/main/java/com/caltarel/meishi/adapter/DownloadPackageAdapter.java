/*
 * Shows downloadable data packages in a ListView and moves each one through a numeric
 * DOWNLOAD_STATUS: 0 not started, 1 downloading, 2 paused, 3 queued, 4 ready to install, 5
 * installing and 6 installed. getView restores a row's status from progress saved in the
 * "data_package" preferences and from DownloadService's static queue and current url, then paints
 * the label. Taps on that label go to ActionClickListener, which starts or cancels work through
 * intents to DownloadService and adjusts the service's static pending counters and the activity's
 * download-all and update-all modes. postProgress hands progress to the handler, which repaints
 * only the affected visible row.
 */
package com.caltarel.meishi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.AppConstants;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.download.DownloadService;
import com.caltarel.meishi.mode.DownloadingDataPackageInfo;
import com.caltarel.meishi.listeners.ClickInfoListener;
import com.caltarel.meishi.ui.DownloadDataPackageActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadPackageAdapter extends BaseAdapter {
	ArrayList<DownloadingDataPackageInfo> packages = new ArrayList<DownloadingDataPackageInfo>();
	DownloadDataPackageActivity activity;
	ListView listView;
	int colorRed;
	int colorGreen;
	int colorGray;
	/**
	 * Shared with the caller, not copied: the handler finds an entry by url here and then locates
	 * it in packages with indexOf, so the map's values must be the same objects as the list's
	 * entries for a row to repaint.
	 */
	public HashMap<String, DownloadingDataPackageInfo> packagesByUrl;
	/**
	 * Saved progress per link: getView reads it to restore status, the handler writes -1000 for
	 * is_n entries, and confirmDelete writes 0.
	 */
	SharedPreferences prefs;
	/**
	 * MSG_ITEM_UPDATE carries the url in obj and the percent in arg1; MSG_PROGRESS_BAR carries the
	 * progress in arg1 and the maximum in arg2; MSG_REFRESH only redraws the whole list.
	 */
	final static int MSG_ITEM_UPDATE = 100;
	final static int MSG_PROGRESS_BAR = 200;
	final static int MSG_REFRESH = 300;
	ActionClickListener actionListener;
	/**
	 * The entry awaiting delete confirmation; the dialog's listeners are built only once, so they
	 * read this field instead of capturing the argument of the first confirmDelete call.
	 */
	DownloadingDataPackageInfo pendingDelete;
	AlertDialog dialog;
	RoundProgressBar progressBar;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter, which is where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ITEM_UPDATE:
				String url = (String) msg.obj;
				if (url == null || packagesByUrl == null) {
					return;
				}
				
				final DownloadingDataPackageInfo info = packagesByUrl.get(url);
				if (info == null) {
					return;
				}
				
				// For an entry with is_n of 1, every progress message writes -1000 under its link,
				// a value none of getView's branches match; if the file named after the link
				// exists, that file and its _0 to _4 siblings are deleted on a new thread so the
				// file work stays off the handler's thread.
				if (info.is_n == 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(info.link, -1000);
					editor.commit();
					String fileName = CommonUtils.parseNameParam(info.link);
					File fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName);
					if (fullFile.exists()) {
						// remove the downloaded file and its parts in the background
						new Thread(){
							public void run() {
								String fileName = CommonUtils.parseNameParam(info.link);
								File fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName);
								if (fullFile.exists()) {
									fullFile.delete();
								}
								
								fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName + "_0");
								if (fullFile.exists()) {
									fullFile.delete();
								}
								
								fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName + "_1");
								if (fullFile.exists()) {
									fullFile.delete();
								}
								
								fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName + "_2");
								if (fullFile.exists()) {
									fullFile.delete();
								}
								
								fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName + "_3");
								if (fullFile.exists()) {
									fullFile.delete();
								}
								
								fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName + "_4");
								if (fullFile.exists()) {
									fullFile.delete();
								}
							};
						}.start();
					}
				}
				
				// Reaching 100 marks the package ready to install; any lower value moves a queued
				// entry (3) to downloading (1) and leaves other states unchanged.
				info.downloaded_percent = msg.arg1;
				if (info.downloaded_percent == 100) {
					info.DOWNLOAD_STATUS = 4;
				} else {
					if (info.DOWNLOAD_STATUS == 3) {
						info.DOWNLOAD_STATUS = 1;
					}
				}
				
				// the list has a header row, so the child position is shifted by one
				int indexOf = packages.indexOf(info);
				indexOf += 1;
				
				// Only a visible row is repainted in place; rows off screen pick up the new values
				// from the shared info object the next time getView binds them. E.g. an entry at
				// packages index 2 is list position 3, and with first visible 1 and last 6, child
				// 2 is updated.
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				
				if (indexOf >= start && indexOf <= end) {
					View childAt = listView.getChildAt(indexOf - start);
					ViewHolder vh = (ViewHolder) childAt.getTag();
					if (vh != null) {
						vh.packageName.setText(info.title);
						vh.packageSize.setText(info.description);
						
						vh.percentText.setText(new StringBuilder().append(info.downloaded_percent).append("%"));
						vh.progressBar.setProgress(info.downloaded_percent);
						
						// Same label mapping as getView, except for state 6, where this path shows
						// a different label and leaves the delete icon as it is.
						switch (info.DOWNLOAD_STATUS) {
						case 0:
							vh.downloadStatus.setText("下载");
							if (info.is_n == 1) {
								vh.downloadStatus.setText("更新");
							}
							vh.downloadStatus.setTextColor(colorRed);
							break;
						case 1:
							vh.downloadStatus.setText("暂停");
							vh.downloadStatus.setTextColor(colorGreen);
							break;
						case 2:
							vh.downloadStatus.setText("继续");
							vh.downloadStatus.setTextColor(colorRed);
							break;
						case 3:
							vh.downloadStatus.setText("取消");
							vh.downloadStatus.setTextColor(colorGreen);
							break;
						case 4:
							vh.downloadStatus.setText("安装");
							vh.downloadStatus.setTextColor(colorGray);
							break;
						case 5:
							vh.downloadStatus.setText("安装中");
							vh.downloadStatus.setTextColor(colorGray);
							break;
						case 6:
							vh.downloadStatus.setText("完成");
							vh.downloadStatus.setTextColor(colorGray);
							break;
						}
					}
				}
				
				break;
			case MSG_PROGRESS_BAR:
				// Updates the round progress bar only once one has been assigned; arg2 sets the
				// maximum before arg1 sets the progress, so the value is measured against the new
				// range.
				if (progressBar != null) {
					int p = msg.arg1;
					progressBar.setMax(msg.arg2);
					progressBar.setProgress(p);
				}
				break;
			case MSG_REFRESH:
				notifyDataSetChanged();
				break;
			}
		};
	};
	
	public DownloadPackageAdapter(ListView listView,DownloadDataPackageActivity activity,List<DownloadingDataPackageInfo> infos,HashMap<String, DownloadingDataPackageInfo> packagesByUrl){
		this.activity = activity;
		packages.addAll(infos);
		this.listView = listView;
		this.packagesByUrl = packagesByUrl;
		// The colors are parsed once here and reused for every status label.
		prefs = activity.getSharedPreferences("data_package", Context.MODE_PRIVATE);
		colorRed = CommonUtils.parseHexColor("ff5151");
		colorGreen = CommonUtils.parseHexColor("44b938");
		colorGray = CommonUtils.parseHexColor("999999");
		actionListener = new ActionClickListener();
	}
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only posts a message, so the caller needs no access to views; the entry's fields change
	 * later, on the handler's thread.
	 */
	public void postProgress(String url,int progress){
		Message msg = new Message();
		msg.obj = url;
		msg.arg1 = progress;
		msg.what = MSG_ITEM_UPDATE;
		handler.sendMessage(msg);
	}
	
	void reset(){
	}
	
	/**
	 * Each call delivers another intent to DownloadService; starting a service that is already
	 * running hands it a new command rather than creating a second instance.
	 */
	public void startDownload(String url,String size,String md5){
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("md5", md5);
		intent.putExtra("size", size);
		activity.startService(intent);
	}
	
	/**
	 * Goes to the same service as startDownload, flagged with canceled and sent without md5.
	 */
	public void cancelDownload(String url,String size){
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("size", size);
		intent.putExtra("canceled", true);
		activity.startService(intent);
	}

	/**
	 * One listener shared by all delete icons; the entry to delete comes from the icon's tag,
	 * which getView sets.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DownloadingDataPackageInfo tag = (DownloadingDataPackageInfo) v.getTag();
			if (tag != null) {
				confirmDelete(tag);
			}
		}
	};
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.item_download_data_package, null);
			holder.packageName = (TextView) convertView.findViewById(R.id.tv_package_name);
			holder.packageSize = (TextView) convertView.findViewById(R.id.tv_package_size);
			holder.downloadStatus = (TextView) convertView.findViewById(R.id.tv_download_status);
			holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_download_del);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden by default and shown only for state 6 below, because a reused row may have shown
		// it for another entry.
		holder.deleteIcon.setVisibility(View.GONE);
		DownloadingDataPackageInfo info = packages.get(position);
		// Tags are reset on every bind so the shared listeners act on the entry that is now in
		// this row.
		holder.deleteIcon.setTag(info);
		holder.deleteIcon.setOnClickListener(deleteClickListener);
		holder.downloadStatus.setTag(info);
		holder.downloadStatus.setOnClickListener(actionListener);
		
		// Status is rebuilt only while the entry shows 0 percent, so an entry that already holds
		// progress from the handler or from a click keeps its state.
		if (info.link != null) {
			if (info.downloaded_percent == 0) {
				// The url that DownloadService is fetching right now shows as downloading without
				// consulting saved progress.
				if (info.link.equals(DownloadService.currentUrl)) {
					info.DOWNLOAD_STATUS = 1;
				} else {
					// saved progress: 100 = downloaded, -100 = installed
					int percent = prefs.getInt(info.link, 0);
					// A completed download counts only if its file is still on external storage;
					// otherwise the state stays as it was.
					if (percent == 100) {
						if (info.link != null) {
							String fileName = CommonUtils.parseNameParam(info.link);
							File fullFile = new File(AppConstants.externalMeishijDir + "Temp/down/" + fileName);
							if (fullFile.exists()) {
								info.DOWNLOAD_STATUS = 4;
								info.downloaded_percent = 100;
							}
						}
						
					} else if(percent == -100){
						// An installed record shows as done only for an entry still at state 0; an
						// is_n entry is reset to 0 at 0% so it can be updated.
						if (info.DOWNLOAD_STATUS == 0) {
							info.DOWNLOAD_STATUS = 6;
							info.downloaded_percent = 100;
							if (info.is_n == 1) {
								info.DOWNLOAD_STATUS = 0;
								info.downloaded_percent = 0;
							}
						}
						
					} else if (percent > 0 && percent < 100) {
						if (info.DOWNLOAD_STATUS == 0) {
							if (DownloadService.pendingQueue.contains(info.link)) {
								info.DOWNLOAD_STATUS = 3;
							} else {
								info.DOWNLOAD_STATUS = 2;
							}
							info.downloaded_percent = percent;
							if (!DownloadService.pendingQueue.contains(info.link) && info.is_n == 1) {
								info.DOWNLOAD_STATUS = 0;
								info.downloaded_percent = 0;
							}
						}
					} else if(percent == 0) {
						if (DownloadService.pendingQueue.contains(info.link)) {
							info.DOWNLOAD_STATUS = 3;
						}
					}
				}
				
			} 
		}
		
		
		
		holder.packageName.setText(info.title);
		holder.packageSize.setText(info.description);
		
		holder.percentText.setText(new StringBuilder().append(info.downloaded_percent).append("%"));
		holder.progressBar.setProgress(info.downloaded_percent);
		
		
		switch (info.DOWNLOAD_STATUS) {
		case 0:
			holder.downloadStatus.setText("下载");
			if (info.is_n == 1) {
				holder.downloadStatus.setText("更新");
			}
			holder.downloadStatus.setTextColor(colorRed);
			break;
		case 1:
			holder.downloadStatus.setText("暂停");
			holder.downloadStatus.setTextColor(colorGreen);
			break;
		case 2:
			holder.downloadStatus.setText("继续");
			holder.downloadStatus.setTextColor(colorRed);
			break;
		case 3:
			holder.downloadStatus.setText("取消");
			holder.downloadStatus.setTextColor(colorGreen);
			break;
		case 4:
			holder.downloadStatus.setText("安装");
			holder.downloadStatus.setTextColor(colorGray);
			break;
		case 5:
			holder.downloadStatus.setText("安装中");
			holder.downloadStatus.setTextColor(colorGray);
			break;
		case 6:
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.downloadStatus.setText("查看");
			holder.downloadStatus.setTextColor(colorGray);
			break;
		}
		
		return convertView;
	}
	
	
	/**
	 * Handles taps on the status label and chooses the action from the tapped entry's current
	 * state; is_n entries act on update_link, the others on link.
	 */
	class ActionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			DownloadingDataPackageInfo tag = (DownloadingDataPackageInfo) v.getTag();
			if (tag != null) {
				switch (tag.DOWNLOAD_STATUS) {
				case 0:
					// A download starts only when external storage is mounted, but the analytics
					// event below is logged either way.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						tag.DOWNLOAD_STATUS = 3;
						if (tag.is_n == 1) {
							startDownload(tag.update_link, tag.size, tag.md5);
							StatisticsHelper.logEvent(activity, "msj4_packagePage", "update");
						} else {
							startDownload(tag.link, tag.size, tag.md5);
						}
					} else {
						Toast.makeText(activity, "请检查您的SD卡是否可用", Toast.LENGTH_SHORT).show();
					}
					StatisticsHelper.logEvent(activity, "msj4_packagePage", "download_" + tag.title);
					
					break;
				case 1:
					// On pause, the counter for the list that holds the url is lowered, never
					// below zero. update_link is checked with normalUrls and normalPendingCount; link
					// with priorityUrls and priorityPendingCount.
					tag.DOWNLOAD_STATUS = 2;
					if (tag.is_n == 1) {
						cancelDownload(tag.update_link, tag.size);
						if (DownloadService.normalUrls.contains(tag.update_link)) {
							if (DownloadService.normalPendingCount > 0) {
								DownloadService.normalPendingCount--;
							} 
						}
					} else {
						cancelDownload(tag.link, tag.size);
						if (DownloadService.priorityUrls.contains(tag.link)) {
							if (DownloadService.priorityPendingCount > 0) {
								DownloadService.priorityPendingCount--;
							} 
						}
					}
					StatisticsHelper.logEvent(activity, "msj4_packagePage", "pause_" + tag.title);
					
					// Download-all mode ends, and its button reverts, only once both counters are
					// zero. Update-all mode ends once normalPendingCount alone is zero.
					if (DownloadDataPackageActivity.downloadingAll) {
						if (DownloadService.priorityPendingCount == 0 && DownloadService.normalPendingCount == 0) {
							DownloadDataPackageActivity.downloadingAll = false;
							activity.downloadAllText.setText("下载全部");
							activity.downloadAllText.setTextColor(activity.getResources().getColor(R.color.tab_name_main_normal));
							activity.downloadAllIcon.setImageResource(R.drawable.download_icon);
						}
					}
					
					if (DownloadDataPackageActivity.updatingAll) {
						if (DownloadService.normalPendingCount == 0) {
							DownloadDataPackageActivity.updatingAll = false;
							activity.updateAllText.setText("更新全部");
							activity.updateAllText.setTextColor(activity.getResources().getColor(R.color.tab_name_main_normal));
							activity.updateAllIcon.setImageResource(R.drawable.refresh_icon);
						}
					}
					break;
				case 2:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						tag.DOWNLOAD_STATUS = 3;
						
						if (tag.is_n == 1) {
							startDownload(tag.update_link, tag.size, tag.md5);
						} else {
							startDownload(tag.link, tag.size, tag.md5);
						}
					} else {
						Toast.makeText(activity, "请检查您的SD卡是否可用", Toast.LENGTH_SHORT).show();
					}
					StatisticsHelper.logEvent(activity, "msj4_packagePage", "continue");
					
					break;
				case 3:
					// The cancel goes ahead if the link was still waiting in pendingQueue or if
					// the queue is already empty; the state then falls back to 0 with no progress,
					// or to paused (2) with some.
					if (DownloadService.pendingQueue.remove(tag.link) || DownloadService.pendingQueue.size() == 0) {
						if (tag.downloaded_percent == 0) {
							tag.DOWNLOAD_STATUS = 0;
						} else {
							tag.DOWNLOAD_STATUS = 2;
						}
						if (tag.is_n == 1) {
							if (DownloadService.normalUrls.contains(tag.update_link)) {
								if (DownloadService.normalPendingCount > 0) {
									DownloadService.normalPendingCount--;
								} 
							}
						}else {
							if (DownloadService.priorityUrls.contains(tag.link)) {
								if (DownloadService.priorityPendingCount > 0) {
									DownloadService.priorityPendingCount--;
								} 
							}
						}
						
						if (DownloadDataPackageActivity.downloadingAll) {
							if (DownloadService.priorityPendingCount == 0 && DownloadService.normalPendingCount == 0) {
								DownloadDataPackageActivity.downloadingAll = false;
								activity.downloadAllText.setText("下载全部");
								activity.downloadAllText.setTextColor(activity.getResources().getColor(R.color.tab_name_main_normal));
								activity.downloadAllIcon.setImageResource(R.drawable.download_icon);
							}
						}
						
						if (DownloadDataPackageActivity.updatingAll) {
							if (DownloadService.normalPendingCount == 0) {
								DownloadDataPackageActivity.updatingAll = false;
								activity.updateAllText.setText("更新全部");
								activity.updateAllText.setTextColor(activity.getResources().getColor(R.color.tab_name_main_normal));
								activity.updateAllIcon.setImageResource(R.drawable.refresh_icon);
							}
						}
					}
					StatisticsHelper.logEvent(activity, "msj4_packagePage", "cancel");
					break;
				case 4:
					// installing is only possible while nothing is downloading
					if (DownloadService.pendingQueue.size() != 0 || DownloadService.currentUrl != null) {
						return;
					}
					// Marks the entry as installing before the import dialog opens with the single
					// url; state 5 has no case here, so later taps only redraw.
					tag.DOWNLOAD_STATUS = 5;
					if (tag.is_n == 1) {
						if (tag.update_link != null) {
							ArrayList<String> urlList = new ArrayList<String>();
							urlList.add(tag.update_link);
							activity.showImportDialog(urlList,true);
							StatisticsHelper.logEvent(activity, "msj4_packagePage", "import");
						}
					} else {
						if (tag.link != null) {
							ArrayList<String> urlList = new ArrayList<String>();
							urlList.add(tag.link);
							activity.showImportDialog(urlList,true);
							StatisticsHelper.logEvent(activity, "msj4_packagePage", "import");
						}
					}
					break;
				case 6:
					// Installed entries open their jump target, with onClick called directly and a
					// null view.
					new ClickInfoListener(activity, "离线包", tag.jump,"","","").onClick(null);
					
					break;
				}
				// Redraws all rows so getView repaints the label for the state set above; the
				// install guard returns before reaching this line.
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Asks for confirmation; on OK the entry returns to state 0 at 0% and its saved progress
	 * becomes 0, which getView reads as not downloaded, while Cancel only clears pendingDelete.
	 */
	public void confirmDelete(DownloadingDataPackageInfo info){
		pendingDelete = info;
		// The builder is made once per adapter and shown again on later calls.
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(activity)
					.setMessage("你确定删除该离线包吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									pendingDelete = null;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (pendingDelete != null) {
										pendingDelete.DOWNLOAD_STATUS = 0;
										pendingDelete.downloaded_percent = 0;
										SharedPreferences.Editor editor = prefs.edit();
										// Keyed by link, the same key getView reads.
										editor.putInt(pendingDelete.link, 0);
										editor.commit();
										notifyDataSetChanged();
										pendingDelete = null;
									}
								}
							});
		}
		dialogBuilder.show();
	}
	
	class ViewHolder{
		TextView packageName;
		TextView packageSize;
		TextView downloadStatus;
		ProgressBar progressBar;
		TextView percentText;
		ImageView deleteIcon;
	}

}
