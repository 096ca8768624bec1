/*
 * Shows a bottom-anchored filter sheet with four tabs (time, step, taste, craft), each backed by a
 * grid of string choices where 不限 means no filter for that category. Picking a grid item logs
 * analytics events, replaces that category's FilterOption in selectedOptions, and redraws up to
 * four removable chips in pick order. Done hands the list to the FilterListener, and Clear resets
 * everything while the sheet stays open. Any call to the overridden dismiss() that does not follow
 * Done resets the picks and reports a cancel; the close icon and back key hide the sheet without
 * either. The initializing flag keeps reset from running before initViews has built the adapters.
 */
package com.caltarel.meishi.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.adapter.CraftOptionAdapter;
import com.caltarel.meishi.adapter.FlavorFilterAdapter;
import com.caltarel.meishi.adapter.StepOptionAdapter;
import com.caltarel.meishi.adapter.TimeFilterAdapter;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.FilterOption;
import com.caltarel.meishi.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterDialog extends Dialog {

    /**
     * Callbacks for the two outcomes: onFilterSelected receives selectedOptions after Done, and
     * onFilterCancelled fires when the overridden dismiss() runs without a prior Done.
     */
    public interface FilterListener {
        public void onFilterSelected(List<FilterOption> options);

        public void onFilterCancelled();
    }

    /**
     * Host activity, used for resources, for the intent title checked before logging, and as the
     * context passed to the adapters and StatisticsHelper.
     */
    BaseActivity activity;

    private String[] timeConditions;
    private String[] stepConditions;
    private String[] tasteConditions;
    private String[] craftConditions;
    private Window window;

    /**
     * Chip slots in the bottom row; slot i shows selectedOptions.get(i), so a chip's position
     * follows pick order, not category.
     */
    private TextView[] selectedTexts = new TextView[4];
    private ImageView[] selectedIcons = new ImageView[4];
    /**
     * Indexed 0 time, 1 step, 2 taste, 3 craft across tabLayouts, tabTitles and gridViews;
     * selectTab and the initialTab switch rely on this order.
     */
    private LinearLayout[] tabLayouts = new LinearLayout[4];
    private TextView[] tabTitles = new TextView[4];
    private GridView[] gridViews = new GridView[4];
    /**
     * Current picks in the order they were made, with one entry per category; it drives the chips
     * and is the same list object passed to onFilterSelected.
     */
    List<FilterOption> selectedOptions = new ArrayList<FilterOption>();
    /**
     * Chooses which tab is hidden and which opens first: 1 hides time and opens step, 3 hides
     * taste, 4 hides craft, and any other value shows all four and opens time.
     */
    int initialTab;

    private String categoryId;

    public FilterDialog(BaseActivity activity, final FilterListener listener, int initialTab, String categoryId, int Theme_Dialog) {
        super(activity, Theme_Dialog);
        // Set before show/dismiss so the overridden dismiss() skips reset() and the cancel
        // callback; reset() would call adapters that stay null until initViews() runs.
        initializing = true;
        this.activity = activity;

        // Shown and hidden once right away; the initializing check keeps this from resetting or
        // calling the listener, which is also still null at this point.
        show();
        dismiss();

        this.listener = listener;
        this.initialTab = initialTab;

        // Full-width, content-height window pinned to the bottom; the content is set on the window
        // so the findViewById calls in initViews resolve against dialog_filter_option.
        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.mydialog);
        window.setContentView(R.layout.dialog_filter_option);
        // Outside taps do not close the sheet, so it closes only through the close icon, the back
        // key, Done or a call to dismiss().
        this.setCanceledOnTouchOutside(false);

        timeConditions = this.activity.getResources().getStringArray(R.array.time_select_condition);
        stepConditions = this.activity.getResources().getStringArray(R.array.step_select_condition);
        tasteConditions = this.activity.getResources().getStringArray(R.array.kouwei_select_condition);
        craftConditions = this.activity.getResources().getStringArray(R.array.gongyi_select_condition);
        // initViews reads the four arrays and the listener fields, so it must come after both; the
        // listener fields are instance initializers, set as soon as super() returns.
        initViews();
        initializing = false;
    }

    private void initViews() {
        tabLayouts[0] = (LinearLayout) findViewById(R.id.ll_filter_tab_time);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.ll_filter_tab_step);
        tabLayouts[2] = (LinearLayout) findViewById(R.id.ll_filter_tab_taste);
        tabLayouts[3] = (LinearLayout) findViewById(R.id.ll_filter_tab_craft);

        tabTitles[0] = (TextView) findViewById(R.id.tv_filter_tab_time);
        tabTitles[1] = (TextView) findViewById(R.id.tv_filter_tab_step);
        tabTitles[2] = (TextView) findViewById(R.id.tv_filter_tab_taste);
        tabTitles[3] = (TextView) findViewById(R.id.tv_filter_tab_craft);

        // All four tabs share one listener, which maps the clicked view id to a tab index.
        tabLayouts[0].setOnClickListener(tabClickListener);
        tabLayouts[1].setOnClickListener(tabClickListener);
        tabLayouts[2].setOnClickListener(tabClickListener);
        tabLayouts[3].setOnClickListener(tabClickListener);

        findViewById(R.id.ll_bottom_select);
        ((ImageView) findViewById(R.id.iv_filter_close)).setOnClickListener(actionClickListener);
        // Replaces the listener set on the same view just above, so the close icon calls Dialog's
        // own dismiss directly: picks stay and onFilterCancelled is not called.
        findViewById(R.id.iv_filter_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FilterDialog.super.dismiss();
            }
        });
        // Clear and Done share actionClickListener, which tells them apart by view id.
        findViewById(R.id.tv_select_clear).setOnClickListener(actionClickListener);
        ((TextView) findViewById(R.id.tv_select_done)).setOnClickListener(actionClickListener);

        gridViews[0] = (GridView) findViewById(R.id.gv_filter_time);
        gridViews[1] = (GridView) findViewById(R.id.gv_filter_step);
        gridViews[2] = (GridView) findViewById(R.id.gv_filter_taste);
        gridViews[3] = (GridView) findViewById(R.id.gv_filter_craft);

        selectedTexts[0] = (TextView) findViewById(R.id.tv_inner_select1);
        selectedTexts[1] = (TextView) findViewById(R.id.tv_inner_select2);
        selectedTexts[2] = (TextView) findViewById(R.id.tv_inner_select3);
        selectedTexts[3] = (TextView) findViewById(R.id.tv_inner_select4);

        selectedIcons[0] = (ImageView) findViewById(R.id.iv_inner_select1);
        selectedIcons[1] = (ImageView) findViewById(R.id.iv_inner_select2);
        selectedIcons[2] = (ImageView) findViewById(R.id.iv_inner_select3);
        selectedIcons[3] = (ImageView) findViewById(R.id.iv_inner_select4);

        // The text and icon of each chip share optionClickListener, which maps either id to the
        // same slot.
        selectedTexts[0].setOnClickListener(optionClickListener);
        selectedTexts[1].setOnClickListener(optionClickListener);
        selectedTexts[2].setOnClickListener(optionClickListener);
        selectedTexts[3].setOnClickListener(optionClickListener);

        selectedIcons[0].setOnClickListener(optionClickListener);
        selectedIcons[1].setOnClickListener(optionClickListener);
        selectedIcons[2].setOnClickListener(optionClickListener);
        selectedIcons[3].setOnClickListener(optionClickListener);

        // Every chip starts hidden because selectedOptions is empty.
        selectedTexts[0].setVisibility(View.GONE);
        selectedTexts[1].setVisibility(View.GONE);
        selectedTexts[2].setVisibility(View.GONE);
        selectedTexts[3].setVisibility(View.GONE);

        selectedIcons[0].setVisibility(View.GONE);
        selectedIcons[1].setVisibility(View.GONE);
        selectedIcons[2].setVisibility(View.GONE);
        selectedIcons[3].setVisibility(View.GONE);

        // 设置时间适配器
        timeAdapter = new TimeFilterAdapter(activity, timeConditions);
        // Each grid starts on 不限, which adds no option for its category.
        timeAdapter.setSelected("不限");
        gridViews[0].setAdapter(timeAdapter);
        gridViews[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) timeAdapter.getItem(position);
                // On every tap, 不限 included, logs a generic filter event, using a different event
                // name when the launching intent's title extra is 每日三餐, and then logs the picked
                // label itself.
                if ("每日三餐".equals(FilterDialog.this.activity.getIntent().getStringExtra("title"))) {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "3Canfilter");
                } else {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "filter");
                }
                StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, value);

                // Drops the earlier time pick so the category keeps one entry, and a new pick goes
                // to the end. Example: picking time A, step B, then time C leaves [B, C], so the
                // time chip moves to slot 2.
                if (timeOption != null) {
                    selectedOptions.remove(timeOption);
                }
                // Choosing 不限 adds nothing, so it only clears the earlier time pick.
                if (!"不限".equals(value)) {
                    timeOption = new FilterOption();
                    timeOption.key = "mt";
                    timeOption.value = value;
                    selectedOptions.add(timeOption);
                    // index is the list position at the moment of adding; removeOption uses it to
                    // locate the entry.
                    timeOption.index = selectedOptions.size() - 1;
                }

                // Moves the grid highlight to the new value, then rebuilds the chips from the
                // updated list.
                timeAdapter.setSelected(value);
                refreshSelectedViews();
            }
        });

        // On press each grid asks its parents not to intercept touches, so a scrolling container
        // around it does not take its drag, and it lifts that request on release. Returning false
        // lets the grid still scroll and fire item clicks.
        for (GridView gridView : gridViews) {
            gridView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (v instanceof GridView) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((GridView) v).requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                ((GridView) v).requestDisallowInterceptTouchEvent(false);
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // 设置步骤适配器
        stepAdapter = new StepOptionAdapter(activity, stepConditions);
        stepAdapter.setSelected("不限");
        gridViews[1].setAdapter(stepAdapter);
        // Same flow as the time grid, storing key step in stepOption.
        gridViews[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) stepAdapter.getItem(position);

                if ("每日三餐".equals(FilterDialog.this.activity.getIntent().getStringExtra("title"))) {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "3Canfilter");
                } else {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "filter");
                }
                StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, value);
                if (stepOption != null) {
                    selectedOptions.remove(stepOption);
                }
                if (!"不限".equals(value)) {
                    stepOption = new FilterOption();
                    stepOption.key = "step";
                    stepOption.value = value;
                    selectedOptions.add(stepOption);
                    stepOption.index = selectedOptions.size() - 1;
                }

                stepAdapter.setSelected(value);
                refreshSelectedViews();

            }
        });

        // 设置口味适配器
        tasteAdapter = new FlavorFilterAdapter(activity, tasteConditions);
        tasteAdapter.setSelected("不限");
        gridViews[2].setAdapter(tasteAdapter);
        // Same flow as the time grid, storing key kw in tasteOption.
        gridViews[2].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) tasteAdapter.getItem(position);
                if ("每日三餐".equals(FilterDialog.this.activity.getIntent().getStringExtra("title"))) {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "3canfilter");
                } else {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "filter");
                }

                StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, value);
                if (tasteOption != null) {
                    selectedOptions.remove(tasteOption);
                }
                if (!"不限".equals(value)) {
                    tasteOption = new FilterOption();
                    tasteOption.key = "kw";
                    tasteOption.value = value;
                    selectedOptions.add(tasteOption);
                    tasteOption.index = selectedOptions.size() - 1;
                }

                tasteAdapter.setSelected(value);
                refreshSelectedViews();
            }
        });

        // 设置工艺适配器
        craftAdapter = new CraftOptionAdapter(activity, craftConditions);
        craftAdapter.setSelected("不限");
        gridViews[3].setAdapter(craftAdapter);
        // Same flow as the time grid, storing key gy in craftOption.
        gridViews[3].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = (String) craftAdapter.getItem(position);

                if ("每日三餐".equals(FilterDialog.this.activity.getIntent().getStringExtra("title"))) {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "3Canfilter");
                } else {
                    StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, "filter");
                }

                StatisticsHelper.logEvent(FilterDialog.this.activity, categoryId, value);
                if (craftOption != null) {
                    selectedOptions.remove(craftOption);
                }
                if (!"不限".equals(value)) {
                    craftOption = new FilterOption();
                    craftOption.key = "gy";
                    craftOption.value = value;
                    selectedOptions.add(craftOption);
                    craftOption.index = selectedOptions.size() - 1;
                }

                craftAdapter.setSelected(value);
                refreshSelectedViews();
            }
        });
        // Hides one category's tab and grid according to initialTab and opens the first visible
        // tab; a hidden tab layout stays hidden because selectTab changes only its background and
        // title color.
        switch (initialTab) {
            case 1:
                tabLayouts[0].setVisibility(View.GONE);
                gridViews[0].setVisibility(View.GONE);
                selectTab(1);
                break;
            case 3:
                tabLayouts[2].setVisibility(View.GONE);
                gridViews[2].setVisibility(View.GONE);
                selectTab(0);
                break;
            case 4:
                tabLayouts[3].setVisibility(View.GONE);
                gridViews[3].setVisibility(View.GONE);
                selectTab(0);
                break;
            default:
                selectTab(0);
                break;
        }
    }

    /**
     * True only while the constructor runs; dismiss() checks it to skip the reset and the cancel
     * callback.
     */
    boolean initializing = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the dialog through Dialog's own dismiss, bypassing the override, so picks
        // stay and no callback fires. Returning false reports every key, back included, as
        // unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.dismiss();
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for any dismiss() that does not follow Done, such as one from cancel() or a caller:
        // it resets all picks and tabs and reports the cancel. confirmed stays true after Done
        // until Clear sets it false, so later dismisses skip this branch.
        if (!confirmed && !initializing) {
            selectTab(0);
            reset();
            if (listener != null) {
                listener.onFilterCancelled();
            }
        }
    }

    /**
     * Clears every pick, returns each grid to 不限 and hides all chips. When initialTab is 1 it
     * opens on the step tab; otherwise it opens on time.
     */
    public void reset() {
        selectedOptions.clear();

        timeOption = null;
        stepOption = null;
        tasteOption = null;
        craftOption = null;

        timeAdapter.setSelected("不限");
        stepAdapter.setSelected("不限");
        tasteAdapter.setSelected("不限");
        craftAdapter.setSelected("不限");
        refreshSelectedViews();

        if (initialTab == 1) {
            selectTab(1);
        } else {
            selectTab(0);
        }
    }

    /**
     * Removes the entry at the stored option.index rather than looking up the object, so it
     * assumes that index still matches the option's list position. It then returns that category's
     * grid to 不限 but, unlike clearOption, leaves the category's option field set. Any exception,
     * such as an index past the end or a null key, is swallowed, and the chips are then not
     * refreshed.
     */
    public void removeOption(FilterOption option) {
        try {
            selectedOptions.remove(option.index);
            if (option.key.equals("mt")) {
                timeAdapter.setSelected("不限");
            } else if (option.key.equals("step")) {
                stepAdapter.setSelected("不限");
            } else if (option.key.equals("kw")) {
                tasteAdapter.setSelected("不限");
            } else if (option.key.equals("gy")) {
                craftAdapter.setSelected("不限");
            }
            refreshSelectedViews();
        } catch (Exception e) {
        }
    }

    /**
     * Clear resets in place and keeps the dialog open. Done sets confirmed before dismiss() so the
     * override skips the reset, then hands over the list.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_select_clear:
                    confirmed = false;
                    reset();
                    break;
                case R.id.tv_select_done:
                    confirmed = true;
                    FilterDialog.this.dismiss();
                    if (FilterDialog.this.listener != null) {
                        // The listener gets selectedOptions itself, not a copy, so later picks or
                        // a reset in this dialog change the list it holds.
                        FilterDialog.this.listener.onFilterSelected(FilterDialog.this.selectedOptions);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set by Done and cleared only by Clear; while it is true, the overridden dismiss() keeps the
     * picks and skips onFilterCancelled.
     */
    boolean confirmed = false;

    View.OnClickListener tabClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_filter_tab_time:
                    selectTab(0);
                    break;
                case R.id.ll_filter_tab_step:
                    selectTab(1);
                    break;
                case R.id.ll_filter_tab_taste:
                    selectTab(2);
                    break;
                case R.id.ll_filter_tab_craft:
                    selectTab(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows only the chosen tab's grid and highlights that tab with a white background and light
     * red title; the other tabs get the f5 background and a gray title. Any value outside 0..3
     * hides all four grids and highlights none.
     */
    public void selectTab(int tab) {
        for (int i = 0; i < 4; i++) {
            if (i == tab) {
                gridViews[i].setVisibility(View.VISIBLE);
                tabLayouts[i].setBackgroundResource(R.color.white);
                tabTitles[i].setTextColor(activity.getResources().getColor(R.color.light_red));

            } else {
                gridViews[i].setVisibility(View.GONE);
                tabLayouts[i].setBackgroundResource(R.color.color_f5);
                tabTitles[i].setTextColor(CommonUtils.parseHexColor("aaaaaa"));
            }
        }
    }

    /**
     * Tapping chip slot n removes the n-th entry if there is one, and the size checks ignore taps
     * past the end of the list. Example: with [time, step, taste], tapping slot 2 removes step,
     * clearOption resets the step grid, and the refresh shows time and taste in slots 1 and 2.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_inner_select1:
                case R.id.iv_inner_select1:
                    if (selectedOptions.size() > 0)
                        clearOption(selectedOptions.remove(0));
                    break;
                case R.id.tv_inner_select2:
                case R.id.iv_inner_select2:
                    if (selectedOptions.size() > 1)
                        clearOption(selectedOptions.remove(1));
                    break;
                case R.id.tv_inner_select3:
                case R.id.iv_inner_select3:
                    if (selectedOptions.size() > 2)
                        clearOption(selectedOptions.remove(2));
                    break;
                case R.id.tv_inner_select4:
                case R.id.iv_inner_select4:
                    if (selectedOptions.size() > 3)
                        clearOption(selectedOptions.remove(3));
                    break;
                default:
                    break;
            }
            FilterDialog.this.refreshSelectedViews();
        }
    };

    /**
     * Shows one chip per entry, up to four, and hides the rest; an entry past the fourth would get
     * no chip.
     */
    private void refreshSelectedViews() {
        for (int i = 0; i < 4; i++) {
            if (i < selectedOptions.size()) {
                selectedTexts[i].setText(selectedOptions.get(i).value);
                selectedTexts[i].setVisibility(View.VISIBLE);
                selectedIcons[i].setVisibility(View.VISIBLE);
            } else {
                selectedTexts[i].setVisibility(View.GONE);
                selectedIcons[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the option's category by comparing it as an object with the four current picks, then
     * nulls that field and returns its grid to 不限; an option that matches none of them changes
     * nothing.
     */
    private void clearOption(FilterOption option) {
        if (option == timeOption) {
            timeOption = null;
            timeAdapter.setSelected("不限");
        } else if (option == stepOption) {
            stepOption = null;
            stepAdapter.setSelected("不限");
        } else if (option == tasteOption) {
            tasteOption = null;
            tasteAdapter.setSelected("不限");
        } else if (option == craftOption) {
            craftOption = null;
            craftAdapter.setSelected("不限");
        }
    }

    /**
     * The current pick for each category, or null. The grid handlers remove it from
     * selectedOptions before adding a replacement, and clearOption compares against it.
     */
    FilterOption timeOption;
    FilterOption stepOption;
    FilterOption tasteOption;
    FilterOption craftOption;

    /**
     * Created in initViews; reset and clearOption call them and would throw NullPointerException
     * if run earlier, which the initializing flag prevents during construction.
     */
    TimeFilterAdapter timeAdapter;
    StepOptionAdapter stepAdapter;
    FlavorFilterAdapter tasteAdapter;
    CraftOptionAdapter craftAdapter;
    FilterListener listener;

    HashMap<String, String> extras = new HashMap<String, String>();
}
