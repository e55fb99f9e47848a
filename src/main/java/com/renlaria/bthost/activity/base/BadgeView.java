/*
 * A plain TextView subclass with only the constructor that layout inflation calls.
 */
package com.renlaria.bthost.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The unread count of a list row, shown as a badge by its layout.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
