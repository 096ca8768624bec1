/*
 * Builds one topic list row from a header, a summary text, a picture group and a footer, all
 * inflated from one layout and bound from a single TopicItem. bind passes the item and click
 * listener down to the header and footer, shows the summary only when it has text, and hands the
 * images to the picture group. A null item goes to clear instead. Taps on the content area or on
 * the picture group both report type 1 with the last bound item. setMargins spreads spacing to the
 * child views and recomputes the width the pictures may use.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.TopicImageModel;
import com.caltarel.meishi.netresponse.TopicColumnNetResult;
import com.caltarel.meishi.util.DensityUtils;
import com.caltarel.meishi.util.ImageLoaderHelper;

public class SHListItemView extends LinearLayout {
    public SHListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SHListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SHListItemView(Context context) {
        super(context);
        initViews(context);
    }


    /**
     * Child views are looked up once in initViews, and every later method assumes they exist, so
     * the inflated layout must contain these ids.
     */
    private SHListItemHeader header;
    private SHListItemFooter footer;
    private TextView summaryView;
    private SHListPicGroupView picGroup;
    private LinearLayout contentLayout;

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sh_list_item, this);
        header = (SHListItemHeader) findViewById(R.id.header);
        footer = (SHListItemFooter) findViewById(R.id.footer);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) { listener.onClick(1, item, null);}
            }
        });
        summaryView = (TextView) findViewById(R.id.tv_topic_content);
        picGroup = (SHListPicGroupView) findViewById(R.id.pics);
        // Clicks are disabled here so loaded pictures get no preview listener; picture taps reach
        // the row listener through the group's own click handler below.
        picGroup.configure(false, null);
        picGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) { listener.onClick(1, item, null);}
            }
        });

        // Default spacing is 10dp at the sides and 16dp on top, and the side value is also passed
        // as the third argument.
        int sideMargin = DensityUtils.dip2px(context, 10);
        int topMargin = DensityUtils.dip2px(context, 16);
        setMargins(sideMargin, topMargin, sideMargin);
    }

    public void setMargins(int sideMargin, int topMargin, int bottomMargin) {
        header.setMargins(topMargin, sideMargin, bottomMargin);
        footer.setMargins(sideMargin, bottomMargin);

        LinearLayout.LayoutParams params = (LayoutParams) contentLayout.getLayoutParams();
        if(params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = sideMargin;
        params.rightMargin = bottomMargin;
        contentLayout.setLayoutParams(params);

        Context context = getContext();
        // Pictures may use the screen width less the side margin and another 10dp: a 1080px screen
        // at density 3 with a 30px side margin gives 1080 - 30 - 30 = 1020.
        int maxWidth = getScreenWidth(context)-sideMargin-DensityUtils.dip2px(context, 10);
        picGroup.setDisplayMaxWidth(maxWidth);
    }

    /**
     * Reads the full display width in pixels rather than this view's measured width, so it gives a
     * value before layout has run.
     */
    private int getScreenWidth(Context context) {
        //获取屏幕宽度
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        return screenWidth;
    }

    public void bind(ImageLoaderHelper imgHelper
            , TopicColumnNetResult.TopicItem data
            , OnItemClickListener listener
    ) {
        if(data != null) {
            // The listener and item are stored only for a non-null item, and the click handlers
            // set in initViews read them on each tap.
            this.listener = listener;
            this.item = data;
            header.bindData(imgHelper, data, listener);
            footer.bindData(data, listener);
            if(!TextUtils.isEmpty(data.summary)) {
                summaryView.setVisibility(VISIBLE);
                summaryView.setText(data.summary);
            } else {
                summaryView.setVisibility(GONE);
            }

            // A sourceType of exactly "1" makes a lone picture fill the allowed width with its
            // aspect ratio kept, instead of being scaled from its own width.
            boolean adjustImageWidth = false;
            if (data.sourceType!= null && data.sourceType.equals("1")) {
                adjustImageWidth = true;
            }
            picGroup.bindImageArray(imgHelper, data.imgs, adjustImageWidth);
        } else {
            clear();
        }
    }

    /**
     * A null item resets the row: the header and footer get nulls, the summary is hidden, and the
     * empty picture array makes the group hide itself.
     */
    private void clear() {
        header.bindData(null, null, null);
        footer.bindData(null, null);
        summaryView.setText("");
        summaryView.setVisibility(GONE);
        picGroup.bindImageArray(null, new TopicImageModel[]{}, false);
    }

    private OnItemClickListener listener;

    private TopicColumnNetResult.TopicItem item;

    public void setDividerVisible(boolean visible)
    {
        footer.setDividerVisiable(visible);
    }

    public interface OnItemActionListener {
        public static final int ACTION_TYPE_1 = 1;
        void onItemAction(int type,
                          TopicColumnNetResult.TopicItem data);
    }

    public interface OnItemClickListener {
        public static final int ACTION_TYPE_2 = 1;
        public static final int ACTION_TYPE_3 = 2;
        public static final int ACTION_TYPE_4 = 3;
        public static final int ACTION_TYPE_5 = 4;
        public static final int ACTION_TYPE_6 = 5;
        public static final int ACTION_TYPE_7 = 6;
        public static final int ACTION_TYPE_8 = 7;
        public void onClick(int type,
                            TopicColumnNetResult.TopicItem data,
                            OnItemActionListener listener);


    }
}
