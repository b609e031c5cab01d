// Stand-in for the voice assistant SDK's settings store, which the assistant provides at run time.
package com.sellator.aispeech.superuser;

import android.content.Context;

public class SharedPrefsCtl {
    private final String name;

    public SharedPrefsCtl(String name) {
        this.name = name;
    }

    public String load(Context context, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public boolean load(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public boolean contains(Context context, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }
}
