package com.sellator.aispeech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;
import com.sellator.aispeech.analyze.video.VideoControllerBase;
import com.sellator.iqiyilibrary.IqiyiInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the voice assistant does around the plug-ins in tests: apps, singletons and what was started. */
public class AssistantHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs each package with a launcher activity; returns the last package's info. */
    public static PackageInfo install(String... packages) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Stays null when no package is given.
        PackageInfo info = null;
        for (String pkg : packages) {
            info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            pm.installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            pm.addActivityIfNotPresent(main);
            // Without a MAIN/LAUNCHER filter, getLaunchIntentForPackage returns null for the
            // package, so the plug-ins could not open it.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /** The plug-ins are singletons: each test starts them afresh on its own Application. */
    public static void resetPlugins() throws Exception {
        // Clearing the static "instance" field makes getInstance build a new object on this test's
        // Application. Renaming that field in either class makes this throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {KaraokControllerBase.class, VideoControllerBase.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The iQiyi singleton keeps its connected package between tests unless it is reset.
        IqiyiInterface.getInstance().resetConnect();
    }

    /** Starts the karaoke plug-in afresh as the assistant does, for a customer (or null). */
    public static KaraokControllerBase startKaraoke(String customerId) throws Exception {
        // The reset must come before getInstance, or the previous test's plug-in would be
        // returned.
        resetPlugins();
        KaraokControllerBase karaoke = KaraokControllerBase.getInstance(app());
        karaoke.setCustomerID(customerId);
        karaoke.initTask();
        // Runs anything initTask left queued on the main looper, so the app list is ready before
        // the test reads it.
        runMainLooper();
        return karaoke;
    }

    /** Starts the video plug-in afresh as the assistant does, for a customer (or null). */
    public static VideoControllerBase startVideo(String customerId) throws Exception {
        resetPlugins();
        VideoControllerBase video = VideoControllerBase.getInstance(app());
        video.setCustomerID(customerId);
        video.initTask();
        runMainLooper();
        return video;
    }

    /** Writes one of the assistant's settings. */
    public static void setting(String key, Object value) {
        SharedPreferences.Editor editor =
                app().getSharedPreferences("com.sellator.aispeech.setting", Context.MODE_PRIVATE).edit();
        // Only Boolean and String values are handled; any other type throws ClassCastException at
        // the String cast.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes before returning, so a plug-in started right after sees the value.
        editor.commit();
    }

    /** Sets the version code of the assistant, the package the plug-ins run in. */
    public static void setAssistantVersion(int versionCode) {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .versionCode = versionCode;
    }

    /** The package an intent goes to, named or through its component. */
    public static String packageOf(Intent intent) {
        // An explicit package wins over the component; the result is null when neither is set.
        return intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
    }

    public static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started so far, oldest first (Robolectric hands them back newest first). */
    public static List<Intent> startedActivities() {
        List<Intent> intents = new ArrayList<Intent>();
        // getNextStartedActivity removes what it returns, so each call drains the queue. A later
        // call sees only the activities started since then.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    /** The services started so far, oldest first. */
    public static List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<Intent>();
        // This also drains the queue, but it keeps the popped order.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    public static List<Intent> broadcasts() {
        // Broadcasts are not consumed, so this list grows over the whole test.
        return shadowOf(app()).getBroadcastIntents();
    }

    public static Intent lastBroadcast() {
        List<Intent> intents = broadcasts();
        // Throws IndexOutOfBoundsException when nothing was broadcast.
        return intents.get(intents.size() - 1);
    }

    /** The last activity that was started, or null. */
    public static Intent lastActivity() {
        // This drains the started activities, so a second call with nothing new started returns
        // null.
        List<Intent> intents = startedActivities();
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }
}
