/*
 * Returns a GenericAppHandler for the context, tied to a fixed package.
 */
package com.android.ktv;

import android.content.Context;

public class JmakeFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "cn.jmake.karaoke.box.ott");
    }
}
