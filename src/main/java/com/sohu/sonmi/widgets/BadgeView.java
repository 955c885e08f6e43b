/*
 * Styles a TextView entirely in code as a count badge, with dp sizes turned into pixels by the
 * screen density.
 */
package com.sohu.sonmi.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white text on a red rounded background.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2.0 the corners get 20 px, side padding 10 px and minimum width 40 px.
		float density = getResources().getDisplayMetrics().density;

		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFE53935);
		background.setCornerRadius(10 * density);
		setBackgroundDrawable(background);

		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (20 * density));
	}
}
