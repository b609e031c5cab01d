/*
 * Returns a generic handler for the context, bound to a literal package.
 */
package com.android.ktv;

import android.content.Context;

public class YcTvwnFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.yc.tvwn");
    }
}
