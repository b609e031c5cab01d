/*
 * Builds a GenericAppHandler for the context, tied to one package string.
 */
package com.android.ktv;

import android.content.Context;

public class ChangxiangFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.changxiang.ktv");
    }
}
