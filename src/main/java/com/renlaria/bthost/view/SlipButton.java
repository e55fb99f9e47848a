/*
 * Keeps an on/off state, shown as one of two backgrounds. setChecked changes it quietly, while a
 * tap goes through performClick, which flips it, tells the listener and then runs any click
 * listener.
 */
package com.renlaria.bthost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renlaria.bthost.R;

/**
 * An on/off switch: a tap turns it over and tells the listener the new state.
 */
public class SlipButton extends View {
	private boolean mChecked = false;
	private OnChangedListener mOnChangedListener;

	public interface OnChangedListener {
		void OnChanged(boolean pChecked);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without clickable the view would not turn taps into performClick.
		setClickable(true);
		setChecked(false);
	}

	public void SetOnChangedListener(OnChangedListener pListener) {
		mOnChangedListener = pListener;
	}

	/**
	 * Shows the state without telling the listener.
	 */
	public void setChecked(boolean pChecked) {
		mChecked = pChecked;
		setBackgroundResource(pChecked ? R.drawable.split_on : R.drawable.split_off);
	}

	@Override
	public boolean performClick() {
		// The listener sees the state after the flip, so a tap from off reports true.
		setChecked(!mChecked);
		if (mOnChangedListener != null) {
			mOnChangedListener.OnChanged(mChecked);
		}
		return super.performClick();
	}
}
