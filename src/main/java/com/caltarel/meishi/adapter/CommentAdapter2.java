/*
 * Backs a list of message entries with row views, click navigation and long-press deletion. The
 * constructor and appendItems copy incoming entries into the adapter's own list, and clear empties
 * it. getView binds each entry into a recycled row through a view holder and attaches fresh click
 * and long-click listeners to that row. A click is routed by view id and by the entry's msg_type
 * string to a detail screen. A long press opens a confirm dialog whose positive button calls
 * deleteItem, which posts a delete request and removes the entry only when the reply's msg matches
 * the expected literal.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.caltarel.meishi.netresponse.CommentResult;
import com.caltarel.meishi.ui.CommentActivity;
import com.caltarel.meishi.ui.CookDetailActivity;
import com.caltarel.meishi.ui.HuodongWorkDetailActivity;
import com.caltarel.meishi.ui.MyWebView2;
import com.caltarel.meishi.ui.NewDishCommentDetailActivity;
import com.caltarel.meishi.ui.TopicDetailActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter2 extends BaseAdapter {
    private Activity activity;
    /**
     * The adapter's own list of entries. It is created here and only mutated, never reassigned, so
     * getCount works before any data arrives.
     */
    private ArrayList<CommentResult.ChatListBean> items = new ArrayList<>();
    private ImageLoaderHelper imageLoader;

    public CommentAdapter2(Activity context,
                           ArrayList<CommentResult.ChatListBean> items, ImageLoaderHelper imageLoader) {
        this.activity = context;
        this.imageLoader = imageLoader;
        // Copies the caller's entries instead of keeping that list, so later changes to it do not
        // reach the adapter. A null or empty list leaves the adapter empty.
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // An out-of-range position returns null instead of throwing; for example, position 5
            // on a 5-entry list gives null.
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // Child views are looked up only when a new row is inflated. A recycled convertView reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_comment, null);
            holder = new CommentViewHolder();
            holder.userLayout = (LinearLayout) convertView.findViewById(R.id.user);
            holder.userHead = (ImageView) convertView.findViewById(R.id.iv_user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.questionTag = (TextView) convertView.findViewById(R.id.tv_question);
            holder.adviseTag = (TextView) convertView.findViewById(R.id.tv_advise);
            holder.praiseTag = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.commentTag = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.replyTag = (TextView) convertView.findViewById(R.id.tv_reply);
            holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.sortName = (TextView) convertView.findViewById(R.id.tv_comment_sort);
            holder.pic = (ImageView) convertView.findViewById(R.id.iv_comment_pic);
            holder.frontLayout = (LinearLayout) convertView.findViewById(R.id.front);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentResult.ChatListBean item = items.get(position);
        if (item != null) {
            // user_info and tags are dereferenced without checks, so each non-null entry must
            // carry both.
            imageLoader.loadImage(item.user_info.avatar, holder.userHead);
            holder.userName.setText(item.user_info.user_name);
            // All five tag badges are hidden first because a recycled row may still show badges
            // from its previous entry. The loop below shows only the badges named in this entry's
            // tags.
            holder.questionTag.setVisibility(View.GONE);
            holder.praiseTag.setVisibility(View.GONE);
            holder.adviseTag.setVisibility(View.GONE);
            holder.replyTag.setVisibility(View.GONE);
            holder.commentTag.setVisibility(View.GONE);
            // Each tag name is matched against five fixed literals. The badge background must be a
            // GradientDrawable, and tag.color must be a string that Color.parseColor accepts, such
            // as #ff8800; otherwise the cast or the parse throws. Unknown names are ignored, and a
            // duplicate name only recolors the same badge.
            for (CommentResult.TagsBean tag : item.tags) {
                if ("提问".equals(tag.tag_name)) {
                    holder.questionTag.setVisibility(View.VISIBLE);
                    ((GradientDrawable) holder.questionTag.getBackground()).setColor(Color.parseColor(tag.color));
                }
                if ("点赞".equals(tag.tag_name)) {
                    holder.praiseTag.setVisibility(View.VISIBLE);
                    ((GradientDrawable) holder.praiseTag.getBackground()).setColor(Color.parseColor(tag.color));
                }
                if ("意见".equals(tag.tag_name)) {
                    holder.adviseTag.setVisibility(View.VISIBLE);
                    ((GradientDrawable) holder.adviseTag.getBackground()).setColor(Color.parseColor(tag.color));
                }
                if ("回复".equals(tag.tag_name)) {
                    holder.replyTag.setVisibility(View.VISIBLE);
                    ((GradientDrawable) holder.replyTag.getBackground()).setColor(Color.parseColor(tag.color));
                }
                if ("评论".equals(tag.tag_name)) {
                    holder.commentTag.setVisibility(View.VISIBLE);
                    ((GradientDrawable) holder.commentTag.getBackground()).setColor(Color.parseColor(tag.color));
                }
            }
            holder.content.setText(CommonUtils.nullToEmpty(item.content));
            holder.time.setText(item.time);
            holder.sortName.setText(item.show_name);
            // A null or empty photo hides the picture view. Otherwise the view is made visible
            // again, undoing a hide left by recycling, and the image is loaded.
            if (TextUtils.isEmpty(item.photo)) {
                holder.pic.setVisibility(View.GONE);
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                imageLoader.loadImage(item.photo, holder.pic);
            }
            // New listener objects are created on every bind so each captures the current
            // position. The click listener resolves its entry at once, while the long-click
            // listener keeps only the index.
            holder.sortName.setOnClickListener(new CommentClickListener(position));
            holder.pic.setOnClickListener(new CommentClickListener(position));
            holder.userName.setOnClickListener(new CommentClickListener(position));
            holder.userHead.setOnClickListener(new CommentClickListener(position));
            holder.content.setOnClickListener(new CommentClickListener(position));
            holder.frontLayout.setOnLongClickListener(new CommentLongClickListener(position));
            holder.content.setOnLongClickListener(new CommentLongClickListener(position));
            holder.sortName.setOnLongClickListener(new CommentLongClickListener(position));
            holder.pic.setOnLongClickListener(new CommentLongClickListener(position));
            holder.userName.setOnLongClickListener(new CommentLongClickListener(position));
            holder.userHead.setOnLongClickListener(new CommentLongClickListener(position));
        }
        return convertView;
    }

    static class CommentViewHolder {

        public LinearLayout userLayout;
        public ImageView userHead;
        public TextView userName;
        public TextView questionTag;
        public TextView praiseTag;
        public TextView adviseTag;
        public TextView commentTag;
        public TextView replyTag;
        public TextView content;
        public TextView time;
        public TextView sortName;
        public ImageView pic;
        public LinearLayout frontLayout;
    }

    /**
     * Resolves its entry in the constructor, so a click acts on the entry that was bound at that
     * time even if the list changes later.
     */
    public class CommentClickListener implements View.OnClickListener {
        private CommentResult.ChatListBean bean;

        public CommentClickListener(int position) {
            super();
            this.bean = items.get(position);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_user_head:
                case R.id.tv_user_name: {
                    // The profile is not opened when user_id is the literal "1".
                    if (!"1".equals(bean.user_info.user_id)) {
                        Navigator.openOthersSpace(activity, bean.user_info.user_id, "消息", bean.user_info.user_name);
                    }
                    break;
                }
                // Content taps are routed by msg_type. Type 1 opens the topic with gid and tid, 2
                // opens the work detail by id, 3 opens the dish comment detail in show mode, and 4
                // opens a web view with the entry's url and metadata. Any other value does
                // nothing.
                case R.id.tv_comment_content: {
                    if ("1".equals(bean.msg_type)) {
                        Intent topicIntent = new Intent(activity, TopicDetailActivity.class);
                        topicIntent.putExtra("gid", bean.gid);
                        topicIntent.putExtra("tid", bean.tid);
                        activity.startActivity(topicIntent);
                    } else if ("2".equals(bean.msg_type)) {
                        Intent huodongIntent = new Intent(activity, HuodongWorkDetailActivity.class);
                        huodongIntent.putExtra("cid", bean.id);
                        activity.startActivity(huodongIntent);
                    } else if ("3".equals(bean.msg_type)) {
                        Intent commentIntent = new Intent(activity, NewDishCommentDetailActivity.class);
                        commentIntent.putExtra("dish_id", bean.recipe_id);
                        commentIntent.putExtra("comment_id", bean.comment_id);
                        commentIntent.putExtra("mode", "show");
                        activity.startActivity(commentIntent);
                    } else if ("4".equals(bean.msg_type)) {
                        Intent brandIntent = new Intent(activity, MyWebView2.class);
                        brandIntent.putExtra("url", bean.url);
                        brandIntent.putExtra("srcType", bean.type);
                        brandIntent.putExtra("isfeel", bean.isfeel);
                        brandIntent.putExtra("icon", bean.icon);
                        brandIntent.putExtra("title", bean.title);
                        brandIntent.putExtra("date", bean.date);
                        brandIntent.putExtra("id", bean.id);
                        activity.startActivity(brandIntent);
                    }
                    break;
                }
                // Same routing as content taps, except type 3, which opens the recipe itself with
                // show_name as its title instead of the comment detail.
                case R.id.tv_comment_sort:
                case R.id.iv_comment_pic: {
                    if ("1".equals(bean.msg_type)) {
                        Intent topicIntent = new Intent(activity, TopicDetailActivity.class);
                        topicIntent.putExtra("gid", bean.gid);
                        topicIntent.putExtra("tid", bean.tid);
                        activity.startActivity(topicIntent);
                    } else if ("2".equals(bean.msg_type)) {
                        Intent huodongIntent = new Intent(activity, HuodongWorkDetailActivity.class);
                        huodongIntent.putExtra("cid", bean.id);
                        activity.startActivity(huodongIntent);
                    } else if ("3".equals(bean.msg_type)) {
                        Intent cookDetailIntent = new Intent(activity, CookDetailActivity.class);
                        cookDetailIntent.putExtra("dish_id", bean.recipe_id);
                        cookDetailIntent.putExtra("title", bean.show_name);
                        activity.startActivity(cookDetailIntent);
                    } else if ("4".equals(bean.msg_type)) {
                        Intent brandIntent = new Intent(activity, MyWebView2.class);
                        brandIntent.putExtra("url", bean.url);
                        brandIntent.putExtra("srcType", bean.type);
                        brandIntent.putExtra("isfeel", bean.isfeel);
                        brandIntent.putExtra("icon", bean.icon);
                        brandIntent.putExtra("title", bean.title);
                        brandIntent.putExtra("date", bean.date);
                        brandIntent.putExtra("id", bean.id);
                        activity.startActivity(brandIntent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps only the index, so deleteItem reads whichever entry sits at that index when the user
     * confirms.
     */
    public class CommentLongClickListener implements View.OnLongClickListener {
        int position;

        public CommentLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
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
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Builds a user-agent string, form parameters and an optional auth header, then sends the
     * delete request. The cast requires the adapter's activity to be a CommentActivity, whose
     * closeLoading is called on both the success path and the error path.
     */
    private void deleteItem(final int position) {
        CommentActivity temprActivity = (CommentActivity) activity;
        final CommentActivity activity = temprActivity;
        // The user-agent carries the app version name followed by the device id that
        // CommentActivity holds statically.
        String ua = "Version:recipeapp" + CommonUtils.getVersionName(this.activity) + ";udid:" + CommentActivity.deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("do_type", "delete_other");
        // Captures the entry object itself, so a successful reply removes that object and not
        // whatever occupies this position when the reply arrives. List.remove finds it by equals.
        final CommentResult.ChatListBean deletedItem = items.get(position);
        params.put("notice_id", items.get(position).notice_id);
        // Only a can_delete value of "1" lets the request go out. Otherwise a toast is shown and
        // nothing is sent.
        if (!"1".equals(items.get(position).can_delete)) {
            Toast.makeText(this.activity, "该消息不能删除", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("other_user_id", items.get(position).other_user_id);
        HashMap<String, String> headers = new HashMap<>();
        try {
            // Adds a Basic Authorization header, base64 of email:password in UTF-8, from the
            // session user. With no session user the request is sent without the header.
            if (UserSession.getInstance().userInfo != null) {
                String username = UserSession.getInstance().userInfo.email;
                String password = UserSession.getInstance().userInfo.password;
                headers.put(
                        "Authorization",
                        "Basic "
                                + Base64Encoder
                                .encode((username + ":" + password).getBytes("utf-8")));
            }
        } catch (UnsupportedEncodingException e1) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            e1.printStackTrace();
        }
        UILApplication.dataManager.request("https://api.recipes.example/v5/msg_do1.php", BaseResult.class, ua, headers, params,
                new ContextResponseListener(this.activity, "") {
            @Override
            public void onBaseResponse(Object response) {
                BaseResult result = (BaseResult) response;
                // Success is decided by comparing msg to a fixed literal. Any other message leaves
                // the list unchanged and shows a failure toast.
                if (result.msg.equals("成功")) {
                    items.remove(deletedItem);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(CommentAdapter2.this.activity, "删除失败", Toast.LENGTH_SHORT).show();
                }
                activity.closeLoading();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                activity.closeLoading();
                Toast.makeText(CommentAdapter2.this.activity, "吃得太撑，稍后再试吧", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null or empty input leaves the list untouched and skips the refresh.
     */
    public void appendItems(ArrayList<CommentResult.ChatListBean> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
