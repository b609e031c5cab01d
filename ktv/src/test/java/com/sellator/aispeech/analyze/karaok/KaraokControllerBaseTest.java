/*
 * Robolectric tests of KaraokControllerBase driven the way the assistant drives it. Each test
 * installs fake packages and restarts the plug-in with AssistantHost.startKaraoke. The tests then
 * check the app list it builds, which app openByRawName picks for a text, what openKaraok opens,
 * the prompts and install offers when nothing is installed, and where later song, singer, home and
 * key calls go. They also cover registering new apps, the priority flag, and how the assistant's
 * version code limits handlers to installed apps.
 */
package com.sellator.aispeech.analyze.karaok;

import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.packageOf;
import static com.sellator.aispeech.AssistantHost.setting;
import static com.sellator.aispeech.AssistantHost.startKaraoke;
import static com.sellator.aispeech.AssistantHost.startedActivities;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sellator.aispeech.AssistantHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaraokControllerBaseTest {

    @Test
    public void initListsInstalledAppsFirstThenNamedOnesInCustomerOrder() throws Exception {
        install("com.changba.sd");
        KaraokControllerBase karaoke = startKaraoke(null);
        List<String> apps = karaoke.getAppList();
        // Installed packages lead the list, followed by named apps that are not installed, in the
        // order the customer setting gives.
        assertEquals(Arrays.asList("com.changba.sd", "cn.jmake.karaoke.box.ott", "com.tencent.karaoketv"),
                apps.subList(0, 3));
        // registered without a name and not installed: left out
        assertFalse(apps.contains("com.yc.tvwn"));
        // The label map still holds nameless registrations with "", even though the list leaves
        // them out when they are not installed.
        assertEquals("全民K歌[TV]", karaoke.getAppListMap().get("com.tencent.karaoketv"));
        assertEquals("", karaoke.getAppListMap().get("com.tvata.smartv.ktv"));

        // A customer ID changes which named apps are listed and in what order: this one adds two
        // packages after the installed one, interleaved with those listed for null.
        karaoke = startKaraoke("080193");
        assertEquals(Arrays.asList("com.changba.sd", "com.iflytek.aichang.tv", "cn.jmake.karaoke.box.ott",
                "com.changxiang.ktv", "com.tencent.karaoketv"), karaoke.getAppList().subList(0, 5));
    }

    @Test
    public void openByRawNameLaunchesTheAppFirstThenHandsTheTextOn() throws Exception {
        install("com.tencent.karaoketv");
        KaraokControllerBase karaoke = startKaraoke(null);
        // An empty package means no app is in front. The only installed app is launched with
        // ACTION_MAIN first, and then its page intent for the command starts, giving two
        // activities.
        assertTrue(karaoke.openByRawName("", "下一首"));
        List<Intent> started = startedActivities();
        assertEquals(2, started.size());
        assertEquals(Intent.ACTION_MAIN, started.get(0).getAction());
        assertEquals("com.tencent.karaoketv", packageOf(started.get(0)));
        assertEquals("karaoketv://?action=21&pull_from=12121", started.get(1).getDataString());
    }

    @Test
    public void openByRawNamePicksTheAppTheTextNames() throws Exception {
        install("com.changba.sd", "com.iflytek.aichang.tv", "com.tencent.karaoketv", "cn.jmake.karaoke.box.ott",
                "com.origjoy.local.ktv");
        KaraokControllerBase karaoke = startKaraoke(null);
        String[][] cases = {
                // {app in front, text, app that takes it}
                {"com.changba.sd", "打开咪咕爱唱", "com.iflytek.aichang.tv"},
                {"com.changba.sd", "打开全民k歌", "com.tencent.karaoketv"},
                {"com.changba.sd", "打开金麦客", "cn.jmake.karaoke.box.ott"},
                {"com.changba.sd", "打开雷石K歌点歌", "cn.jmake.karaoke.box.ott"},
                {"com.changba.sd", "打开想唱就唱", "com.origjoy.local.ktv"},
                {"com.changba.sd", "我想唱青花瓷", "com.changba.sd"},
                // no name and no karaoke app in front: the first installed app of the list
                {"com.other.app", "我想唱青花瓷", "cn.jmake.karaoke.box.ott"},
        };
        // An app named in the text beats the app in front, and two different spoken names can lead
        // to the same package, as the third and fourth cases show. Only the newest activity is
        // compared, so a launch started before it does not affect the check.
        for (String[] c : cases) {
            assertTrue(c[1], karaoke.openByRawName(c[0], c[1]));
            assertEquals(c[1], c[2], packageOf(lastActivity()));
        }
    }

    @Test
    public void defaultAppComesBeforeSuggestedAndFirstInstalled() throws Exception {
        install("com.tencent.karaoketv", "com.changba.sd", "com.dangbei.dbmusic");
        KaraokControllerBase karaoke = startKaraoke(null);
        // The suggestion that is not installed is skipped, so the installed suggestion is opened
        // ahead of the first installed app.
        karaoke.updateSuggestedAppList(new ArrayList<String>(Arrays.asList("com.not.installed", "com.dangbei.dbmusic")));
        karaoke.openKaraok();
        assertEquals("com.dangbei.dbmusic", packageOf(lastActivity()));

        // The setting is written before the restart so that the fresh instance starts with it; the
        // new instance has no suggestions from before.
        setting("defaultPackageKtv", "com.changba.sd");
        karaoke = startKaraoke(null);
        karaoke.openKaraok();
        assertEquals("com.changba.sd", packageOf(lastActivity()));
    }

    @Test
    public void withoutKaraokeAppItPromptsAndAsksForAnInstall() throws Exception {
        KaraokControllerBase karaoke = startKaraoke(null);
        // Even with nothing installed the call reports true. It starts a spoken prompt service,
        // then an install service whose URL is the default karaoke update file and whose title
        // names the download.
        assertTrue(karaoke.openByRawName("", "我想唱歌"));
        List<Intent> services = startedServices();
        assertEquals("抱歉，该设备未添加音乐K歌语音功能！", services.get(0).getStringExtra("text"));
        assertEquals("https://update.example/apks/preinstall/default/karaok/update.xml",
                services.get(1).getStringExtra("url"));
        assertEquals("下载K歌软件", services.get(1).getStringExtra("title"));
        // No app was picked, so hasKaraokApp stays false.
        assertFalse(karaoke.hasKaraokApp("com.changba.sd"));
    }

    @Test
    public void laterCallsGoToTheAppThatWasPicked() throws Exception {
        install("com.changba.sd");
        KaraokControllerBase karaoke = startKaraoke(null);
        // Before any openByRawName no app is picked, so a song request fails even though an app is
        // installed.
        assertFalse(karaoke.openBySongName("青花瓷"));

        // This call picks the app, and the song, singer, home and key calls below all go to it.
        karaoke.openByRawName("com.changba.sd", "我想唱青花瓷");
        assertTrue(karaoke.hasKaraokApp("com.changba.sd"));
        assertTrue(karaoke.openBySongName("青花瓷"));
        Intent song = lastActivity();
        // The song request is a play-from-search intent bound to the picked package, with the
        // title in both the query extra and the title extra.
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, song.getAction());
        assertEquals("com.changba.sd", song.getPackage());
        assertEquals("青花瓷", song.getStringExtra(SearchManager.QUERY));
        assertEquals("青花瓷", song.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE));
        assertTrue(karaoke.openBySingerName("周杰伦"));
        assertEquals("周杰伦", lastActivity().getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
        assertFalse(karaoke.openBySingerName(""));
        assertTrue(karaoke.openHomePage("home"));
        assertEquals(Intent.ACTION_MAIN, lastActivity().getAction());

        karaoke.nextSong();
        karaoke.preSong();
        // Next and previous start key services in call order rather than activities.
        List<Intent> keys = startedServices();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getIntExtra("keyCode", 0));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(1).getIntExtra("keyCode", 0));
    }

    @Test
    public void registeredAppsAreHandledUntilUnregistered() throws Exception {
        install("com.new.ktv");
        KaraokControllerBase karaoke = startKaraoke(null);
        // A blank package is refused, and an installed package is not treated as a karaoke app
        // until it is registered.
        assertFalse(karaoke.registerNewApp("", null));
        assertFalse(karaoke.checkCategory("com.new.ktv"));
        assertTrue(karaoke.registerNewApp("com.new.ktv", "New KTV"));
        // Registering the same package again still returns true, and the registered app goes first
        // in the list.
        assertTrue(karaoke.registerNewApp("com.new.ktv", "New KTV"));
        assertTrue(karaoke.checkCategory("com.new.ktv"));
        assertEquals("com.new.ktv", karaoke.getAppList().get(0));

        karaoke.openByRawName("com.new.ktv", "我想唱青花瓷");
        assertEquals("com.new.ktv", packageOf(lastActivity()));

        // Unregistering removes the package from the category check and from the label map.
        assertTrue(karaoke.unregisterApp("com.new.ktv"));
        assertFalse(karaoke.checkCategory("com.new.ktv"));
        assertFalse(karaoke.getAppListMap().containsKey("com.new.ktv"));
    }

    @Test
    public void priorityComesFromTheSettingOrTheJmakeBox() throws Exception {
        // Priority is off by default and follows the ktvFirst setting read at start-up.
        assertFalse(startKaraoke(null).getPriority());
        setting("ktvFirst", true);
        assertTrue(startKaraoke(null).getPriority());

        setting("ktvFirst", false);
        // With the setting off, this installed package alone turns priority on and leads the app
        // list, and setPriority then overrides the flag.
        install("com.jmake.karaoke");
        KaraokControllerBase karaoke = startKaraoke(null);
        assertTrue(karaoke.getPriority());
        assertEquals("com.jmake.karaoke", karaoke.getAppList().get(0));
        karaoke.setPriority(false);
        assertFalse(karaoke.getPriority());
    }

    @Test
    public void newerAssistantsOnlyHandleInstalledApps() throws Exception {
        // The version code is set on the assistant's own package before start-up. At this value,
        // the uninstalled app named in the text gets no handler, and an unknown package has no
        // label entry.
        AssistantHost.setAssistantVersion(14306);
        install("com.tencent.karaoketv");
        KaraokControllerBase karaoke = startKaraoke(null);
        // 咪咕爱唱 is not installed, so it has no handler: the installed app takes the text
        karaoke.openByRawName("com.tencent.karaoketv", "打开咪咕爱唱");
        assertEquals("com.tencent.karaoketv", packageOf(lastActivity()));
        assertNull(karaoke.getAppListMap().get("com.not.there"));
    }
}
