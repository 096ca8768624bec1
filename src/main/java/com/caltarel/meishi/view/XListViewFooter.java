/*
 * Footer row for XListView: a LinearLayout that wraps an inflated layout whose content area holds
 * a hint text, a progress view and a divider line. XListView drags the footer by changing the
 * content area's bottom margin and switches between hint and progress with setState. It collapses
 * or restores the content area's height with hideContent and showContent.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;

/**
 * XListView底部上拉加载更多的布局
 * 
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * Codes passed to setState; any value other than READY or LOADING shows the NORMAL hint.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;//松开即加载状态
	public final static int STATE_LOADING = 2;//加载中状态

	private Context context;

	private View contentView;//装载进度条,提示布局 
	private View progressBar;
	private TextView hintText;
	
	private View viewLine;
	private LinearLayout layoutFooterRoot;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 设置脚布局XListViewFooter的状态
	 */
	public void setState(int state) {
		// Both views are hidden first so that each state then shows exactly one of them.
		hintText.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintText.setVisibility(View.INVISIBLE);
		
		if (state == STATE_READY) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("上拉加载更多");
		}
	}
	
	public void setEndStyle()
	{
		viewLine.setVisibility(View.GONE);
		hintText.setTextColor(Color.parseColor("#aaaaaa"));
		layoutFooterRoot.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
	}
	public void hideDivider(){
		viewLine.setVisibility(View.GONE);
	}
	
	/**
	 * Negative values are ignored rather than clamped, so the margin keeps its previous value.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView
				.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView
				.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/**
	 * 显示提示文字，隐藏进度条
	 */
	public void showHint() {
		hintText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	public void showProgress() {
		hintText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A height of 0 collapses the content area while the footer row stays in the list; showContent
	 * restores WRAP_CONTENT.
	 */
	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	//初始化尾布局
	private void initView(Context context) {
		
		this.context = context;
		// Inflated without a parent and then added, so the root's layout params come from the line
		// below rather than from the layout file.
		layoutFooterRoot = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.home_refresh_footer, null);
		addView(layoutFooterRoot);
		layoutFooterRoot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentView = layoutFooterRoot.findViewById(R.id.xlistview_footer_content);
		progressBar = layoutFooterRoot.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView) layoutFooterRoot.findViewById(R.id.xlistview_footer_hint_textview);
		
		viewLine = layoutFooterRoot.findViewById(R.id.line);
	}
}
