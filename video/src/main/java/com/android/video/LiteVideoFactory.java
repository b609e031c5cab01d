package com.android.video;

import android.content.Context;

// the caller sets the package
public class LiteVideoFactory {
    /**
     * Each call returns a fresh controller, so settings never carry over.
     */
    public BaseVideoController create(Context context) {
        return new GenericVideoController(context, null);
    }
}
