/*
 * A LinearLayout that caps its measured width and height. The caps are fixed at construction: the
 * code-only constructor sets both to 0, which turns capping off, and the XML constructor reads
 * them from attributes, defaulting to Integer.MAX_VALUE. onMeasure shrinks only the size part of
 * each incoming spec, keeps its mode, and then lets LinearLayout measure normally.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.ixrelia.jkxy.R;

public class LinearLayoutSizeBound extends LinearLayout {

	private final int mMaxWidth;
	private final int mMaxHeight;

	public LinearLayoutSizeBound(Context context) {
		super(context);
		mMaxWidth = 0;
		mMaxHeight = 0;
	}

	/**
	 * 定制LinearLayout
	 * 
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public LinearLayoutSizeBound(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LinearLayoutSizeBound);

		mMaxWidth = attributes.getDimensionPixelSize(R.styleable.LinearLayoutSizeBound_boundedWidth, Integer.MAX_VALUE);
		mMaxHeight = attributes.getDimensionPixelSize(R.styleable.LinearLayoutSizeBound_boundedHeight, Integer.MAX_VALUE);
		// Both sizes are copied into fields before the TypedArray is recycled.
		attributes.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 400px cap against an offered 600px gives 400px with the same mode, while an
		// offered 300px is left unchanged.
		if (mMaxWidth > 0 && mMaxWidth < widthSize) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, widthMode);
		}

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (mMaxHeight > 0 && mMaxHeight < heightSize) {
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
