/*
 * Builds a YingnnVideoController from the context alone, passing no package.
 */
package com.android.video;

import android.content.Context;

public class MoviennVideoFactory {
    public BaseVideoController create(Context context) {
        return new YingnnVideoController(context);
    }
}
