package com.android.ktv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * Every deep link built here uses an empty Intent with only data and flags set, so the system
 * resolves it by the karaoketv scheme rather than by component.
 */
public class QqKaraokeCommandHandler extends BaseAppHandler {

    /**
     * Tag passed to every MyLog call in this class.
     */
    private String logTag = "QQKaraokTV";

    private String label = null;
    /**
     * Used for package checks, starting activities and speech output; dispatchVoiceCommand also
     * receives a context parameter that shadows this field.
     */
    private Context context;

    public QqKaraokeCommandHandler(Context context) {
        this.context = context;
    }

    /**
     * Ignores its argument and answers only whether the fixed karaoke package is installed.
     */
    @Override
    public boolean canHandle(String packageName) {
        return SongQueryUtils.isPackageInstalled(context, "com.tencent.karaoketv");
    }

    @Override
    public boolean needsStartup() {
        return true;
    }

    @Override
    public boolean openHome(String type) {
        return false;
    }

    @Override
    public void setPackageName(String packageName) {

    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public long getStartDelay() {
        return 0;
    }

    @Override
    public String getPackageName() {
        return "com.tencent.karaoketv";
    }

    @Override
    public void setAutoStart(boolean enabled) {

    }

    /**
     * Opens the app's launcher activity; if that fails for any reason, it falls through to
     * speaking an apology and starting a forced install of the app.
     */
    @Override
    public void launch() {
        MyLog.d(logTag, "open karaoke");

        try {
            // getLaunchIntentForPackage returns null when the package has no launcher entry, so
            // the addFlags call then throws and control drops into the catch, the same path as a
            // failed startActivity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.tencent.karaoketv");
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP brings an
            // existing instance forward instead of stacking another.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Returning here skips the install fallback below, which runs only after an exception.
            return;
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty("https://ad.data.vendor.example/apks/preinstall/com.tencent.karaoketv/update.xml")) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未找到全民K歌，请根据提示更新安装！");
            // Hands an update descriptor address and a display label to the install service,
            // forcing the download.
            BaseUtils.startAppInstallServiceForce(context,
                    "https://ad.data.vendor.example/apks/preinstall/com.tencent.karaoketv/update.xml", "下载全民K歌");
        } else {
            WordsUtils.sendAudioTextToSynthesizerService(context,"抱歉,未找到全民K歌.");
        }

        // Reached after the install prompt, so this log marks every failed launch.
        MyLog.d(logTag, "open karaoke fail, no karaoke app installed!");
    }

