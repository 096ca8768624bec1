/*
 * Shows a user's published works as a list whose rows are either a time separator (entry type 1)
 * or two works side by side. getCount walks works and rebuilds itemPositions, which maps each row
 * to the index of the entry that row starts with. getView, isEnabled and getItemViewType all read
 * that map, so they depend on getCount having run since the last data change, which the ListView
 * does on its own. In delete mode each work shows a delete control; confirming the dialog stores
 * the work id in pendingDeleteId and calls deleteWorks. deleteWorks sends the request and, on
 * success, asks the hosting MyPublishedActivity to drop the work.
 */
package com.caltarel.meishi.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.WorksData;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DelUserWorksResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.MyPublishedActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;
import com.caltarel.meishi.UserSession;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class PublishedWorksAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<WorksData> works;
    /**
     * Row index to index in works of the first entry shown in that row. Rebuilt from scratch on
     * every getCount call.
     */
    private ArrayList<Integer> itemPositions;
    private ImageLoaderHelper imageLoader;
    /**
     * Set only by enableDeleteMode and disableDeleteMode. getView reads it to show or hide the
     * delete controls.
     */
    private boolean deleteMode;
    private int pendingDeletePosition;
    /**
     * Id of the work whose delete control was tapped last. deleteWorks reads it, and a successful
     * delete resets it to an empty string.
     */
    private String pendingDeleteId;
    /**
     * The list reference is kept as is, so appendWorks and replaceWorks change the caller's list
     * too.
     */
    public PublishedWorksAdapter(Context context, ArrayList<WorksData> works,ImageLoaderHelper imageLoader){
        this.works = works;
        this.context = context;
        this.imageLoader  = imageLoader;
    }

    /**
     * No notifyDataSetChanged here, so the caller must notify the adapter before new rows appear.
     */
    public void appendWorks(ArrayList<WorksData> works){
        this.works.addAll(works);
    }
    @Override
    public int getCount() {
        // Groups entries into rows. A separator always gets its own row. Two consecutive works
        // share a row. Trace for types [1,0,0,0,1,0]: index 0 opens a separator row, 1 opens a
        // pair row, 2 joins it, 3 opens a new row, 4 is a separator and 5 opens a row. The result
        // is itemPositions [0,1,3,4,5] and a count of 5.
        int count = 0;
        boolean beforeIsItem = false;
        itemPositions  = new ArrayList<Integer>();
        int position = 0;
        for(WorksData data : works){
            if(data.type == 1 ){
                count++;
                beforeIsItem = false;
                itemPositions.add(position);
            }else{
                // The flag is true right after a work has opened a row. The next work becomes that
                // row's right-hand partner and clears the flag, so the work after it opens a new
                // row.
                if(beforeIsItem == false){
                    beforeIsItem = true;
                    count++;
                    itemPositions.add(position);
                }else{
                    beforeIsItem = false;
                }
            }
            position++;
        }
        return count;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows return false, so the list does not treat them as clickable or selectable.
        WorksData works = this.works.get(itemPositions.get(position));
        if(works.type == 1){
            return false;
        }else{
            return super.isEnabled(position);
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Separators are type 0 and pairs are type 1. Because recycling keeps the two types apart,
        // the holder cast in getView always matches its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        WorksData works = this.works.get(itemPositions.get(position));
        if(works.type == 1){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WorksHolder holder;
        TimeSeparatorHolder holder1;
        // The entry at itemPositions[position] is the separator or the left-hand work. The
        // right-hand work, if there is one, is the next entry in works.
        final WorksData work = works.get(itemPositions.get(position));
        if(work.type == 1){
            if(convertView == null){
                holder1 = new TimeSeparatorHolder();
                convertView = View.inflate(context, R.layout.list_time_separater,null);
                holder1.timeText = (TextView)convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder1);
            }else{
                holder1 = (TimeSeparatorHolder)convertView.getTag();
            }
            holder1.timeText.setText(work.create_time);
            convertView.findViewById(R.id.v_separator).setVisibility(View.VISIBLE);
        }else{
            if(convertView == null){
                holder = new WorksHolder();
                convertView = View.inflate(context,R.layout.item_published_works,null);
                holder.image1 = (ImageView)convertView.findViewById(R.id.iv_image1);
                holder.zanText1 = (TextView)convertView.findViewById(R.id.tv_zan1);
                holder.image2 = (ImageView)convertView.findViewById(R.id.iv_image2);
                holder.zanText2 = (TextView)convertView.findViewById(R.id.tv_zan2);
                holder.zanLayout = (LinearLayout)convertView.findViewById(R.id.ll_zan2);
                holder.delView1 = convertView.findViewById(R.id.rl_del);
                holder.delView2 = convertView.findViewById(R.id.rl_del2);
                convertView.setTag(holder);
            }else{
                holder = (WorksHolder)convertView.getTag();
            }
            // Each cell is half the display width minus 21dp converted to pixels. The context must
            // be a BaseActivity, or this cast fails.
            int width = ((BaseActivity)context).displayWidth/2 - DensityUtils.dip2px(context, 21.0F);
            int imageWidth = 0;
            // Dimensions arrive as strings. Null, an empty string or the text "null" count as 0,
            // meaning unknown. Any other non-numeric text makes Integer.valueOf throw
            // NumberFormatException.
            if(work.img.width != null && !"".equals(work.img.width) && !"null".equals(work.img.width)){
                imageWidth = Integer.valueOf(work.img.width);
            }
            int imageHeight = 0;
            if(work.img.height != null && !"".equals(work.img.height) && !"null".equals(work.img.height)){
                imageHeight = Integer.valueOf(work.img.height);
            }
            // Height keeps the image's aspect ratio. For example, a 500px cell with an 800x1200
            // image gives 500*1200/800 = 750px. An unknown width gives a square cell.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,imageWidth > 0 ? (int)(width* imageHeight * 1.0 / imageWidth) : width);
            holder.image1.setLayoutParams(params);
            imageLoader.loadImage(work.img.small, holder.image1);
            // Listeners are set again on every bind because recycled views would otherwise still
            // point at the work they showed before.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HuodongWorkDetailActivity.class);
                    intent.putExtra("cid",work.id);
                    intent.putExtra("pre_title","我的发布");
                    context.startActivity(intent);
                    StatisticsHelper.logEvent(context,"MyPublishedPage1","item_works_click");
                }
            });
            holder.zanText1.setText(work.zan_num);
            if(deleteMode){
                holder.delView1.setVisibility(View.VISIBLE);
                holder.delView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is captured when the control is tapped, so the dialog acts on
                        // this cell's work even if other rows bind in the meantime.
                        pendingDeleteId = work.id;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确认要删除吗？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This converts the row position back to the index in works. Here
                                // it is used only in the analytics event label.
                                pendingDeletePosition = itemPositions.get(position);
                                StatisticsHelper.logEvent(context,"MyPublishedPage1","item_works_ok_del_click" + pendingDeletePosition+"_1");
                                deleteWorks();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingDeletePosition = itemPositions.get(position);
                                StatisticsHelper.logEvent(context,"MyPublishedPage1","item_works_cancel_del_click" + position+"_1");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        StatisticsHelper.logEvent(context,"MyPublishedPage1","item_works_del_click" + position+"_1");
                    }
                });
            }else{
                // Hidden outside delete mode, so a recycled row does not keep a visible delete
                // control.
                holder.delView1.setVisibility(View.GONE);
            }
            // The right-hand cell is filled only when the next entry exists and is a work. In
            // every other branch all right-hand views are hidden, so a recycled view never shows
            // the previous row's second work.
            if(works.size() > itemPositions.get(position) + 1){
                final WorksData workData2 = works.get(itemPositions.get(position) + 1);
                if(workData2  == null || workData2.type == 1){
                    holder.image2.setVisibility(View.GONE);
                    holder.zanLayout.setVisibility(View.GONE);
                    holder.delView2.setVisibility(View.GONE);
                }else{
                    holder.image2.setVisibility(View.VISIBLE);
                    int imageWidth2 = 0;
                    // Unlike the left cell, missing dimensions here fall back to the left work's
                    // values, so both cells in a row get the same shape.
                    if(workData2.img.width != null && !"".equals(workData2.img.width) && !"null".equals(workData2.img.width)){
                        imageWidth2 = Integer.valueOf(workData2.img.width);
                    }else{
                        imageWidth2 = imageWidth;
                    }
                    int imageHeight2 = 0;
                    if(workData2.img.height != null && !"".equals(workData2.img.height) && !"null".equals(workData2.img.height)){
                        imageHeight2 = Integer.valueOf(workData2.img.height);
                    }else{
                        imageHeight2 = imageHeight;
                    }
                    // Same aspect-ratio formula as the left cell: height = width * height2 /
                    // width2, or a square cell when width2 is 0.
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, imageWidth2 > 0 ? (int)(imageHeight2 * width * 1.0 /imageWidth2) : width);
                    holder.image2.setLayoutParams(params2);
                    holder.image2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HuodongWorkDetailActivity.class);
                            intent.putExtra("cid",workData2.id);
                            intent.putExtra("pre_title","我的发布");
                            context.startActivity(intent);
                            StatisticsHelper.logEvent(context, "MyPublishedPage1", "item_works_click" + position+"_2");
                        }
                    });
                    holder.zanLayout.setVisibility(View.VISIBLE);
                    holder.zanText2.setText(workData2.zan_num);
                    if(deleteMode){
                        holder.delView2.setVisibility(View.VISIBLE);
                        holder.delView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Points pendingDeleteId at the right-hand work before the dialog
                                // opens, so confirming deletes this work and not the left one.
                                pendingDeleteId = workData2.id;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("确认要删除吗？");
                                builder.setTitle("提示");
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteWorks();
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                StatisticsHelper.logEvent(context,"MyPublishedPage1", "item_works_del_click" + position + "_2");
                            }
                        });
                    }else{
                        holder.delView2.setVisibility(View.GONE);
                    }
                    imageLoader.loadImage(workData2.img.small,holder.image2);
                    holder.zanText2.setText(workData2.zan_num);
                }
            }else{
                holder.image2.setVisibility(View.GONE);
                holder.zanLayout.setVisibility(View.GONE);
                holder.delView2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public void enableDeleteMode(){
        deleteMode = true;
        notifyDataSetChanged();
    }

    public void disableDeleteMode(){
        deleteMode = false;
        notifyDataSetChanged();
    }
    /**
     * Posts a delete for pendingDeleteId with format=json, act=del and cmid=<id>. It also sends a
     * version and udid string and, when a user is logged in, a Basic Authorization header.
     */
    private void deleteWorks() {
        String versionInfo = "Version:recipeapp" + CommonUtils.getVersionName(context) + ";udid:" + BaseActivity.deviceId;
        HashMap<String , String> params = new HashMap<String,String>();
        params.put("format","json");
        // A final copy of the id, so the success callback removes the work that was actually
        // requested even if another delete control changes pendingDeleteId before the response
        // arrives.
        final String deleteId = pendingDeleteId;
        params.put("cmid", pendingDeleteId);
        params.put("act","del");
        HashMap<String,String> header = new HashMap<String,String>();
        try {
            // The header is Base64 of "email:password" encoded in UTF-8, and is added only when
            // UserSession has userInfo. Java always supports UTF-8, so the catch branch is not
            // reached with this charset name.
            if(UserSession.getInstance().userInfo != null){
                header.put("Authorization","Basic "+ Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://api.recipes.example/v2/do_news_my.php";
        UILApplication.dataManager.request(url,DelUserWorksResult.class,versionInfo,header,params,new ContextResponseListener(context,""){
            @Override
            public void onBaseResponse(Object response) {
                DelUserWorksResult result = (DelUserWorksResult) response;
                if(result != null){
                    // A positive code means the server deleted the work. The success toast is
                    // shown and removal is handed to the context's removeWork, which requires the
                    // context to be a MyPublishedActivity. A null result and a non-positive code
                    // only show a toast.
                    if(result.code > 0){
                        Toast.makeText(context,"删除成功!",Toast.LENGTH_SHORT).show();
                        ((MyPublishedActivity)context).removeWork(deleteId);
                        pendingDeleteId = "";
                    }else{
                        Toast.makeText(context,"删除失败!",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, "请求处理出错了!", Toast.LENGTH_SHORT).show();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or Volley error only shows a toast. pendingDeleteId keeps its value.
                Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The held list is cleared before being refilled. If the argument is that same list, it is
     * already empty when addAll runs, and the adapter ends up empty.
     */
    public void replaceWorks(ArrayList<WorksData> works) {
        this.works.clear();
        this.works.addAll(works);
        notifyDataSetChanged();
    }

    /**
     * Caches the views of a pair row: image, like count and delete control for each cell.
     * zanLayout wraps the right-hand like count so it can be hidden as a whole.
     */
    private class WorksHolder{
        public ImageView image1;
        public TextView zanText1;
        public ImageView image2;
        public TextView zanText2;
        public LinearLayout zanLayout;
        public View delView1;
        public View delView2;
    }

    private class TimeSeparatorHolder{
        /**
         * The only view a separator row binds, filled from the entry's create_time.
         */
        public TextView timeText;
    }
}
