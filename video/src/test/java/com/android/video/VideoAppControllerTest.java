/*
 * Checks the KTCP package path: playback phrases become play_control_req broadcasts with integer
 * extras, and Chinese numerals in seeks and episodes become seconds and indexes. The search intent
 * follows the installed package and version, and open or download requests speak messages that
 * depend on whether the app is installed.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.lastBroadcast;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoAppControllerTest {
    private static final String KTCP = "com.ktcp.video";

    // says each {text, extra, value, extra, value} with the app in front and checks the control broadcast
    private void assertControls(String[][] cases) throws Exception {
        install(KTCP);
        VideoControllerBase video = startVideo(null);
        for (String[] c : cases) {
            assertTrue(c[0], video.searchByRawName(KTCP, c[0]));
            Intent control = lastBroadcast();
            assertEquals("com.tencent.qqlivetv.play_control_req", control.getAction());
            for (int i = 1; i < c.length; i += 2) {
                // An absent extra reads as -1, which no case expects, so a missing extra fails the
                // test rather than passing.
                assertEquals(c[0] + " " + c[i], Integer.parseInt(c[i + 1]), control.getIntExtra(c[i], -1));
            }
        }
    }

    @Test
    public void playControls() throws Exception {
        // type 1 covers pause, resume and replay as sub_type 2, 1 and 3; type 5 covers episode
        // moves, with next as 2 and previous as 1.
        assertControls(new String[][] {
                {"暂停", "type", "1", "sub_type", "2"},
                {"继续播放", "type", "1", "sub_type", "1"},
                {"重播", "type", "1", "sub_type", "3"},
                {"下一集", "type", "5", "sub_type", "2"},
                {"上一集", "type", "5", "sub_type", "1"},
        });
    }

    @Test
    public void seekAndEpisodeNumbers() throws Exception {
        // 三十秒 becomes offset 30 and 一分钟 becomes 60 seconds. 快进到一小时 is an absolute seek, type 3
        // with time 3600. 第三集 gives index 2, one less than the episode number.
        assertControls(new String[][] {
                {"快进三十秒", "type", "2", "sub_type", "1", "offset", "30"},
                {"快退一分钟", "type", "2", "sub_type", "2", "offset", "60"},
                {"快进到一小时", "type", "3", "time", "3600"},
                {"第三集", "type", "5", "sub_type", "3", "index", "2"},
        });
        VideoControllerBase video = VideoControllerBase.getInstance(null);
        // A seek without a number is refused. 第三个, which lacks the episode unit, is accepted but
        // only answered with a not-supported toast.
        assertFalse(video.searchByRawName(KTCP, "快进几秒"));
        assertTrue(video.searchByRawName(KTCP, "第三个"));
        assertEquals("抱歉, 暂不支持该指令", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchSchemeFollowsTheInstalledVersion() throws Exception {
        install(KTCP);
        startVideo(null).searchByRawName(KTCP, "我想看流浪地球");
        Intent search = lastActivity();
        assertEquals("com.tencent.qqlivetv.open", search.getAction());
        assertEquals(KTCP, search.getPackage());
        assertEquals("tenvideo2://?action=59&search_keyword=流浪地球", search.getDataString());

        // With this second package at version code 1190000, the search goes there using action=9
        // and search_key instead of action=59 and search_keyword, even though KTCP was named.
        install("com.ktcp.tvvideo").versionCode = 1190000;
        startVideo(null).searchByRawName(KTCP, "我想看流浪地球");
        search = lastActivity();
        assertEquals("com.ktcp.tvvideo", search.getPackage());
        assertEquals("tenvideo2://?action=9&search_key=流浪地球", search.getDataString());
    }

    @Test
    public void installRequestsAndMissingApp() throws Exception {
        VideoControllerBase video = startVideo(null);
        // Before install, 打开 speaks a missing-app message and requests the install URL. After
        // install, 下载 is refused as already installed. This gives three service starts in that
        // order.
        video.searchByRawName(KTCP, "打开腾讯视频");
        install(KTCP);
        video.searchByRawName(KTCP, "下载腾讯视频");
        List<Intent> services = startedServices();
        assertEquals("抱歉，该设备未找到语音版腾讯视频，请根据提示更新安装！", services.get(0).getStringExtra("text"));
        assertEquals("https://downloads.example/apks/preinstall/com.ktcp.video/update.xml",
                services.get(1).getStringExtra("url"));
        assertEquals("亲，该设备已安装云视听极光，不需要再次下载安装！", services.get(2).getStringExtra("text"));
    }
}
