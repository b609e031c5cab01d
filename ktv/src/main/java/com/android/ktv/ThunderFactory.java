/*
 * Builds a GenericAppHandler for the context with one fixed package.
 */
package com.android.ktv;

import android.content.Context;

public class ThunderFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.thunder.ktvplayer");
    }
}
