/*
 * Returns a GenericVideoController bound to one fixed package name for its app.
 */
package com.android.video;

import android.content.Context;

public class HaiyinVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.haiyin.ynnmovie");
    }
}
