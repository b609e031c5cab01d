/*
 * Returns a GenericVideoController that receives its fixed package name at construction.
 */
package com.android.video;

import android.content.Context;

public class YstVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.xiaodianshi.tv.yst");
    }
}
