/*
 * Returns a GenericVideoController bound to a fixed package for its target app.
 */
package com.android.video;

import android.content.Context;

public class AppsjVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.chengchengtv.appsj");
    }
}
