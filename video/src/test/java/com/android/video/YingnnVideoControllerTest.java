/*
 * Robolectric tests feed spoken Chinese phrases aimed at the MOVIENN package into
 * VideoControllerBase.searchByRawName and check the Intent the controller sends out. Playback
 * controls, episode moves and seeks come back as broadcasts read through lastBroadcast. Searches
 * come back as started activities, and voiceData decodes the JSON payload carried in their URI.
 * Each test calls start first, so the package is installed before startVideo builds the
 * controller.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.app;
import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.lastBroadcast;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YingnnVideoControllerTest {
    private static final String MOVIENN = "com.movienn.video";

    /**
     * Install must come before startVideo, which is given null, the argument the other tests use
     * for the default case.
     */
    private VideoControllerBase start() throws Exception {
        install(MOVIENN);
        return startVideo(null);
    }

    @Test
    public void controlsAndEpisodes() throws Exception {
        VideoControllerBase video = start();
        // Each row pairs a phrase with the expected "action" extra; the phrase is also the
        // assertion message, so a failure names it.
        String[][] controls = {
                {"暂停", "pause"}, {"播放", "start"}, {"下一页", "next_page"}, {"上一页", "prev_page"},
                {"退出", "close_page"}, {"历史记录", "open_history"}, {"我的收藏", "open_fav"},
                {"全部电影", "open_all_movie"},
        };
        for (String[] c : controls) {
            video.searchByRawName(MOVIENN, c[0]);
            Intent control = lastBroadcast();
            assertEquals("com.movienn.player.control", control.getAction());
            assertEquals(MOVIENN, control.getPackage());
            assertEquals(c[0], c[1], control.getStringExtra("action"));
        }
        // Rows are phrase, extra name and expected value; relative moves are negative ep_index
        // codes (next -1, previous -2), while absolute picks carry the number itself, 3 for the
        // episode and 2 for the item.
        String[][] episodes = {{"下一集", "ep_index", "-1"}, {"上一集", "ep_index", "-2"},
                {"第三集", "ep_index", "3"}, {"第二个", "play_index", "2"}};
        for (String[] c : episodes) {
            video.searchByRawName(MOVIENN, c[0]);
            Intent episode = lastBroadcast();
            assertEquals("com.movienn.action.search", episode.getAction());
            // getIntExtra falls back to 0, and no row expects 0, so a missing extra fails the
            // check.
            assertEquals(c[0], Integer.parseInt(c[2]), episode.getIntExtra(c[1], 0));
        }
    }

    @Test
    public void seekInMilliseconds() throws Exception {
        VideoControllerBase video = start();
        // Amounts are converted to milliseconds: thirty seconds is 30000, one minute is 60000, and
        // one minute thirty seconds is 60000 + 30000 = 90000, sent as seekTo.
        String[][] seeks = {{"快进三十秒", "fast_forward", "30000"}, {"快退一分钟", "fast_backward", "60000"},
                {"快进到一分三十秒", "seekTo", "90000"}};
        for (String[] c : seeks) {
            video.searchByRawName(MOVIENN, c[0]);
            Intent seek = lastBroadcast();
            assertEquals(c[0], c[1], seek.getStringExtra("action"));
            assertEquals(c[0], Integer.parseInt(c[2]), seek.getIntExtra("time_ms", 0));
        }
        // A phrase with no concrete amount of time is rejected with false.
        assertFalse(video.searchByRawName(MOVIENN, "快进几秒"));
    }

    private static JSONObject voiceData(Intent intent) throws Exception {
        Uri uri = intent.getData();
        assertEquals("movienn://online2/main", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        return new JSONObject(new String(Base64.decode(uri.getQueryParameter("voice_data"), Base64.URL_SAFE),
                StandardCharsets.UTF_8));
    }

    @Test
    public void schemeSearchCarriesTheKeywordAndTheArtistAtItsStart() throws Exception {
        // Besides the full name, the artist list holds a shorter prefix of it and a blank line;
        // every case expects the full name, so neither of those may win the match.
        FileUtils.writeStringToFile(new File(app().getCacheDir(), "artistname"), "刘德\n\n刘德华\n",
                StandardCharsets.UTF_8);
        VideoControllerBase video = start();
        // Rows are utterance, expected keyword and expected actor; a name is only taken from the
        // start, so a name at the end stays inside the keyword and the actor is empty.
        String[][] cases = {
                {"我想看流浪地球", "流浪地球", ""},
                {"刘德华演的无间道", "无间道", "刘德华"},
                {"刘德华导演的电影", "电影", "刘德华"},
                {"无间道刘德华", "无间道刘德华", ""},
        };
        for (String[] c : cases) {
            video.searchByRawName(MOVIENN, c[0]);
            JSONObject json = voiceData(lastActivity());
            assertEquals(c[0], c[1], json.getJSONArray("keyword").getString(0));
            assertEquals(c[0], c[2], json.getJSONArray("actor").getString(0));
            // The home flag is 1 in every case, with or without an actor.
            assertEquals(1, json.getInt("home"));
        }
    }
}
