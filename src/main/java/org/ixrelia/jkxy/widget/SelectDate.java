/*
 * Shows a date-picking popup and copies the chosen date into a TextView. The picker's change
 * listener stores year, month, day and the weekday text in fields and refreshes a preview line.
 * The confirm button formats those same fields into dayTv, adds the weekday to weekdayTv when one
 * is given, and dismisses the popup. Cancel only dismisses. The no-argument constructor builds no
 * popup.
 */
package org.ixrelia.jkxy.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.ixrelia.jkxy.R;

@SuppressLint("InlinedApi")
public class SelectDate {

	private PopupWindow pw;

	private int dateYear, dateMonth, dateDay;

	private String weekDay;

	public SelectDate() {
	}

	/**
	 * 弹窗显示选择日期和周几
	 * 
	 * @param context
	 */
	public SelectDate(Context context, final TextView dayTv,
			final TextView weekdayTv) {
		// 获取布局view并且设置相关属性
		View view = View.inflate(context, R.layout.jkxy_select_date, null);
		// The final true makes the popup focusable so it receives touches and key input.
		pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// dayTv only supplies the window to attach to; Gravity.END with zero offsets places the
		// popup at that window's end edge.
		pw.showAtLocation(dayTv, Gravity.END, 0, 0);

		// 选择日期框架
		MyDatePicker datePicker = (MyDatePicker) view
				.findViewById(R.id.datepicker_layout);
		// 显示日期和周几
		final TextView changeTv = (TextView) view
				.findViewById(R.id.datepicker_date_and_weekday);
		// 按钮
		Button dayBt = (Button) view.findViewById(R.id.datepicker_btsure);
		Button canBt = (Button) view.findViewById(R.id.datepicker_btcancel);

		// 设置选择日期监听
		datePicker.setOnChangeListener(new MyDatePicker.OnChangeListener() {

			public void onChange(int year, int month, int day, int day_of_week) {

				// 获得年月日和周几
				dateYear = year;
				dateMonth = month;
				dateDay = day;
				// weekDay holds what getDayOfWeekCN returns; the 星期 prefix is added only when it
				// is displayed.
				weekDay = MyDatePicker.getDayOfWeekCN(day_of_week);

				// 得到日期显示
				if (dateMonth < 10 && dateDay < 10) {
					// The four branches zero-pad month and day independently; year Y, month 3, day
					// 7 shows as "Y-03-07 星期…".
					changeTv.setText(dateYear + "-0" + dateMonth + "-0"
							+ dateDay + " 星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week));
				} else if (dateMonth >= 10 && dateDay < 10) {
					changeTv.setText(dateYear + "-" + dateMonth + "-0"
							+ dateDay + " 星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week));
				} else if (dateMonth < 10 && dateDay >= 10) {
					changeTv.setText(dateYear + "-0" + dateMonth + "-"
							+ dateDay + " 星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week));
				} else {
					changeTv.setText(dateYear + "-" + dateMonth + "-" + dateDay
							+ " 星期" + MyDatePicker.getDayOfWeekCN(day_of_week));
				}
			}
		});

		// 选择日期确定后执行
		dayBt.setOnClickListener(new View.OnClickListener() {

			// The picker reports the date it shows as soon as the listener is set, so confirming
			// without a turn writes that date (today).
			public void onClick(View v) {
				// 显示在TextView上
				if (dateMonth < 10 && dateDay < 10) {
					// Uses the same padding as the preview but leaves out the weekday; month 11
					// and day 5 give "Y-11-05".
					dayTv.setText(dateYear + "-0" + dateMonth + "-0" + dateDay);
				} else if (dateMonth >= 10 && dateDay < 10) {
					dayTv.setText(dateYear + "-" + dateMonth + "-0" + dateDay);
				} else if (dateMonth < 10 && dateDay >= 10) {
					dayTv.setText(dateYear + "-0" + dateMonth + "-" + dateDay);
				} else {
					dayTv.setText(dateYear + "-" + dateMonth + "-" + dateDay);
				}

				// weekdayTv may be null, and then only the date is written.
				if (weekdayTv != null) {
					weekdayTv.setText("星期" + weekDay);
				}

				pw.dismiss();
			}
		});
		// 选择日期取消后执行
		canBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				pw.dismiss();
			}
		});
	}
}
