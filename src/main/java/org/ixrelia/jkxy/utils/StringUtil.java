/*
 * Tests for null, empty or whitespace-only text: "  " gives true, " a " gives false.
 */
package org.ixrelia.jkxy.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null、空串或只含空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
