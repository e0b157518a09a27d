/*
 * Draws the switch as a pill-shaped track with a round thumb, placed at the right end while
 * checked and at the left end otherwise. The view registers itself as its own click listener.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击切换开关状态并通知监听器；setCheck只改变状态，不通知
 */
public class SlidButton extends View implements View.OnClickListener {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean checked;
	private OnChangedListener listener;

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setCheck(boolean check) {
		checked = check;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		setCheck(!checked);
		if (listener != null) {
			listener.OnChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52 × 28dp unless the parent's measure spec limits or fixes it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(checked ? 0xFF2E9AFE : 0xFFBDBDBD);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		// The thumb centre sits half a height in from the chosen end; at a height of 56px its
		// radius is 25px, which leaves a 3px rim.
		float cx = checked ? getWidth() - h / 2 : h / 2;
		canvas.drawCircle(cx, h / 2, h / 2 - 3, paint);
	}
}
