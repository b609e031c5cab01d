/*
 * Builds a VideoAppController from the context alone, with no package passed.
 */
package com.android.video;

import android.content.Context;

public class KtcpVideoFactory {
    public BaseVideoController create(Context context) {
        return new VideoAppController(context);
    }
}
