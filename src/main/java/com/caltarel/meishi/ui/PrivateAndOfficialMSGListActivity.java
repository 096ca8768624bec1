package com.caltarel.meishi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.category.UnreadBadge;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.util.BitmapUtils;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.netresponse.BaseResult;
import com.caltarel.meishi.netresponse.MyNewsResult;
import com.caltarel.meishi.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 私信和官方信箱的列表页
 */
public class PrivateAndOfficialMSGListActivity extends BaseActivity {

    private Context context;

    private XListView listView;

    private ChatAdapter adapter;

    protected MyNewsResult newsResult;

    private int page = 1;

    private long lastLoadTime;

    private int clickedPosition = -1;

    private boolean firstLoad = true;

    boolean loading = false;

    private String pageName = "MyPrivateNewsPage";

    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news2);
        getSwipeBackLayout().setEnableGesture(false);
        context = this;

        listView = (XListView) findViewById(R.id.lv_my_news);
        ((TextView)findViewById(R.id.tv_title_middle)).setText("消息");
        findViewById(R.id.iv_msg_notify_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MessageNotifySettingActivity.class);
                startActivity(intent);
            }
        });
        TextView preView = (TextView) findViewById(R.id.tv_pre_title);
        if("umeng".equals(umeng)){
            if(preView != null){
                preView.setText("返回");
            }
        }else{
            if(preView != null){
                preView.setText(CommonUtils.getFourSpaces(getIntent()));
            }
        }
        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(PrivateAndOfficialMSGListActivity.this, pageName, "titleBack");
                finish();
            }
        });
        listView.setPullRefreshEnable(true);
        listView.updateLoadState(false,false);
        listView.setIsShowNoconState(true);
        listView.setClickable(true);
        listView.setXListViewListener(new XListView.OnXListViewListener() {
            @Override
            public void onRefresh(){
                page = 1;
                loadMessages(page,true);
                StatisticsHelper.logEvent(PrivateAndOfficialMSGListActivity.this, "MyNewsPage", "pullrefresh");
            }

            @Override
            public void onLoadMore() {
                if (adapter != null ) {
                    if (hasMore) {
                        loadMessages(page + 1, false);
                        StatisticsHelper.logEvent(PrivateAndOfficialMSGListActivity.this, "MyNewsPage", "loadmore");
                    }else
                    {
                        Toast.makeText(context,"没有更多了!",Toast.LENGTH_SHORT).show();
                        listView.updateLoadState(false,true);
                    }
                }
            }
        });

        showLoading();

        page = 1;
        loadMessages(page, true);
    }

    private void loadMessages(final int pageNum, final boolean showLoading) {
        String ua = "Version:recipes" + CommonUtils.getVersionName(context) + ";udid:" + deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(pageNum));
        params.put("format", "json");

        HashMap<String, String> headerParams = new HashMap<String, String>();
        try {
            if(UserSession.getInstance().userInfo != null){
                headerParams.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UILApplication.dataManager.request("https://api.recipes.example/v5/msg_infomation.php?format=json", MyNewsResult.class, ua, headerParams, params,new ContextResponseListener(this, "") {
            @Override
            public void onBaseResponse(Object response) {
                newsResult = (MyNewsResult) response;
                if (newsResult != null) {
                    lastLoadTime = System.currentTimeMillis();
                    showMessages(pageNum, showLoading);
                    UnreadBadge.refresh(true);
                } else {
                    Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                    listView.showNetworkError();
                }
                closeLoading();
                if (pageNum > 1) {
                    listView.finishLoadMore();
                } else {
                    listView.finishRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pageNum > 1) {
                    listView.finishLoadMore();
                } else {
                    listView.finishRefresh();
                }
                closeLoading();
                Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                listView.showNetworkError();
            }
        });
    }

    private void showMessages(int pageNum, boolean clear) {
        if (clear) {
            adapter = new ChatAdapter(newsResult.chat_list);
            listView.setAdapter(adapter);

            if (newsResult.chat_list == null || newsResult.chat_list.size() <= 0) {
                listView.updateLoadState(false, false);
                listView.showEmptyState();
            }else{
                if(newsResult.chat_list.size() < 10){
                    listView.updateLoadState(false, false);
                }else{
                    listView.setPullLoadEnable(true);
                }
            }
        } else {
            if (newsResult.chat_list != null && newsResult.chat_list.size() > 0) {
                page++;
                if(newsResult.chat_list.size()<10)
                {
                    listView.updateLoadState(false,true);
                }
                else
                {
                    listView.setPullLoadEnable(true);
                }
                adapter.addChats(newsResult.chat_list);
            } else {
                Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                listView.updateLoadState(false,true);
            }
        }
    }

    @Override
    protected void onResume() {
        StatisticsHelper.recordEvent(pageName);
        StatisticsHelper.logEvent(this, pageName, "page_show");
        super.onResume();

    }

    @Override
    protected void onPause() {
        StatisticsHelper.recordPageView(pageName);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 2)
        {
            if(requestCode == 2 || requestCode == 1){
                String userId = data.getStringExtra("user_id");
                int msgType = data.getIntExtra("msg_type", -1);
                adapter.markRead(userId, msgType);
            }
        }
    }

    class ChatAdapter extends BaseAdapter {

        private ArrayList<MyNewsResult.MyChatInfo> chats = new ArrayList<MyNewsResult.MyChatInfo>();

        ChatAdapter(ArrayList<MyNewsResult.MyChatInfo> messages) {
            if (messages != null && messages.size() > 0) {
                chats.addAll(messages);
            }
        }

        void addChats(ArrayList<MyNewsResult.MyChatInfo> addList) {
            if (addList != null && addList.size() > 0) {
                chats.addAll(addList);
                notifyDataSetChanged();
            }
        }

        public int getCount() {
            return chats.size();
        }

        public Object getItem(int position) {
            return chats.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_my_news, null);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.unreadView = (TextView) convertView.findViewById(R.id.tv_msg_num);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                holder.frontView = (RelativeLayout) convertView.findViewById(R.id.front);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.unreadView.setVisibility(View.GONE);
            final MyNewsResult.MyChatInfo chat = chats.get(position);
            if (chat != null) {
                if (chat.user_info != null) {
                    imageLoader.displayImage(chat.user_info.avatar, holder.avatarView);
                    holder.nameView.setText(chat.user_info.user_name);
                    BitmapUtils.setUserVerifiedFlag(holder.avatarView,chat.user_info.if_v);
                }
                holder.contentView.setText(chat.content);
                holder.timeView.setText(chat.time);

                if (chat.num != null && !"0".equals(chat.num)) {
                    if (Integer.valueOf(chat.num) > 99) {
                        holder.unreadView.setText("99+");
                    } else {
                        holder.unreadView.setText(chat.num);
                    }
                    holder.unreadView.setVisibility(View.VISIBLE);
                }
            }
            holder.frontView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickedPosition != -1){
                        clickedPosition = -1;
                    }

                    MyNewsResult.MyChatInfo info = (MyNewsResult.MyChatInfo) adapter.getItem(position);
                    if(info == null || info.user_info == null){
                        return;
                    }

                    if(info.msg_type == 1 || info.msg_type == 4){
                        Intent intent = new Intent(context, PrivateMessageActivity.class);
                        intent.putExtra("un_read_msg", info.num);
                        intent.putExtra("user_id", info.user_info.user_id);
                        intent.putExtra("user_name", info.user_info.user_name);
                        intent.putExtra("msg_type", String.valueOf(info.msg_type));
                        startActivityForResult(intent,2);
                    }else if(info.msg_type == 2 || info.msg_type == 3){
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("msg_type", String.valueOf(info.msg_type));
                        intent.putExtra("user_id", info.user_info.user_id);
                        intent.putExtra("user_name", info.user_info.user_name);
                        startActivityForResult(intent,1);
                    }
                }
            });
            holder.frontView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(adapter == null || adapter.getCount() <= 0){
                        Toast.makeText(context, "没有可以清空的消息哦，亲", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PrivateAndOfficialMSGListActivity.this);
                    builder.setMessage("确认要删除吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteChat(position);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                    return true;
                }
            });
            return convertView;
        }

        private void deleteChat(final int position) {
            if (position == 0) {
                Toast.makeText(context, "该消息不能删除", Toast.LENGTH_SHORT).show();
            } else {
                String ua = "Version:recipes" + CommonUtils.getVersionName(context) + ";udid:" + deviceId;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("format", "json");
                params.put("do_type", "deltet_infomation");
                params.put("notice_id", "");
                if("1".equals(chats.get(position).can_delete)){
                    final MyNewsResult.MyChatInfo chat = chats.get(position);
                    params.put("other_user_id", chats.get(position).other_user_id);

                    HashMap<String, String> headerParams = new HashMap<String, String>();
                    try {
                        if(UserSession.getInstance().userInfo != null){
                            headerParams.put("Authorization", "Basic " + Base64Encoder.encode((UserSession.getInstance().userInfo.email + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    UILApplication.dataManager.request("https://api.recipes.example/v5/msg_do1.php", BaseResult.class, ua, headerParams, params, new ContextResponseListener(context, "") {
                        @Override
                        public void onBaseResponse(Object response) {
                            BaseResult result = (BaseResult) response;
                            if (result.msg.equals("成功")) {
                                chats.remove(chat);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                            closeLoading();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeLoading();
                            Toast.makeText(context, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
                            listView.showNetworkError();
                        }
                    });
                }else{
                    Toast.makeText(context, "该消息不能删除", Toast.LENGTH_SHORT).show();
                }
            }
        }

        public void markRead(String userId, int msgType) {
            boolean modified = false;
            Iterator<MyNewsResult.MyChatInfo> iterator = chats.iterator();
            while(iterator.hasNext()){
                MyNewsResult.MyChatInfo info = iterator.next();
                if(info.msg_type != msgType){
                    continue;
                }
                if(msgType == 2 || msgType == 3){
                    info.num = "0";
                    modified = true;
                    break;
                }
                if(info.user_info != null && userId != null && userId.equals(info.user_info.user_id)){
                    info.num = "0";
                    modified = true;
                    break;
                }
            }
            if(modified){
                notifyDataSetChanged();
            }
        }

        private class ViewHolder {
            public ImageView avatarView;
            public TextView nameView, contentView, timeView, unreadView;
            public Button deleteButton;
            public RelativeLayout frontView;
        }
    }
}
