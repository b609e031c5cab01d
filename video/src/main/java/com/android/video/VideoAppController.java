/*
 * Drives a TV video app from command text: it picks which of three candidate packages to target,
 * launches the app or starts a deep-link search in it, and sends playback-control broadcasts.
 * Command text enters through openActor or searchRaw, and both go to dispatchCommand. That method
 * tests the text in a fixed order: app-name phrases, open phrases, exact playback words, episode
 * steps, seeks and ordinals, and anything left becomes a keyword search. To choose a package, a
 * stored preference is used when it names an allowed, installed package, and otherwise the
 * tvvideo, svideo, video order applies. When launching fails, the user can be told by speech and
 * an install service is started.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

public class VideoAppController extends BaseVideoController {
    private String tag = "TencentVideo";
    private Context context;
    /**
     * Starts true; only setBusy changes it, and isBusy reports it as is.
     */
    boolean busy = true;
    /**
     * Wait time in milliseconds, 1000 by default, returned by getWaitTime and replaced by
     * setDelay.
     */
    long delayMs = 1000;
    private String keyword = null;

    public VideoAppController(Context context) {
        this.context = context;
    }

    @Override
    public void setDelay(long delayMs) {
        this.delayMs = delayMs;
    }

    @Override
    public String getPackageName() {
        // Prefers tvvideo, then svideo, and returns the plain video package when neither is
        // installed, without checking that one.
        if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.tvvideo")) {
            return "com.ktcp.tvvideo";
        } else if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.svideo")) {
            return "com.ktcp.svideo";
        }
        return "com.ktcp.video";
    }

    @Override
    public void setParam(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public boolean isBusy() {
        return this.busy;
    }

    @Override
    public void setPackageName(String text) {
    }

    /**
     * Reads the stored default video package. An empty value, a name outside the three allowed
     * packages, or a package that is not installed all yield null, so callers fall back to their
     * own install-order choice.
     */
    private String getDefaultVideoPackage() {
        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String packageName = sharedPrefsCtl.load(this.context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (!(packageName.equals("com.ktcp.video") || packageName.equals("com.ktcp.svideo")
                || packageName.equals("com.ktcp.tvvideo"))) {
            return null;
        }
        if (SongQueryUtils.isPackageInstalled(this.context, packageName)) {
            return packageName;
        }
        return null;
    }

    @Override
    public void next() {
        MyLog.i(this.tag, "nextVideo");
    }

    @Override
    public void open() {
        MyLog.d(this.tag, "openVideo");
        // Always notifies the user on failure; openVideoWithPrompt lets the caller turn this off.
        launchVideoApp(getDefaultVideoPackage(), true);
    }

    @Override
    public void previous() {
        MyLog.i(this.tag, "preVideo");
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Playback control goes out as a broadcast whose type and sub_type extras select the action:
     * type 1 with sub_type 2 pauses, 1 resumes, and 3 is what stopVideo sends.
     */
    public void pauseVideo() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 2);
        this.context.sendBroadcast(intent);
    }

    public void resumeVideo() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 1);
        this.context.sendBroadcast(intent);
    }

    /**
     * Type 5 addresses episodes: sub_type 2 steps forward and 1 steps back here, while
     * seekToEpisode uses sub_type 3 with an index.
     */
    public void nextEpisode() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 2);
        this.context.sendBroadcast(intent);
    }

    public void previousEpisode() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 1);
        this.context.sendBroadcast(intent);
    }

    public void stopVideo() {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 1);
        intent.putExtra("sub_type", 3);
        this.context.sendBroadcast(intent);
    }

    @Override
    public long getWaitTime() {
        return this.delayMs;
    }

    @Override
    public boolean isAvailable() {
        // Reports true if any one of the three candidate packages is installed.
        if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.tvvideo")) {
            return true;
        }
        if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.video")) {
            return true;
        }
        return SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.svideo");
    }

    public boolean handleSeek(String command) {
        // sub_type 1 seeks forward, 2 seeks backward
        int subType = 1;
        // Any command holding the backward character or the word backward becomes a backward seek.
        if (command.contains("退") || command.contains("backward")) {
            subType = 2;
        }
        // The parsed duration is cast to int; zero or less means no usable time, so false is
        // returned and nothing is sent.
        int seconds = (int) SongQueryUtils.parseDurationSeconds(command);
        if (seconds > 0) {
            // With the 'to' marker the command jumps to an absolute time and direction is ignored;
            // otherwise direction and seconds form a relative seek. For example, a backward
            // command that parses to 30 seconds with no marker sends seekByOffset(2, 30).
            if (command.contains("到") || command.contains("ward to")) {
                seekToTime(seconds);
            } else {
                seekByOffset(subType, seconds);
            }
            return true;
        }
        return false;
    }

    /**
     * Both entry points hand the text to dispatchCommand together with the stored context.
     */
    @Override
    public boolean openActor(String command) {
        return dispatchCommand(this.context, null, command);
    }

    @Override
    public boolean searchRaw(String pkgName, String command) {
        return dispatchCommand(this.context, pkgName, command);
    }

    /**
     * Starts the search deep link used for version codes at or above 1190000. Any exception from
     * startActivity, such as no matching activity, is printed and reported as false.
     */
    private boolean launchSearchNew(Context context, String videoPackage, String keyword) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqlivetv.open");
            intent.setPackage(videoPackage);
            intent.setData(Uri.parse("tenvideo2://?action=9&search_key=" + keyword));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void openVideoWithPrompt(boolean noticeUser) {
        MyLog.d(this.tag, "openVideo");
        launchVideoApp(getDefaultVideoPackage(), noticeUser);
    }

    private void launchVideoApp(String videoPackage, boolean noticeUser) {
        try {
            // With no usable default package, the target is chosen in tvvideo, svideo, video
            // order.
            if (TextUtils.isEmpty(videoPackage)) {
                videoPackage = "com.ktcp.video";
                if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.tvvideo")) {
                    videoPackage = "com.ktcp.tvvideo";
                } else if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.svideo")) {
                    videoPackage = "com.ktcp.svideo";
                }
            }
            // getLaunchIntentForPackage returns null when the package is absent or has no launch
            // activity. The addFlags call then throws, and that is how a missing app reaches the
            // catch block.
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(videoPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } catch (Exception e) {
            // The user hears a spoken notice and the install service starts only when noticeUser
            // is true; otherwise the failure is silent.
            if (noticeUser) {
                if (TextUtils.isEmpty("https://downloads.example/apks/preinstall/com.ktcp.video/update.xml")) {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,未找到腾讯视频.");
                } else {
                    WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未找到语音版腾讯视频，请根据提示更新安装！");
                    // If this app's own version code is above 14026, an extra label is passed to
                    // the install service; lower codes use the two-argument call.
                    if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
                        BaseUtils.startAppInstallServiceForce(this.context, "https://downloads.example/apks/preinstall/com.ktcp.video/update.xml", "下载云视听极光");
                    } else {
                        BaseUtils.startAppInstallServiceForce(this.context, "https://downloads.example/apks/preinstall/com.ktcp.video/update.xml");
                    }
                }
                MyLog.d(this.tag, "open video app fail, no video app installed!");
            }
        }
    }

    /**
     * Legacy search deep link with action=59 and a search_keyword parameter, used for version
     * codes below 1190000.
     */
    private boolean launchSearchLegacy(Context context, String videoPackage, String keyword) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqlivetv.open");
            intent.setPackage(videoPackage);
            intent.setData(Uri.parse("tenvideo2://?action=59&search_keyword=" + keyword));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Relative seek: type 2 carries the direction in sub_type and the distance in seconds in
     * offset.
     */
    public void seekByOffset(int subType, int seconds) {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 2);
        intent.putExtra("sub_type", subType);
        intent.putExtra("offset", seconds);
        this.context.sendBroadcast(intent);
    }

    public void seekToEpisode(int episode) {
        // Converts the spoken one-based episode to a zero-based index and clamps it at zero:
        // episode 1 gives index 0, and 0 or a negative number also gives 0.
        int newEpisode = episode - 1;
        if (newEpisode < 0) {
            newEpisode = 0;
        }
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 5);
        intent.putExtra("sub_type", 3);
        intent.putExtra("index", newEpisode);
        this.context.sendBroadcast(intent);
    }

    /**
     * Absolute seek: type 3 carries the target second in the time extra and has no sub_type.
     */
    public void seekToTime(int second) {
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqlivetv.play_control_req");
        intent.putExtra("type", 3);
        intent.putExtra("time", second);
        this.context.sendBroadcast(intent);
    }

    private boolean dispatchCommand(Context context, String pkgName, String command) {
        // Empty text or a null context is not handled, and the method returns false.
        if (TextUtils.isEmpty(command) || context == null) {
            return false;
        }
        // Naming the app itself is checked first. With a download or install word it runs the
        // install prompt; otherwise it opens the app. Either way the command counts as handled.
        if (command.contains("腾讯视频") || command.contains("云视听极光")) {
            if (command.contains("下载") || command.contains("安装")) {
                promptInstallVideoApp();
            } else {
                open();
            }
            return true;
        }
        // Branch order matters. Exact-match playback words are tested before the contains-based
        // episode and seek tests, the exit words return true with no broadcast, and text matching
        // nothing falls through to search.
        if (PackageChecker.isOpenCommand(this.context, command)) {
            open();
            return true;
        } else if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")
                || command.equals("全屏播放")) {
            resumeVideo();
            return true;
        } else if (command.equals("暂停") || command.equals("暂停播放")) {
            pauseVideo();
            return true;
        } else if (command.contains("下一集")) {
            nextEpisode();
            return true;
        } else if (command.contains("上一集")) {
            previousEpisode();
            return true;
        } else if (command.equals("退出") || command.equals("退出播放")) {
            return true;
        } else if (command.equals("重播") || command.equals("重新播放")) {
            stopVideo();
            return true;
        } else if ((command.contains("快进")
                || command.contains("快退")
                || command.contains("倒退")
                || command.contains("后退")
                || command.contains("前进")
                || command.contains("向前"))
                && (command.contains("分")
                            || command.contains("秒")
                            || command.contains("小时"))) {
            // Reached only when the text has both a direction word and a time unit; a direction
            // word alone falls through to the search below.
            return handleSeek(command);
        } else {
            // An ordinal with the episode character jumps to that episode, while one with the item
            // character only shows an unsupported toast. If no Chinese number is found in either
            // case, the command drops to the search below.
            if (command.contains("第")) {
                if (command.contains("集")) {
                    String chineseString = BaseUtils.getChineseNumberString(command);
                    if (!TextUtils.isEmpty(chineseString)) {
                        seekToEpisode(BaseUtils.chineseToNumber(chineseString));
                        return true;
                    }
                } else if (command.contains("个")) {
                    String chineseString = BaseUtils.getChineseNumberString(command);
                    if (!TextUtils.isEmpty(chineseString)) {
                        showUnsupported(BaseUtils.chineseToNumber(chineseString));
                        return true;
                    }
                }
            }
            // Search target: the stored default if valid, else tvvideo, then svideo, and the plain
            // video package when neither is installed.
            String videoPackage = getDefaultVideoPackage();
            if (TextUtils.isEmpty(videoPackage)) {
                videoPackage = "com.ktcp.tvvideo";
                if (!SongQueryUtils.isPackageInstalled(context, "com.ktcp.tvvideo")) {
                    if (SongQueryUtils.isPackageInstalled(context, "com.ktcp.svideo")) {
                        videoPackage = "com.ktcp.svideo";
                    } else {
                        videoPackage = "com.ktcp.video";
                    }
                }
            }
            // Six request phrases are stripped one after another, innermost call first, and what
            // remains becomes the search keyword.
            String keyword = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(command, "我要观看"), "我想观看"), "我要看"), "我想看"), "我要学"), "我想学");
            // newer app versions use the action=9 search scheme
            if (BaseUtils.getPackageVersionCode(context, videoPackage) >= 1190000) {
                return launchSearchNew(context, videoPackage, keyword);
            }
            return launchSearchLegacy(context, videoPackage, keyword);
        }
    }

    private void showUnsupported(int i) {
        WordsUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
    }

    private void promptInstallVideoApp() {
        // If any of the three packages is already installed, only a spoken notice is given and no
        // install starts.
        if (SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.tvvideo")
                || SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.video")
                || SongQueryUtils.isPackageInstalled(this.context, "com.ktcp.svideo")) {
            WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装云视听极光，不需要再次下载安装！");
            return;
        }
        if (!TextUtils.isEmpty("https://downloads.example/apks/preinstall/com.ktcp.video/update.xml")) {
            // Otherwise an audio prompt plays and the install service starts, again with the extra
            // label only when this app's version code is above 14026.
            WordsUtils.sendAudioFileToSynthesizerService(this.context, "vf_download_update_prompt_cn.mp3");
            if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(this.context, "https://downloads.example/apks/preinstall/com.ktcp.video/update.xml", "下载云视听极光");
            } else {
                BaseUtils.startAppInstallServiceForce(this.context, "https://downloads.example/apks/preinstall/com.ktcp.video/update.xml");
            }
        }
    }
}
