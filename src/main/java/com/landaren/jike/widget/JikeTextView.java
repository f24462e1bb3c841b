/*
 * Subclasses TextView without adding behavior; each constructor passes its arguments unchanged to
 * the matching TextView constructor.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JikeTextView extends TextView {
	public JikeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Layout inflation from XML calls this two-argument form.
	 */
	public JikeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JikeTextView(Context context) {
		super(context);
	}
}
