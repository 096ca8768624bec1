/*
 * Lists craft option strings as selectable labels and highlights the one matching the current
 * selection. Callers set the choice with setSelected, which stores it and asks the list to redraw.
 * getView then colors each row from that stored value, reusing the row's holder when a recycled
 * view is passed in.
 */
package com.caltarel.meishi.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.ui.BaseActivity;
import com.caltarel.meishi.util.CommonUtils;

public class CraftOptionAdapter extends BaseAdapter {

    BaseActivity activity;
    public String[] options;

    public CraftOptionAdapter(BaseActivity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    private String selected;

    public void setSelected(String select) {
        this.selected = select;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int i) {
        return options[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CraftOptionHolder holder = null;
        if(view == null) {
            holder = new CraftOptionHolder();
            view = View.inflate(activity, R.layout.item_time_condition_select,null);
            holder.label = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }
        else
            holder = (CraftOptionHolder) view.getTag();
        holder.label.setText(options[position]);
        // A row is highlighted when its text equals selected. The "不限" row is also highlighted
        // while selected is "工艺". Because && binds tighter than ||, selected "工艺" with option "不限"
        // makes the first half true on its own.
        if("工艺".equals(selected) && "不限".equals(options[position]) || options[position].equals(selected)){
            holder.label.setBackgroundResource(R.color.light_red);
            holder.label.setTextColor(Color.WHITE);
        }else{
            // Both branches set the colors, because a recycled view keeps the colors of the row it
            // last showed.
            holder.label.setBackgroundResource(R.drawable.item_condition_activity_menulist_selector);
            holder.label.setTextColor(CommonUtils.parseHexColor("666666"));
        }
        return view;
    }

    class CraftOptionHolder {
        public TextView label;
    }
}
