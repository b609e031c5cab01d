/*
 * Robolectric tests for VideoControllerBase as built by AssistantHost.startVideo, whose argument
 * selects a customer or channel id, with null as the default. They cover how init orders and
 * labels the app list per channel and install state, and which packages count as video through
 * categories and the appList8 setting. They also cover how searchByRawName picks its target app,
 * the prompts sent when no app is installed, and registering and unregistering. Installs and
 * settings are made before startVideo, and the controller is rebuilt after each later install.
 * Results are read back through lastActivity, startedActivities and startedServices.
 */
package com.sellator.aispeech.analyze.video;

import static com.sellator.aispeech.AssistantHost.app;
import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.packageOf;
import static com.sellator.aispeech.AssistantHost.setting;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedActivities;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.KeyEvent;

import com.sellator.aispeech.AssistantHost;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoControllerBaseTest {

    @Test
    public void initOrdersAppsByDefaultAppChannelAndCustomer() throws Exception {
        VideoControllerBase video = startVideo(null);
        // With nothing installed, the list opens with the default order and still holds named apps
        // that are not installed.
        assertEquals(Arrays.asList("com.gitvdemo.video", "com.ktcp.video", "com.ktcp.tvvideo"),
                video.getAppList().subList(0, 3));
        assertEquals("com.dangbei.video", video.getAppList().get(13));
        assertEquals("银河奇异果TV", video.getAppListMap().get("com.gitvvideo.weihaoapk"));
        // registered without a name and not installed: left out
        assertFalse(video.getAppList().contains("com.bcy.tv"));

        // A customer id can change the head of the list: 080100 puts com.dangbei.video first, and
        // 080142 moves com.gitvdemo.video to third.
        assertEquals("com.dangbei.video", startVideo("080100").getAppList().get(0));
        assertEquals(Arrays.asList("com.ktcp.video", "com.ktcp.tvvideo", "com.gitvdemo.video"),
                startVideo("080142").getAppList().subList(0, 3));
        // the channel's own iQiyi build, when it is installed
        assertNull(startVideo("080087").getAppListMap().get("com.qiyivideo.sibichi"));
        // The channel build only shows up in a controller created after the install, under the
        // same label that the general build loses.
        install("com.qiyivideo.sibichi");
        video = startVideo("080087");
        assertEquals("银河奇异果TV", video.getAppListMap().get("com.qiyivideo.sibichi"));
        assertFalse(video.getAppListMap().containsKey("com.gitvvideo.weihaoapk"));

        // installed apps first; the installed default app is put at the head of the list
        install("com.gitvdemo.video", "com.dangbei.video");
        assertEquals(Arrays.asList("com.dangbei.video", "com.gitvdemo.video", "com.ktcp.video"),
                startVideo(null).getAppList().subList(0, 3));
    }

    @Test
    public void initRegistersCategoryAndSettingsLists() throws Exception {
        // Audio and video categories count as the category, games do not, and appList8 adds
        // comma-separated packages that need not be installed.
        install("com.some.music").applicationInfo.category = ApplicationInfo.CATEGORY_AUDIO;
        install("com.some.video").applicationInfo.category = ApplicationInfo.CATEGORY_VIDEO;
        install("com.some.game").applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        setting("appList8", "com.type.a,com.type.b");
        VideoControllerBase video = startVideo(null);
        for (String pkg : new String[] {"com.some.music", "com.some.video", "com.type.a", "com.type.b"}) {
            assertTrue(pkg, video.checkCategory(app(), pkg));
        }
        assertFalse(video.checkCategory(app(), "com.some.game"));
    }

    @Test
    public void searchByRawNamePicksTheAppByNameFrontDefaultOrFirstInstalled() throws Exception {
        install("com.ktcp.video", "com.cibn.tv", "com.vcinema.client.tv");
        VideoControllerBase video = startVideo(null);
        // An app named in the phrase wins over the package named as being in front.
        assertTrue(video.searchByRawName("com.cibn.tv", "打开腾讯视频"));
        assertEquals("com.ktcp.video", packageOf(lastActivity()));
        // A plain request goes to the front package as ACTION_SEARCH, with the title stripped from
        // the phrase as the query.
        assertTrue(video.searchByRawName("com.cibn.tv", "我想看流浪地球"));
        Intent search = lastActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.cibn.tv", search.getPackage());
        assertEquals("流浪地球", search.getStringExtra(SearchManager.QUERY));
        // nothing named, no video app in front: the first installed app, after waiting for it
        assertTrue(video.searchByRawName("", "我想看流浪地球"));
        // This app gets a scheme URI carrying the keyword instead of a search action.
        assertEquals("tenvideo2://?action=59&search_keyword=流浪地球", lastActivity().getDataString());

        // A suggested app beats the first installed one, and the defaultPackageVideo setting beats
        // the still-present suggestion.
        video.updateSuggestedAppList(new ArrayList<String>(Arrays.asList("com.vcinema.client.tv")));
        video.searchByRawName("", "我想看流浪地球");
        assertEquals("com.vcinema.client.tv", lastActivity().getPackage());
        setting("defaultPackageVideo", "com.cibn.tv");
        video.searchByRawName("", "我想看流浪地球");
        assertEquals("com.cibn.tv", lastActivity().getPackage());
    }

    @Test
    public void aNamedUnknownAppInFrontIsRegisteredUnlessTheChannelForbids() throws Exception {
        // The phrase uses the label in lower case and still matches; the app is registered
        // automatically instead of being launched.
        install("com.other.player").applicationInfo.nonLocalizedLabel = "Haokan";
        VideoControllerBase video = startVideo(null);
        assertTrue(video.searchByRawName("com.other.player", "打开haokan"));
        assertTrue(startedActivities().isEmpty());
        assertTrue(video.checkCategory(app(), "com.other.player"));
        video.unregisterAppAuto("com.other.player");
        assertFalse(video.checkCategory(app(), "com.other.player"));

        // channel 080208, from the customer id or the assistant's setting: no raw search, so an install prompt
        video = startVideo("080208");
        assertTrue(video.searchByRawName("com.other.player", "打开haokan"));
        assertFalse(video.checkCategory(app(), "com.other.player"));
        // The install request is the second started service.
        assertEquals(BaseUtils.ACTION_INSTALL_APP, startedServices().get(1).getAction());
        // Setting channelId gives the same result without a customer id.
        setting("channelId", "080208");
        assertTrue(startVideo(null).searchByRawName("com.other.player", "打开haokan"));
        assertEquals(BaseUtils.ACTION_INSTALL_APP, startedServices().get(1).getAction());
    }

    @Test
    public void withoutVideoAppItPromptsAndAsksForAnInstall() throws Exception {
        VideoControllerBase video = startVideo(null);
        assertTrue(video.searchByRawName("", "我想看流浪地球"));
        List<Intent> services = startedServices();
        // The first service speaks a prompt, and the second asks for an install from the update
        // URL with no title at the default assistant version.
        assertEquals(WordsUtils.ACTION_SPEAK_TEXT, services.get(0).getAction());
        assertEquals("https://apps.vendor.example/apks/preinstall/default/video/update.xml",
                services.get(1).getStringExtra("url"));
        assertFalse(services.get(1).hasExtra("title"));
        assertFalse(video.hasVideoApp(""));

        // At this assistant version, the install request also carries a title.
        AssistantHost.setAssistantVersion(14027);
        startVideo(null).searchByRawName("", "我想看流浪地球");
        assertTrue(startedServices().get(1).hasExtra("title"));
    }

    @Test
    public void laterCallsGoToTheAppThatWasPicked() throws Exception {
        install("com.cibn.tv");
        VideoControllerBase video = startVideo(null);
        // Before openVideo launches an app, actor search returns false; afterwards it searches in
        // the app that was launched.
        assertFalse(video.openByActorName("刘德华"));
        video.openVideo();
        Intent opened = lastActivity();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals("com.cibn.tv", packageOf(opened));
        assertTrue(video.hasVideoApp("com.cibn.tv"));
        assertTrue(video.openByActorName("刘德华"));
        assertEquals("刘德华", lastActivity().getStringExtra(SearchManager.QUERY));
        // Next and previous go out as media key events through started services, in call order.
        video.nextVideo();
        video.preVideo();
        List<Intent> keys = startedServices();
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(0).getIntExtra("keyCode", 0));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keys.get(1).getIntExtra("keyCode", 0));
    }

    @Test
    public void registeredAppsAreSearchedUntilUnregistered() throws Exception {
        install("com.new.video");
        VideoControllerBase video = startVideo(null);
        // An empty package is refused, and registering the same package twice is accepted both
        // times.
        assertFalse(video.registerNewApp("", null));
        assertTrue(video.registerNewApp("com.new.video", null));
        assertTrue(video.registerNewApp("com.new.video", null));
        video.searchByRawName("com.new.video", "流浪地球");
        assertEquals("com.new.video", lastActivity().getPackage());
        // registered by hand, not automatically: unregisterAppAuto leaves it
        video.unregisterAppAuto("com.new.video");
        assertTrue(video.checkCategory(app(), "com.new.video"));
        // unregisterApp removes a package that was registered by hand, and returns false for null.
        assertTrue(video.unregisterApp("com.new.video"));
        assertFalse(video.checkCategory(app(), "com.new.video"));
        assertFalse(video.unregisterApp(null));
    }
}
