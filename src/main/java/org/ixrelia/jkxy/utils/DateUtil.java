/*
 * Formats a Date with a caller-supplied pattern, building a new formatter on each call so none is
 * shared.
 */
package org.ixrelia.jkxy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
