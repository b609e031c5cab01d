/*
 * Builds a generic handler for the context with a literal package.
 */
package com.android.ktv;

import android.content.Context;

public class LocalKtvFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.origjoy.local.ktv");
    }
}
