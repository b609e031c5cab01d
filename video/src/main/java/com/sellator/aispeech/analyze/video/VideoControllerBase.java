/*
 * Keeps a registry of video-playback packages and sends voice commands to the controller
 * registered for one of them. initVideoFactory clears and rebuilds three structures that are kept
 * side by side: appList sets priority order, appNames holds display labels, and controllers maps a
 * package to a BaseVideoController made by one of several factories. openVideo and searchByRawName
 * choose a controller from a spoken name, a stored default, the suggested list or the first
 * installed entry of appList, then keep it in currentVideo, which nextVideo, preVideo and
 * openByActorName act on. getInstance must run first, and setCustomerID changes what initTask and
 * the install fallback in searchByRawName use.
 */
package com.sellator.aispeech.analyze.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.ktv.AppExitHelper;
import com.android.ktv.SongQueryUtils;
import com.android.video.BaseVideoController;
import com.android.video.BestvVideoFactory;
import com.android.video.DefaultPackageFactory;
import com.android.video.DefaultVideoFactory;
import com.android.video.GenericVideoFactory;
import com.android.video.GitvVideoFactory;
import com.android.video.HaiyinVideoFactory;
import com.android.video.JetsenVideoFactory;
import com.android.video.KtcpVideoFactory;
import com.android.video.LetvVideoFactory;
import com.android.video.LiteVideoFactory;
import com.android.video.MoviennVideoFactory;
import com.android.video.PackageChecker;
import com.android.video.PackageListProvider;
import com.android.video.QiyiVideoFactory;
import com.android.video.SohuVideoFactory;
import com.android.video.VcinemaVideoFactory;
import com.android.video.WeihaoVideoFactory;
import com.android.video.YistenVideoFactory;
import com.android.video.YstVideoFactory;
import com.android.video.CibnVideoFactory;
import com.android.video.AppsjVideoFactory;
import com.sellator.aispeech.VideoVersion;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single shared registry; every public method reads or changes the same lists, so a package added
 * by one path (for example addAutoApp) is seen by every later lookup until the next
 * initVideoFactory clears everything.
 */
public class VideoControllerBase {
    private static String logTag = "VideoControllerBase";
    /**
     * Created lazily by getInstance and kept for the life of the process; the context passed on
     * that first call is the one every later call uses.
     */
    private static VideoControllerBase instance = null;

    // 应用列表
    private ArrayList appList;
    // 临时应用列表
    private ArrayList autoApps;
    // 建议应用列表
    private volatile ArrayList suggestedApps;
    // 自定义app名字列表
    private HashMap appNames;
    /**
     * Maps package name to its controller; appList and appNames may hold a package with no entry
     * here when checkInstalled is true and that package was not installed at registration, so
     * every get on this map can return null.
     */
    private HashMap controllers;
    // 当前应用
    private BaseVideoController currentVideo;
    // 按渠道选择的应用包名
    private String channelPackage = null;
    /**
     * Context captured at construction; methods that also take a Context parameter still use this
     * field for their lookups.
     */
    private Context context;
    /**
     * Set only through setCustomerID; initTask passes it to initVideoFactory and buildUpdateUrl
     * uses it to pick a per-customer download location.
     */
    private String customerId = null;
    /**
     * When false, searchByRawName skips the PackageChecker.matchesRawName shortcut and goes
     * straight to the controller lookup; only applyChannelOverride clears it, and nothing shown
     * sets it back to true.
     */
    private boolean rawSearchEnabled = true;
    /**
     * When true, the registration helpers create a controller only for packages that are installed
     * at that moment, though the package name is still added to appList and appNames.
     */
    private boolean checkInstalled = false;

    /**
     * Starts with empty collections and no current controller; nothing is registered until
     * initVideoFactory runs, directly or through initTask.
     */
    private VideoControllerBase(Context context) {
        this.context = context;
        currentVideo = null;
        suggestedApps = new ArrayList();
        controllers = new HashMap();
        appList = new ArrayList();
        autoApps = new ArrayList();
        appNames = new HashMap();

        // The host's own version code decides whether registration checks installation: at or
        // above 14306 it does, so for example 14305 leaves checkInstalled false and every listed
        // package gets a controller.
        int versionCode = BaseUtils.getPackageVersionCode(this.context,
                this.context.getPackageName());
        if (versionCode >= 14306) {
            checkInstalled = true;
        }
    }

