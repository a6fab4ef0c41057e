/*
 * Builds a compound number picker from an inflated layout: an EditText between minus and plus
 * buttons. A button tap reads the current value, steps it by one and writes it back through
 * setText, which raises anything at or below 0 to 1. Every text change then runs the TextWatcher,
 * which clamps the value to defaultnum..maxnum and notifies an optional OnNumberChangedListener.
 * toggle() flips both buttons' clickability and the field's editability together.
 */
package com.weldarix.vshop.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weldarix.vshop.R;

public class CustomHorizontlaNumPicker extends LinearLayout {

	private Button numpicker_minusbtn, numpicker_plusbtn;
	private EditText numpicker_numetx;
	/**
	 * The lower bound enforced by the watcher and the value shown at construction. Because
	 * doActions runs in the constructor, a later setDefaultNumber changes only the bound, not the
	 * text already shown.
	 */
	private int defaultnum = 1;
	private int maxnum = 999;
	private OnNumberChangedListener listener;

	public CustomHorizontlaNumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public CustomHorizontlaNumPicker(Context context) {
		super(context);

		initView(context);
	}

	public void initView(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_widget_numpicker, this);
		// In the layout editor only the layout is inflated; no views are looked up and no
		// listeners are attached, so the view fields stay null there.
		if (!isInEditMode()) {
			numpicker_minusbtn = (Button) findViewById(R.id.numpicker_minusbtn);
			numpicker_plusbtn = (Button) findViewById(R.id.numpicker_plusbtn);
			numpicker_numetx = (EditText) findViewById(R.id.numpicker_numetx);

			doActions();
		}
	}

	private void doActions() {

		// 显示defaultnum
		numpicker_numetx.setText(String.valueOf(defaultnum));

		/**
		 * 加减监听
		 */
		numpicker_minusbtn.setOnClickListener(clickListener);
		numpicker_plusbtn.setOnClickListener(clickListener);

		// Puts the cursor after the digits.
		numpicker_numetx.setSelection(numpicker_numetx.length());

		// The watcher is attached after the first setText, so the initial value neither goes
		// through clamping nor reaches a listener.
		numpicker_numetx.addTextChangedListener(watcher);
		numpicker_numetx.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	public void setOnNumberChangedListener(OnNumberChangedListener listener) {
		this.listener = listener;
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps past the range are undone by the clamps. From 1, minus gives 0 and setText
			// turns it into 1. From 999 with the default maxnum, plus gives 1000, which the
			// watcher resets to 999.
			int num = getPickedNum();
			switch (v.getId()) {
			case R.id.numpicker_minusbtn:
				num--;
				break;
			case R.id.numpicker_plusbtn:
				num++;
				break;
			default:
				break;
			}
			setText(num);
		}
	};

	/**
	 * 设置数字是否可编辑
	 * 
	 * @param enabled
	 */
	public void setTextEnabled(boolean enabled) {
		numpicker_numetx.setEnabled(enabled);
	}

	public void setDefaultNumber(int number) {
		defaultnum = number;
	}

	public void setMaxNumber(int number) {
		maxnum = number;
	}

	/**
	 * Passing true makes the button clickable and false blocks it; the matching getters below
	 * report isClickable the same way.
	 */
	public void setMinusButtonUnClickable(boolean clickable) {
		numpicker_minusbtn.setClickable(clickable);
	}

	public void setPlusButtonUnClickable(boolean clickable) {
		numpicker_plusbtn.setClickable(clickable);
	}

	/**
	 * 获取到的数字是否可改变
	 * 
	 * @return
	 */
	public boolean getTextEnabled() {
		return numpicker_numetx.isEnabled();
	}

	/**
	 * 获取减号按钮是否可点
	 * 
	 * @return
	 */
	public boolean getMinusButtonUnClickable() {
		return numpicker_minusbtn.isClickable();
	}

	/**
	 * 获取加号按钮是否可点
	 * 
	 * @return
	 */
	public boolean getPlusButtonUnClickable() {
		return numpicker_plusbtn.isClickable();
	}

	public int getPickedNum() {
		// Empty text counts as 0, which the watcher then raises to defaultnum. Text that
		// Integer.parseInt cannot read, such as a value beyond int range, throws
		// NumberFormatException.
		return numpicker_numetx.getText().length() <= 0 ? 0 : Integer
				.parseInt(numpicker_numetx.getText().toString());
	}

	public void toggle() {
		// Uses the field's enabled state as the single switch, so all three controls flip together
		// even if they were set separately before.
		if (getTextEnabled()) {
			setMinusButtonUnClickable(false);
			setPlusButtonUnClickable(false);
			setTextEnabled(false);
		} else {
			setMinusButtonUnClickable(true);
			setPlusButtonUnClickable(true);
			setTextEnabled(true);
		}
	}

	public void setText(int pickedNumber) {
		if (pickedNumber <= 0) {
			pickedNumber = 1;
		}

		// Setting the EditText text fires the watcher, so any value set here is still clamped to
		// defaultnum..maxnum.
		numpicker_numetx.setText("" + pickedNumber);
		numpicker_numetx.setSelection(numpicker_numetx.length());
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every edit before clamping, so the value may still be out of range when
			// onChanged arrives.
			if (listener != null) {
				listener.onChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 超出范围时重置为最小值或最大值
			if (getPickedNum() < defaultnum) {
				// The nested setText re-enters this watcher with an in-range value. For a clamped
				// edit, afterChanged is therefore called twice with the same clamped number.
				setText(defaultnum);
			} else if (getPickedNum() > maxnum) {
				setText(maxnum);
			}

			if (listener != null) {
				listener.afterChanged(getPickedNum());
			}
		}
	};

	/**
	 * Callback for value changes: onChanged on every raw edit, and afterChanged with the value
	 * after clamping.
	 */
	public interface OnNumberChangedListener {
		public void afterChanged(int num);
		public void onChanged();
	}

}
