package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractGridView extends View {
	
	/**
	 * A value of -1 in either index means no tile is selected or hovered.
	 */
	int selectedIndex = -1;
	int hoveredIndex = -1;
	
	public AbstractGridView(Context context) {
		super(context);
	}
	
	public AbstractGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
