/*
 * Checks the intents for the gitv package and for a launcher package that takes the same actions.
 * History phrases go to an album-list action, category words to a home-tab action, and other text
 * to a search-result action, each with its parameters as JSON in the playInfo extra. A missing app
 * gets an install offer, and an unresolvable action returns false.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.app;
import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoVoiceControllerTest {

    /**
     * playInfo is a JSON string, parsed so that each assertion can read one field.
     */
    private static JSONObject playInfo(Intent intent) throws Exception {
        return new JSONObject(intent.getStringExtra("playInfo"));
    }

    @Test
    public void historyHomeTabsAndSearch() throws Exception {
        String gitv = "com.gitvdemo.video";
        install(gitv);
        VideoControllerBase video = startVideo(null);
        video.searchByRawName(gitv, "观看历史");
        Intent history = lastActivity();
        assertEquals("com.gitvdemo.video.action.ACTION_ALBUMLIST", history.getAction());
        assertEquals(gitv, history.getPackage());
        assertEquals("history", playInfo(history).getString("listType"));

        // 电视剧 maps to tab 70007 and, once 我想看 is removed, 电影 maps to 70006.
        video.searchByRawName(gitv, "电视剧");
        Intent tab = lastActivity();
        assertEquals("com.gitvdemo.video.action.ACTION_HOME_TAB", tab.getAction());
        assertEquals("70007", playInfo(tab).getString("tabId"));
        video.searchByRawName(gitv, "我想看电影");
        assertEquals("70006", playInfo(lastActivity()).getString("tabId"));

        video.searchByRawName(gitv, "我想看流浪地球");
        Intent search = lastActivity();
        assertEquals("com.gitvdemo.video.action.ACTION_SEARCHRESULT", search.getAction());
        assertEquals("流浪地球", playInfo(search).getString("keyword"));
        assertEquals("acmevision", playInfo(search).getString("customer"));
    }

    @Test
    public void theTvxmLauncherTakesTheGitvActionsAndHomeActivity() throws Exception {
        String tvxm = "com.tvxm.launcher";
        install(tvxm);
        VideoControllerBase video = startVideo(null);
        // This is a second history phrase; the action keeps the gitv name while the intent is
        // addressed to the launcher package.
        video.searchByRawName(tvxm, "历史记录");
        Intent history = lastActivity();
        assertEquals("com.gitvdemo.video.action.ACTION_ALBUMLIST", history.getAction());
        assertEquals(tvxm, history.getPackage());
        // Opening this launcher starts a named home activity rather than resolving by action.
        video.searchByRawName(tvxm, "打开");
        assertEquals("com.gala.video.app.epg.HomeActivity", lastActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingAppIsOfferedForInstallAndAMissingActionIsNotHandled() throws Exception {
        VideoControllerBase video = startVideo(null);
        // Even with an empty package name, a download request leads to the install offer, which is
        // read from the second started service.
        video.searchByRawName("", "下载爱奇艺");
        assertEquals("https://ad.data.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml",
                startedServices().get(1).getStringExtra("url"));

        String gitv = "com.gitvdemo.video";
        install(gitv);
        // With activity checking on, nothing in the installed package takes the album-list action,
        // so the call returns false.
        shadowOf(app()).checkActivities(true);
        assertFalse(startVideo(null).searchByRawName(gitv, "观看历史"));
    }
}
