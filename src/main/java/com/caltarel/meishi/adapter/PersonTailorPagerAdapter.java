/*
 * Runs a four-step picker in a ViewPager: location, material, flavor and technique. Each page is a
 * ListView of check boxes fed by its own ContextAdapter, built from PersonTailorInfo. The shared
 * nextClickListener checks that the current page has a selection before moving forward, and on the
 * last page hands the results to SubmitCallback. Location and material allow one choice each;
 * flavor and technique allow several. createPage builds a new page view each time the pager
 * instantiates one, while selections live in the four adapters, so they outlast the page views.
 */
package com.caltarel.meishi.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.mode.ContextInfo;
import com.caltarel.meishi.mode.PersonTailorInfo;
import com.caltarel.meishi.ui.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PersonTailorPagerAdapter extends PagerAdapter {

    Gson gson;
    PersonTailorInfo tailorInfo;
    ViewPager pager;
    /**
     * Read by createPage when it builds a page, to decide whether the cancel button is shown.
     */
    boolean showCancel = true;
    SubmitCallback callback;
    /**
     * Filled from each page's adapter when Next is pressed on that page. They are the adapters'
     * own selected lists, not copies, so later check changes show through them.
     */
    List<ContextInfo> locations, materials, flavors, techniques;
    BaseActivity activity;
    private TextView titleView;
    String pageName;

    ContextAdapter locationAdapter, materialAdapter, flavorAdapter, techniqueAdapter;

    public PersonTailorPagerAdapter(BaseActivity activity, String pageName, PersonTailorInfo tailorInfo, ViewPager pager, boolean showCancel, SubmitCallback callback) {
        this.activity = activity;
        gson = new Gson();
        this.tailorInfo = tailorInfo;
        this.pager = pager;
        this.showCancel = showCancel;
        this.callback = callback;
        this.pageName = pageName;
        // The boolean is singleChoice: true for location and material, false for flavor and
        // technique.
        locationAdapter = new ContextAdapter(tailorInfo.location,true);
        materialAdapter = new ContextAdapter(tailorInfo.material,true);
        flavorAdapter = new ContextAdapter(tailorInfo.kouwei,false);
        techniqueAdapter = new ContextAdapter(tailorInfo.gongyi,false);
    }

    public void setCancelVisible(boolean showCancel){
        this.showCancel = showCancel;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at four pages, matching the four cases in createPage and in the Next listener.
        return 4;
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh page is inflated for every instantiation; only the ContextAdapters are kept
        // between them.
        View view = createPage(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                // Dispatches on the page currently shown, so one listener instance serves the Next
                // button of every page.
                switch (pager.getCurrentItem()) {
                    case 0:
                        locations = locationAdapter.getSelected();
                        if (locations.size() > 0) {
                            // Only a non-empty selection logs the event and advances; otherwise a
                            // toast asks for a choice and the page stays put.
                            StatisticsHelper.logEvent(activity,pageName,"custom_goShicai_click");
                            pager.setCurrentItem(1);
                        }
                        else{
                            Toast.makeText(activity,"请选择地址",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        materials = materialAdapter.getSelected();
                        if (materials.size() > 0) {
                            StatisticsHelper.logEvent(activity,pageName,"custom_goKouwei_click");
                            pager.setCurrentItem(2);
                        }
                        else{
                            Toast.makeText(activity,"请选择食材",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        flavors = flavorAdapter.getSelected();
                        if (flavors.size() > 0) {
                            StatisticsHelper.logEvent(activity,pageName,"custom_goGongyi_click");
                            pager.setCurrentItem(3);
                        }
                        else{
                            Toast.makeText(activity,"请选择口味",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        techniques = techniqueAdapter.getSelected();
                        if (techniques.size() > 0) {
                            StatisticsHelper.logEvent(activity,pageName,"custom_end_click");
                            // onClose runs before the results are assembled and passed to
                            // onSubmit.
                            if(callback != null)
                                callback.onClose();
                            // Builds comma-separated id lists. Flavor ids 3 and 7 give "3,7,", and
                            // the substring drops the last comma to leave "3,7".
                            StringBuilder b1 = new StringBuilder();
                            for(ContextInfo info : flavors) {
                                b1.append(info.id);
                                b1.append(",");
                            }
                            StringBuilder b2 = new StringBuilder();
                            for(ContextInfo info : techniques) {
                                b2.append(info.id);
                                b2.append(",");
                            }
                            // Location and material are single-choice, so only the title of the
                            // first selected entry of each is sent.
                            if(callback != null)
                                callback.onSubmit(locations.get(0).title,materials.get(0).title, b1.substring(0,b1.length() - 1), b2.substring(0,b2.length() - 1));
                        }
                        else{
                            Toast.makeText(activity,"请选择工艺",Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
        }
    };

    public View createPage(final int position) {
        View root = View.inflate(activity, R.layout.item_list_custom_1,null);
        Button nextBtn = (Button) root.findViewById(R.id.btn_next);
        Button btnCancel = (Button) root.findViewById(R.id.btn_cancel);

        // Cancel visibility comes from showCancel as it stands when the page is built.
        if(showCancel){
            btnCancel.setVisibility(View.VISIBLE);
        }else{
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback, the cancel button neither logs nor closes.
                if(callback != null) {
                    StatisticsHelper.logEvent(activity,pageName,"custom_close_click");
                    callback.onClose();
                }
            }
        });
        ListView list = (ListView) root.findViewById(R.id.lv_content);
        nextBtn.setOnClickListener(nextClickListener);

        View header = View.inflate(activity, R.layout.header_list_custom, null);
        list.addHeaderView(header, null, false);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) header.findViewById(R.id.iv_back);
        RelativeLayout llBack = (RelativeLayout) header.findViewById(R.id.ll_title_back);
        // The first page gets no back action, and its back icon is hidden below. Every other page
        // steps back one page.
        if(position != 0)
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsHelper.logEvent(activity,pageName,"custom_back_click");
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            });
        switch (position) {

            case 0:
                ivBack.setVisibility(View.INVISIBLE);
                tvTitle.setText("选择你所在的地区");
                list.setAdapter(locationAdapter);
                break;
            case 1:
                tvTitle.setText("选择食材类别");
                list.setAdapter(materialAdapter);
                break;
            case 2:
                tvTitle.setText("选择口味（可多选）");
                list.setAdapter(flavorAdapter);
                break;
            case 3:
                tvTitle.setText("选择工艺（可多选）");
                list.setAdapter(techniqueAdapter);
                // Only the last page relabels the Next button, and on that page a click submits
                // instead of advancing.
                nextBtn.setText("完成");
                break;
        }
        return root;
    }

    public void setTitle(String title){
        // Does nothing while titleView is null.
        if(titleView != null)
            titleView.setText(title);
    }

    /**
     * onSubmit receives the chosen location title, the material title, and comma-joined flavor and
     * technique ids.
     */
    public interface SubmitCallback {
        public void onSubmit(String location,String material,String flavor,String technique);
        public void onClose();
    }

    /**
     * Backs each page's list, laying items out three per row as check boxes and recording which
     * items are checked in selected.
     */
    class ContextAdapter extends BaseAdapter {

        List<ContextInfo> items;
        List<ContextInfo> selected = new ArrayList<ContextInfo>();
        boolean singleChoice;
        /**
         * The box checked last in single-choice mode; it is unchecked when another box is checked.
         */
        CompoundButton lastChecked;

        public ContextAdapter(List<ContextInfo> items, boolean singleChoice) {
            this.items = items;
            this.singleChoice = singleChoice;
        }

        public List<ContextInfo> getSelected() {
            return selected;
        }

        // Each row shows up to three items
        @Override
        public int getCount() {
            // The row count is ceil(size / 3): 7 items give 7 / 3 = 2 full rows plus one row for
            // the remainder, 3 rows in all.
            int count = items.size() / 3;
            count += items.size() % 3 > 0 ? 1 : 0;
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag holds the item the box currently shows. getView sets it before
                // setChecked, so this listener sees the new item.
                ContextInfo info = (ContextInfo)compoundButton.getTag();
                if(info != null) {
                    if(b) {
                        if(singleChoice) {
                            if(lastChecked != null && lastChecked != compoundButton) {
                                // Unchecking the old box calls this listener again with false,
                                // which removes that box's item before the clear below.
                                lastChecked.setChecked(false);
                            }
                            lastChecked = compoundButton;
                            // A recycled box may no longer show the earlier item, so drop it here
                            // as well.
                            selected.clear();
                            selected.add(info);
                        }
                        else {
                            // In multi-choice mode an item is added once, however often its box is
                            // checked.
                            if(!selected.contains(info))
                                selected.add(info);
                        }
                    }
                    else {
                        if(selected.contains(info)) {
                            selected.remove(info);
                        }
                    }
                }
                // On the first page, the first selected title is passed to setTitle.
                if(pager.getCurrentItem() == 0 && selected.size() > 0)
                    setTitle(selected.get(0).title);
            }
        };

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ContextHolder holder = null;
            if(view == null) {
                // Listeners are attached once, when the row is inflated; recycled rows keep them.
                view = View.inflate(activity,R.layout.item_custom_context,null);
                holder = new ContextHolder();
                view.setTag(holder);
                holder.box1 = (CheckBox) view.findViewById(R.id.cb_1);
                holder.box2 = (CheckBox) view.findViewById(R.id.cb_2);
                holder.box3 = (CheckBox) view.findViewById(R.id.cb_3);
                holder.box1.setOnCheckedChangeListener(checkListener);
                holder.box2.setOnCheckedChangeListener(checkListener);
                holder.box3.setOnCheckedChangeListener(checkListener);
            }
            else {
                holder = (ContextHolder) view.getTag();
            }
            // Boxes 2 and 3 are hidden first and shown only if the row has that many items, so a
            // recycled row does not keep stale boxes.
            holder.box2.setVisibility(View.INVISIBLE);
            holder.box3.setVisibility(View.INVISIBLE);
            // Row i shows items 3i, 3i+1 and 3i+2. With 7 items, row 2 has only index 6, since 7
            // and 8 are out of range.
            int index1 = i * 3 + 1;
            int index2 = i * 3 + 2;
            ContextInfo info = items.get(i * 3);
            holder.box1.setText(info.title);
            // The tag is set before setChecked: a change in checked state fires checkListener,
            // which reads the tag, so the tag must already name this row's item.
            holder.box1.setTag(info);
            // Checked state is restored from selected, since the box may have been showing a
            // different item.
            if(selected.contains(info))
                holder.box1.setChecked(true);
            else
                holder.box1.setChecked(false);
            if(index1 < items.size()) {
                info = items.get(index1);
                holder.box2.setText(info.title);
                holder.box2.setVisibility(View.VISIBLE);
                holder.box2.setTag(info);
                if(selected.contains(info))
                    holder.box2.setChecked(true);
                else
                    holder.box2.setChecked(false);
            }
            if(index2 < items.size()) {
                info = items.get(index2);
                holder.box3.setText(info.title);
                holder.box3.setVisibility(View.VISIBLE);
                holder.box3.setTag(info);
                if(selected.contains(info))
                    holder.box3.setChecked(true);
                else
                    holder.box3.setChecked(false);
            }
            return view;
        }

        /**
         * Holds the three boxes of one row, kept in the row view's tag.
         */
        class ContextHolder {
            CheckBox box1;
            CheckBox box2;
            CheckBox box3;
        }
    }
}
