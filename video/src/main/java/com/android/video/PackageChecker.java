package com.android.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageChecker {
    private static final List<String> OPEN_WORDS = Arrays.asList("打开", "启动", "进入");
    private static final List<String> APP_WORDS = Arrays.asList("", "视频", "影视", "应用", "软件");

    // true when the text only asks to open the app, such as 打开 or 打开视频 (打开电影 is not)
    public static boolean isOpenCommand(Context context, String text) {
        for (String word : OPEN_WORDS) {
            if (text.startsWith(word)) {
                // Only the first open word the text starts with is tried. The empty entry lets a
                // bare 打开 match, while 打开电影 leaves 电影, which is not listed, so it returns false.
                return APP_WORDS.contains(WordsUtils.deleteStartWords(text, word));
            }
        }
        return false;
    }

    // true when pkg is installed and the text names its label
    public static boolean matchesRawName(Context context, String pkg, String text) {
        if (!SongQueryUtils.isPackageInstalled(context, pkg)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // The label is lowercased but text is not, so Latin letters in text must already be
            // lowercase to match. An empty label never matches.
            String label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString().toLowerCase();
            return !label.isEmpty() && text.contains(label);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // the installed packages of an ApplicationInfo category (CATEGORY_AUDIO, CATEGORY_VIDEO, ...)
    public static List<String> listCategory(Context context, int category) {
        List<String> pkgs = new ArrayList<String>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Apps that declare no category have CATEGORY_UNDEFINED and match only when that value
            // is requested.
            if (info.category == category) {
                pkgs.add(info.packageName);
            }
        }
        return pkgs;
    }
}
