/*
 * Holds one wheel entry, either an hour or a minute, plus the label the wheel shows for it; the
 * constructor fills only the side chosen by isHour and wraps values above the bound.
 */
package org.ixrelia.jkxy.wheelview;

public class MyTimeDateObject {

	// wheel中显示的数字
	private int hour, minute;

	// wheel实际显示的字符串
	private String listItem;

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getListItem() {
		return listItem;
	}

	public void setListItem(String listItem) {
		this.listItem = listItem;
	}

	/**
	 * 构造方法，分别传进上面参数
	 */
	public MyTimeDateObject(int hour, int minute, boolean isHour) {
		// 判断生成哪一边的数据
		if (isHour && hour != -1) {
			// 判断传进来的小时是否合法（不大于24小时）
			if (hour > 24) {
				// Example: 30 gives 30 % 24 = 6 and the label "6时".
				this.hour = hour % 24;
			} else {
				this.hour = hour;
			}
			listItem = this.hour + "时";
		} else if (!isHour && minute != -1) {
			// 判断传进来的分钟是否合法（不大于60分钟）
			if (minute > 60) {
				this.minute = minute % 60;
			} else {
				this.minute = minute;
			}
			// A -1 on the chosen side skips both branches, so listItem stays null.
			listItem = this.minute + "分";
		}
	}

}
