/*
 * Builds a GenericAppHandler for the context around one package name.
 */
package com.android.ktv;

import android.content.Context;

public class ImiFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.cxys.imi.ktv");
    }
}
