/*
 * Handles taps on configured entries described by a ClickInfo. It reports the tracking URL, logs
 * statistics, then opens a screen chosen by ClickInfo.type. Navigator also calls onClick(null)
 * directly, so the View argument is never read.
 */
package com.caltarel.meishi.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ClickInfo;
import com.caltarel.meishi.ui.MainActivity2;
import com.caltarel.meishi.ui.TempActivity2;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.TrackingUtils;

public class ClickInfoListener implements View.OnClickListener {
    public  Context context;
    public  String preTitle;
    public  ClickInfo clickInfo;
    public  String clickTrackingUrl;
    public  String eventId;
    public  String eventSource;



    public void setClickInfo(ClickInfo clickInfo) {
        this.clickInfo = clickInfo;
    }


    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    public ClickInfoListener(Context context, String preTitle, ClickInfo clickInfo, String eventId, String eventSource, String clickTrackingUrl) {
        this.context = context;
        this.preTitle = preTitle;
        this.clickInfo = clickInfo;
        this.eventId = eventId;
        this.eventSource = eventSource;
        this.clickTrackingUrl = clickTrackingUrl;
    }

    @Override
    public void onClick(View arg0) {
        // Without a context, a ClickInfo or a non-blank class_name, nothing opens and a data-error
        // toast is shown.
        if (context != null && clickInfo != null && !CommonUtils.isBlank(clickInfo.class_name)) {
            // Tracking runs before the try, so it is sent even if launching fails.
            TrackingUtils.reportClick(context, clickTrackingUrl);

            try {

                // Statistics are logged only when eventId and eventSource are both non-blank.
                if (!CommonUtils.isBlank(eventId) && !CommonUtils.isBlank(eventSource)) {
                    StatisticsHelper.logTongjiEvent(context, eventId, eventSource);
                    StatisticsHelper.logEvent(context, eventId, eventSource);
                }

                // This overwrites class_name on the shared ClickInfo, so the redirect to
                // VideoPagerActivity persists for later clicks.
                if (clickInfo.property != null && "视频菜谱".equals(clickInfo.property.get("title"))) {
                    clickInfo.class_name = "com.caltarel.meishi.ui.VideoPagerActivity";
                }

                if (clickInfo.type == 3 || clickInfo.type == 21) {


                    if (clickInfo.type == 3) {
                        // class_name serves as the intent action and is resolved through intent
                        // filters; a non-blank property url becomes the intent data.
                        Intent intent = new Intent(clickInfo.class_name);
                        if (clickInfo.property != null && clickInfo.property.size() > 0) {
                            String url = clickInfo.property.get("url");
                            if (!CommonUtils.isBlank(url)) {
                                intent.setData(Uri.parse(url));
                            }
                        }
                        context.startActivity(intent);
                    }else if (clickInfo.type == 21) {
                    	// Inside MainActivity2 the tab switches in place; from anywhere else
                    	// MainActivity2 starts with backpage=shangou.
                    	if (context instanceof MainActivity2) {
							((MainActivity2)context).selectShangouTab();
						}else {
							Intent intent = new Intent(context, MainActivity2.class);
							intent.putExtra("backpage", "shangou");
							context.startActivity(intent);
						}
					}

                } else {
                    // Every other type passes the whole ClickInfo to TempActivity2 as the jump
                    // extra.
                    Intent i = new Intent(context, com.caltarel.meishi.ui.TempActivity2.class);
                    i.putExtra("pre_title", preTitle);
                    i.putExtra("jump", clickInfo);
                    context.startActivity(i);
                }
            } catch (Exception e) {
                Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
            }
        }else {
        	Toast.makeText(context, "数据错误", Toast.LENGTH_SHORT).show();
        }
    }
}
