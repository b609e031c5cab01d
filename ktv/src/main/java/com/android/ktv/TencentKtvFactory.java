/*
 * Returns a QqKaraokeCommandHandler for the context instead of a generic handler.
 */
package com.android.ktv;

import android.content.Context;

public class TencentKtvFactory {
    public BaseAppHandler create(Context context) {
        return new QqKaraokeCommandHandler(context);
    }
}