    /**
     * Reached only from spoken download or install requests; it refuses with a spoken reply when
     * the app is already present, otherwise plays a prerecorded prompt and forces the install.
     */
    private void promptKaraokeInstall() {
        if (SongQueryUtils.isPackageInstalled(context, "com.tencent.karaoketv")) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装全民K歌，不需要再次下载安装！");
            return;
        }
        if (!TextUtils.isEmpty("https://ad.data.vendor.example/apks/preinstall/com.tencent.karaoketv/update.xml")) {
            WordsUtils.sendAudioFileToSynthesizerService(context, "vf_download_update_prompt_cn.mp3");
            BaseUtils.startAppInstallServiceForce(context,
                    "https://ad.data.vendor.example/apks/preinstall/com.tencent.karaoketv/update.xml", "下载全民K歌");
        }
    }

    @Override
    public void previous() {
        MyLog.i(logTag, "preSong");
    }

    @Override
    public void next() {
        MyLog.i(logTag, "nextSong");
    }

    /**
     * Unlike openBySong and openBySinger, this first checks installation; a missing app goes
     * through launch(), which starts the install flow, and the query still counts as handled.
     */
    @Override
    public boolean openRawName(String query) {
        if (!SongQueryUtils.isPackageInstalled(context, "com.tencent.karaoketv")) {
            launch();
            return true;
        }

        return dispatchVoiceCommand(context, query);
    }

    @Override
    public boolean openBySong(String query) {
       return dispatchVoiceCommand(context, query);
    }

    @Override
    public boolean openBySinger(String query) {
        return dispatchVoiceCommand(context, query);
    }

    /**
     * Returns true once any branch consumes the query and false for an empty query or null
     * context; later checks run only when every earlier group failed, so reordering branches
     * changes which command wins.
     */
    private boolean dispatchVoiceCommand(Context context, String lowerQuery) {
        if (!TextUtils.isEmpty(lowerQuery) && context != null) {
            // Lowercasing lets one lowercase keyword such as "k歌" match both cases of the Latin
            // letter.
            lowerQuery = lowerQuery.toLowerCase();

            // Download or install wording wins over everything else, so a request to install the
            // app is never read as a launch or search.
            if ((lowerQuery.contains("全民K歌") || lowerQuery.contains("全民k歌"))
                    && (lowerQuery.contains("下载") || lowerQuery.contains("安装"))) {
                promptKaraokeInstall();
                return true;
            } else if (SongQueryUtils.isKtvRequest(lowerQuery)) {
                launch();
                return true;
            } else if (lowerQuery.contains("首页")
                    && lowerQuery.length() < 6 || lowerQuery.contains("点歌界面")
                    || lowerQuery.contains("点歌页面")
                    || lowerQuery.contains("点歌台")) {
                launch();
                return true;
            } else if ((lowerQuery.contains("退出") || lowerQuery.contains("结束") || lowerQuery.contains("关闭"))
                    && (lowerQuery.contains("应用") || lowerQuery.contains("软件")
                    || lowerQuery.contains("k歌") || lowerQuery.contains("唱歌"))) {
                AppExitHelper.exitApp(context);
                return true;
            } else {
                Intent intent = new Intent();

                // Next-song wording is tested before the short pause and stop checks and sends
                // action 21.
                if (lowerQuery.contains("下一首") || lowerQuery.contains("切歌")
                        || lowerQuery.contains("不要这首歌")
                        || lowerQuery.contains("换一首")
                        || lowerQuery.contains("跳过这首歌")
                        || lowerQuery.contains("不唱这首歌")
                        || lowerQuery.contains("下一曲")
                        || lowerQuery.contains("下一个")) {
                    intent.setData(Uri.parse("karaoketv://?action=21&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Pause sends action 18 only for short queries; for example "暂停" has length 2 and
                // matches, while a longer sentence containing it falls through.
                if (((lowerQuery.contains("暂停") || lowerQuery.contains("停止播放")
                        || lowerQuery.contains("停止k歌")
                        || lowerQuery.contains("停止唱")) && lowerQuery.length() < 6)) {
                    intent.setData(Uri.parse("karaoketv://?action=18&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Checked after pause, so "停止播放" takes action 18 above, while "停止" (length 2)
                // lands here and sends action 19.
                if (((lowerQuery.contains("停止") || lowerQuery.contains("返回")
                        || lowerQuery.contains("结束") || lowerQuery.contains("退出"))
                        && lowerQuery.length() < 6)) {
                    intent.setData(Uri.parse("karaoketv://?action=19&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Opening the song list is done with a MENU key press rather than a deep link.
                if (((lowerQuery.contains("k歌") || lowerQuery.contains("歌曲"))
                        && (lowerQuery.contains("列表")))) {
                    WordsUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MENU);
                    return true;
                }

                // Previous-song wording sends action 20.
                if (lowerQuery.contains("上一首") || lowerQuery.contains("上一曲")
                        || lowerQuery.contains("上一个")) {
                    intent.setData(Uri.parse("karaoketv://?action=20&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Replay sends action 25 only when the query is under 8 characters and lacks "我想唱"
                // or "我要唱", which keeps requests to sing a named song out of this branch.
                if ((lowerQuery.contains("重唱") || lowerQuery.contains("重听")
                        || lowerQuery.contains("重新播放") || lowerQuery.contains("重新唱")
                        || lowerQuery.contains("重新来") || lowerQuery.contains("重来一遍")
                        || lowerQuery.contains("再唱一") || lowerQuery.contains("再来一")
                        || lowerQuery.contains("重来一") || lowerQuery.contains("再听一"))
                        && !lowerQuery.contains("我想唱") && !lowerQuery.contains("我要唱")
                        && lowerQuery.length() < 8) {
                    intent.setData(Uri.parse("karaoketv://?action=25&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Resume sends action 17, again limited to queries under 6 characters so that
                // longer play requests reach the song search.
                if ((lowerQuery.contains("播放") || lowerQuery.contains("继续k歌")
                        || lowerQuery.contains("继续唱"))
                        && lowerQuery.length() < 6) {
                    intent.setData(Uri.parse("karaoketv://?action=17&pull_from=12121"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return true;
                }

                // Seeking by a stated time is refused with a spoken reply and still counted as
                // handled.
                if ((lowerQuery.contains("快进")
                        || lowerQuery.contains("快退")
                        || lowerQuery.contains("倒退")
                        || lowerQuery.contains("后退")
                        || lowerQuery.contains("前进")
                        || lowerQuery.contains("向前"))
                        && (lowerQuery.contains("分")
                        || lowerQuery.contains("秒")
                        || lowerQuery.contains("小时"))) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,当前页面不支持");
                    return true;
                }

                // A "第…首" query extracts the Chinese numeral, converts it, and sends it as m0 with
                // action 22; if no numeral is found, the query falls through to handleSongQuery.
                if (lowerQuery.contains("第") && lowerQuery.contains("首")) {
                    String orderStr = BaseUtils.getChineseNumberString(lowerQuery);
                    if (!TextUtils.isEmpty(orderStr)) {
                        intent.setData(Uri.parse(
                                "karaoketv://?action=22&pull_from=12121&m0=" + BaseUtils.chineseToNumber(orderStr)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }
                } else if (lowerQuery.contains("第") && lowerQuery.contains("个")) {
                    String orderStr = BaseUtils.getChineseNumberString(lowerQuery);
                    if (!TextUtils.isEmpty(orderStr)) {
                        intent.setData(Uri.parse(
                                "karaoketv://?action=22&pull_from=12121&m0=" + BaseUtils.chineseToNumber(orderStr)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }
                } else {
                    // Original-vocal toggle uses action 23 with m0 set to 1 when an enabling word
                    // appears or when neither "关" nor "消" appears; for example "关闭原唱" gives 0 and
                    // "原唱" gives 1.
                    if (lowerQuery.contains("原唱") || lowerQuery.contains("原音")
                            || lowerQuery.contains("原声")) {
                        intent.setData(Uri.parse("karaoketv://?action=23&pull_from=12121&m0="
                                + ((lowerQuery.contains("开")
                                || lowerQuery.contains("启用")
                                || lowerQuery.contains("开启")
                                || (!lowerQuery.contains("关")
                                && !lowerQuery.contains("消"))) ? 1 : 0)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }

                    // Accompaniment uses the same action 23 with the mapping inverted: "关闭伴奏"
                    // gives m0 = 1, while "打开伴奏" or a bare "伴奏" gives 0.
                    if (lowerQuery.contains("伴唱")
                            || lowerQuery.contains("伴奏")
                            || lowerQuery.contains("伴音")) {
                        intent.setData(Uri.parse("karaoketv://?action=23&pull_from=12121&m0="
                                + ((lowerQuery.contains("开")
                                || lowerQuery.contains("启用")
                                || lowerQuery.contains("开启")
                                || !lowerQuery.contains("关") ? 0 : 1))));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }

                    // Mode switch sends action 24 with m0 = 1 when "唱歌" appears, 0 when "听歌"
                    // appears, and -1 when neither appears.
                    if (lowerQuery.contains("切换")) {
                        int mode = 0;
                        if (lowerQuery.contains("唱歌")) {
                            mode = 1;
                        } else if (!lowerQuery.contains("听歌")) {
                            mode = -1;
                        }

                        intent.setData(Uri.parse("karaoketv://?action=24&pull_from=12121&m0=" + mode));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }

                    // Previous page sends action 26.
                    if (lowerQuery.contains("上一页")
                            || lowerQuery.contains("前一页")
                            || lowerQuery.contains("前面一页")) {
                        intent.setData(Uri.parse("karaoketv://?action=26&pull_from=12121"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }

                    // Next page sends action 27.
                    if (lowerQuery.contains("下一页")
                            || lowerQuery.contains("后一页")
                            || lowerQuery.contains("后面一页")) {
                        intent.setData(Uri.parse("karaoketv://?action=27&pull_from=12121"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }

                    // Opening VIP needs both "开" and "vip"; the lowercasing above lets "VIP"
                    // match.
                    if (lowerQuery.contains("开") && (lowerQuery.contains("vip"))) {
                        intent.setData(Uri.parse("karaoketv://?action=28&pull_from=12121&mb=" + false));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        return true;
                    }
                }

                // Anything not consumed above, including ordinal queries without a readable
                // number, is handed on as a page or search request.
                return handleSongQuery(context, lowerQuery);
            }
        }

        return false;
    }

    /**
     * Chooses exactly one deep link from the first matching keyword group, then starts it. It
     * returns false when the search text ends up empty or when starting the activity throws.
     */
    private boolean handleSongQuery(Context context, String query) {
        // Stays empty only on branches that return early, so every path that reaches the intent
        // below has assigned it.
        String action = "";
        Intent intent = new Intent();
        if ((query.contains("排行榜") || query.contains("歌曲排行")
                || query.contains("歌曲排名"))) {
            // Each fixed page link carries mb=false, which string concatenation renders as the
            // text "false".
            action = "karaoketv://?action=1&pull_from=12121&mb=" + false;
        } else if ((query.contains("热门歌曲")) || query.contains("热门榜")
                || query.contains("热门歌") || query.contains("最热歌")
                || query.contains("常唱歌") || query.contains("常点歌")
                || query.contains("常唱榜") || query.contains("常点榜")
                || query.contains("热门点唱") || query.contains("热门点歌")
                || query.contains("最热榜")) {
            action = "karaoketv://?action=2&pull_from=12121&mb=" + false;
        } else if ((query.contains("新歌速递") || query.contains("新歌榜") || query.contains("最新发布")
                || query.contains("最近新歌") || query.contains("新歌排名")
                || query.contains("新歌排行") || query.contains("新歌飙升")
                || query.contains("最新歌"))) {
            action = "karaoketv://?action=3&pull_from=12121&mb=" + false;
        } else if (query.contains("拼音点歌")) {
            // The pinyin song-request screen shares action 4 with search, with m0 = 0 where search
            // uses 1.
            action = "karaoketv://?action=4&pull_from=12121&m0=" + 0 + "&mb=" + false;
        } else if (((query.contains("k歌") || query.contains("K歌")
                || query.contains("点歌") || query.contains("唱歌"))
                && query.contains("记录"))
                || query.contains("已唱歌曲")
                || query.contains("已经唱过")
                || query.contains("唱过的歌")) {
            action = "karaoketv://?action=7&pull_from=12121&mb=" + false;
        } else if ((query.contains("歌手点歌")
                || query.contains("歌星点歌")
                || query.contains("明星点歌"))) {
            action = "karaoketv://?action=5&pull_from=12121&mb=" + false;
        } else if ((query.contains("分类点歌"))) {
            action = "karaoketv://?action=6&pull_from=12121&mb=" + false;
        } else if ((query.contains("已点") || query.contains("点歌") || query.contains("k歌")
                || query.contains("一点"))
                && (query.contains("歌曲") || query.contains("歌单")
                || query.contains("列表") || query.contains("记录"))) {
            action = "karaoketv://?action=8&pull_from=12121&mb=" + false;
        } else if (query.contains("分类详情")) {
            // Consumed without opening any page
            return true;
        } else if ((query.contains("个人中心") || query.contains("会员中心"))) {
            action = "karaoketv://?action=9&pull_from=12121&mb=" + false;
        } else if (query.contains("开")
                && query.contains("好友动态")) {
            action = "karaoketv://?action=46&pull_from=12121&mb=" + false;
        } else if (query.contains("开")
                && query.contains("我的作品")) {
            action = "karaoketv://?action=34&pull_from=12121&mb=" + false;
        } else if ((query.contains("我的收藏") || query.contains("收藏的歌曲")
                || query.contains("我的歌单") || query.contains("我的最爱") ||
                query.contains("收藏列表") || query.contains("收藏歌单"))) {
            action = "karaoketv://?action=35&pull_from=12121&mb=" + false;
        } else if ((query.contains("收藏这首歌") || query.contains("收藏本首歌"))) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉, 暂不支持该指令");
            return true;
        } else if (query.contains("搜索") || query.contains("查找")) {
            query = WordsUtils.deleteSpecialWord(query, "搜索");
            query = WordsUtils.deleteSpecialWord(query, "查找");
            action = "karaoketv://?action=4&pull_from=12121&m0=" + 1 + "&m1=" + query + "&mb=" + false;
        } else {
            // Fallback: whatever remains after SongQueryUtils strips command words becomes the
            // search term.
            query = SongQueryUtils.stripCommandWords(query);
            action = "karaoketv://?action=4&pull_from=12121&m0=" + 1 + "&m1=" + query + "&mb=" + false;
        }

        // Only the two search branches rewrite the query, so this check can fail only when
        // stripping left nothing to search for.
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        // An app that cannot resolve the link returns false quietly, and other exceptions are
        // printed before returning false.
        try {
            intent.setData(Uri.parse(action));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException exception) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
