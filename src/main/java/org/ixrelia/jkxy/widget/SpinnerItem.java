/*
 * Holds a value together with its display text; toString returns the text, so adapters that render
 * items as strings show it.
 */
package org.ixrelia.jkxy.widget;

/**
 * 下拉框选项：id为提交的值，name为显示的文字
 */
public class SpinnerItem {

	private final String id;
	private final String name;

	public SpinnerItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String GetID() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
