/*
 * Passes every scroll change, with its new and old offsets, to one optional listener after the
 * ScrollView has handled it.
 */
package com.bralanix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.bralanix.model.ScrollViewListener;

/**
 * A ScrollView that reports each scroll to its listener.
 */
public class CustomScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// With no listener set, scrolling works as in a plain ScrollView, and setting null again
		// stops the callbacks.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
