package com.android.ktv;

import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.startKaraoke;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QqKaraokeCommandHandlerTest {
    private static final String QQ = "com.tencent.karaoketv";

    // says each text with the QQ app in front and checks the karaoketv:// page it opens
    private void assertPages(String[][] cases) throws Exception {
        // The package is installed before startKaraoke so that the plug-in's start-up already sees
        // it.
        install(QQ);
        KaraokControllerBase karaoke = startKaraoke(null);
        for (String[] c : cases) {
            // The spoken text doubles as the assertion message, so a failing case names its
            // command.
            assertTrue(c[0], karaoke.openByRawName(QQ, c[0]));
            // lastActivity drains every activity started so far and keeps the newest. The launch
            // intent that openByRawName may start before the page is therefore ignored, and each
            // case sees only its own intents.
            assertEquals(c[0], "karaoketv://?" + c[1], lastActivity().getDataString());
        }
    }

    @Test
    public void playbackCommands() throws Exception {
        assertPages(new String[][] {
                {"下一首", "action=21&pull_from=12121"},
                {"暂停", "action=18&pull_from=12121"},
                {"停止", "action=19&pull_from=12121"},
                {"上一首", "action=20&pull_from=12121"},
                {"重唱", "action=25&pull_from=12121"},
                {"播放", "action=17&pull_from=12121"},
        });
    }

    @Test
    public void numberedSongsAndSingingModes() throws Exception {
        // Spoken numbers become m0, so "第三首" gives 3 and "第十二个" gives 12. 原唱 and its 关闭 form set
        // m0 to 1 and 0, 伴奏 gives the reverse pair, and a mode switch that names no mode sends
        // m0=-1.
        assertPages(new String[][] {
                {"第三首", "action=22&pull_from=12121&m0=3"},
                {"第十二个", "action=22&pull_from=12121&m0=12"},
                {"原唱", "action=23&pull_from=12121&m0=1"},
                {"关闭原唱", "action=23&pull_from=12121&m0=0"},
                {"伴奏", "action=23&pull_from=12121&m0=0"},
                {"关闭伴奏", "action=23&pull_from=12121&m0=1"},
                {"切换到唱歌模式", "action=24&pull_from=12121&m0=1"},
                {"切换到听歌模式", "action=24&pull_from=12121&m0=0"},
                {"切换模式", "action=24&pull_from=12121&m0=-1"},
        });
    }

    @Test
    public void pagesChartsAndSongSearch() throws Exception {
        // Page turns carry only pull_from, while chart, favourite and VIP pages add mb=false. A
        // search, whether phrased with 搜索 or 我想唱, sends m0=1 with the bare song name in m1.
        assertPages(new String[][] {
                {"上一页", "action=26&pull_from=12121"},
                {"下一页", "action=27&pull_from=12121"},
                {"开通VIP", "action=28&pull_from=12121&mb=false"},
                {"排行榜", "action=1&pull_from=12121&mb=false"},
                {"热门歌曲", "action=2&pull_from=12121&mb=false"},
                {"我的收藏", "action=35&pull_from=12121&mb=false"},
                {"搜索青花瓷", "action=4&pull_from=12121&m0=1&m1=青花瓷&mb=false"},
                {"我想唱青花瓷", "action=4&pull_from=12121&m0=1&m1=青花瓷&mb=false"},
        });
    }

    @Test
    public void exitSeekListAndInstallRequests() throws Exception {
        install(QQ);
        KaraokControllerBase karaoke = startKaraoke(null);
        karaoke.openByRawName(QQ, "退出应用");
        assertTrue(lastActivity().hasCategory(Intent.CATEGORY_HOME));

        karaoke.openByRawName(QQ, "快进三十秒");
        karaoke.openByRawName(QQ, "k歌列表");
        karaoke.openByRawName(QQ, "下载全民K歌");
        // The three commands after exit start services in call order: a not-supported prompt for
        // the seek, a MENU key for the list, and an already-installed prompt for the download
        // request.
        List<Intent> services = startedServices();
        assertEquals("抱歉,当前页面不支持", services.get(0).getStringExtra("text"));
        assertEquals(KeyEvent.KEYCODE_MENU, services.get(1).getIntExtra("keyCode", 0));
        assertEquals("亲，该设备已安装全民K歌，不需要再次下载安装！", services.get(2).getStringExtra("text"));
    }

    @Test
    public void missingAppIsOfferedForInstall() throws Exception {
        // Nothing is installed here, yet openByRawName still reports the text as handled.
        KaraokControllerBase karaoke = startKaraoke(null);
        assertTrue(karaoke.openByRawName(QQ, "下一首"));
        List<Intent> services = startedServices();
        // The first service speaks a not-found prompt; the second offers an update file whose URL
        // contains the app's package name.
        assertEquals("抱歉，该设备未找到全民K歌，请根据提示更新安装！", services.get(0).getStringExtra("text"));
        assertEquals("https://ad.data.vendor.example/apks/preinstall/com.tencent.karaoketv/update.xml",
                services.get(1).getStringExtra("url"));
    }
}