    /**
     * Registers a package with a DefaultPackageFactory controller and also sets its flag and its
     * delay, which the other helpers leave unset; a package already in appList is ignored, so
     * earlier registrations keep their position and controller.
     */
    private void addVideoApp(String pkgName, boolean addAtHead, boolean executeOnly, long delay) {
        if (appList.contains(pkgName)) {
            return;
        }
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, pkgName)) {
            DefaultPackageFactory dpFactory = new DefaultPackageFactory();
            BaseVideoController bpController = dpFactory.create(context);
            bpController.setPackageName(pkgName);
            bpController.setFlag(executeOnly);
            bpController.setDelay(delay);
            controllers.put(pkgName, bpController);
        }
        if (addAtHead) {
            appList.add(0, pkgName);
        } else {
            appList.add(pkgName);
        }
        // The label is empty, so getAppList reports this package only while it is installed.
        appNames.put(
                pkgName,
                "");
    }

    /**
     * Shorthand that appends the package at the tail of appList.
     */
    private void addAppOrdered(String pkgName) {
        addAppOrdered(pkgName, false);
    }

    /**
     * Registers a package found at run time and records it in autoApps as well, which is the only
     * way unregisterAppAuto will later remove it; empty names and packages already in appList or
     * autoApps are ignored.
     */
    private void addAutoApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)
                && !autoApps.contains(pkgName)
                && !appList.contains(pkgName)) {
            autoApps.add(pkgName);
            addAppOrdered(pkgName, false);
        }
    }

    /**
     * Registers every package that PackageListProvider returns for type 8 through registerNewApp,
     * so each gets a GenericVideoFactory controller with no parameter.
     */
    private void registerOpenVideoApps() {
        MyLog.d(logTag, "register all open video");
        try {
            List pkgs = PackageListProvider.listByType(context, 8L);
            if (pkgs == null || pkgs.isEmpty()) {
                MyLog.d(logTag, "no app :" + 8L);
                return;
            }
            for (int i = 0; i < pkgs.size(); i++) {
                // Each entry is guarded on its own, so a non-String or failing entry is skipped
                // and the remaining packages are still registered.
                try {
                    String pkg = (String) pkgs.get(i);
                    registerNewApp(pkg, null);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One channel ID turns off the raw-name shortcut in searchByRawName; empty IDs and all other
     * values leave rawSearchEnabled unchanged.
     */
    private void applyChannelOverride(String channelID) {
        if (!TextUtils.isEmpty(channelID)) {
            if (channelID.equals("080208")) {
                this.rawSearchEnabled = false;
            }
        }
    }

    /**
     * Appends every package the system reports in the audio category, using the
     * DefaultPackageFactory controller from addAppOrdered; packages already listed are skipped.
     */
    private void registerAudioCategoryApps() {
        List pkgs = PackageChecker.listCategory(context, ApplicationInfo.CATEGORY_AUDIO);
        if (pkgs == null || pkgs.isEmpty()) {
            MyLog.d(logTag, "no app :1");
            return;
        }
        for (int i = 0; i < pkgs.size(); i++) {
            String pkg = (String) pkgs.get(i);
            addAppOrdered(pkg);
        }
    }

    /**
     * Returns the shared registry, creating it on the first call; the collections start empty
     * until initVideoFactory fills them.
     */
    public static VideoControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new VideoControllerBase(context);
        }
        return instance;
    }

    /**
     * True only when pkgName is non-empty and equals an entry of appList; the context parameter is
     * not read. searchByRawName uses a false result to mean the package is not registered yet.
     */
    public boolean checkCategory(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (appList == null) {
                return false;
            }
            try {
                for (int i = 0; i < appList.size(); i++) {
                    String registered = (String) appList.get(i);
                    if (!TextUtils.isEmpty(registered)
                            && registered.equals(pkgName)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * getAppList:获取应用列表
     *
     * @return ArrayList
     */
    public ArrayList<String> getAppList() {
        MyLog.d(logTag, "getAppList");
        ArrayList<String> apps = new ArrayList<String>();
        for (int i = 0; i < appList.size(); i++) {
            String app = (String) appList.get(i);
            if (SongQueryUtils.isPackageInstalled(context, app)) {
                apps.add(app);
            }
        }
        for (int i = 0; i < appList.size(); i++) {
            String app = (String) appList.get(i);
            if (!SongQueryUtils.isPackageInstalled(context, app)) {
                if (!TextUtils.isEmpty((CharSequence) appNames.get(app))) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    /**
     * getAppListMap:获取应用列表
     *
     * @return HashMap
     */
    public HashMap<String, String> getAppListMap() {
        // Returns the live label map, so changes made by the caller or by a later registration
        // show through the same object.
        MyLog.d(logTag, "getAppListMap");
        return appNames;
    }

    /**
     * hasVideoApp:判断是否有可应用的视频软件
     *
     * @return boolean
     */
    public boolean hasVideoApp(String pkg) {
        // Reflects only the currently selected controller; the pkg argument is not consulted, and
        // with no selection the answer is false.
        if (currentVideo != null) {
            return currentVideo.isAvailable();
        }
        return false;
    }

    /**
     * initTask:在主线程异步初始化
     */
    public void initTask() {
        try {
            // Posts initialisation to the main thread and returns at once, so the registry may
            // still be empty when this method returns; customerId is read when the task runs, not
            // when it is posted.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    MyLog.d(logTag, "init task");
                    initVideoFactory(context, customerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initVideoFactory:注册包名
     *
     * @param customerID customerID
     */
    public void initVideoFactory(Context context, String customerID) {
        MyLog.d(logTag, "initVideoFactory," + customerID);
        // Clearing all five collections first means registrations made by earlier calls, including
        // auto-registered apps and suggestions, are dropped on each rebuild.
        suggestedApps.clear();
        controllers.clear();
        appList.clear();
        autoApps.clear();
        appNames.clear();
        String channelId;
        // An explicit customerID wins; otherwise the channel ID comes from BaseUtils. The value
        // then selects channel-specific package choices, head placement and reordering.
        if (TextUtils.isEmpty(customerID)) {
            channelId = BaseUtils.getChannelID(this.context);
        } else {
            channelId = customerID;
        }
        String key = null;
        BaseVideoController controller = null;
        // 银河奇异果
        GitvVideoFactory gitvVideoFactory = new GitvVideoFactory();
        // This first block always creates its controller, with no installation check, and sets its
        // package name explicitly.
        BaseVideoController gitvController = gitvVideoFactory.create(this.context);
        gitvController.setPackageName("com.gitvdemo.video");
        controllers.put("com.gitvdemo.video", gitvController);
        appList.add("com.gitvdemo.video");
        appNames.put("com.gitvdemo.video",
                "银河奇异果[语音版]");
        // 云视听极光
        KtcpVideoFactory ktcpVideoFactory = new KtcpVideoFactory();
        BaseVideoController ktcpController = ktcpVideoFactory.create(this.context);
        // One controller object is stored under this key and the two that follow, so any state it
        // keeps, such as a busy flag or current item, is shared across all three packages.
        controllers.put("com.ktcp.video", ktcpController);
        appList.add("com.ktcp.video");
        appNames.put("com.ktcp.video", "云视听极光");

        controllers.put("com.ktcp.tvvideo", ktcpController);
        appList.add("com.ktcp.tvvideo");
        appNames.put("com.ktcp.tvvideo", "云视听极光TV");

        controllers.put("com.ktcp.svideo", ktcpController);
        appList.add("com.ktcp.svideo");
        appNames.put("com.ktcp.svideo", "云视听极光极速版");
        // 奇艺 pad version
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.qiyi.video.pad")) {
            QiyiVideoFactory qiyiVideoFactory = new QiyiVideoFactory();
            BaseVideoController qiyiController = qiyiVideoFactory.create(this.context);
            key = "com.qiyi.video.pad";
            controllers.put(key, qiyiController);
        }
        appList.add("com.qiyi.video.pad");
        appNames.put("com.qiyi.video.pad", "");
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.qiyi.video")) {
            QiyiVideoFactory qiyiVideoFactory2 = new QiyiVideoFactory();
            BaseVideoController qiyiController2 = qiyiVideoFactory2.create(this.context);
            key = "com.qiyi.video";
            qiyiController2.setPackageName(key);
            controllers.put(key, qiyiController2);
        }
        appList.add("com.qiyi.video");
        appNames.put("com.qiyi.video", "");
        // 环网 Mobile
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.huanwang.activityapi")) {
            GitvVideoFactory gitvVideoFactory2 = new GitvVideoFactory();
            BaseVideoController gitvController2 = gitvVideoFactory2.create(this.context);
            gitvController2.setPackageName("com.huanwang.activityapi");
            controllers.put("com.huanwang.activityapi", gitvController2);
        }
        appList.add("com.huanwang.activityapi");
        appNames.put("com.huanwang.activityapi", "");
        // 按渠道选择的奇异果版本
        this.channelPackage = "com.gitvvideo.weihaoapk";
        if (channelId.equals("080087")) {
            this.channelPackage = "com.qiyivideo.sibichi";
        } else if (channelId.equals("080088")) {
            this.channelPackage = "com.qiyivideo.sibichi";
        } else if (channelId.equals("080093")) {
            this.channelPackage = "com.gitvvideo.iqyzhineng";
        } else if (channelId.equals("080226")) {
            this.channelPackage = "com.gitvvideo.shanghaishijiu";
        }
        // For example, channel 080093 maps to its own package, but when that package is absent the
        // fallback is used, so channelPackage always names exactly one registered entry.
        if (!SongQueryUtils.isPackageInstalled(this.context, channelPackage)) {
            this.channelPackage = "com.gitvvideo.weihaoapk";
        }
        WeihaoVideoFactory weihaoVideoFactory = new WeihaoVideoFactory();
        BaseVideoController weihaoController = weihaoVideoFactory.create(this.context);
        weihaoController.setPackageName(channelPackage);
        controllers.put(channelPackage, weihaoController);
        appList.add(channelPackage);
        appNames.put(channelPackage, "银河奇异果TV");
        // 乐视
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.letv.leso")) {
            LetvVideoFactory letvVideoFactory = new LetvVideoFactory();
            BaseVideoController letvController = letvVideoFactory.create(this.context);
            controllers.put("com.letv.leso", letvController);
        }
        appList.add("com.letv.leso");
        appNames.put("com.letv.leso", "乐视频/万象搜索");
        // CIBN酷喵
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.cibn.tv")) {
            CibnVideoFactory cibnVideoFactory = new CibnVideoFactory();
            BaseVideoController cibnController = cibnVideoFactory.create(this.context);
            key = "com.cibn.tv";
            controllers.put(key, cibnController);
        }
        appList.add("com.cibn.tv");
        appNames.put("com.cibn.tv", "CIBN酷喵");
        // YST
        YstVideoFactory ystVideoFactory = new YstVideoFactory();
        BaseVideoController ystController = ystVideoFactory.create(this.context);
        controllers.put("com.xiaodianshi.tv.yst", ystController);
        appList.add("com.xiaodianshi.tv.yst");
        appNames.put("com.xiaodianshi.tv.yst", "云视听小电视");
        // 南瓜电影
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.vcinema.client.tv")) {
            VcinemaVideoFactory vcinemaVideoFactory = new VcinemaVideoFactory();
            BaseVideoController vcinemaController = vcinemaVideoFactory.create(this.context);
            controllers.put("com.vcinema.client.tv", vcinemaController);
        }
        appList.add("com.vcinema.client.tv");
        appNames.put("com.vcinema.client.tv", "南瓜电影");
        // YOUKU
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.youku.taitan.tv")) {
            CibnVideoFactory cibnVideoFactory2 = new CibnVideoFactory();
            BaseVideoController cibnController2 = cibnVideoFactory2.create(this.context);
            key = "com.youku.taitan.tv";
            cibnController2.setPackageName(key);
            controllers.put(key, cibnController2);
        }
        appList.add("com.youku.taitan.tv");
        appNames.put("com.youku.taitan.tv", "");
        // 搜狐 TV
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.sohuott.tv.vod")) {
            SohuVideoFactory sohuVideoFactory = new SohuVideoFactory();
            BaseVideoController sohuController = sohuVideoFactory.create(this.context);
            controllers.put("com.sohuott.tv.vod", sohuController);
        }
        appList.add("com.sohuott.tv.vod");
        appNames.put("com.sohuott.tv.vod", "云视听悦厅TV");
        // 搜狐 Lite
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.sohuott.tv.lite")) {
            SohuVideoFactory sohuVideoFactory2 = new SohuVideoFactory();
            BaseVideoController sohuController2 = sohuVideoFactory2.create(this.context);
            controllers.put("com.sohuott.tv.lite", sohuController2);
            sohuController2.setPackageName("com.sohuott.tv.lite");
        }
        appList.add("com.sohuott.tv.lite");
        appNames.put("com.sohuott.tv.lite", "");
        // BesTV, 仅在已安装时注册
        if (SongQueryUtils.isPackageInstalled(this.context, "com.bestv.ott")) {
            BestvVideoFactory bestvVideoFactory = new BestvVideoFactory();
            BaseVideoController bestvController = bestvVideoFactory.create(this.context);
            bestvController.setPackageName("com.bestv.ott");
            controllers.put("com.bestv.ott", bestvController);
            appList.add("com.bestv.ott");
            appNames.put("com.bestv.ott", "视频");
        }
        // 橙子瓣瓣
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "tv.fun.orgban")) {
            BestvVideoFactory orgbanFactory = new BestvVideoFactory();
            BaseVideoController orgbanController = orgbanFactory.create(this.context);
            orgbanController.setPackageName("tv.fun.orgban");
            controllers.put("tv.fun.orgban", orgbanController);
        }
        appList.add("tv.fun.orgban");
        appNames.put("tv.fun.orgban", "橙子瓣瓣");
        // ysten
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(this.context, "tv.ysten.xinba.yiban")) {
            YistenVideoFactory yistenVideoFactory = new YistenVideoFactory();
            BaseVideoController yistenController = yistenVideoFactory.create(this.context);
            key = "tv.ysten.xinba.yiban";
            yistenController.setPackageName(key);
            controllers.put(key, yistenController);
        }
        appList.add("tv.ysten.xinba.yiban");
        appNames.put("tv.ysten.xinba.yiban", "怡伴影视");
        // 橘视听
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(this.context, "tv.huashi.jetsenx.jetsenfilx.hdtv")) {
            JetsenVideoFactory jetsenVideoFactory = new JetsenVideoFactory();
            BaseVideoController jetsenController = jetsenVideoFactory.create(this.context);
            key = "tv.huashi.jetsenx.jetsenfilx.hdtv";
            jetsenController.setPackageName(key);
            controllers.put(key, jetsenController);
        }
        appList.add("tv.huashi.jetsenx.jetsenfilx.hdtv");
        appNames.put("tv.huashi.jetsenx.jetsenfilx.hdtv", "橘视听");
        // 默认
        DefaultVideoFactory factory = new DefaultVideoFactory();
        controller = factory.create(this.context);
        controllers.put(controller.getPackageName(), controller);
        appNames.put(controller.getPackageName(), "当贝视频");
        // Three channel IDs, or the package being installed, put this entry at the head of appList
        // so getInstalledPackage tries it first; otherwise it goes to the tail.
        if (channelId.equals("080100")
                || channelId.equals("080103")
                || channelId.equals("080120")) {
            appList.add(0, controller.getPackageName());
        } else if (SongQueryUtils.isPackageInstalled(
                this.context, controller.getPackageName())) {
            appList.add(0, controller.getPackageName());
        } else {
            appList.add(controller.getPackageName());
        }
        // TVXM
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.tvxm.launcher")) {
            GitvVideoFactory gitvVideoFactory3 = new GitvVideoFactory();
            BaseVideoController gitvController3 = gitvVideoFactory3.create(this.context);
            key = "com.tvxm.launcher";
            gitvController3.setPackageName(key);
            controllers.put(key, gitvController3);
        }
        appList.add("com.tvxm.launcher");
        appNames.put("com.tvxm.launcher", "");
        // Movie
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.movienn.video")) {
            MoviennVideoFactory moviennVideoFactory = new MoviennVideoFactory();
            BaseVideoController moviennVideoController = moviennVideoFactory.create(this.context);
            key = "com.movienn.video";
            controllers.put(key, moviennVideoController);
        }
        appList.add("com.movienn.video");
        appNames.put("com.movienn.video", "影牛牛");
        // HAIYIN
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.haiyin.ynnmovie")) {
            HaiyinVideoFactory haiyinVideoFactory = new HaiyinVideoFactory();
            BaseVideoController haiyinVideoController = haiyinVideoFactory.create(this.context);
            key = "com.haiyin.ynnmovie";
            controllers.put(key, haiyinVideoController);
        }
        appList.add("com.haiyin.ynnmovie");
        appNames.put("com.haiyin.ynnmovie", "");
        // 其他视频APP
        addAppBasic("com.bcy.tv");
        this.registerNewApp("com.bcy.app", null);
        this.registerNewApp("com.jh2.tv", null);
        // These entries use addVideoApp with the flag set to true and a 2000 delay, the only
        // registrations in this method that set either value.
        this.addVideoApp("com.centent.buou", false, true, 2000);
        this.addAppOrdered("com.huawei.himovceie");
        this.addVideoApp("com.fanty.anoid.tw", false, true, 2000);
        this.addVideoApp("com.cupfox.android.tv", false, true, 2000);
        this.addAppOrdered("com.phoenix.tv");
        this.addVideoApp("com.yingshidaquan.h0", false, true, 2000);
        this.addVideoApp("com.yingshida.quan", false, true, 2000);
        this.addVideoApp("com.jhys.www", false, true, 2000);
        this.addVideoApp("com.gysj.tv", false, true, 2000);
        this.addVideoApp("wang.qiyue.anbang.tv", false, true, 2000);
        this.addVideoApp("com.layaboxhmhz.gamehmhz.okys", false, true, 2000);
        this.addVideoApp("com.fongmi.android.tv", false, true, 2000);
        this.addAppOrdered("com.ella.tvbox");
        this.addAppOrdered("com.senmang.CatBox");
        this.addAppOrdered("com.senmang.itvbox");
        this.addAppOrdered("com.centent.jiujiu");
        this.addAppOrdered("com.mygithub0.tvbox0.osdX");
        this.addAppOrdered("com.keyunsoftware.cc");
        this.addAppOrdered("com.huaxisoftware.cc");
        this.addAppOrdered("android.dazhongys.tvapp");
        this.addAppOrdered("com.zjystv.tv");
        this.addAppOrdered("com.shenma.yuyingtv");
        this.addAppOrdered("com.hsysyy.cn");
        this.addAppOrdered("com.yingku.yibannbdeyx.tw");
        this.addAppOrdered("com.github.tvbox.pro");
        this.addAppOrdered("com.aishang.shengji");
        this.addVideoApp("com.ysnz.v0415", false, true, 2000);
        this.addAppOrdered("com.okey.tvbox.box");
        this.addAppOrdered("com.jumi.tv");
        // 视频平台
        // 橙橙
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.chengchengtv.appsj")) {
            AppsjVideoFactory appsjVideoFactory = new AppsjVideoFactory();
            BaseVideoController appsjVideoController = appsjVideoFactory.create(this.context);
            key = "com.chengchengtv.appsj";
            controllers.put(key, appsjVideoController);
        }
        appList.add("com.chengchengtv.appsj");
        appNames.put("com.chengchengtv.appsj", "");
        // 高清影视
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.gaoqingyingshitv.appsj")) {
            AppsjVideoFactory gaoqingyingshitvFactory = new AppsjVideoFactory();
            BaseVideoController gaoqingyingshitvController = gaoqingyingshitvFactory.create(this.context);
            gaoqingyingshitvController.setPackageName("com.gaoqingyingshitv.appsj"); // renew pkgname
            controllers.put("com.gaoqingyingshitv.appsj", gaoqingyingshitvController);
        }
        appList.add("com.gaoqingyingshitv.appsj");
        appNames.put("com.gaoqingyingshitv.appsj", "");
        // 星星视频
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, "com.xingxingshipintv.appsj")) {
            AppsjVideoFactory xingxingshipintvFactory = new AppsjVideoFactory();
            BaseVideoController xingxingshipintvController = xingxingshipintvFactory.create(this.context);
            xingxingshipintvController.setPackageName("com.xingxingshipintv.appsj"); // renew pkgname
            controllers.put("com.xingxingshipintv.appsj", xingxingshipintvController);
        }
        appList.add("com.xingxingshipintv.appsj");
        appNames.put("com.xingxingshipintv.appsj", "");
        this.addAppBasic("com.sytvpro.tv");
        this.addAppBasic("com.htyy.tv");
        this.addAppBasic("com.yssp.tv");
        this.addAppBasic("com.qysj.tv");
        // Discovery runs after the explicit list, so discovered packages land at the tail and any
        // package already registered keeps its earlier controller and position.
        registerOpenVideoApps();
        registerAudioCategoryApps();
        registerVideoCategoryApps();
        // Must run after the list is built and before any search; it changes only
        // rawSearchEnabled.
        applyChannelOverride(channelId);

        try {

            // Reordering comes last so its head insertions are not pushed back by later appends; a
            // failure here is logged and leaves the order built so far.
            reorderApps(channelId);
        } catch (Exception e) {
            MyLog.d(logTag, e.getMessage());
        }
    }

    /**
     * nextVideo:下一个视频
     */
    public void nextVideo() {
        if (currentVideo != null) {
            currentVideo.next();
        }
    }

    /**
     * openByActorName:打开演员名字
     *
     * @param name name
     * @return boolean
     */
    public boolean openByActorName(String name) {
        MyLog.d(logTag, "openByActorName:" + name);
        if (currentVideo != null) {
            return currentVideo.openActor(name);
        } else {
            return false;
        }
    }

    /**
     * openVideo:打开视频
     */
    public void openVideo() {
        // A controller already chosen is reused. Otherwise the stored or suggested default is
        // tried, then the first installed entry of appList; if that package has no controller,
        // currentVideo stays null and nothing opens.
        if (currentVideo == null) {
            // 没有打开视频APP
            String pkg = getDefaultPackage();
            if (TextUtils.isEmpty(pkg)) {
                pkg = getInstalledPackage();
            }
            if (!TextUtils.isEmpty(pkg)) {
                currentVideo = (BaseVideoController) controllers.get(pkg);
            }
        }
        if (currentVideo != null) {
            currentVideo.open();
        }
    }

    /**
     * preVideo:上一个视频
     */
    public void preVideo() {
        // Like nextVideo, a no-op until a controller has been chosen.
        if (currentVideo != null) {
            currentVideo.previous();
        }
    }

    /**
     * registerNewApp:注册视频软件
     *
     * @param pkgName 包名
     * @param param   参数
     * @return boolean
     */
    public boolean registerNewApp(String pkgName, String param) {
        // Logs only the last third of the name: for a 14-character name, 14 * 2 / 3 is 9, so
        // characters from index 9 onward are printed; a null name logs null.
        MyLog.d(logTag, "register new app: **"
                + (pkgName == null ? null : pkgName.substring(pkgName.length() * 2 / 3)));
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        //如果app在appList中，则不再重复添加controller
        for (int i = 0; i < appList.size(); i++) {
            if (((String) appList.get(i)).equals(pkgName)) {
                MyLog.d(logTag, "this package has been registered");
                return true;
            }
        }

        //如果app不在appList则查看是否安装
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, pkgName)) {
            GenericVideoFactory factory = new GenericVideoFactory();
            BaseVideoController bvController = factory.create(context);
            controllers.put(pkgName, bvController);
            bvController.setPackageName(pkgName);
            bvController.setParam(param);
        }
        //最终条件满足则添加app与map
        appList.add(pkgName);
        appNames.put(pkgName, "");
        return true;
    }

    /**
     * searchByRawName:语音搜索
     *
     * @param pkgName pkgName
     * @param name name
     * @return boolean
     */
    public boolean searchByRawName(String pkgName, String name) {
        // name must not be null, since it is lower-cased before anything else; the lower-cased
        // form is what every later step sees.
        String lowerCase = name.toLowerCase();
        MyLog.d(logTag, "searchByRawName:" + lowerCase);
        // Shortcut for a package not yet registered: if PackageChecker matches the name against
        // it, the package is registered as an auto app and true is returned without running any
        // search.
        if (this.rawSearchEnabled
                && !TextUtils.isEmpty(pkgName)
                && !checkCategory(this.context, pkgName)) {
            if (PackageChecker.matchesRawName(context, pkgName, lowerCase)) {
                addAutoApp(pkgName);
                return true;
            }
        }
        // The chosen controller becomes currentVideo even when it came from the default or
        // installed fallback rather than from pkgName.
        currentVideo = findController(pkgName, lowerCase);
        if (currentVideo != null) {
            // Busy handling applies only when pkgName is not registered: the flag is cleared and
            // the calling thread blocks, 500 ms with no package or the controller's wait time
            // raised to at least 1000 ms otherwise, so a wait time of 300 becomes 1000.
            if (!checkCategory(context, pkgName)) {
                try {
                    if (currentVideo.isBusy()) {
                        currentVideo.setBusy(false);
                        if (TextUtils.isEmpty(pkgName)) {
                            Thread.sleep(500);
                        } else {
                            long waitTime = currentVideo.getWaitTime();
                            if (waitTime < 1000) {
                                waitTime = 1000;
                            }
                            Thread.sleep(waitTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The controller performs the search with the lower-cased name and its result is
            // returned directly.
            return currentVideo.searchRaw(pkgName, lowerCase);
        } else if (!this.rawSearchEnabled
                || !PackageChecker.matchesRawName(context, pkgName, lowerCase)) {
            String url = buildUpdateUrl();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            WordsUtils.sendAudioTextToSynthesizerService(this.context,
                    "\u62b1\u6b49\uff0c\u8be5\u8bbe\u5907\u672a\u6dfb\u52a0\u7535\u5f71\u7535\u89c6\u5267\u8bed\u97f3\u529f\u80fd\uff01");
            // Host versions above 14026 pass an extra title argument to the install service; older
            // hosts use the two-argument form.
            if (BaseUtils.getPackageVersionCode(this.context,
                    this.context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(this.context, url,
                        "\u4e0b\u8f7d\u89c6\u9891\u8f6f\u4ef6");
            } else {
                BaseUtils.startAppInstallServiceForce(this.context, url);
            }
            return true;
        } else {
            // Here the shortcut is enabled and the name matched, so the package is auto-registered
            // and the call reports success without searching.
            if (!TextUtils.isEmpty(pkgName)) {
                addAutoApp(pkgName);
            }
            return true;

        }
    }

    /**
     * setCustomerID:设置customerId
     *
     * @param customerId
     */
    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    /**
     * unregisterApp:反注册视频软件
     *
     * @param pkgName pkgName
     * @return boolean
     */
    public boolean unregisterApp(String pkgName) {
        // Removes the package from all three structures; an unknown package leaves them unchanged
        // but still yields true, and only an empty name or a thrown exception yields false.
        MyLog.d(logTag, "unregister app:" + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            controllers.remove(pkgName);
            appList.remove(pkgName);
            appNames.remove(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes a package only if it was added through addAutoApp; explicitly registered packages
     * are left alone.
     */
    public void unregisterAppAuto(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (autoApps.contains(pkgName)) {
                autoApps.remove(pkgName);
                unregisterApp(pkgName);
            }
        }
    }

    /**
     * updateSuggestedAppList:更新建议列表
     *
     * @param pkgNames pkgNames
     */
    public void updateSuggestedAppList(ArrayList<String> pkgNames) {
        // Replaces the suggestions wholesale, keeping the caller's order, which getDefaultPackage
        // uses to pick the first installed one; a null argument throws inside the try and leaves
        // the list empty.
        try {
            suggestedApps.clear();
            String pkgName;
            for (int i = 0; i < pkgNames.size(); i++) {
                pkgName = pkgNames.get(i);
                suggestedApps.add(pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addVideoApp except the DefaultPackageFactory controller keeps its own flag and
     * delay; addAtHead puts the package at index 0 instead of the tail.
     */
    private void addAppOrdered(String pkgName, boolean addAtHead) {
        if (appList.contains(pkgName)) {
            return;
        }
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, pkgName)) {
            DefaultPackageFactory dpFactory = new DefaultPackageFactory();
            BaseVideoController dpController = dpFactory.create(context);
            dpController.setPackageName(pkgName);
            controllers.put(pkgName, dpController);
        }
        if (addAtHead) {
            appList.add(0, pkgName);
        } else {
            appList.add(pkgName);
        }
        appNames.put(pkgName,
                "");
    }

    /**
     * Appends every package in the system video category using LiteVideoFactory controllers
     * through addAppBasic; packages already listed are skipped.
     */
    private void registerVideoCategoryApps() {
        List pkgs = PackageChecker.listCategory(context, ApplicationInfo.CATEGORY_VIDEO);
        if (pkgs == null || pkgs.isEmpty()) {
            MyLog.d(logTag, "no app :2");
            return;
        }
        for (int i = 0; i < pkgs.size(); i++) {
            String pkg = (String) pkgs.get(i);
            addAppBasic(pkg);
        }
    }

    /*
     * 获取有效的缺省视频软件
     */
    private String getDefaultPackage() {
        String defaultApp = new SharedPrefsCtl("com.sellator.aispeech.setting")
                .load(context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        MyLog.d(logTag, "default:" + defaultApp);
        if (TextUtils.isEmpty(defaultApp) && suggestedApps != null) {
            String pkgName;
            for (int i = 0; i < this.suggestedApps.size(); i++) {
                pkgName = (String) suggestedApps.get(i);
                if (SongQueryUtils.isPackageInstalled(this.context, pkgName)) {
                    defaultApp = pkgName;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(defaultApp)) {
            return null;
        }
        if (!SongQueryUtils.isPackageInstalled(this.context, defaultApp)) {
            return null;
        }
        MyLog.d(logTag, "default:" + defaultApp);
        return defaultApp;
    }

    /**
     * Shorthand that appends the package at the tail of appList.
     */
    private void addAppBasic(String pkgName) {
        addAppBasic(pkgName, false);
    }

    /**
     * Registers a package with a LiteVideoFactory controller; duplicates are ignored, and the name
     * is listed even when no controller is created.
     */
    private void addAppBasic(String pkgName, boolean addAtHead) {
        if (appList.contains(pkgName)) {
            return;
        }
        if (!checkInstalled || SongQueryUtils.isPackageInstalled(context, pkgName)) {
            LiteVideoFactory liteVideoFactory = new LiteVideoFactory();
            BaseVideoController liteVideoController = liteVideoFactory.create(context);
            liteVideoController.setPackageName(pkgName);
            controllers.put(pkgName, liteVideoController);
        }
        if (addAtHead) {
            appList.add(0, pkgName);
        } else {
            appList.add(pkgName);
        }
        appNames.put(pkgName,
                "");
    }

    // 重新排列放在最前面的软件
    private void reorderApps(String customerId) {
        if (!TextUtils.isEmpty(customerId)) {
            if (customerId.equals("080142")) {
                appList.remove("com.ktcp.tvvideo");
                appList.add(0, "com.ktcp.tvvideo");

                appList.remove("com.ktcp.video");
                appList.add(0, "com.ktcp.video");
            }
            if (customerId.equals("080204")) {
                appList.remove("com.keyunsoftware.cc");
                appList.add(0, "com.keyunsoftware.cc");
            }
            if (customerId.equals("080316")) {
                appList.remove("com.hsysyy.cn");
                appList.add(0, "com.hsysyy.cn");
            }
            if (customerId.equals("080221")
                    || customerId.equals("080357")
                    || customerId.equals("080279")
                    || customerId.equals("080281")
                    || customerId.equals("080267")) {
                // Removing all three before reinserting avoids duplicates; after the three inserts
                // the head reads in reverse of insertion order, the package inserted last coming
                // first.
                appList.remove("com.sohuott.tv.lite");
                appList.remove("com.vcinema.client.tv");
                appList.remove("com.ktcp.video");

                appList.add(0, "com.ktcp.video");
                appList.add(0, "com.vcinema.client.tv");
                appList.add(0, "com.sohuott.tv.lite");
            }
            if (customerId.equals("080193")) {
                appList.remove("com.cibn.tv");
                appList.add(0, "com.cibn.tv");

                appList.remove("com.ktcp.svideo");
                appList.add(0, "com.ktcp.svideo");

                appList.remove("com.vcinema.client.tv");
                appList.add(0, "com.vcinema.client.tv");

                appList.remove("tv.fun.orgban");
                appList.add(0, "tv.fun.orgban");

                appList.remove("com.shenma.yuyingtv");
                appList.add(0, "com.shenma.yuyingtv");
            }
            if (customerId.equals("080207")
                    || customerId.equals("080276")) {
                appList.remove("com.letv.leso");
                appList.add(0, "com.letv.leso");
            }
            // This customer moves the channel-selected package to the tail instead of the head.
            if (customerId.equals("080118")) {
                appList.remove(this.channelPackage);
                appList.add(this.channelPackage);
            }

            if (customerId.equals("080270")) {
                appList.remove("tv.huashi.jetsenx.jetsenfilx.hdtv");
                appList.add(0, "tv.huashi.jetsenx.jetsenfilx.hdtv");

                appList.remove("tv.ysten.xinba.yiban");
                appList.add(0, "tv.ysten.xinba.yiban");
            }
            if (customerId.equals("080361")) {
                appList.remove("com.jhys.www");
                appList.add(0, "com.jhys.www");

                appList.remove("com.gysj.tv");
                appList.add(0, "com.gysj.tv");
            }
        }
    }

    /**
     * A keyword in the spoken name overrides pkgName with a fixed package; otherwise pkgName
     * itself is looked up. For one keyword group the first installed of three candidates is used,
     * and the first is kept when none are installed.
     */
    private BaseVideoController findController(String pkgName, String name) {
        BaseVideoController bvController;
        String selected = pkgName;
        if (!TextUtils.isEmpty(name)) {
            String lowerName = name.toLowerCase();
            if (lowerName.contains("腾讯视频")
                    || lowerName.contains("云视听极光")) {
                selected = "com.ktcp.video";
            } else if (lowerName.contains("爱奇艺")
                    || lowerName.contains("银河奇异果")) {
                if (SongQueryUtils.isPackageInstalled(this.context, "com.gitvdemo.video")) {
                    selected = "com.gitvdemo.video";
                } else if (SongQueryUtils.isPackageInstalled(this.context, this.channelPackage)) {
                    selected = this.channelPackage;
                } else if (SongQueryUtils.isPackageInstalled(context, "com.tvxm.launcher")) {
                    selected = "com.tvxm.launcher";
                } else {
                    selected = "com.gitvdemo.video";
                }
            } else if (lowerName.contains("优酷")
                    || lowerName.contains("cibn")
                    || lowerName.contains("CIBN")
                    || lowerName.contains("酷喵影视")) {
                selected = "com.cibn.tv";
            } else if (lowerName.contains("南瓜电影")) {
                selected = "com.vcinema.client.tv";
            } else if (lowerName.contains("b站") || lowerName.contains("云视听小电视")) {
                selected = "com.xiaodianshi.tv.yst";
            }
        }
        try {
            if (!TextUtils.isEmpty(selected)) {
                bvController = (BaseVideoController) controllers.get(selected);
            } else {
                bvController = null;
            }
        } catch (Exception e) {
            bvController = null;
        }
        // If the chosen package has no controller and no name was given, null is returned; with a
        // name, the stored or suggested default is tried and then the first installed entry of
        // appList.
        if (bvController != null) {
            return bvController;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String defaultPkg = getDefaultPackage();
        if (TextUtils.isEmpty(defaultPkg)) {
            defaultPkg = getInstalledPackage();
        }
        try {
            if (!TextUtils.isEmpty(defaultPkg)) {
                bvController = (BaseVideoController) controllers.get(defaultPkg);
            }
            return bvController;
        } catch (Exception e) {
            return bvController;
        }
    }

    /**
     * Returns the first entry of appList, in priority order, that is currently installed, or null
     * when none is or the list is empty.
     */
    private String getInstalledPackage() {
        String ret = null;
        if (appList != null && !appList.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                String appName = (String) appList.get(i);
                if (SongQueryUtils.isPackageInstalled(this.context, appName)) {
                    ret = appName;
                    break;
                }
            }
            MyLog.d(logTag, "got installed:" + ret);
        }
        return ret;
    }

    /**
     * Prefers a per-customer location when customerId is set and the reachability check, passed
     * 200, succeeds; otherwise returns the shared default location, so the result is never empty.
     */
    private String buildUpdateUrl() {
        if (!TextUtils.isEmpty(this.customerId)) {
            String url = "https://apps.vendor.example/apks/preinstall/default/video/" + this.customerId + "/update.xml";
            if (AppExitHelper.isUrlReachable(url, 200)) {
                return url;
            }
        }
        return "https://apps.vendor.example/apks/preinstall/default/video/update.xml";
    }

    /**
     * Reports a version constant from VideoVersion without reading any registry state.
     */
    public int getMinAISdk() {
        return VideoVersion.MIN_AI_SDK;
    }

    public int getVersion() {
        return VideoVersion.VERSION;
    }
}
