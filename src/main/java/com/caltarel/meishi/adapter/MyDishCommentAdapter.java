/*
 * Lists the current user's comments on dishes in two layouts, a plain row and a reply row that
 * also shows the quoted text, and lets each row delete its comment on the server. A delete click
 * goes through deleteComment, which tells the listener, blocks overlapping requests with the
 * deleting flag, sends an authenticated request and, on success, removes that same comment object
 * and refreshes the list. getView picks the layout from getItemViewType, keeps child views in
 * holders stored as view tags, and centres the delete button vertically with margins worked out
 * once per layout from the measured row height. More pages of results are added with
 * appendComments.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;
import com.caltarel.meishi.UserSession;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.netresponse.DelUserCommentResult;
import com.caltarel.meishi.netresponse.MyWorksCommentResult;
import com.caltarel.meishi.netresponse.MyWorksCommentResult.WorksCommentInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDishCommentAdapter extends BaseAdapter
{
    /**
     * Rows in display order; a list position indexes straight into it.
     */
    public ArrayList<WorksCommentInfo> comments = new ArrayList<MyWorksCommentResult.WorksCommentInfo>();
    BaseActivity                       activity;
    public interface OnDeleteListener
    {
        public void onDeleteStarted();
    }
    public OnDeleteListener listener;
    public MyDishCommentAdapter(BaseActivity activity, List<WorksCommentInfo> list)
    {
        this.activity = activity;
        // list must not be null, since addAll on null throws.
        this.comments.addAll(list);
    }
    public void setListener(OnDeleteListener listener)
    {
        this.listener = listener;
    }
    public void deleteComment(final int position)
    {
        // With no listener set, the delete is not attempted at all.
        if (listener == null)
            return;
        // The listener hears of the start even when an earlier delete is still pending and this
        // call returns right after.
        listener.onDeleteStarted();
        if (deleting)
            return;
        // Cleared in both the success and error callbacks, so only one delete request is in flight
        // at a time.
        deleting = true;
        // The event label carries the position, e.g. "works_item_del_click3" for the fourth row.
        StatisticsHelper.logEvent(activity,
                                  "MyDishCommentPage",
                                  "works_item_del_click" + position);
        String ua = "Version:cookbook" + CommonUtils.getVersionName(activity)
                + ";udid:" + BaseActivity.deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        // Kept so the callback removes this exact object even if rows have shifted while the
        // request was pending.
        final WorksCommentInfo comment = comments.get(position);
        params.put("format", "json");
        params.put("cook_my_pl_id", comments.get(position).id1);
        params.put("type", "cook_my");
        HashMap<String, String> headers = new HashMap<String, String>();
        try
        {
            // The Basic header is base64 of "email:password" in UTF-8; without a logged-in user
            // the request goes out with no Authorization header.
            if (UserSession.getInstance().userInfo != null){
	            headers.put(
	                    "Authorization",
	                    "Basic "
	                            + Base64Encoder.encode((UserSession.getInstance().userInfo.email
	                            + ":" + UserSession.getInstance().userInfo.password).getBytes("utf-8")));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookbook.example/v5/comment_del.php",
                                           DelUserCommentResult.class,
                                           ua,
                                           headers,
                                           params,
                                           new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
                DelUserCommentResult userCommentResult = (DelUserCommentResult) response;
                if (userCommentResult != null)
                {
                    // A positive code means deleted; zero or below keeps the row and shows the
                    // failure toast.
                    if (userCommentResult.code > 0)
                    {
                        Toast.makeText(activity, "删除成功!", Toast.LENGTH_SHORT).show();
                        // ArrayList.remove(Object) drops the first element equal to the captured
                        // comment, not whatever now sits at position.
                        comments.remove(comment);
                        notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(activity, "删除失败!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(activity, "请求处理出错了!", Toast.LENGTH_SHORT).show();
                }
                // Reset on every server reply, whatever its outcome, so the next click can send
                // again.
                deleting = false;
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network or server error the row stays and the flag is reset so the user can
                // retry.
                deleting = false;
                Toast.makeText(activity, "网络不给力，删除失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    @Override
    public int getCount()
    {
        return comments.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Reply layout only when a quote exists and has content; a quote with null content falls
        // back to the plain row.
        if (comments.get(position).quote != null && comments.get(position).quote.content != null)
            return 1;
        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Must match the two values getItemViewType returns, so recycled views only come back for
        // rows of the same layout.
        return 2;
    }
    
    /**
     * list must not be null; rows are appended after the existing ones, not merged.
     */
    public void appendComments(List<WorksCommentInfo> list)
    {
        comments.addAll(list);
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        /**
         * 正常评论
         */
        CommonViewHolder commonViewHolder = null;
        /**
         * 回复评论
         */
        ReplyViewHolder replyViewHolder = null;
        if (convertView == null)
        {
            // Only types 0 and 1 exist, so the default branches never run.
            switch (getItemViewType(position))
            {
                case 0:
                    commonViewHolder = new CommonViewHolder();
                    convertView = View.inflate(activity,
                                               R.layout.item_comment_common_mydishcommentlist,
                                               null);
                    commonViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_dish_icon);
                    commonViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_dish_name);
                    commonViewHolder.floorView = (TextView) convertView.findViewById(R.id.tv_floor_number);
                    // Plain rows never show a floor number.
                    commonViewHolder.floorView.setVisibility(View.GONE);
                    commonViewHolder.commentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
                    commonViewHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    convertView.setTag(commonViewHolder);
                    break;
                case 1:
                    replyViewHolder = new ReplyViewHolder();
                    convertView = View.inflate(activity,
                                               R.layout.item_comment_reply_mydishcommentlist,
                                               null);
                    replyViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_dish_icon);
                    replyViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_dish_name);
                    replyViewHolder.floorView = (TextView) convertView.findViewById(R.id.tv_floor_number);
                    replyViewHolder.commentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
                    replyViewHolder.replyToView = (TextView) convertView.findViewById(R.id.tv_comment_reply_to_content);
                    replyViewHolder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
                    convertView.setTag(replyViewHolder);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Since two view types are declared, a recycled view always comes from the same
            // layout, so the tag cast matches its holder class.
            switch (getItemViewType(position))
            {
                case 0:
                    commonViewHolder = (CommonViewHolder) convertView.getTag();
                    break;
                case 1:
                    replyViewHolder = (ReplyViewHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (getItemViewType(position))
        {
            case 0:
                activity.imageLoader.loadImage(comments.get(position).img,
                                               commonViewHolder.iconView);
                commonViewHolder.nameView.setText(comments.get(position).title);
                commonViewHolder.commentView.setText(comments.get(position).comment);
                // The listener captures this call's position, so a click after the list changes
                // deletes whatever row now sits there.
                commonViewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteComment(position);
                    }
                });
                // The row must be measured here, before layout, for its height to be known.
                DensityUtils.measure(convertView);
                int layoutHeight = convertView.getMeasuredHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commonViewHolder.deleteButton.getLayoutParams();
                // Zero means not yet computed; e.g. a 300px row with 80dp at 240px (density 3)
                // gives a top margin of 30 and a bottom margin of the existing one plus 30,
                // centring an 80dp band.
                if (commonBottomMargin == 0)
                {
                    commonBottomMargin = params.bottomMargin + (layoutHeight - DensityUtils.dpToPx(activity,
                                                                                                   80.0F)) / 2;
                    commonTopMargin = ((layoutHeight - DensityUtils.dpToPx(activity,
                                                                           80.0F)) / 2);
                }
                // Every later row of this type reuses the first row's margins, whatever its own
                // height.
                params.setMargins(params.leftMargin,
                                  commonTopMargin,
                                  params.rightMargin,
                                  commonBottomMargin);
                commonViewHolder.deleteButton.setLayoutParams(params);
                break;
            case 1:
                activity.imageLoader.loadImage(comments.get(position).img,
                                               replyViewHolder.iconView);
                replyViewHolder.nameView.setText(comments.get(position).title);
                replyViewHolder.floorView.setVisibility(View.GONE);
                // Always true here, since type 1 already requires a quote.
                if (comments.get(position).quote != null)
                {
                    replyViewHolder.commentView.setText(comments.get(position).comment);
                    replyViewHolder.replyToView.setText(comments.get(position).quote.content);
                }
                replyViewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteComment(position);
                    }
                });
                // Same centring as for plain rows, cached separately because the reply layout has
                // a different height.
                DensityUtils.measure(convertView);
                int layoutHeight1 = convertView.getMeasuredHeight();
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) replyViewHolder.deleteButton.getLayoutParams();
                if (replyBottomMargin == 0)
                {
                    replyBottomMargin = params1.bottomMargin + (layoutHeight1 - DensityUtils.dpToPx(activity,
                                                                                                    80.0F)) / 2;
                    replyTopMargin = ((layoutHeight1 - DensityUtils.dpToPx(activity,
                                                                           80.0F)) / 2);
                }
                params1.setMargins(params1.leftMargin,
                                   replyTopMargin,
                                   params1.rightMargin,
                                   replyBottomMargin);
                replyViewHolder.deleteButton.setLayoutParams(params1);
                break;
            default:
                break;
        }
        return convertView;
    }
    /**
     * Guards deleteComment against sending a second request while one is pending.
     */
    private boolean deleting;
    /**
     * Cached margins for the reply layout, zero until the first reply row is bound.
     */
    public int replyBottomMargin;
    public int replyTopMargin;
    /**
     * Cached margins for the plain layout, zero until the first plain row is bound.
     */
    public int commonTopMargin;
    public int commonBottomMargin;
    
    /**
     * Child views of a plain row, found once at inflation and reused when the row is recycled.
     */
    class CommonViewHolder
    {
        public ImageView iconView;
        public TextView  nameView;
        public TextView  floorView;
        public TextView  commentView;
        public Button    deleteButton;
    }
    
    /**
     * Child views of a reply row, adding the view for the quoted text.
     */
    class ReplyViewHolder
    {
        public ImageView iconView;
        public TextView  nameView;
        public TextView  floorView;
        public TextView  commentView;
        public TextView  replyToView;
        public Button    deleteButton;
    }
}
