/*
 * Backs a city picker list. It keeps its own copy of the cities, with an optional located city
 * held at index 0. Each row is built in code as a vertical layout holding a section header, a
 * normal city label and a located-city label. updateCities swaps rows or the located city, then
 * rebuilds an AlphabetIndexer over INDEX_LETTERS from a CitySectionsProvider wrapping this
 * adapter. getView asks that indexer whether a row opens its section, which decides whether the
 * header shows. A tap on either city label reaches the CitySelectListener with the MCity stored in
 * that label's tag.
 */
package com.caltarel.meishi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.mode.MCity;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.FontHelper;
import com.caltarel.meishi.view.CitySectionsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表适配器
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * Alphabet handed to the AlphabetIndexer: '#' first, then A to Z, and this order is the order
     * of the sections.
     */
    public static final String INDEX_LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * The adapter's own copy of the rows; callers' lists are copied in with addAll, so later
     * changes to those lists are not seen here.
     */
    private List<MCity> cities = new ArrayList<MCity>();
    /**
     * When non-null, this same object sits at index 0 of cities, and getView finds its row by
     * reference identity.
     */
    private MCity currentCity;
    private Context context;

    /**
     * Stays null until setIndexer or a changing updateCities call sets it; getView dereferences it
     * for every row, so one of those must run before rows are requested.
     */
    private AlphabetIndexer indexer;

    private CitySelectListener selectListener;

    /**
     * A null cities argument leaves the list empty; a null listener makes taps do nothing.
     */
    public CityListAdapter(Context context, List<MCity> cities, CitySelectListener listener) {
        this.context = context;
        this.selectListener = listener;
        if (cities != null) {
            this.cities.addAll(cities);
        }
    }

    public MCity getCurrentCity() {
        return currentCity;
    }

    public void setIndexer(AlphabetIndexer indexer) {
        this.indexer = indexer;
    }

    public AlphabetIndexer getIndexer() {
        return indexer;
    }

    /**
     * Worked case: current A, new list [X, Y], new current B with another region_code. The copy
     * gives [A, X, Y], then A is removed and B prepended, giving [B, X, Y]. A null or empty list
     * keeps the old rows, and the indexer is rebuilt and the list refreshed only when rows or the
     * located city changed.
     */
    public void updateCities(List<MCity> cities, MCity currentCity) {
        boolean cityChange = false;
        boolean changed = false;
        if (cities != null && cities.size() > 0) {
            this.cities.clear();
            this.cities.addAll(cities);
            // The fresh list does not contain the located city, so it is put back at the front;
            // the block below may then swap it for a new one.
            if (this.currentCity != null) {
                this.cities.add(0, this.currentCity);
            }
            changed = true;
        }
        // An equal region_code counts as no change even for a different object. The old object
        // then stays both in currentCity and at index 0, which keeps the identity check in getView
        // matching.
        if (this.currentCity == null && currentCity == null
                || this.currentCity != null && currentCity != null
                && this.currentCity.region_code.equals(currentCity.region_code)) {
            cityChange = false;
        } else {
            if (this.currentCity != null) {
                // The old located city is taken out before the new one goes to index 0, so it is
                // not left in the list beside its replacement.
                this.cities.remove(this.currentCity);
            }
            this.currentCity = currentCity;
            if (this.currentCity != null) {
                this.cities.add(0, this.currentCity);
            }
            cityChange = true;
        }
        if (changed || cityChange) {
            // A new indexer is built because section start positions shift whenever rows are
            // inserted or removed.
            indexer = new AlphabetIndexer(new CitySectionsProvider(this), 0, INDEX_LETTERS);
            notifyDataSetChanged();

        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // Every new row gets all three labels; binding only toggles which city label is visible,
        // so a recycled row can serve either kind of city.
        if (convertView == null) {
            holder = new CityViewHolder();

            LinearLayout convertViewLayout = new LinearLayout(context);
            convertView = convertViewLayout;
            convertViewLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertViewLayout.setOrientation(LinearLayout.VERTICAL);
            convertViewLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));

            // 创建分组标签
            holder.headerView = new TextView(context);
            FontHelper.applyDefaultFont(holder.headerView);
            holder.headerView.setGravity(Gravity.CENTER_VERTICAL);
            holder.headerView.setPadding(DensityUtils.dip2px(context, 10), 0, 0, 0);
            holder.headerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            holder.headerView.setTextColor(Color.parseColor("#333333"));
            holder.headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 29));
            holder.headerView.setLayoutParams(headerLayoutParams);

            // 创建城市项标签
            holder.cityView = new TextView(context);
            FontHelper.applyDefaultFont(holder.cityView);
            holder.cityView.setGravity(Gravity.CENTER_VERTICAL);
            holder.cityView.setPadding(DensityUtils.dip2px(context, 10), 0, 0, 0);
            holder.cityView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.cityView.setTextColor(Color.parseColor("#333333"));
            holder.cityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 40));
            holder.cityView.setLayoutParams(layoutParams);
            // Both city labels share one listener, which reads the city from the tag set during
            // binding.
            holder.cityView.setOnClickListener(itemClickListener);

            // 创建当前城市项标签
            holder.currentCityView = new TextView(context);
            FontHelper.applyDefaultFont(holder.currentCityView);
            holder.currentCityView.setGravity(Gravity.CENTER_VERTICAL);
            holder.currentCityView.setPadding(DensityUtils.dip2px(context, 10), 0, DensityUtils.dip2px(context, 10), 0);
            holder.currentCityView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.currentCityView.setTextColor(Color.parseColor("#333333"));
            holder.currentCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams currentLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(context, 30));
            currentLayoutParams.leftMargin = DensityUtils.dip2px(context, 10);
            currentLayoutParams.topMargin = DensityUtils.dip2px(context, 10);
            currentLayoutParams.bottomMargin = DensityUtils.dip2px(context, 10);
            holder.currentCityView.setLayoutParams(currentLayoutParams);
            holder.currentCityView.setOnClickListener(itemClickListener);

            convertViewLayout.addView(holder.headerView);
            convertViewLayout.addView(holder.cityView);
            convertViewLayout.addView(holder.currentCityView);

            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        MCity city = cities.get(position);
        // Identity, not equals, so only the exact object held in currentCity gets the located
        // style.
        if (currentCity != null && currentCity == city) {
            holder.cityView.setVisibility(View.GONE);
            holder.currentCityView.setVisibility(View.VISIBLE);
            holder.currentCityView.setTag(city);
            holder.currentCityView.setText(city.region);
        } else {
            holder.currentCityView.setVisibility(View.GONE);

            holder.cityView.setVisibility(View.VISIBLE);
            holder.cityView.setTag(city);
            holder.cityView.setText(city.region);
        }

        // A row shows its header only if it is the first position of its section. If section B
        // starts at position 3, position 3 shows the header and position 4 hides it.
        int section = indexer.getSectionForPosition(position);
        if (position == indexer.getPositionForSection(section)) {
            if (currentCity != null && currentCity == city) {
                // The located city's header gets this fixed label; every other section's header
                // shows that row's pinyin field.
                holder.headerView.setText("定位城市");
            } else {
                holder.headerView.setText(city.pinyin);
            }
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class CityViewHolder {
        TextView headerView;
        TextView cityView;
        TextView currentCityView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A view without an MCity tag, or a null listener, makes the tap a no-op.
            if (tag instanceof MCity) {
                MCity city = (MCity) tag;
                if (selectListener != null) {
                    selectListener.onCitySelected(city);
                }
            }
        }

    };

    /**
     * 城市选中监听
     */
    public interface CitySelectListener {
        /**
         * 选中城市
         *
         * @param city 选中的城市
         */
        void onCitySelected(MCity city);
    }
}
