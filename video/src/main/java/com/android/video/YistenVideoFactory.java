/*
 * Returns a GenericVideoController bound to a fixed package when it is built.
 */
package com.android.video;

import android.content.Context;

public class YistenVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "tv.ysten.xinba.yiban");
    }
}
