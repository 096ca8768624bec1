/*
 * Shows a list of notices (ChatListBean) with avatar, user name, content, time and an optional
 * photo, and handles taps and long presses on each row. Tapping the avatar opens the other user's
 * space; tapping the content region or photo opens a screen chosen by msg_type. A long press asks
 * for confirmation, and deleteItem then sends a delete request and removes the notice only when
 * the server reports success. The adapter keeps its own copy of the entries; addItems appends more
 * and clear empties it. Deletion needs the activity to be a PraiseActivity, since deleteItem casts
 * it to call closeLoading.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.listeners.Navigator;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.PraiseResult;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.MyWebView;
import com.caltarel.meishi.ui.NewDishCommentDetailActivity;
import com.caltarel.meishi.ui.PraiseActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class PraiseListAdapter extends BaseAdapter {

    /**
     * The adapter's own list, filled by copying, so callers' lists are never changed by deletions
     * here.
     */
    private ArrayList<PraiseResult.ChatListBean> items;
    private ImageLoaderHelper imageLoader;
    private Activity activity;

    public PraiseListAdapter(Activity activity,
                             ArrayList<PraiseResult.ChatListBean> chatList, ImageLoaderHelper imageLoader) {
        super();
        items = new ArrayList<PraiseResult.ChatListBean>();
        this.activity = activity;
        this.imageLoader = imageLoader;
        if (chatList != null && chatList.size() > 0)
            items.addAll(chatList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PraiseViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_praise, null);
            holder = new PraiseViewHolder();
            holder.userHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.praiseContent = (TextView) convertView.findViewById(R.id.tv_praise_content);
            holder.praiseContentPre = (TextView) convertView.findViewById(R.id.tv_praise_content_pre);
            holder.praiseTime = (TextView) convertView.findViewById(R.id.tv_praise_time);
            holder.praisePic = (ImageView) convertView.findViewById(R.id.iv_praise_pic);
            holder.praiseRegion = (LinearLayout) convertView.findViewById(R.id.ll_praise_region);
            holder.front = (LinearLayout) convertView.findViewById(R.id.front);
            convertView.setTag(holder);

        } else {
            holder = (PraiseViewHolder) convertView.getTag();
        }
        PraiseResult.ChatListBean chatListBean = items.get(position);
        // The photo view is hidden when there is no photo, so a recycled row never keeps an
        // earlier row's picture.
        imageLoader.loadImage(chatListBean.user_info.avatar, holder.userHead);

        if (!TextUtils.isEmpty(chatListBean.photo)) {
            imageLoader.loadImage(chatListBean.photo, holder.praisePic);
            holder.praisePic.setVisibility(View.VISIBLE);
        } else {
            holder.praisePic.setVisibility(View.GONE);
        }

        holder.userName.setText(chatListBean.user_info.user_name);
        holder.praiseContent.setText(chatListBean.content);
        holder.praiseContentPre.setText(chatListBean.content_pre);
        holder.praiseTime.setText(chatListBean.time);
        // Fresh listeners are created on each bind for this position. The click listener captures
        // the entry right away; the long-click listener keeps only the index.
        holder.praiseRegion.setOnClickListener(new PraiseItemClickListener(position));
        holder.userHead.setOnClickListener(new PraiseItemClickListener(position));
        holder.praisePic.setOnClickListener(new PraiseItemClickListener(position));

        holder.front.setOnLongClickListener(new PraiseItemLongClickListener(position));
        holder.praiseRegion.setOnLongClickListener(new PraiseItemLongClickListener(position));
        holder.praisePic.setOnLongClickListener(new PraiseItemLongClickListener(position));
        return convertView;
    }


    class PraiseViewHolder {
        public TextView userName;
        public TextView praiseContent;
        public TextView praiseContentPre;
        public TextView praiseTime;
        public ImageView userHead;
        public ImageView praisePic;
        public LinearLayout praiseRegion;
        public LinearLayout front;
    }

    /**
     * Captures the entry when the row is bound, so a tap opens that notice even if the list is
     * changed later.
     */
    public class PraiseItemClickListener implements View.OnClickListener {

        private PraiseResult.ChatListBean bean;

        public PraiseItemClickListener(int position) {
            bean = items.get(position);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_user_head:
                    // A user_id of "1" opens no space; any other id opens that user's space with
                    // the user's name.
                    if (!"1".equals(bean.user_info.user_id)) {
                        Navigator.openOthersSpace(activity, bean.user_info.user_id, "消息", bean.user_info.user_name);
                    }
                    break;
                case R.id.ll_praise_region:
                case R.id.iv_praise_pic:
                    // msg_type picks the target: "1" opens the dish comment in show mode, "2" the
                    // topic, "3" a web view loading f_s_type as the URL, and "4" the work detail
                    // by id. Any other value does nothing.
                    if ("1".equals(bean.msg_type)) {
                        Intent intent = new Intent(activity, NewDishCommentDetailActivity.class);
                        intent.putExtra("dish_id", bean.recipe_id);
                        intent.putExtra("comment_id", bean.comment_id);
                        intent.putExtra("mode", "show");
                        activity.startActivity(intent);
                    } else if ("2".equals(bean.msg_type)) {
                        Intent intent = new Intent(activity, TopicDetailActivity.class);
                        intent.putExtra("gid", bean.gid);
                        intent.putExtra("tid", bean.tid);
                        activity.startActivity(intent);
                    } else if ("3".equals(bean.msg_type)) {
                        Intent intent = new Intent(activity, MyWebView.class);
                        intent.putExtra("url", bean.f_s_type);
                        intent.putExtra("pre_title", "专题");
                        activity.startActivity(intent);
                    } else if ("4".equals(bean.msg_type)) {
                        Intent intent = new Intent(activity, HuodongWorkDetailActivity.class);
                        intent.putExtra("cid", bean.id);
                        activity.startActivity(intent);
                    }
                    break;

            }
        }

    }

    /**
     * Keeps the index rather than the entry. deleteItem reads items at that index when the user
     * confirms.
     */
    public class PraiseItemLongClickListener implements View.OnLongClickListener {

        int position;

        public PraiseItemLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View arg0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("确认要删除吗？");

            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteItem(position);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

    }

    /**
     * Sends a delete request for the notice at position. Only entries whose can_delete is "1"
     * reach the server; any other value shows a toast instead.
     */
    private void deleteItem(final int position) {
        final PraiseActivity praiseActivity = (PraiseActivity) activity;
        final PraiseResult.ChatListBean deletedBean = items.get(position);
        // The user agent combines the app's version name with PraiseActivity's device id.
        String userAgent = "Version:meishij" + CommonUtils.getVersionName(activity) + ";udid:"
                + PraiseActivity.deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("do_type", "delete_other");
        params.put("notice_id", items.get(position).notice_id);
        if ("1".equals(items.get(position).can_delete)) {
            params.put("other_user_id", items.get(position).other_user_id);
            // Basic auth header built from the logged-in user's credentials
            HashMap<String, String> headers = new HashMap<String, String>();
            // Without user info the request goes out with no Authorization header, and an encoding
            // failure is only logged.
            try {
                if (UserSession.getInstance().userInfo != null) {
                    String username = UserSession.getInstance().userInfo.email;
                    String pwd = UserSession.getInstance().userInfo.password;
                    String clear_value = username + ":" + pwd;
                    String scKey = Base64Encoder.encode(clear_value.getBytes("utf-8"));
                    headers.put("Authorization", "Basic " + scKey);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            UILApplication.dataManager.request("https://api.recipes.example/v5/msg_do1.php", BaseResult.class, userAgent,
                    headers, params, new ContextResponseListener(activity, "") {
                        @Override
                        public void onBaseResponse(Object result) {

                            // Success is decided by msg being exactly "成功". The captured entry is
                            // removed by reference, so items added or removed during the request
                            // do not change which one goes. closeLoading runs on success, failure
                            // and network error alike.
                            if (((BaseResult) result).msg.equals("成功")) {
                                items.remove(deletedBean);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                            praiseActivity.closeLoading();
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            praiseActivity.closeLoading();
                            Toast.makeText(activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                        }
                    });

        } else {
            Toast.makeText(activity, "该消息不能删除", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A null or empty list is ignored, and no notification is sent.
     */
    public void addItems(ArrayList<PraiseResult.ChatListBean> chatList) {
        if (chatList != null && chatList.size() > 0) {
            items.addAll(chatList);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

}
