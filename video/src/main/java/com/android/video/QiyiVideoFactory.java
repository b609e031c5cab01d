/*
 * Builds an IqiyiVideoController from the context alone, passing no package.
 */
package com.android.video;

import android.content.Context;

public class QiyiVideoFactory {
    public BaseVideoController create(Context context) {
        return new IqiyiVideoController(context);
    }
}
