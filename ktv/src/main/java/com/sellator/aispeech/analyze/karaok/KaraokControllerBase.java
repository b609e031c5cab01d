/*
 * Builds and serves a registry of karaoke app handlers, keyed by package name, and routes voice
 * requests to one of them. The singleton is filled by initKaraokFactory, either directly or posted
 * to the main thread by initTask: it creates a BaseAppHandler per known package, records every
 * package in an ordered list with a display label, and reorders the list for some channel ids.
 * openByRawName and openKaraok choose a handler and store it as the current one. The song, singer,
 * home page and next/previous calls then act on that stored handler, so they return false or do
 * nothing until one of those two has chosen a handler. The ordered list decides which installed
 * app wins when no handler matches by name or saved default.
 */
package com.sellator.aispeech.analyze.karaok;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.ktv.AppExitHelper;
import com.android.ktv.AichangFactory;
import com.android.ktv.BaseAppHandler;
import com.android.ktv.BooslinkFactory;
import com.android.ktv.BoosooFactory;
import com.android.ktv.ChangbaFactory;
import com.android.ktv.ChangxiangFactory;
import com.android.ktv.DangbeiFactory;
import com.android.ktv.GenericFactory;
import com.android.ktv.ImiFactory;
import com.android.ktv.JmakeFactory;
import com.android.ktv.LocalKtvFactory;
import com.android.ktv.SongQueryUtils;
import com.android.ktv.ShinektvFactory;
import com.android.ktv.SingtagFactory;
import com.android.ktv.TencentKtvFactory;
import com.android.ktv.ThunderFactory;
import com.android.ktv.YcTvwnFactory;
import com.sellator.aispeech.KtvVersion;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KaraokControllerBase {

    private Context context;

    private static KaraokControllerBase instance;

    /**
     * Maps a package name to its BaseAppHandler. It holds an entry only for packages whose handler
     * was created, so with filterByInstalled set, an uninstalled package is listed in appList but
     * has no entry here.
     */
    private HashMap karaokMap;
    private BaseAppHandler currentKaraok;

    /**
     * Maps a package name to its display label. Many entries are the empty string, and getAppList
     * uses that to hide such packages while they are not installed.
     */
    private HashMap appListMap;

    /**
     * Ordered package names, installed or not. Its order is the fallback priority used by
     * findInstalledApp and the ordering returned by getAppList.
     */
    private ArrayList appList;

    private String customerId = null;

    // when true, handlers are created only for installed packages
    private boolean filterByInstalled = false;

    /**
     * Set from the "ktvFirst" preference on each init, forced to true by the jmake block, and
     * overridable with setPriority until the next init.
     */
    private boolean priority;

    private static String TAG = "KtvControllerBase";

    /**
     * Allocates every collection so the getters and lookups work, returning empty results, before
     * initKaraokFactory has run.
     */
    private KaraokControllerBase(Context context) {
        this.context = context;
        this.currentKaraok = null;
        this.priority = false;
        this.suggestedAppList = new ArrayList();
        this.karaokMap = new HashMap();
        this.appList = new ArrayList();
        this.appListMap = new HashMap();

        // Uses the version code of this app's own package. At 14306 or above, handlers are built
        // only for installed packages.
        int versionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
        if (versionCode >= 14306) {
            filterByInstalled = true;
        }
    }

    // moves the apps preferred by some customers to the front of the list
    private void prioritizeApps(String customerId) {
        // Each matching branch removes a package and re-inserts it at index 0, so the last one
        // moved ends up first. For example, for 080193 the list starts with the aichang, box.ott,
        // changxiang and changba packages, in that order. add(0, ...) inserts the name even when
        // remove found nothing to remove.
        if (!TextUtils.isEmpty(customerId)) {
            if (customerId.equals("080142") || customerId.equals("080314")) {
                appList.remove("kugou.haiyin.vod.tv");
                appList.add(0, "kugou.haiyin.vod.tv");
                appList.remove("com.huasheng.vod.tv.hd");
                appList.add(0, "com.huasheng.vod.tv.hd");
            }

            if (customerId.equals("080193")) {
                appList.remove("com.changba.sd");
                appList.add(0, "com.changba.sd");
                appList.remove("com.changxiang.ktv");
                appList.add(0, "com.changxiang.ktv");
                appList.remove("cn.jmake.karaoke.box.ott");
                appList.add(0, "cn.jmake.karaoke.box.ott");
                appList.remove("com.iflytek.aichang.tv");
                appList.add(0, "com.iflytek.aichang.tv");
            }

            if (customerId.equals("080211")) {
                appList.remove("com.singtagbox.tvktv");
                appList.add(0, "com.singtagbox.tvktv");
            }

            if (customerId.equals("080300")) {
                appList.remove("com.yc.tvwn");
                appList.add(0, "com.yc.tvwn");
                appList.remove("com.player.wesing.karaok");
                appList.add(0, "com.player.wesing.karaok");
            }

            if (customerId.equals("080357")) {
                appList.remove("com.shinektv.vod");
                appList.add(0, "com.shinektv.vod");
            }

            if (customerId.equals("080361")) {
                appList.remove("com.iflytek.aichang.tv");
                appList.add(0, "com.iflytek.aichang.tv");
            }
        }
    }

    /**
     * Lazy singleton. Only the Context passed on the first call is kept; later arguments are
     * ignored.
     */
    public static KaraokControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new KaraokControllerBase(context);
        }
        return instance;
    }

    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Runs asynchronously on the main looper and reads customerId when the task runs. It therefore
     * picks up setCustomerID calls made before the posted task executes.
     */
    public void initTask() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "init task");
                    initKaraokFactory(context, customerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initKaraokFactory(Context ctx, String channelId) {
        initKaraokFactory(ctx, channelId, null);
    }

    /**
     * Rebuilds all state from scratch, so handlers registered earlier through registerNewApp or
     * removed through unregisterApp are reset to the built-in set. songFile is not read.
     */
    public void initKaraokFactory(Context ctx, String channelId, String songFile) {
        priority = false;
        // Replacing suggestedAppList with an empty list discards any suggestions already given, so
        // updateSuggestedAppList must be called after this method to take effect.
        this.suggestedAppList = new ArrayList();
        this.karaokMap = new HashMap();
        this.appList = new ArrayList();
        this.appListMap = new HashMap();

        // Without a stored "ktvFirst" value, priority stays false, unless the jmake block below
        // sets it.
        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        if (sharedPrefsCtl.contains(context, "ktvFirst")) {
            priority = sharedPrefsCtl.load(context, "ktvFirst", false);
        }
        MyLog.d(TAG, "ktvFirst," + priority);

        // An empty channel id falls back to BaseUtils.getChannelID. That value is used both for
        // the jmake choice and for prioritizeApps.
        if (TextUtils.isEmpty(channelId)) {
            channelId = BaseUtils.getChannelID(context);
        }

        // tencent
        {
            // Each block follows the same pattern: create a handler only when filtering is off or
            // the package is installed, but always append the package to appList and record its
            // label.
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.tencent.karaoketv")) {
                BaseAppHandler handler = (new TencentKtvFactory()).create(context);
                karaokMap.put("com.tencent.karaoketv", handler);
            }
            appList.add("com.tencent.karaoketv");
            appListMap.put("com.tencent.karaoketv", "全民K歌[TV]");
        }

        // changba
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.changba.sd")) {
                BaseAppHandler handler = (new ChangbaFactory()).create(context);
                karaokMap.put("com.changba.sd", handler);
            }
            appList.add("com.changba.sd");
            appListMap.put("com.changba.sd", "唱吧[TV]");
        }

        // boosoo
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.boosoo.kcktv")) {
                BaseAppHandler handler = (new BoosooFactory()).create(context);
                karaokMap.put("com.boosoo.kcktv", handler);
            }
            appList.add("com.boosoo.kcktv");
            appListMap.put("com.boosoo.kcktv", "快唱K歌[TV]");
        }

        // aichang
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.iflytek.aichang.tv")) {
                BaseAppHandler handler = (new AichangFactory()).create(context);
                karaokMap.put("com.iflytek.aichang.tv", handler);
            }
            appList.add("com.iflytek.aichang.tv");
            appListMap.put("com.iflytek.aichang.tv", "咪咕爱唱[TV]");
        }

        // jmake
        {
            String jmakePackage;
            // When the first jmake package is installed or the channel matches, that package is
            // used and priority is forced on regardless of the saved preference. Otherwise the
            // box.ott variant is used.
            if (SongQueryUtils.isPackageInstalled(this.context, "com.jmake.karaoke") || channelId.equals("080068")) {
                jmakePackage = "com.jmake.karaoke";
                // set first
                this.priority = true;
                MyLog.d(TAG, "set ktvFirst " + this.priority);
            } else {
                jmakePackage = "cn.jmake.karaoke.box.ott";
            }

            // jmake is put at the front of the list
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, jmakePackage)) {
                BaseAppHandler handler = (new JmakeFactory()).create(context);
                handler.setPackageName(jmakePackage);
                karaokMap.put(jmakePackage, handler);
            }
            // Inserted at index 0. At this point only the four earlier packages are listed, so
            // jmake becomes the head of the list and everything added later follows it.
            appList.add(0, jmakePackage);
            appListMap.put(jmakePackage, "雷石K歌");

            // A second JmakeFactory handler, bound to another package name through setPackageName.
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "cn.jmake.karaoke.box")) {
                BaseAppHandler handler = (new JmakeFactory()).create(context);
                handler.setPackageName("cn.jmake.karaoke.box");
                karaokMap.put("cn.jmake.karaoke.box", handler);
            }
            appList.add("cn.jmake.karaoke.box");
            appListMap.put("cn.jmake.karaoke.box", "雷石K歌[TV]");
        }

        // thunder ktv
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.thunder.ktvplayer")) {
                BaseAppHandler handler = (new ThunderFactory()).create(context);
                handler.setPackageName("com.thunder.ktvplayer");
                karaokMap.put("com.thunder.ktvplayer", handler);
            }
            appList.add("com.thunder.ktvplayer");
            // An empty label means this package shows in getAppList only while installed.
            appListMap.put("com.thunder.ktvplayer", "");

            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.huiaichang.sdmmax.desktop")) {
                BaseAppHandler handler = (new ThunderFactory()).create(context);
                handler.setPackageName("com.huiaichang.sdmmax.desktop");
                karaokMap.put("com.huiaichang.sdmmax.desktop", handler);
            }
            appList.add("com.huiaichang.sdmmax.desktop");
            appListMap.put("com.huiaichang.sdmmax.desktop", "");

            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.huiaichang.sdm.desktop")) {
                BaseAppHandler handler = (new ThunderFactory()).create(context);
                handler.setPackageName("com.huiaichang.sdm.desktop");
                karaokMap.put("com.huiaichang.sdm.desktop", handler);
            }
            appList.add("com.huiaichang.sdm.desktop");
            appListMap.put("com.huiaichang.sdm.desktop", "");

            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.huiaichang.sdmpro.desktop")) {
                BaseAppHandler handler = (new ThunderFactory()).create(context);
                handler.setPackageName("com.huiaichang.sdmpro.desktop");
                karaokMap.put("com.huiaichang.sdmpro.desktop", handler);
            }
            appList.add("com.huiaichang.sdmpro.desktop");
            appListMap.put("com.huiaichang.sdmpro.desktop", "");

            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.huiaichang.sdmhome.desktop")) {
                BaseAppHandler handler = (new ThunderFactory()).create(context);
                handler.setPackageName("com.huiaichang.sdmhome.desktop");
                karaokMap.put("com.huiaichang.sdmhome.desktop", handler);
            }
            appList.add("com.huiaichang.sdmhome.desktop");
            appListMap.put("com.huiaichang.sdmhome.desktop", "");
        }

        // dangbei
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.dangbei.dbmusic")) {
                BaseAppHandler handler = (new DangbeiFactory()).create(context);
                karaokMap.put("com.dangbei.dbmusic", handler);
            }
            appList.add("com.dangbei.dbmusic");
            appListMap.put("com.dangbei.dbmusic", "当贝酷狗音乐[TV]");
        }

        // changxiang
        {
            // Unlike the other blocks, this one also sets the label and enables auto-start on the
            // handler.
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.changxiang.ktv")) {
                BaseAppHandler handler = (new ChangxiangFactory()).create(context);
                karaokMap.put("com.changxiang.ktv", handler);
                handler.setPackageName("com.changxiang.ktv");
                handler.setLabel("com.changxiang.ktv");
                handler.setAutoStart(true);
            }

            appList.add("com.changxiang.ktv");
            appListMap.put("com.changxiang.ktv", "唱享K歌");
        }

        // booslink
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "cn.booslink.kg")) {
                BaseAppHandler handler = (new BooslinkFactory()).create(context);
                karaokMap.put("cn.booslink.kg", handler);
            }
            appList.add("cn.booslink.kg");
            appListMap.put("cn.booslink.kg", "");
        }

        // origjoy ktv
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.origjoy.local.ktv")) {
                BaseAppHandler handler = (new LocalKtvFactory()).create(context);
                karaokMap.put("com.origjoy.local.ktv", handler);
            }
            appList.add("com.origjoy.local.ktv");
            appListMap.put("com.origjoy.local.ktv", "想唱就唱");
        }

        // other local ktv
        {
            // haiyin
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "kugou.haiyin.vod.tv")) {
                BaseAppHandler handler = (new LocalKtvFactory()).create(context);
                handler.setPackageName("kugou.haiyin.vod.tv");
                karaokMap.put("kugou.haiyin.vod.tv", handler);
            }
            appList.add("kugou.haiyin.vod.tv");
            appListMap.put("kugou.haiyin.vod.tv", "和音K歌");

            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.huasheng.vod.tv.hd")) {
                BaseAppHandler handler = (new LocalKtvFactory()).create(context);
                handler.setPackageName("com.huasheng.vod.tv.hd");
                karaokMap.put("com.huasheng.vod.tv.hd", handler);
            }
            appList.add("com.huasheng.vod.tv.hd");
            appListMap.put("com.huasheng.vod.tv.hd", "");
        }

        // register new apks
        {
            // Each of these gets a GenericFactory handler and an empty label. Packages already in
            // appList are skipped by registerNewApp.
            registerNewApp("com.baosheng.ktv", null);
            registerNewApp("com.player.boxplayer.karaok", null);
            registerNewApp("com.player.wesing.karaok", null);
            registerNewApp("com.yc.tv", null);
            registerNewApp("com.star.star_client", null);
        }

        // singtagbox
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.singtagbox.tvktv")) {
                BaseAppHandler handler = (new SingtagFactory()).create(context);
                karaokMap.put("com.singtagbox.tvktv", handler);
            }
            appList.add("com.singtagbox.tvktv");
            appListMap.put("com.singtagbox.tvktv", "");

        }

        // imi
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.cxys.imi.ktv")) {
                BaseAppHandler handler = (new ImiFactory()).create(context);
                karaokMap.put("com.cxys.imi.ktv", handler);
            }
            appList.add("com.cxys.imi.ktv");
            appListMap.put("com.cxys.imi.ktv", "");
        }

        // shinektv
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(ctx, "com.shinektv.vod")) {
                BaseAppHandler handler = (new ShinektvFactory()).create(context);
                karaokMap.put("com.shinektv.vod", handler);
            }
            appList.add("com.shinektv.vod");
            appListMap.put("com.shinektv.vod", "");
        }

        // tvata
        {
            registerNewApp("com.tvata.smartv.ktv", null);
        }

        // yc tvwn
        {
            if (!filterByInstalled || SongQueryUtils.isPackageInstalled(context, "com.yc.tvwn")) {
                BaseAppHandler handler = (new YcTvwnFactory()).create(context);
                karaokMap.put("com.yc.tvwn", handler);
            }
            appList.add("com.yc.tvwn");
            appListMap.put("com.yc.tvwn", "");
        }

        // Exceptions from reordering are logged and swallowed, so initialization still completes
        // with the default order.
        try {
            prioritizeApps(channelId);
        } catch (Exception e) {
            MyLog.d(TAG, e.getMessage());
        }
    }

    public int getMinAISdk() {
        return KtvVersion.MIN_AI_SDK;
    }

    public int getVersion() { return KtvVersion.VERSION; }

    /**
     * Reflects the last init or setPriority call.
     */
    public boolean getPriority() {
        return priority;
    }

    /**
     * Builds a fresh list on every call. Installed packages come first, in appList order, followed
     * by uninstalled packages that have a non-empty label. For example, with [A installed, B not
     * installed with label "", C not installed with label "x"], the result is [A, C].
     */
    public ArrayList<String> getAppList() {
        MyLog.d(TAG, "getAppList");
        ArrayList<String> validAppList = new ArrayList<String>();

        // put installed app at first
        for (int i = 0; i < appList.size(); i++) {
            String packageName = (String) appList.get(i);
            if (SongQueryUtils.isPackageInstalled(context, packageName)) {
                validAppList.add(packageName);
            }
        }

        // and uninstalled app here
        for (int i = 0; i < appList.size(); i++) {
            String packageName = (String) appList.get(i);
            if (SongQueryUtils.isPackageInstalled(context, packageName)) {
                continue;
            }

            // Uninstalled packages without a label are left out, so unnamed entries never appear
            // unless they are installed.
            String name = (String) appListMap.get(packageName);
            if (!TextUtils.isEmpty(name)) {
                validAppList.add(packageName);
            }
        }

        return validAppList;
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter the registry, and the
     * next init replaces it.
     */
    public HashMap<String, String> getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        return this.appListMap;
    }

    /**
     * Answers from the current handler's canHandle, so it is false until openByRawName or
     * openKaraok has set one.
     */
    public boolean hasKaraokApp(String packageName) {
        if (this.currentKaraok != null) {
            return this.currentKaraok.canHandle(packageName);
        }
        return false;
    }

    /**
     * pkgName is the caller's category or package hint and rawName is the spoken text. Returns the
     * handler's openRawName result, or true after triggering the install prompt.
     */
    public boolean openByRawName(String pkgName, String rawName) {
        MyLog.d(TAG, "openByRawName:" + rawName);
        // The current handler is overwritten even with null. A failed pick therefore clears the
        // previous choice, and later song and singer calls return false.
        this.currentKaraok = pickKaraok(pkgName, rawName);
        if (this.currentKaraok != null) {
            // The pre-launch runs only when pkgName is not one of the listed packages.
            if (!checkCategory(pkgName)) {
                //  需要首先打开主应用，然后直接打开单个视频，否则无效
                try {
                    if (this.currentKaraok.needsStartup()
                            && this.currentKaraok.canHandle(this.currentKaraok.getPackageName())) {
                        this.currentKaraok.launch();
                        // The delay is clamped to at least 1000 ms: a handler reporting 300 waits
                        // 1000, one reporting 2500 waits 2500. The sleep blocks the calling
                        // thread.
                        long wait_time = currentKaraok.getStartDelay();
                        if (wait_time < 1000) {
                            wait_time = 1000;
                        }
                        // wait for launch finished
                        Thread.sleep(wait_time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return this.currentKaraok.openRawName(rawName);
        } else {
            // buildUpdateUrl never returns an empty string, so this path speaks an apology through
            // the synthesizer service, starts the forced install service with that URL, and
            // returns true.
            String url = buildUpdateUrl();
            if (!TextUtils.isEmpty(url)) {
                WordsUtils.sendAudioTextToSynthesizerService(
                        context, "抱歉，该设备未添加音乐K歌语音功能！");
                BaseUtils.startAppInstallServiceForce(context, url, "下载K歌软件");

                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the handler chosen by the last openByRawName or openKaraok. The same applies to
     * the singer, home page, next and previous methods below.
     */
    public boolean openBySongName(String song) {
        MyLog.d(TAG, "openBySongName:" + song);
        if (this.currentKaraok != null) {
            return this.currentKaraok.openBySong(song);
        }
        return false;
    }

    public boolean openBySingerName(String name) {
        MyLog.d(TAG, "openBySingerName:" + name);
        if (this.currentKaraok != null) {
            return this.currentKaraok.openBySinger(name);
        }
        return false;
    }

    public boolean openHomePage(String type) {
        if (this.currentKaraok != null) {
            return this.currentKaraok.openHome(type);
        }
        return false;
    }

    /**
     * Returns true only for an exact, non-empty match against appList. Null or empty input gives
     * false.
     */
    public boolean checkCategory(String category) {
        if (TextUtils.isEmpty(category) || appList == null) {
            return false;
        }
        try {
            for (int i = 0; i < appList.size(); i++) {
                String item = (String) appList.get(i);
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                if (item.equals(category)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void nextSong() {
        if (this.currentKaraok != null) {
            this.currentKaraok.next();
        }
    }

    public void preSong() {
        if (this.currentKaraok != null) {
            this.currentKaraok.previous();
        }
    }

    /**
     * Chooses a handler in three steps: a keyword match in rawName selecting a fixed package,
     * otherwise pkgName itself; then the saved or suggested default; then the first installed app
     * in appList. Returns null for empty rawName.
     */
    private BaseAppHandler pickKaraok(String pkgName, String rawName) {
        if (TextUtils.isEmpty(rawName)) {
            return null;
        }
        String selected = pkgName;
        // Fixed label keywords in the spoken text override pkgName. The last two branches leave
        // selected as pkgName and only document intent.
        if (rawName.contains("咪咕爱唱")) {
            selected = "com.iflytek.aichang.tv";
        } else if (rawName.contains("全民K歌") || rawName.contains("全民k歌")) {
            selected = "com.tencent.karaoketv";
        } else if (rawName.contains("金麦客") || rawName.contains("雷石K歌") || rawName.contains("雷石k歌")) {
            // Prefers the box.ott handler when one was created, otherwise falls back to the box
            // package. The lookup below may still return null if that handler was not created.
            if (karaokMap.get("cn.jmake.karaoke.box.ott") == null) {
                selected = "cn.jmake.karaoke.box";
            } else {
                selected = "cn.jmake.karaoke.box.ott";
            }
        } else if (rawName.contains("想唱就唱")) {
            selected = "com.origjoy.local.ktv";
        } else if ((rawName.contains("唱") || rawName.contains("K歌") || rawName.contains("k歌"))
                  && !rawName.contains("我要") && !rawName.contains("我想")) {
            // try to pick up a karaok software to play
        } else {
            // try to pick up a karaok software to open search page
        }

        // A selected package with no handler, for example one uninstalled when filtering is on,
        // yields null here and falls through to the defaults.
        BaseAppHandler result = null;
        try {
            if (!TextUtils.isEmpty(selected)) {
                result = (BaseAppHandler) karaokMap.get(selected);
            }
        } catch (Exception e) {
        }

        if (result != null) {
            return result;
        }

        if (TextUtils.isEmpty(rawName)) {
            return null;
        }

        // fall back to the default or the first installed app
        String packageName = getDefaultPackage();

        // getDefaultPackage returns null unless its package is installed, so this reaches the
        // first installed app in list order.
        if (TextUtils.isEmpty(packageName)) {
            packageName = findInstalledApp();
        }

        try {
            if (!TextUtils.isEmpty(packageName)) {
                result = (BaseAppHandler) karaokMap.get(packageName);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keeps an existing current handler. Only when none is set does it resolve the default or
     * first installed app, and it launches nothing if neither has a handler.
     */
    public void openKaraok() {
        if (this.currentKaraok == null) {
            String packageName = getDefaultPackage();

            if (TextUtils.isEmpty(packageName)) {
                packageName = findInstalledApp();
            }
            if (!TextUtils.isEmpty(packageName)) {
                this.currentKaraok = (BaseAppHandler) karaokMap.get(packageName);
            }
        }
        if (this.currentKaraok != null) {
            // open any one karaok software(first one we found).
            this.currentKaraok.launch();
        }
    }

    /**
     * Reads the saved default, falling back to AppTypeInfo.DEFAULT_PACKAGE_KTV. Only when the
     * result is empty is the suggested list consulted, so a saved but uninstalled default yields
     * null without trying the suggestions.
     */
    private String getDefaultPackage() {
        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String packageName = sharedPrefsCtl.load(context, "defaultPackageKtv",
                AppTypeInfo.DEFAULT_PACKAGE_KTV);

        // if the default package doesn't exist
        // we need to check the suggested package again.
        if (TextUtils.isEmpty(packageName)
            && this.suggestedAppList != null) {
            // Takes the first installed entry in suggested order.
            for (int i = 0; i < suggestedAppList.size(); i++) {
                String item = (String) suggestedAppList.get(i);
                if (SongQueryUtils.isPackageInstalled(context, item)) {
                    packageName = item;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // The installed check applies to both the saved default and the suggested pick.
        if (!SongQueryUtils.isPackageInstalled(context, packageName)) {
            return null;
        }

        return packageName;
    }

    /**
     * Returns the first installed package in appList order, so prioritizeApps and the jmake head
     * insertion decide the winner. Returns null when nothing is installed.
     */
    private String findInstalledApp() {
        String packageName = null;
        if (this.appList != null && !this.appList.isEmpty()) {
            for (int i = 0; i < this.appList.size(); i++) {
                String item = (String) this.appList.get(i);
                if (SongQueryUtils.isPackageInstalled(context, item)) {
                    packageName = item;
                    break;
                }
            }
            MyLog.d(TAG, "got installed:" + packageName);
        }

        return packageName;
    }

    /**
     * Returns true whether the package is newly added or was already present, and false only for
     * an empty name. labelName goes to the handler, while the display label map always gets "".
     */
    public boolean registerNewApp(String packageName, String labelName) {
        MyLog.d(TAG, "register new app: **"
                + packageName.substring(packageName.length() * 2 / 3));
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // no register twice
        for (int i = 0; i < this.appList.size(); i++) {
            // A duplicate leaves the existing handler and list position unchanged.
            String item = (String) this.appList.get(i);
            if (item.equals(packageName)) {
                MyLog.d(TAG, "this package has been registered");
                return true;
            }
        }

        // Same creation rule as the built-in blocks: without filtering, or when installed, the
        // package gets a GenericFactory handler.
        if (!filterByInstalled || SongQueryUtils.isPackageInstalled(this.context, packageName)) {
            BaseAppHandler handler = (new GenericFactory()).create(context);
            karaokMap.put(packageName, handler);

            handler.setPackageName(packageName);
            handler.setLabel(labelName);
        }
        appList.add(packageName);
        appListMap.put(packageName, "");

        return true;
    }

    /**
     * Removes the package from the handler map, the ordered list and the label map. currentKaraok
     * is not cleared, so a handler already chosen stays in use.
     */
    public boolean unregisterApp(String packageName) {
        MyLog.d(TAG, "unregister app:" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            this.karaokMap.remove(packageName);
            this.appList.remove(packageName);
            this.appListMap.remove(packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Packages tried by getDefaultPackage when no default is saved. It is volatile, and
     * initKaraokFactory replaces it with an empty list.
     */
    private volatile ArrayList suggestedAppList;

    /**
     * Replaces the contents with a copy of the given names. A null argument throws after the
     * clear, which is caught, leaving the list empty.
     */
    public void updateSuggestedAppList(ArrayList<String> appList) {
        try {
            suggestedAppList.clear();
            for (int i = 0; i < appList.size(); i++) {
                String item = appList.get(i);
                suggestedAppList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildUpdateUrl() {
        final int timeout = 200;
        String customerUrl = "https://update.example/apks/preinstall/default/karaok/"
                + this.customerId + "/" + "update.xml";
        // Probes the per-customer path with a timeout of 200. A null customerId is concatenated as
        // the text "null". If the probe fails, the shared default path is returned.
        if (AppExitHelper.isUrlReachable(customerUrl, timeout)) {
            return customerUrl;
        }

        return "https://update.example/apks/preinstall/default/karaok/update.xml";
    }

    /**
     * The value holds only until the next initKaraokFactory, which recomputes priority.
     */
    public void setPriority(boolean flag) {
        this.priority = flag;
    }
}
