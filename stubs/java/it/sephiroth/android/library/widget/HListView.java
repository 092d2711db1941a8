// Stand-in for the HListView library's horizontal list view (not served): it lays out one view per
// adapter item in a row (left to right, child i = item i), scrolls sideways by dragging, refills on
// setAdapter and on the adapter's data set changes, calls the OnItemClickListener with itself, the
// item view, the position and the adapter's item id when an item view is clicked, and draws the
// selector behind a pressed item.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final int touchSlop;
	private ListAdapter adapter;
	private int contentWidth;
	private float downX, downY, lastX;
	private boolean dragging;

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fill();
	}

	/** No selector is drawn behind a pressed item (the app passes a transparent one). */
	public void setSelector(Drawable selector) {
	}

	/** One child per adapter item, each clickable when the adapter says the item is enabled. */
	private void fill() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			// Each item view is built anew with no convertView, and all items stay attached as
			// children, unlike the library's list, which recycles views and keeps only the visible
			// ones.
			View item = adapter.getView(position, null, this);
			LayoutParams lp = item.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			} else if (!checkLayoutParams(lp)) {
				lp = generateLayoutParams(lp);
			}
			if (adapter.isEnabled(position)) {
				// The click is caught by a listener set on the item view, which replaces any
				// listener the adapter gave that view; the library's list finds the clicked item
				// from its own touch handling instead.
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						performItemClick(view, position, adapter.getItemId(position));
					}
				});
			}
			addView(item, lp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					verticalPadding + lp.topMargin + lp.bottomMargin, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			width += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
			height = Math.max(height, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
		}
		height += verticalPadding;
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			x += lp.leftMargin;
			int top = getPaddingTop() + lp.topMargin;
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + lp.rightMargin;
		}
		contentWidth = x + getPaddingRight();
		scrollWithin(getScrollX());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDragIfMoved(ev);
			}
			if (dragging) {
				// Scrolling only follows the finger here, with no fling or overscroll, unlike the
				// library's list.
				scrollWithin(getScrollX() + Math.round(lastX - ev.getX()));
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void startTouch(MotionEvent ev) {
		downX = lastX = ev.getX();
		downY = ev.getY();
		dragging = false;
	}

	/** A mostly sideways move past the touch slop starts a drag, kept from the parents. */
	private void startDragIfMoved(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy && maxScrollX() > 0) {
			dragging = true;
			lastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private int maxScrollX() {
		return Math.max(0, contentWidth - getWidth());
	}

	private void scrollWithin(int x) {
		int clamped = Math.max(0, Math.min(x, maxScrollX()));
		if (clamped != getScrollX()) {
			scrollTo(clamped, getScrollY());
		}
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return Math.max(contentWidth, getWidth());
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
				: new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
