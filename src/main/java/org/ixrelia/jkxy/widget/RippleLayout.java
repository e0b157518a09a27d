/*
 * Records where each touch lands. While the view is pressed, it paints a translucent circle
 * centred on that point over its children. Each change of press state triggers a redraw, so the
 * circle appears and clears.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可点击的行或按钮：按下时从触点画出一圈水波
 */
public class RippleLayout extends RelativeLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets the view take the pressed state and receive the rest of a gesture.
		setClickable(true);
		setWillNotDraw(false);
		paint.setColor(0x33000000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawCircle(touchX, touchY, Math.max(getWidth(), getHeight()), paint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
