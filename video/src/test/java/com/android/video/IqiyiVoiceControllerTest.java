/*
 * Checks the WEIHAO package through VideoControllerBase: a history phrase starts a record activity
 * named by class, 我想看电影 only opens the app, and other text becomes an ACTION_SEARCH. It also
 * covers an upgrade toast for an older assistant version, and a missing app being refused and
 * offered for install.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.app;
import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.setAssistantVersion;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IqiyiVoiceControllerTest {
    private static final String WEIHAO = "com.gitvvideo.weihaoapk";

    @Test
    public void historyCategoryAndBridgeSearch() throws Exception {
        install(WEIHAO);
        VideoControllerBase video = startVideo(null);
        video.searchByRawName(WEIHAO, "观看历史");
        assertEquals("com.gala.video.app.epg.ui.ucenter.record.RecordFavouriteActivity",
                lastActivity().getComponent().getClassName());
        // 电影 is taken as a category, not a title, so it is not searched.
        video.searchByRawName(WEIHAO, "我想看电影");
        assertEquals(Intent.ACTION_MAIN, lastActivity().getAction());

        assertTrue(video.searchByRawName(WEIHAO, "我想看流浪地球"));
        Intent search = lastActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(WEIHAO, search.getPackage());
        assertEquals("流浪地球", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void incompatibleAssistantVersionsAreToldToUpgrade() throws Exception {
        setAssistantVersion(14070);
        install(WEIHAO);
        // This returns true although only a toast appears and no activity starts, so the request
        // counts as handled.
        assertTrue(startVideo(null).searchByRawName(WEIHAO, "我想看流浪地球"));
        assertEquals("兼容问题，请升级语音软件版本!", ShadowToast.getTextOfLatestToast());
        assertNull(lastActivity());
    }

    @Test
    public void aMissingAppIsNotSearchedButOfferedForInstall() throws Exception {
        VideoControllerBase video = startVideo(null);
        assertFalse(video.searchByRawName(WEIHAO, "我想看流浪地球"));
        // Opening the missing app starts more than one service; the install URL is read from the
        // second.
        video.searchByRawName(WEIHAO, "打开");
        assertEquals("https://ad.data.vendor.example/apks/preinstall/com.gitvdemo.video/update.xml",
                startedServices().get(1).getStringExtra("url"));

        install(WEIHAO);
        // The app is installed now, but with activity checking on the record activity cannot
        // resolve, so the call returns false instead of throwing.
        shadowOf(app()).checkActivities(true);
        assertFalse(startVideo(null).searchByRawName(WEIHAO, "观看历史"));
    }
}
