/*
 * Builds a generic handler for the context around a fixed package name.
 */
package com.android.ktv;

import android.content.Context;

public class BoosooFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.boosoo.kcktv");
    }
}
