/*
 * Lazily builds a single CacheStore with the first caller's context and returns it to every
 * caller.
 */
package com.draroren.xqjyp.database;

import android.content.Context;

public class DatabaseProvider {

    private static CacheStore store;

    public static synchronized CacheStore getStore(Context context) {
        if (store == null) {
            store = new CacheStore(context);
        }
        return store;
    }
}
