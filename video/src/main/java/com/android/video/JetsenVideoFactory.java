/*
 * Returns a GenericVideoController whose target package is fixed at construction.
 */
package com.android.video;

import android.content.Context;

public class JetsenVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "tv.huashi.jetsenx.jetsenfilx.hdtv");
    }
}
