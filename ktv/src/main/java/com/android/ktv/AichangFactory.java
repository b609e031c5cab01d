/*
 * Returns a GenericAppHandler for the context, bound to one fixed package name.
 */
package com.android.ktv;

import android.content.Context;

public class AichangFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.iflytek.aichang.tv");
    }
}
