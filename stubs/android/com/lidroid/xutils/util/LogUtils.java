/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves: only the members
 * this app calls.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void d(String content) {
        Log.d("xUtils", String.valueOf(content));
    }
}
