/*
 * Builds a single-line text input with a clear button and, for passwords, an eye toggle, by
 * inflating a layout, taking its children out of it and adding them straight to this
 * RelativeLayout. A text watcher shows the clear button only while the field holds text, and
 * tapping that button empties the field. setIsPassword shows or hides the eye button and resizes
 * the clear button to make room for it. setPwdVisible switches the input type and the eye icon,
 * and callers reach the inner field through getEditText.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.DensityUtils;

public class LoginEditText extends RelativeLayout {

	private EditText editText;
	private ImageView clearButton;
	private ImageView eyeButton;
	/**
	 * Set only by setIsPassword; initView leaves it false.
	 */
	private boolean isPassword = false;
	/**
	 * Flipped on each eye click and handed to setPwdVisible; it starts false, but the input type
	 * changes only once setPwdVisible has run.
	 */
	private boolean pwdVisible = false;
	private View line;

	public LoginEditText(Context context) {
		super(context);
		initView(context);
	}

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Casts clearButton's params to RelativeLayout params, which holds because initView re-adds
	 * the button to this layout.
	 */
	public void setIsPassword(boolean isPassword) {
		this.isPassword = isPassword;
		if (!this.isPassword) {
			eyeButton.setVisibility(View.GONE);
			// Without the eye button the clear button is a 44 dp square flush with the right edge.
			int widthHeight = DensityUtils.dip2px(getContext(), 44f);
			LayoutParams lp = (LayoutParams) clearButton.getLayoutParams();
			lp.width = widthHeight;
			lp.height = widthHeight;
			lp.rightMargin = 0;
		} else {
			// With the eye button the clear button narrows to 36 dp, and its right margin equals
			// that width, leaving a 36 dp strip at the right edge.
			int width = DensityUtils.dip2px(getContext(), 36f); 
			int height = DensityUtils.dip2px(getContext(), 44f);
			eyeButton.setVisibility(View.VISIBLE);
			LayoutParams lp = (LayoutParams) clearButton.getLayoutParams();
			lp.width = width;
			lp.height = height;
			lp.rightMargin = width;
		}
	}

	private void initView(Context context) {
		
		// Inflated with a null parent, so these views belong to the temporary root until they are
		// moved below.
		ViewGroup rootView = (ViewGroup) View.inflate(context,
				R.layout.login_edit_text, null);

		editText = (EditText) rootView.findViewById(R.id.editText);
		editText.setSingleLine(true);
		clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
		eyeButton = (ImageView) rootView.findViewById(R.id.iv_eye);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the clear button's space in the layout while
				// the field is empty.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editText != null) {
					// The watcher sees the empty text, so the clear button hides itself after
					// this.
					editText.setText("");
				}
			}
		});

		eyeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click alternates between masked and shown text.
				pwdVisible = !pwdVisible;
				setPwdVisible(pwdVisible);
			}
		});
		
		line = rootView.findViewById(R.id.line);

		// The watcher is already attached, so this empty text makes the clear button start
		// invisible.
		editText.setText("");
		// The views must leave the inflated root before addView, because a view that already has a
		// parent cannot be added to another; later adds draw on top, so clearButton sits above
		// eyeButton.
		rootView.removeAllViews();
		addView(editText);
		addView(eyeButton);
		addView(clearButton);
		addView(line);
		// Starts in plain mode: eye hidden and clear button a 44 dp square.
		setIsPassword(false);
	}

	public void setPwdVisible(boolean pwdVisible) {
		this.pwdVisible = pwdVisible;
		if (!this.pwdVisible) {
			// After the input type changes, the cursor goes to the end of the current text, or to
			// 0 when there is none.
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setSelection(editText.getText() != null ? editText
					.getText().toString().length() : 0);
			// Plain eye icon while masked, red eye icon while shown.
			eyeButton.setImageResource(R.drawable.edittext_eye);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editText.setSelection(editText.getText() != null ? editText
					.getText().toString().length() : 0);
			eyeButton.setImageResource(R.drawable.edittext_eye_red);
		}
	}

	public EditText getEditText() {
		return editText;
	}
	
	/**
	 * Passes its argument straight through: true enables the field and the clear button, false
	 * disables both, and the eye button is left as it is.
	 */
	public void setDisable(boolean enabled) {
		editText.setEnabled(enabled);
		clearButton.setEnabled(enabled);
	}

}
