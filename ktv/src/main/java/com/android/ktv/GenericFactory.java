package com.android.ktv;

import android.content.Context;

// the caller sets the package
public class GenericFactory {
    public BaseAppHandler create(Context context) {
        // Until setPackageName is called, canHandle is false and launch does nothing.
        return new GenericAppHandler(context, null);
    }
}
