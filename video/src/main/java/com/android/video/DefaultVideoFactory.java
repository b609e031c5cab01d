/*
 * Returns a GenericVideoController with a fixed package, ready to open or search.
 */
package com.android.video;

import android.content.Context;

public class DefaultVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.dangbei.video");
    }
}
