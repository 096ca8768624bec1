/*
 * Lists search-history strings or, when built with the three-argument constructor, AssociateInfo
 * suggestions, using one row layout for both. The mode is fixed at construction and picks the list
 * that gives the row count and the text. Keyword rows hide their divider line.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.AssociateInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordAdapter2 extends BaseAdapter {

    /**
     * Public so callers can read entries directly, because getItem gives nothing back; changes
     * made here show only after notifyDataSetChanged.
     */
    public ArrayList<String> keywords = new ArrayList<String>();
    public ArrayList<AssociateInfo> associates = new ArrayList<AssociateInfo>();
    Context context;
    boolean associateMode;

    public SearchRecordAdapter2(Context context, List<String> history) {
        this.context = context;
        if (history != null)
            keywords.addAll(history);
    }

    /**
     * The associate argument is not read; calling this constructor is what selects associate mode.
     */
    public SearchRecordAdapter2(Context context, List<AssociateInfo> history, boolean associate) {
        this.context = context;
        if (history != null)
            associates.addAll(history);
        associateMode = true;
    }

    @Override
    public int getCount() {
        return associateMode ? associates.size() : keywords.size();
    }

    @Override
    public Object getItem(int i) {
        // Gives back no entry, so callers must index keywords or associates by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SearchRecordHolder searchRecordHolder;
        if (convertView == null) {
            searchRecordHolder = new SearchRecordHolder();
            convertView = View.inflate(context, R.layout.item_search_records, null);
            searchRecordHolder.text = (TextView) convertView.findViewById(R.id.tv_name);
            searchRecordHolder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(searchRecordHolder);
        } else {
            searchRecordHolder = (SearchRecordHolder) convertView.getTag();
        }
        // Only keyword rows hide the divider; associate rows keep the visibility the layout gives.
        // One adapter never mixes the two modes, so a recycled row never needs its divider reset.
        if (associateMode) {
            searchRecordHolder.text.setText(associates.get(i).title);
        } else {
            searchRecordHolder.text.setText(keywords.get(i));
            searchRecordHolder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    class SearchRecordHolder {
        public View divider;
        public TextView text;
    }

}
