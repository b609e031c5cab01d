/*
 * Returns a GenericVideoController fixed to a single package from construction.
 */
package com.android.video;

import android.content.Context;

public class LetvVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.letv.leso");
    }
}
