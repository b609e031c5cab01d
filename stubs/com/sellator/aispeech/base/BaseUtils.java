// Stand-in for the voice assistant SDK's base helpers, which the assistant provides at run time.
package com.sellator.aispeech.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

public class BaseUtils {
    public static final String ACTION_INSTALL_APP = "com.sellator.aispeech.action.INSTALL_APP";

    private static final String NUMBER_CHARS = "0123456789零〇一二两三四五六七八九十百千万";
    private static final String DIGITS = "零〇一二两三四五六七八九";
    private static final int[] DIGIT_VALUES = {0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9};

    // the first run of digits or Chinese numerals in the text, "" when there is none
    public static String getChineseNumberString(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        while (start < text.length() && NUMBER_CHARS.indexOf(text.charAt(start)) < 0) {
            start++;
        }
        int end = start;
        while (end < text.length() && NUMBER_CHARS.indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        return text.substring(start, end);
    }

    // "12" 12, "三" 3, "十二" 12, "二十五" 25, "一百零五" 105
    public static int chineseToNumber(String text) {
        int total = 0;
        int section = 0;
        int number = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.isDigit(c) ? c - '0'
                    : DIGITS.indexOf(c) >= 0 ? DIGIT_VALUES[DIGITS.indexOf(c)] : -1;
            if (digit >= 0) {
                number = number * 10 + digit;
            } else if (c == '万') {
                total += (section + number) * 10000;
                section = 0;
                number = 0;
            } else {
                int unit = c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : 0;
                section += (number == 0 ? 1 : number) * unit;
                number = 0;
            }
        }
        return total + section + number;
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getChannelID(Context context) {
        return new SharedPrefsCtl("com.sellator.aispeech.setting").load(context, "channelId", "");
    }

    public static void startAppInstallServiceForce(Context context, String url) {
        context.startService(WordsUtils.assistantIntent(context, ACTION_INSTALL_APP).putExtra("url", url));
    }

    public static void startAppInstallServiceForce(Context context, String url, String title) {
        context.startService(WordsUtils.assistantIntent(context, ACTION_INSTALL_APP)
                .putExtra("url", url).putExtra("title", title));
    }
}
