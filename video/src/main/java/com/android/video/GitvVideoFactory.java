/*
 * Builds a VideoVoiceController from the context alone, with no package passed.
 */
package com.android.video;

import android.content.Context;

public class GitvVideoFactory {
    public BaseVideoController create(Context context) {
        return new VideoVoiceController(context);
    }
}
