/*
 * Row view for one ingredient name and quantity, inflated into itself, which reports taps on the
 * whole row and on its delete button to an IngredientItemListener. nameSet tracks whether the row
 * holds a name set by setName rather than just hints, and it gates setDeleteVisibility.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

public class IngredientItemView extends RelativeLayout implements View.OnClickListener {

	IngredientItemListener listener;
	private View contentView;
	private TextView nameView, quantityView;
	/**
	 * True after setName and false again after setHints; setNameAndQuantity leaves it unchanged.
	 */
	private boolean nameSet = false;
	/**
	 * Only stored and returned in this class.
	 */
	private boolean input;
	Context context;
	private RelativeLayout deleteButton;
	private View topLine;

	public IngredientItemView(Context context) {
		super(context);
		this.context = context;
		contentView = View.inflate(this.context, R.layout.item_dish_liao, this);
		this.setClickable(true);
		this.setOnClickListener(this);
		initViews();
	}

	public void setOnClickEventListener(IngredientItemListener listener) {
		this.listener = listener;
	}

	public void setInput(boolean input) {
		this.input = input;
	}

	public boolean isInput() {
		return input;
	}

	private View findView(int viewId) {
		return contentView.findViewById(viewId);
	}

	/**
	 * 隐藏顶部的分割线
	 */
	public void hideTopLine() {
		topLine.setVisibility(View.GONE);
	}

	/**
	 * 显示顶部的分割线
	 */
	public void showTopLine() {
		topLine.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		topLine = findView(R.id.v_top_line);
		nameView = (TextView) findView(R.id.et_liao_name);
		quantityView = (TextView) findView(R.id.et_liao_quantity);
		deleteButton = (RelativeLayout) findView(R.id.rl_liao_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(IngredientItemView.this);
				}
			}
		});
	}

	public void setHints(String nameHind, String quantityHind) {
		nameSet = false;
		nameView.setHint(CommonUtils.nullToEmpty(nameHind));
		quantityView.setHint(CommonUtils.nullToEmpty(quantityHind));
	}

	public void setName(String name) {
		nameSet = true;
		nameView.setText(CommonUtils.nullToEmpty(name));
	}

	public void setQuantity(String quantity) {
		quantityView.setText(CommonUtils.nullToEmpty(quantity));
	}

	public String getHint() {
		return nameView.getHint().toString();
	}

	public String getLiaoName() {
		return nameView.getText().toString();
	}

	public String getLiaoQuantity() {
		return quantityView.getText().toString();
	}

	public void setNameAndQuantity(String name,String quantity){
		nameView.setText(CommonUtils.nullToEmpty(name));
		quantityView.setText(CommonUtils.nullToEmpty(quantity));
	}

	/**
	 * Returns false and leaves the delete button as it is unless setName has been called since the
	 * last setHints; e.g. a row that only shows hints keeps its current delete state.
	 */
	public boolean setDeleteVisibility(int visibility) {
		if (!nameSet) {
			return false;
		}
		deleteButton.setVisibility(visibility);
		return true;
	}

	public interface IngredientItemListener {
		void onDelete(View view);

		void OnClick(View itemView);
	}

	/**
	 * Row taps go to OnClick and delete-button taps go to onDelete, both passing this row; nothing
	 * happens while no listener is set.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.OnClick(this);
		}
	}
}
