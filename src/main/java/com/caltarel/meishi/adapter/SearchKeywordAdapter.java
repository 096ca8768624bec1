/*
 * Lists search keywords in one of two modes fixed at construction: plain keywords from
 * SearchKeywordInfo, or associated suggestions from AssociateInfo. Both modes share one row layout
 * and holder. The mode decides which list gives the row count and the text, and whether the row's
 * divider line is hidden.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.AssociateInfo;
import com.caltarel.meishi.mode.SearchKeywordInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordAdapter extends BaseAdapter {

    Context context;
    boolean associateMode;
    /**
     * Public so callers can read entries by position, because getItem returns only the position;
     * edits made here show only after notifyDataSetChanged.
     */
    public ArrayList<SearchKeywordInfo> keywords = new ArrayList<SearchKeywordInfo>();
    public ArrayList<AssociateInfo> associates = new ArrayList<AssociateInfo>();

    public SearchKeywordAdapter(Context context, List<SearchKeywordInfo> items) {
        this.context = context;
        if (items!=null)
            keywords.addAll(items);
    }

    /**
     * Calling this constructor always turns associate mode on; the boolean argument is not read.
     */
    public SearchKeywordAdapter(Context context, List<AssociateInfo> items,boolean associateMode) {
        this.context = context;
        if (items!=null)
            this.associates.addAll(items);
        this.associateMode = true;
    }

    @Override
    public int getCount() {
        return associateMode ? associates.size() : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not an entry, so a caller must index keywords or associates
        // to get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchKeywordHolder holder;
        if (convertView == null) {
            holder = new SearchKeywordHolder();
            convertView = View.inflate(context, R.layout.item_search_records, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_name);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (SearchKeywordHolder) convertView.getTag();
        }
        // Keyword mode always hides the divider, while associate mode leaves it as the layout sets
        // it. Since the mode is fixed for the adapter, no row switches between modes.
        if (associateMode) {
            holder.text.setText(associates.get(position).title);
        } else {
            holder.text.setText(keywords.get(position).t);
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    class SearchKeywordHolder {
        public TextView text;
        public View divider;
    }

}
