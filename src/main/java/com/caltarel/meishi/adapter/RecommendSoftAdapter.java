/*
 * Shows recommended apps in a PinnedSectionListView that mixes section headers with app rows. Each
 * RecommendSoftInfo's own type field is used directly as its view type: 0 for an app row, 1 for a
 * header that stays pinned while scrolling. Items are copied into the adapter's own list; addItems
 * appends more and refreshes. App icons load through the hosting activity's imageLoader.
 */
package com.caltarel.meishi.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.RecommendSoftInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.view.PinnedSectionListView.PinnedSectionListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class RecommendSoftAdapter extends BaseAdapter implements PinnedSectionListAdapter {
    /**
     * The adapter's own list, filled by copying in the constructor and in addItems, so changes to
     * the caller's list do not show up here.
     */
    ArrayList<RecommendSoftInfo> items=new ArrayList<RecommendSoftInfo>();
    BaseActivity activity;
    Executor executor;
    public RecommendSoftAdapter(BaseActivity activity, List<RecommendSoftInfo> items){
        executor
        = executor;
        this.activity=activity;
        this.items.addAll(items);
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
        return 0;
    }

    @Override
    public boolean isItemViewTypePinned(int type) {
        // Only headers (type 1) are pinned to the top of the list while scrolling.
        return type==1;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must be 0 or 1 to stay within the two types declared by getViewTypeCount.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void addItems(List<RecommendSoftInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SoftHolder softHolder=null;
        SectionHolder sectionHolder=null;
        // The type decides whether to create or reuse an app holder or a header holder. The list
        // recycles views per type, so a convertView's tag always matches the type.
        int type=getItemViewType(position);
        if(convertView==null){
            switch (type) {
                case 0:
                    softHolder=new SoftHolder();
                    convertView=View.inflate(activity,R.layout.item_common_item_recommend_soft,null);
                    softHolder.iconImage=(ImageView)convertView.findViewById(R.id.iv_soft_icon);
                    softHolder.nameText=(TextView)convertView.findViewById(R.id.tv_soft_name);
                    softHolder.descText=(TextView)convertView.findViewById(R.id.tv_soft_desc);
                    softHolder.downloadImage=(ImageView)convertView.findViewById(R.id.iv_download);
                    convertView.setTag(softHolder);
                    break;
                case 1:
                    sectionHolder=new SectionHolder();
                    convertView=View.inflate(activity,R.layout.item_section_item_recommend_soft,null);
                    sectionHolder.sectionTitle=(TextView)convertView.findViewById(R.id.tv_section_title);
                    convertView.setTag(sectionHolder);
                    break;
                default:
                    break;
            }
        }else{
            switch (type) {
                case 0:
                    softHolder=(SoftHolder)convertView.getTag();
                    break;
                case 1:
                    sectionHolder=(SectionHolder)convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case 0:
                softHolder.nameText.setText(items.get(position).name);
                softHolder.descText.setText(items.get(position).desc);
                // Only the icon goes through the image loader; name and description are set
                // directly from the item.
                activity.imageLoader
                        .loadImage(items.get(position).icon,softHolder.iconImage);
                break;
            case 1:
                // A header row shows the item's name as the section title.
                sectionHolder.sectionTitle.setText(items.get(position).name);
                break;
            default:
                break;
        }


        return convertView;
    }

    class SectionHolder{
        TextView sectionTitle;
    }
    class SoftHolder{
        ImageView iconImage;
        TextView nameText,descText;
        ImageView downloadImage;
    }
}
