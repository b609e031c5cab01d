/*
 * Returns a GenericVideoController bound from the start to a fixed package.
 */
package com.android.video;

import android.content.Context;

public class CibnVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.cibn.tv");
    }
}
