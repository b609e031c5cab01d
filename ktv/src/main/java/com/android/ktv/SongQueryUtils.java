/*
 * Turns recognised speech into karaoke query inputs: it decides whether a phrase asks for a
 * singing or music app, strips request phrases to leave the search text, converts a spoken
 * duration into seconds, and picks a singer name from a cached list. It also checks whether a
 * given package is installed. All methods are static and keep no state between calls; the only
 * shared resource is the "singername" file in the app cache directory, read on each lookup. The
 * two synchronized methods share the class lock, so they never run at the same time.
 */
package com.android.ktv;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class SongQueryUtils {
    //去掉语音中的点歌指令词，只留下要搜索的内容
    public synchronized static String stripCommandWords(String speech){
        speech = WordsUtils.deleteSpecialWordAndBefore(speech, "唱一首");
        speech = WordsUtils.deleteSpecialWordAndBefore(speech, "点一首");
        speech = WordsUtils.deleteSpecialWordAndBefore(speech, "点一曲");
        speech = WordsUtils.deleteSpecialWordAndBefore(speech, "来一首");
        speech = WordsUtils.deleteStartWords(speech, "点首");
        speech = WordsUtils.deleteStartWords(speech, "我想听");
        speech = WordsUtils.deleteStartWords(speech, "我要听");
        speech = WordsUtils.deleteStartWords(speech, "我想唱");
        speech = WordsUtils.deleteStartWords(speech, "我要唱");
        speech = WordsUtils.deleteStartWords(speech, "我想看");
        speech = WordsUtils.deleteStartWords(speech, "我要看");
        speech = WordsUtils.deleteStartWords(speech, "点个");
        speech = WordsUtils.deleteStartWords(speech, "我要点");
        speech = WordsUtils.deleteStartWords(speech, "帮我点");
        speech = WordsUtils.deleteStartWords(speech, "请播放");
        speech = WordsUtils.deleteStartWords(speech, "播放");
        speech = WordsUtils.deleteStartWords(speech, "来首");
        speech = WordsUtils.deleteSpecialWord(speech, "立即唱");
        speech = WordsUtils.deleteSpecialWord(speech, "现在唱");
        speech = WordsUtils.deleteStartWords(speech, "搜索");
        speech = WordsUtils.deleteStartWords(speech, "查找");
        return speech;
    }

    public static boolean isKtvRequest(String speech) {
        // Upper-casing lets lowercase input such as "我想k歌" match the "K歌" and "KTV" checks.
        String spch = speech.toUpperCase();
        // Any of the listed app names anywhere in the phrase is enough, as is ending in one of the
        // singing or listening words.
        return spch.contains("\u5531\u54d2K\u6b4c") || spch.contains("金麦客") || spch.contains("唱享K歌") || spch.contains("雷石K歌") || spch.contains("快唱") ||
                spch.contains("酷狗音乐") || spch.contains("酷狗K歌") || spch.contains("当贝音乐") || spch.contains("咪咕爱唱") || spch.contains("全民K歌") ||
                ((spch.endsWith("唱歌") || spch.endsWith("K歌") || spch.endsWith("听歌") || spch.endsWith("听音乐")) && (spch.contains("我要")
                        || spch.contains("我想")
                        || spch.contains("打开")
                        || spch.contains("开始"))) ||
                spch.endsWith("唱歌") || spch.endsWith("K歌") || spch.endsWith("听歌") || spch.endsWith("KTV")|| spch.endsWith("听音乐");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names return false before the package manager is queried.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only the exception matters; an uninstalled package throws NameNotFoundException,
            // which maps to false.
            packageManager.getPackageInfo(packageName,0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long parseDurationSeconds(String speech) {
        String hour = "";
        String minute = "";
        String second = "";
        long ret = 0;
        // Normalising "两" to "二" gives the number helpers a single form for two.
        speech = WordsUtils.replaceSpecialWord(speech, "两", "二");

        if (speech.contains("小时")) {
            hour = WordsUtils.getSpecialWordAndBefore(speech, "小时");
            // Removing the hour part first means the minute and second searches only see the text
            // after it.
            speech = WordsUtils.deleteSpecialWordAndBefore(speech, "小时");
        }
        if (speech.contains("分")) {
            minute = WordsUtils.getSpecialWordAndBefore(speech, "分");
            speech = WordsUtils.deleteSpecialWordAndBefore(speech, "分");
        }
        if (speech.contains("秒")) {
            second = WordsUtils.getSpecialWordAndBefore(speech, "秒");
        }

        // Each found unit is scaled and summed; if hour parses to 1 and minute to 20, ret is 3600
        // + 1200 = 4800. Units not spoken add nothing, so speech with no unit returns 0.
        if (!TextUtils.isEmpty(hour)) {
            ret += BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(hour)) * 3600;
        }
        if (!TextUtils.isEmpty(minute)) {
            ret += BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(minute)) * 60;
        }
        if (!TextUtils.isEmpty(second)) {
            ret += BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(second));
        }

        return ret;
    }

    public synchronized static String findMatchingSingerName(Context context, String speech) {
        String ret = "";
        int max_len = 0;
        String path = context.getCacheDir().getAbsolutePath() +
                File.separator;
        // The name list is read from the cache directory on every call, one candidate per line.
        File file = new File(path + "singername");

        try {
            List<String> list = FileUtils.readLines(file, "UTF-8");
            for (int i = 0; i < list.size(); i++) {
                String s = list.get(i);
                // Empty lines are skipped because an empty string is contained in every phrase.
                if (!TextUtils.isEmpty(s) && speech.contains(s)) {
                    // The strict greater-than keeps the longest contained name, and the earlier
                    // line wins a tie in length.
                    if (s.length() > max_len) {
                        max_len = s.length();
                        ret = s;
                    }
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }
}
