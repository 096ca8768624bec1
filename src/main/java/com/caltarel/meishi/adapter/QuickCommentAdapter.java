/*
 * Lists a fixed array of quick-comment strings, one text cell per entry, and gives each group of
 * three positions its own background.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;

public class QuickCommentAdapter extends BaseAdapter {
    Context context;
    /**
     * Public, so callers can read or swap the entries. A null array gives zero rows.
     */
    public String[] items;
    public QuickCommentAdapter(Context context,String[] items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        return items!=null?items.length:0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(context, R.layout.item_quick_comment,null);
            holder.contentText=(TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.contentText.setText(items[position]);
        //设置不同的背景颜色
        if((position/3)==0){
            holder.contentText.setBackgroundResource(R.drawable.shape_quick_comment_item_bg);
        }else if((position/3)==1){
            holder.contentText.setBackgroundResource(R.drawable.shape_quick_comment_item_bg2);
        }else if((position/3)==2){
            holder.contentText.setBackgroundResource(R.drawable.shape_quick_comment_item_bg3);
        }
        return convertView;
    }
    class ViewHolder{
        TextView contentText;
    }
}
