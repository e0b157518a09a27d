/*
 * Places year, month and day WheelViews side by side and uses a shared Calendar to keep them
 * describing one valid date. Wheel positions are indexes: the year minus START_YEAR, the
 * zero-based month, and the day minus one. Every wheel change reaches onChanged, which rebuilds
 * the day wheel when the year or month moved and then reports the date through notifyChange.
 */
package org.ixrelia.jkxy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.ixrelia.jkxy.wheelview.OnWheelChangedListener;
import org.ixrelia.jkxy.wheelview.WheelAdapter;
import org.ixrelia.jkxy.wheelview.WheelView;

/**
 * 日期选择：年、月、日三个滚轮，初始为今天；日期改变时通知OnChangeListener
 */
public class MyDatePicker extends LinearLayout implements OnWheelChangedListener {

	public interface OnChangeListener {
		/** month从1开始，day_of_week同Calendar.DAY_OF_WEEK（1为星期日） */
		void onChange(int year, int month, int day, int day_of_week);
	}

	private static final int START_YEAR = 1950;
	private static final int END_YEAR = 2050;
	private static final String[] WEEKDAYS_CN = { "日", "一", "二", "三", "四", "五", "六" };

	private final WheelView yearWheel, monthWheel, dayWheel;
	private final Calendar calendar = Calendar.getInstance();
	private OnChangeListener onChangeListener;

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		yearWheel = addWheel(new NumberAdapter(START_YEAR, END_YEAR, "年"),
				calendar.get(Calendar.YEAR) - START_YEAR);
		monthWheel = addWheel(new NumberAdapter(1, 12, "月"), calendar.get(Calendar.MONTH));
		dayWheel = addWheel(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"),
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private WheelView addWheel(WheelAdapter adapter, int current) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		// The listener is added only after the starting position is set, so construction fires no
		// onChanged while the later wheels are still null.
		wheel.setCurrentItem(current);
		wheel.addChangingListener(this);
		// A width of zero with weight 1 gives each wheel an equal share of the row.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** 设置监听，并立即通知当前显示的日期 */
	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
		notifyChange();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel != dayWheel) {
			// 年月改变时按当月天数更新日滚轮
			calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
			// Setting day 1 keeps the set from rolling into the next month when the old day is the
			// 31st and the new month has 30 days. Replacing the adapter clamps the day, for
			// example from 31 to 28 for a 28-day February, and that change also reaches onChanged
			// through the day wheel.
			dayWheel.setAdapter(new NumberAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
		}
		notifyChange();
	}

	private void notifyChange() {
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
				dayWheel.getCurrentItem() + 1);
		if (onChangeListener != null) {
			onChangeListener.onChange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK));
		}
	}

	/**
	 * 星期的中文，dayOfWeek同Calendar.DAY_OF_WEEK：1为"日"，2为"一"……7为"六"
	 */
	public static String getDayOfWeekCN(int dayOfWeek) {
		return WEEKDAYS_CN[(dayOfWeek - 1) % 7];
	}

	/** min到max的数字，后加单位 */
	private static class NumberAdapter implements WheelAdapter {
		private final int min, max;
		private final String unit;

		NumberAdapter(int min, int max, String unit) {
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		@Override
		public int getItemsCount() {
			// The range 1950 to 2050 gives 101 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return (min + index) + unit;
		}

		@Override
		public int getMaximumLength() {
			// The last item, which holds the largest number, is taken as the widest: "12月" gives
			// 3.
			return getItem(getItemsCount() - 1).length();
		}
	}
}
