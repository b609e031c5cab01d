/*
 * Checks under Robolectric how VideoControllerBase.searchByRawName treats spoken text for the CIBN
 * package. Bare open commands start the app's main activity, other text becomes an ACTION_SEARCH
 * query, empty text is refused, and an uninstalled app draws a spoken apology.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.app;
import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericVideoControllerTest {
    private static final String CIBN = "com.cibn.tv";

    @Test
    public void openWordsOpenTheAppAndTheRestIsSearched() throws Exception {
        install(CIBN);
        VideoControllerBase video = startVideo(null);
        // Each row holds the text, the expected action and the expected query. The launch intent
        // carries no query, hence the null, and 打开电影 is searched whole because 电影 is not an app
        // word.
        String[][] cases = {
                {"打开视频", Intent.ACTION_MAIN, null},
                {"打开电影", Intent.ACTION_SEARCH, "打开电影"},
                {"我想看流浪地球", Intent.ACTION_SEARCH, "流浪地球"},
        };
        for (String[] c : cases) {
            assertTrue(c[0], video.searchByRawName(CIBN, c[0]));
            Intent intent = lastActivity();
            assertEquals(c[0], c[1], intent.getAction());
            assertEquals(c[0], c[2], intent.getStringExtra(SearchManager.QUERY));
        }
        assertFalse(video.searchByRawName(CIBN, ""));
    }

    @Test
    public void appsThatTakeNoSearchOrNoSearchActivityAreOpened() throws Exception {
        install(CIBN, "com.fongmi.android.tv");
        VideoControllerBase video = startVideo(null);
        // Activity checking is still off, so startActivity cannot fail here; getting ACTION_MAIN
        // shows this package was opened without any search being sent.
        video.searchByRawName("com.fongmi.android.tv", "我想看流浪地球");
        assertEquals(Intent.ACTION_MAIN, lastActivity().getAction());

        // With checking on, the search intent for CIBN finds no activity, so the controller falls
        // back to opening the app.
        shadowOf(app()).checkActivities(true);
        video.searchByRawName(CIBN, "我想看流浪地球");
        assertEquals(Intent.ACTION_MAIN, lastActivity().getAction());
    }

    @Test
    public void openingAMissingAppSaysSorry() throws Exception {
        startVideo(null).searchByRawName(CIBN, "打开");
        assertTrue(startedServices().get(0).getStringExtra("text").startsWith("抱歉"));
    }
}
