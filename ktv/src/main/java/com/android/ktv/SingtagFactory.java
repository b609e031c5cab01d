/*
 * Builds a GenericAppHandler for the context, fixed to one package.
 */
package com.android.ktv;

import android.content.Context;

public class SingtagFactory {
    public BaseAppHandler create(Context context) {
        return new GenericAppHandler(context, "com.singtagbox.tvktv");
    }
}
