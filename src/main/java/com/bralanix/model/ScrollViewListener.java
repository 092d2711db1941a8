/*
 * Callback taking a CustomScrollView with its new and old x and y values.
 */
package com.bralanix.model;

import com.bralanix.widget.CustomScrollView;

public interface ScrollViewListener {
	void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX,
			int oldY);
}
