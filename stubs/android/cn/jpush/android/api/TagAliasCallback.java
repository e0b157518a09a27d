/*
 * Stand-in for JPush's Android SDK (cn.jpush.android.api), which no Maven registry serves: only
 * the members this app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
