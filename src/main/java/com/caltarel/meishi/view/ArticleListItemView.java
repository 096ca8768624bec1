/*
 * Inflates the article row layout into itself, keeps its cover, title and summary views, and fills
 * them from either an article entry of the discovery home result or a dish. Both bindData
 * overloads read the same three fields and share one bind step, and a null entry leaves the row
 * showing whatever it last held.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.mode.DishInfo;
import com.caltarel.meishi.netresponse.DiscoveryHomeResult;
import com.caltarel.meishi.util.ImageLoaderHelper;

/**
 * Article list row: cover, title and summary. The item_article_normal layout is inflated straight
 * into this view.
 */
public class ArticleListItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;

    public ArticleListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ArticleListItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's views as this RelativeLayout's children,
        // so the findViewById calls below succeed only after this line.
        LayoutInflater.from(context).inflate(R.layout.item_article_normal, this);
        iconView = (ImageView) findViewById(R.id.article_icon_item_search_result);
        nameView = (TextView) findViewById(R.id.article_name_item_search_result);
        descView = (TextView) findViewById(R.id.article_desc_item_search_result);
    }

    public void bindData(ImageLoaderHelper imageLoader, DiscoveryHomeResult.ArticalInfo info) {
        if (info != null) {
            bind(imageLoader, info.titlepic, info.title, info.smalltext);
        }
    }

    public void bindData(ImageLoaderHelper imageLoader, DishInfo info) {
        if (info != null) {
            bind(imageLoader, info.titlepic, info.title, info.smalltext);
        }
    }

    /**
     * The loader is passed in on each call rather than stored, so the row keeps no reference to
     * it.
     */
    private void bind(ImageLoaderHelper imageLoader, String pic, String title, String summary) {
        imageLoader.loadImage(pic, iconView);
        nameView.setText(title);
        descView.setText(summary);
    }
}
