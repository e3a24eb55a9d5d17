/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.TagAliasCallback): the not-served push
 * service SDK. Result of JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
