/*
 * Returns a GenericAppHandler for the context with a literal package name.
 */
package com.android.ktv;

import android.content.Context;

public class ChangbaFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.changba.sd");
    }
}
