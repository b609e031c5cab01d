/*
 * Returns a GenericAppHandler for the context, bound to one fixed package.
 */
package com.android.ktv;

import android.content.Context;

public class BooslinkFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "cn.booslink.kg");
    }
}
