package com.sellator.aispeech;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;
import com.sellator.aispeech.analyze.video.VideoControllerBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the voice assistant once: installs -Dapps=, starts both plug-ins, hands -Dsay= (with the app in
 * front, -Dpkg=) to the plug-in that -Dplugin= names (ktv or video), and prints what it asked of Android.
 * Left out of the default test run: mvn -q test -Dtest=VoiceHostExample -Dplugin=ktv -Dapps=... -Dsay=...
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceHostExample {

    @Test
    public void run() throws Exception {
        String plugin = System.getProperty("plugin", "ktv");
        String say = System.getProperty("say", "");
        String pkg = System.getProperty("pkg", "");
        // An empty -Dapps= splits to one empty entry, which the check skips; names are trimmed
        // before install.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.trim().isEmpty()) {
                AssistantHost.install(app.trim());
            }
        }
        Application app = AssistantHost.app();
        KaraokControllerBase ktv = KaraokControllerBase.getInstance(app);
        VideoControllerBase video = VideoControllerBase.getInstance(app);
        ktv.initTask();
        video.initTask();
        // Both plug-ins finish starting up before the utterance is handed over.
        AssistantHost.runMainLooper();

        boolean handled;
        List<String> appList;
        // Any -Dplugin= value other than "video" goes to the karaoke plug-in.
        if (plugin.equals("video")) {
            handled = video.searchByRawName(pkg, say);
            appList = video.getAppList();
        } else {
            handled = ktv.openByRawName(pkg, say);
            appList = ktv.getAppList();
        }
        System.out.println("plugin " + plugin + ", said \"" + say + "\", handled: " + handled);
        System.out.println("app list: " + appList);
        // This drains the started activities, so it must come after the request has been handled.
        for (Intent intent : AssistantHost.startedActivities()) {
            System.out.println("activity  " + describe(intent));
        }
        for (Intent intent : AssistantHost.broadcasts()) {
            System.out.println("broadcast " + describe(intent));
        }
        for (Intent intent : AssistantHost.startedServices()) {
            System.out.println("service   " + describe(intent));
        }
        // each toast path of the program returns after one toast, so an utterance shows at most one
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast     " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Prints one line per intent; the package comes from setPackage or, failing that, from the
     * component.
     */
    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(intent.getAction())
                .append(" data=").append(intent.getData())
                .append(" package=").append(AssistantHost.packageOf(intent));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }
}
