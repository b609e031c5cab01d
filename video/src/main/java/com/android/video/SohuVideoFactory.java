/*
 * Returns a GenericVideoController that is given its package at construction.
 */
package com.android.video;

import android.content.Context;

public class SohuVideoFactory {
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, "com.sohuott.tv.vod");
    }
}
