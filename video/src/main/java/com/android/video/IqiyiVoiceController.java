/*
 * Turns spoken commands into actions on a video app: launching it, opening its history screen, or
 * passing a search keyword through the IqiyiInterface connection. The constructor fixes the target
 * package and records the host app's own version code. openActor and searchRaw both reach
 * handleVoiceSearch, which tries its keyword rules in a fixed order and acts on the first that
 * matches. open and openVideoWithPrompt go through loadPreferredPackage and launchVideoApp, and
 * fall back to a spoken prompt plus the forced install service when nothing can be launched. A
 * search can block its calling thread while it waits for the connection.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.iqiyilibrary.IqiyiInterface;

public class IqiyiVoiceController extends BaseVideoController {
    private String TAG = "IqiyiVideo";

    /**
     * Version code of the host app (context.getPackageName()), not of the video app;
     * handleVoiceSearch refuses searches for one range of it.
     */
    private int versionCode;
    private Context context;

    private String packageName = null;

    boolean pendingFlag = false;
    long timeout = 1000;

    public IqiyiVoiceController(Context ctx) {
        context = ctx;
        initPackage();
    }

    /**
     * Reads the stored default video package, falling back to AppTypeInfo.DEFAULT_PACKAGE_VIDEO.
     * It returns that value only when it equals the current packageName and that package is
     * installed. Otherwise it returns null, so callers must choose a package themselves.
     */
    private String loadPreferredPackage() {
        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String defaultPackage = sharedPrefsCtl.load(context, "defaultPackageVideo",
                AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        if(TextUtils.isEmpty(defaultPackage)) {
            return null;
        }

        if(defaultPackage.equals(packageName)){
            if(!SongQueryUtils.isPackageInstalled(context, defaultPackage)){
                return null;
            }
            return defaultPackage;
        }
        return null;
    }

    private void initPackage() {
        packageName = "com.gitvvideo.weihaoapk";
        versionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * If the package is already installed, only a spoken notice is given. Otherwise a prompt audio
     * file plays and the forced install service starts with the update descriptor. A host version
     * code above 14026 selects the overload that also passes a title.
     */
    private void promptInstall() {
        if (SongQueryUtils.isPackageInstalled(context, packageName)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
            return;
        }
        String updateUrl = "https://ad.data.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml";
        if (!TextUtils.isEmpty(updateUrl)) {
            WordsUtils.sendAudioFileToSynthesizerService(context, "vf_download_update_prompt_cn.mp3");

            if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(context, updateUrl,
                        "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(context, updateUrl);
            }
        }
    }

    @Override
    public void setDelay(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String pkgName) {
        packageName = pkgName;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void next() {
        MyLog.i(TAG, "nextVideo");
    }

    /**
     * 打开视频首页.
     */
    @Override
    public void open() {
        MyLog.d(TAG, "openVideo");
        launchVideoApp(loadPreferredPackage(), true);
    }

    @Override
    public void previous() {
        MyLog.i(TAG, "preVideo");
    }

    /**
     * A non-empty argument equal to packageName is returned without an install check. Otherwise
     * packageName is returned only if it is installed, and null if it is not.
     */
    private String findInstalledPackage(String defaultPackage) {
        String finalPackage = null;

        if(!TextUtils.isEmpty(defaultPackage) && defaultPackage.equals(packageName)){
            return defaultPackage;
        }

        if(SongQueryUtils.isPackageInstalled(context, packageName)){
            finalPackage = packageName;
        }

        MyLog.d(TAG, "got installed:" + finalPackage);
        return finalPackage;
    }

    String[] categoryKeywords = new String[] {
            "电视剧", "电影", "动漫", "综艺", "少儿", "娱乐",
            "音乐", "旅游", "纪录片", "搞笑", "教育", "资讯",
            "财经", "体育", "军事", "片花", "汽车", "时尚",
            "母婴", "脱口秀", "科技", "最近更新", "动画片"
    };

    @Override
    public long getWaitTime() {
        return timeout;
    }

    @Override
    public void setParam(String searchText) {
    }

    /**
     * Checks only the current packageName, so it follows any value set through setPackageName.
     */
    @Override
    public boolean isAvailable() {
        if(SongQueryUtils.isPackageInstalled(context, packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean openActor(String command) {
        return handleVoiceSearch(context, null, command);
    }

    @Override
    public void setBusy(boolean pending){
        pendingFlag = pending;
    }

    @Override
    public boolean searchRaw(String pkg, String command) {
        return handleVoiceSearch(context, pkg, command);
    }

    @Override
    public void openVideoWithPrompt(boolean prompting) {
        MyLog.d(TAG, "openVideo");
        launchVideoApp(loadPreferredPackage(), prompting);
    }

    /**
     * With no default, this asks findInstalledPackage(null), which always does the install check.
     * getLaunchIntentForPackage returns null for a package without a launch activity. The addFlags
     * call then throws, the catch absorbs it, and control falls through to the prompt path just as
     * if nothing were installed.
     */
    private void launchVideoApp(String defaultPackage, boolean prompting) {
        String packageName = defaultPackage;
        if(TextUtils.isEmpty(packageName)) {
            packageName = findInstalledPackage(null);
        }

        try {
            if(!TextUtils.isEmpty(packageName)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Without prompting, a failed launch is silent and the caller gets no signal.
        if(!prompting) {
            return;
        }

        String updateUrl = "https://ad.data.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml";
        if(!TextUtils.isEmpty(updateUrl)) {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");
            if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(context, updateUrl,
                        "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(context, updateUrl);
            }
        }else {
            WordsUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到爱奇艺视频.");
        }
        MyLog.d(TAG, "open video app fail, no video app installed!");
    }

    /**
     * Returns true once a command is handled, even when handling only means opening the app. It
     * returns false for empty input, a failed history launch, a missing package during connection,
     * or an exception while connecting.
     */
    private boolean handleVoiceSearch(Context context, String pkg, String command) {
        MyLog.d(TAG, "openVideoSearch--");
        if (TextUtils.isEmpty(command) || context == null) {
            return false;
        }

        // Commands naming the app itself never reach search. Download or install words trigger
        // promptInstall, and anything else opens the app.
        if (command.contains("爱奇艺") || command.contains("银河奇异果")) {
            if(command.contains("下载") || command.contains("安装")) {
                promptInstall();
            }else {
                open();
            }
            return true;
        }

        if (PackageChecker.isOpenCommand(this.context, command)) {
            open();
            return true;
        }

        // The stored preference is tried first, then findInstalledPackage(pkg). If both are empty,
        // open() runs, which ends in the install prompt when the app is absent.
        String videoPackage = loadPreferredPackage();
        if(TextUtils.isEmpty(videoPackage)) {
            videoPackage = findInstalledPackage(pkg);
        }
        if(TextUtils.isEmpty(videoPackage)) {
            open();
            return true;
        }

        // && binds tighter than ||. The history screen opens for "历史记录" alone, or when the command
        // has "观看" or "播放" together with "记录" or "历史". For example, "播放历史" matches.
        if(command.contains("历史记录") || (command.contains("观看") || command.contains("播放")) && (command.contains("记录") || command.contains("历史"))) {
            Intent intent = new Intent();
            intent.setClassName(
                    videoPackage,"com.gala.video.app.epg.ui.ucenter.record.RecordFavouriteActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                this.context.startActivity(intent);
                return true;
            }catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        // A request phrase plus a category word that leaves fewer than 4 characters after
        // stripping opens the home screen instead of searching. For example, "打开电影" becomes "电影"
        // (length 2) and calls open(). Longer remainders continue to the search below, still
        // stripped.
        if((command.contains("我要看") || command.contains("我想看") || command.contains("我要观看") || command.contains("我想观看") || command.contains("打开")) && (command.contains("动画片") || command.contains("电视剧") || command.contains("纪录片") || command.contains("电影") || command.contains("少儿") || command.contains("动漫"))) {
            command = WordsUtils.deleteSpecialWord(command, "我要看");
            command = WordsUtils.deleteSpecialWord(command, "我想看");
            command = WordsUtils.deleteSpecialWord(command, "我要观看");
            command = WordsUtils.deleteSpecialWord(command, "我想观看");
            command = WordsUtils.deleteSpecialWord(command, "打开");
            if(command.length() < 4) {
                open();
                return true;
            }
        }
        // Host version codes 14069 through 14075 inclusive get a toast and report the command as
        // handled, so no search is attempted.
        if(versionCode >= 14069 && versionCode < 14076) {
            WordsUtils.toastShow(this.context, "兼容问题，请升级语音软件版本!");
            MyLog.d(TAG,"api not compatible, " + versionCode);
            return true;
        }
        // Request phrases are removed so that only the title or topic is sent as the search
        // keyword.
        String keyword = WordsUtils.deleteSpecialWord(command, "我要观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
        keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");

        // If there is no connection, it first requires the package to be installed, then asks for
        // a connection and waits 500 ms before polling.
        try {
            int i = 0;
            if(!IqiyiInterface.getInstance().isConnect()) {
                if (!isAvailable()) {
                    return false;
                }
                IqiyiInterface.getInstance().checkConnect(this.context, videoPackage);
                Thread.sleep(500);
            }
            // poll the connection up to 10 times before falling back to opening the app
            while(i++ < 10) {
                if(IqiyiInterface.getInstance().isConnect()) {
                    MyLog.d(TAG,"connect successfully");
                    IqiyiInterface.getInstance().goIqiyi(keyword, "");
                    return true;
                }
                IqiyiInterface.getInstance().checkConnect(this.context, videoPackage);
                // Each failed poll requests the connection again. The worst case is one initial
                // wait plus ten, about 5.5 seconds, on the calling thread.
                Thread.sleep(500);
            }
            MyLog.d(TAG,"IqiyiInterface disconnect========");
            // The connection state is reset before the app is simply opened, and the command still
            // counts as handled.
            IqiyiInterface.getInstance().resetConnect();
            open();
        } catch (Exception e2) {
            e2.printStackTrace();
            // Covers an interrupted sleep as well as library failures, and reports the command as
            // unhandled.
            return false;
        }
        return true;
    }
}
