/*
 * Clips the whole view to a centred circle whose diameter is the shorter side. The canvas is
 * clipped around the full draw pass, so the background is clipped as well as the image.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：背景和图片都裁成圆形
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Saving and restoring keeps the clip from affecting whatever the canvas draws next.
		canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restore();
	}
}
