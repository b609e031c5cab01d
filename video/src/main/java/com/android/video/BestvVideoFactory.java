/*
 * Returns a GenericVideoController already bound to its fixed target package.
 */
package com.android.video;

import android.content.Context;

public class BestvVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.bestv.ott");
    }
}
