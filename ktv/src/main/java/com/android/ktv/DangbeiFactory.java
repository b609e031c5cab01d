/*
 * Returns a generic handler for the context that drives one fixed package.
 */
package com.android.ktv;

import android.content.Context;

public class DangbeiFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.dangbei.dbmusic");
    }
}
