/*
 * Lists the current user's uploaded works with photo, title, counts, description and review
 * status, and lets each row delete its work on the server. A delete click calls deleteWork, which
 * tells the listener, sends an authenticated request naming the work, and on success removes that
 * same work object and refreshes the list. getView reuses one holder per row through the view tag
 * and centres the delete button with margins worked out once from the first measured row.
 * appendWorks adds further pages.
 */
package com.caltarel.meishi.adapter;

import android.app.Activity;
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
import com.caltarel.meishi.codec.Base64Encoder;
import com.caltarel.meishi.mode.MyWorksInfo;
import com.caltarel.meishi.net.ContextResponseListener;
import com.caltarel.meishi.netresponse.DelUserWorksResult;
import com.caltarel.meishi.netresponse.GoodsDetailResult;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWorksAdapter extends BaseAdapter
{
    /**
     * Works in display order, indexed directly by list position.
     */
    public ArrayList<MyWorksInfo> works = new ArrayList<MyWorksInfo>();
    Activity activity;
    public interface OnDeleteListener
    {
        public void onDeleteStarted();
    }
    public OnDeleteListener listener;
    /**
     * The image loader comes from the caller and is shared across rows; list must not be null.
     */
    public MyWorksAdapter(ImageLoaderHelper imageLoaderHelper, Activity activity, List<MyWorksInfo> list)
    {
        this.activity = activity;
        this.works.addAll(list);
        this.imageLoader = imageLoaderHelper;
    }
    public void setListener(OnDeleteListener listener)
    {
        this.listener = listener;
    }
    public void deleteWork(final int position)
    {
        // With no listener set, nothing is sent.
        if (listener == null)
            return;
        // There is no in-flight flag here, so repeated clicks each send their own request.
        listener.onDeleteStarted();
        // Captured so the callback removes this object even if rows shift while the request is
        // pending.
        final MyWorksInfo work = works.get(position);
        String ua = "Version:cookbook" + CommonUtils.getVersionName(activity)
                + ";udid:" + BaseActivity.deviceId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        // The work is named by its id under cmid, with act set to del.
        params.put("cmid", works.get(position).id);
        params.put("act", "del");
        HashMap<String, String> headers = new HashMap<String, String>();
        try
        {
            // Basic header of base64 "email:password" in UTF-8, sent only when a user is logged
            // in.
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
            // UTF-8 is always available in Java, so this branch is not expected to run.
            e.printStackTrace();
        }
        UILApplication.dataManager.request("http://api.cookbook.example/v2/do_news_my.php",
                                           GoodsDetailResult.class,
                                           ua,
                                           headers,
                                           params,
                                           new ContextResponseListener(
                                                   activity,
                                                   "")
        {
            @Override
            public void onBaseResponse(Object response)
            {
                DelUserWorksResult worksResult = (DelUserWorksResult) response;
                if (worksResult != null)
                {
                    // A positive code means deleted; zero or below keeps the row and shows the
                    // failure toast.
                    if (worksResult.code > 0)
                    {
                        Toast.makeText(activity, "删除成功!", Toast.LENGTH_SHORT).show();
                        // Removes by equality, so the captured work goes even if its index
                        // changed.
                        works.remove(work);
                        notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(activity, "删除失败!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(activity, "请求处理出错了!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any request error keeps the row and shows the network toast.
                Toast.makeText(activity, "网络不给力，删除失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    ImageLoaderHelper imageLoader;
    /**
     * Margins for the delete button, zero until the first row is bound.
     */
    public int        commonBottomMargin;
    public int        commonTopMargin;
    
    @Override
    public int getCount()
    {
        return works.size();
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
    
    /**
     * works must not be null; new rows go after the existing ones.
     */
    public void appendWorks(List<MyWorksInfo> works)
    {
        this.works.addAll(works);
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = View.inflate(activity,
                                       R.layout.item_my_workslist,
                                       null);
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_works_photo);
            holder.checkStatusView = (TextView) convertView.findViewById(R.id.tv_works_check_status);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_works_title);
            holder.favorCountView = (TextView) convertView.findViewById(R.id.tv_favor_count);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_works_desc);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        }
        else
        {
            // Only one layout is used, so any recycled view carries a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        imageLoader.loadImage(works.get(position).photo,
                              holder.photoView);
        holder.titleView.setText(works.get(position).title);
        holder.favorCountView.setText(works.get(position).good_num);
        holder.commentCountView.setText(works.get(position).pl_num);
        // desc must not be null, since trim is called on it.
        holder.descView.setText(works.get(position).desc.trim());
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts on the position captured at bind time.
                deleteWork(position);
            }
        });
        // Measured here because the row has not been laid out yet.
        DensityUtils.measure(convertView);
        int layoutHeight = convertView.getMeasuredHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.deleteButton.getLayoutParams();
        // Zero marks the margins as not computed; e.g. a 330px row with 80dp at 240px gives a top
        // margin of 45 and a bottom margin of the existing one plus 45; all later rows reuse
        // these.
        if (commonBottomMargin == 0)
        {
            commonBottomMargin = params.bottomMargin + (layoutHeight - DensityUtils.dpToPx(activity,
                                                                                           80.0F)) / 2;
            commonTopMargin = ((layoutHeight - DensityUtils.dpToPx(activity,
                                                                   80.0F)) / 2);
        }
        params.setMargins(params.leftMargin,
                          commonTopMargin,
                          params.rightMargin,
                          commonBottomMargin);
        holder.deleteButton.setLayoutParams(params);
        String status = works.get(position).check_status;
        // Status "1" hides the label with INVISIBLE, which still keeps its space so rows stay
        // aligned.
        if ("1".equals(status))
        {
            holder.checkStatusView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.checkStatusView.setVisibility(View.VISIBLE);
            // "0" shows the not-reviewed text, "2" shows the server's reason, and any other value
            // shows the not-passed text.
            if ("0".equals(status))
            {
                holder.checkStatusView.setText("未审核");
            }
            else if ("2".equals(status))
            {
                holder.checkStatusView.setText(works.get(position).reason);
            }
            else
            {
                holder.checkStatusView.setText("未通过审核");
            }
        }
        return convertView;
    }
    
    /**
     * Child views of one work row, found once at inflation and reused on recycling.
     */
    class ViewHolder
    {
        public ImageView photoView;
        public TextView  checkStatusView;
        public TextView  titleView;
        public TextView  favorCountView;
        public TextView  commentCountView;
        public TextView  descView;
        public Button    deleteButton;
    }
}
