/*
 * Turns spoken commands into explicit intents for a video app: opening its home screen, jumping to
 * a named home tab, showing the history list, or running a search. Each intent carries a JSON
 * "playInfo" extra. The action name is built from homePackage and the intent is addressed to
 * videoPackage. The two fields hold the same value except after setPackageName selects the
 * launcher package. handleVoiceSearch, reached from openActor and searchRaw, tries its rules in a
 * fixed order. Tab requests go through matchCategory and openHomeTab. launchVideoApp opens the app
 * and falls back to a spoken prompt with the forced install service.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoVoiceController extends BaseVideoController {
    private String TAG = "IqiyiVideo2";

    private int versionCode;
    private Context context;
    /**
     * Maps spoken tab names to the app's tab ids. Several names share an id, for example "推荐" and
     * "首页" both map to 70001, and both spellings of documentary map to 70019.
     */
    HashMap tabIdMap;

    private String videoPackage = null;
    /**
     * Prefix for the custom action names. It can differ from videoPackage, which is always the
     * intent's target package.
     */
    private String homePackage;

    boolean pendingFlag = false;
    long timeout = 1000;

    public VideoVoiceController(Context ctx) {
        context = ctx;
        init();
    }

    private void init() {
        videoPackage = "com.gitvdemo.video";
        homePackage = "com.gitvdemo.video";
        versionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());

        tabIdMap = new HashMap();
        tabIdMap.put("会员中心", "70249");
        tabIdMap.put("我的", "70253");
        tabIdMap.put("搜索", "70250");
        tabIdMap.put("历史", "70251");
        tabIdMap.put("推荐", "70001");
        tabIdMap.put("首页", "70001");
        tabIdMap.put("电视剧", "70007");
        tabIdMap.put("电影", "70006");
        tabIdMap.put("点播", "70006");
        tabIdMap.put("云影院", "70104");
        tabIdMap.put("综艺", "70008");
        tabIdMap.put("儿童", "70011");
        tabIdMap.put("动漫", "70014");
        tabIdMap.put("记录片", "70019");
        tabIdMap.put("纪录片", "70019");
        tabIdMap.put("免费专区", "70245");
        tabIdMap.put("短视频", "70179");
        tabIdMap.put("游戏", "70017");
        tabIdMap.put("体育", "70022");
        tabIdMap.put("知识", "70023");
    }

    private void promptInstall() {
        if (SongQueryUtils.isPackageInstalled(context, videoPackage)) {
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
        return videoPackage;
    }

    /**
     * Empty names are ignored, so both package fields keep their last valid value.
     */
    @Override
    public void setPackageName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            MyLog.d(TAG, "setPackageName error, null");
            return;
        }
        videoPackage = pkgName;
        homePackage = pkgName;
        // For this launcher package, intents are still addressed to the launcher, but the action
        // names use the default video package prefix.
        if (pkgName.equals("com.tvxm.launcher")) {
            homePackage = "com.gitvdemo.video";
        }
    }

    @Override
    public boolean isBusy() {
        return false;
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
        launchVideoApp(videoPackage, true);
    }

    @Override
    public void previous() {
        MyLog.i(TAG, "preVideo");
    }

    private String findInstalledPackage(String defaultPackage) {
        String finalPackage = null;

        if(!TextUtils.isEmpty(defaultPackage) && defaultPackage.equals(videoPackage)){
            return defaultPackage;
        }

        if(SongQueryUtils.isPackageInstalled(context, videoPackage)){
            finalPackage = videoPackage;
        }

        MyLog.d(TAG, "got installed:" + finalPackage);
        return finalPackage;
    }

    @Override
    public long getWaitTime() {
        return timeout;
    }

    @Override
    public void setParam(String searchText) {
    }

    /**
     * Returns the first tab name that the text ends with. For example, "我想看电影" yields "电影".
     * HashMap iteration order is unspecified, so if several names were suffixes of the same text,
     * the one chosen would not be fixed.
     */
    private String matchCategory(String searchText) {
        if(TextUtils.isEmpty(searchText)) {
            return null;
        }
        Iterator it = tabIdMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            try {
                if (searchText.endsWith((String) pair.getKey())) {
                    return (String)pair.getKey();
                }
            }catch (Exception e) {
                continue;
            }
        }

        return null;
    }

    /**
     * Matches the tab name again on the already stripped command, then sends the tab id in
     * playInfo. It returns false when no tab matches or the start fails, which lets the caller
     * fall back to open().
     */
    private boolean openHomeTab(String command) {
        String category = matchCategory(command);
        if(TextUtils.isEmpty(category)) {
            return false;
        }
        String tabId = (String)tabIdMap.get(category);

        try {
            Intent intent = new Intent(homePackage + ".action.ACTION_HOME_TAB");
            intent.setPackage(videoPackage);
            Bundle bundle = new Bundle();
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tabId", tabId);
                jsonObject.put("customer", "acmevision");
                bundle.putString("playInfo", jsonObject.toString());
                MyLog.d(TAG, "play " + jsonObject.toString());
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            context.startActivity(intent);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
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
        launchVideoApp(videoPackage, prompting);
    }

    /**
     * With no default, it uses findInstalledPackage(null), which checks installation. Any launch
     * exception, including a null launch intent, falls through to the prompt path.
     */
    private void launchVideoApp(String defaultPackage, boolean prompting) {
        String packageName = defaultPackage;
        if(TextUtils.isEmpty(packageName)) {
            packageName = findInstalledPackage(null);
        }

        try {
            if(!TextUtils.isEmpty(packageName)) {
                // This launcher package is opened through an explicit home activity component
                // instead of its launch intent.
                if (packageName.equals("com.tvxm.launcher")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.tvxm.launcher", "com.gala.video.app.epg.HomeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    return;
                }
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Without prompting, a failed launch returns silently.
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

    @Override
    public boolean isAvailable() {
        if(SongQueryUtils.isPackageInstalled(context, videoPackage)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the keyword rules in the other controller, nothing here checks installation or
     * connection before searching. Intents are sent directly, and a failed start returns false.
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

        // && binds tighter than ||. This branch covers every command that is not a history
        // request. "播放记录" has both "播放" and "记录", so it skips this branch and gets the history
        // list. "播放电影" enters it.
        if(!command.contains("历史记录") && (!command.contains("观看") && !command.contains("播放") || (!command.contains("记录") && !command.contains("历史")))) {
            // Suffix matching runs on the full command before stripping. A short remainder then
            // opens the tab, or the home screen if openHomeTab fails.
            if(!TextUtils.isEmpty(matchCategory(command))) {
                command = WordsUtils.deleteSpecialWord(command, "我要看");
                command = WordsUtils.deleteSpecialWord(command, "我想看");
                command = WordsUtils.deleteSpecialWord(command, "我要观看");
                command = WordsUtils.deleteSpecialWord(command, "我想观看");
                command = WordsUtils.deleteSpecialWord(command, "打开");
                // For example, "打开电视剧" becomes "电视剧" (3 characters) and opens tab 70007. A
                // remainder of 5 or more characters is sent to search instead.
                if(command.length() <= 4) {
                    if(!openHomeTab(command)) {
                        open();
                    }
                    return true;
                }
            }
            // The search keyword drops the request and learning phrases but keeps "打开". It is
            // built from the command as it stands here, which is already stripped when a tab name
            // matched.
            String keyword = WordsUtils.deleteSpecialWord(command, "我要观看");
            keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
            keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
            keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
            keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
            keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");
            try {
                // The search action name uses the homePackage prefix while the target package is
                // videoPackage, so the launcher case still uses the default app's action names.
                Intent intent = new Intent(homePackage + ".action.ACTION_SEARCHRESULT");
                intent.setPackage(videoPackage);
                Bundle bundle = new Bundle();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("keyword", keyword);
                jsonObject.put("customer", "acmevision");
                bundle.putString("playInfo", jsonObject.toString());
                intent.putExtras(bundle);

                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                this.context.startActivity(intent);
                return true;
            }catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        // Only history requests reach this point. The album list intent asks for the "history"
        // list type.
        Intent intent = new Intent(homePackage + ".action.ACTION_ALBUMLIST");
        intent.setPackage(videoPackage);
        Bundle bundle = new Bundle();
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("listType", "history");
            jsonObject.put("customer", "acmevision");
            bundle.putString("playInfo", jsonObject.toString());
        }catch (JSONException e1) {
            e1.printStackTrace();
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            this.context.startActivity(intent);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
