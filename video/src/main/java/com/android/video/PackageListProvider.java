package com.android.video;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.superuser.SharedPrefsCtl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageListProvider {

    // the packages that the assistant's settings list for a type, comma-separated under "appList" + type
    public static List<String> listByType(Context context, long type) {
        String list = new SharedPrefsCtl("com.sellator.aispeech.setting").load(context, "appList" + type, "");
        if (TextUtils.isEmpty(list)) {
            return new ArrayList<String>();
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove items. Items are
        // not trimmed: "a, b" yields "a" and " b".
        return Arrays.asList(list.split(","));
    }
}
