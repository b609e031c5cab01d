/*
 * Returns a GenericAppHandler for the context bound to one package string.
 */
package com.android.ktv;

import android.content.Context;

public class ShinektvFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.shinektv.vod");
    }
}
