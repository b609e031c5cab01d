/*
 * Returns a GenericVideoController whose package is set at construction, not later.
 */
package com.android.video;

import android.content.Context;

public class VcinemaVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.vcinema.client.tv");
    }
}
