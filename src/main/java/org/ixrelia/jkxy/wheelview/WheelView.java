/*
 * Implements a vertical picker that responds to dragging and draws everything on a canvas. Touch
 * events add the finger's vertical travel to scrollOffset. Each whole item height of travel moves
 * currentItem through setCurrentItem, which clamps it to the adapter's range and notifies change
 * listeners; the leftover fraction shifts the drawn text. On release, a leftover of more than half
 * an item snaps one item further, then the offset is cleared and scroll listeners hear that
 * scrolling finished. Without an adapter, only the two lines around the centre row are drawn and
 * touches are ignored.
 */
package org.ixrelia.jkxy.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：上下拖动选择一项，当前项居中显示；当前项改变时通知OnWheelChangedListener，
 * 拖动开始和结束时通知OnWheelScrollListener
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * Pixel height of one row, 36dp; onMeasure makes the view five rows tall.
	 */
	private final int itemHeight;

	private WheelAdapter adapter;
	private int currentItem;
	private float lastY;
	// 拖动中未满一项的偏移
	private float scrollOffset;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFF2E9AFE);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (36 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the old index when it fits the new adapter and otherwise moves to the last item;
		// for an empty adapter setCurrentItem does nothing.
		setCurrentItem(Math.min(currentItem, adapter.getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so -1 becomes 0. Listeners hear only real changes, and
		// the new value is already stored when they do.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width fits the longest label plus one character and never goes below three characters;
		// "2050年" has 5 characters, which gives 6 × the text size plus padding.
		int chars = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
		int width = (int) (textPaint.getTextSize() * (chars + 1)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// Shifts the baseline so the middle of the text sits on the centre line.
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		// Draws one row beyond each visible edge (i runs from -3 to 3) so a partly scrolled row
		// shows instead of a gap.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(adapter.getItem(index), x, baseline + i * itemHeight + scrollOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向上拖动露出后面的项，向下拖动露出前面的项
			int steps = (int) (scrollOffset / itemHeight);
			// Example with 36px rows: an offset of 80 gives steps 2, leaves 8, and moves two items
			// back; at either end the whole steps are still dropped from the offset even when
			// clamping keeps the item.
			if (steps != 0) {
				scrollOffset -= steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With 36px rows, a leftover of 20 is more than half and moves one more item; a
			// leftover of 15 falls back to the current item.
			if (Math.abs(scrollOffset) > itemHeight / 2f) {
				setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
			}
			scrollOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
