/*
 * Builds an IqiyiVoiceController from the context alone, passing no package.
 */
package com.android.video;

import android.content.Context;

public class WeihaoVideoFactory {
    public BaseVideoController create(Context context) {
        return new IqiyiVoiceController(context);
    }
}
