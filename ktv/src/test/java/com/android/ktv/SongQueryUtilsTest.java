/*
 * Robolectric tests that pin SongQueryUtils' text helpers. They cover stripping wake and command
 * words so only the song remains, recognising bare requests to sing, summing spoken durations into
 * seconds, and picking the singer named in the text from a list cached on disk.
 */
package com.android.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sellator.aispeech.AssistantHost;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongQueryUtilsTest {

    @Test
    public void stripCommandWordsLeavesTheSong() {
        // Wake words, polite verbs and a trailing "现在唱" are all removed, whether the song comes
        // first or last.
        assertEquals("青花瓷", SongQueryUtils.stripCommandWords("小度小度唱一首青花瓷"));
        assertEquals("青花瓷", SongQueryUtils.stripCommandWords("请播放青花瓷"));
        assertEquals("青花瓷", SongQueryUtils.stripCommandWords("我想唱青花瓷"));
        assertEquals("青花瓷", SongQueryUtils.stripCommandWords("青花瓷现在唱"));
    }

    @Test
    public void ktvRequests() {
        assertTrue(SongQueryUtils.isKtvRequest("我想唱歌"));
        assertTrue(SongQueryUtils.isKtvRequest("打开全民k歌"));
        assertTrue(SongQueryUtils.isKtvRequest("我要去ktv"));
        // A song title alone is not a request to sing, so GenericAppHandler searches it instead of
        // only launching.
        assertFalse(SongQueryUtils.isKtvRequest("青花瓷"));
    }

    @Test
    public void durationsInSeconds() {
        // 一小时三十分 is 3600 + 30 × 60 = 5400 seconds, and 两分三十秒 is 2 × 60 + 30 = 150. The leading
        // command word is ignored, and with no amount, as in 快进 alone, the result is 0.
        assertEquals(5400, SongQueryUtils.parseDurationSeconds("一小时三十分"));
        assertEquals(150, SongQueryUtils.parseDurationSeconds("快进两分三十秒"));
        assertEquals(10, SongQueryUtils.parseDurationSeconds("快退10秒"));
        assertEquals(0, SongQueryUtils.parseDurationSeconds("快进"));
    }

    @Test
    public void longestSingerOfTheCachedFileWins() throws Exception {
        Context context = AssistantHost.app();
        // With no singername file in the cache directory, every lookup gives "".
        assertEquals("", SongQueryUtils.findMatchingSingerName(context, "周杰伦的歌"));
        // The file holds one name per line. The longest name found in the text wins, so 周杰伦 beats
        // its prefix 周杰. Text that names no listed singer still gives "".
        FileUtils.writeStringToFile(new File(context.getCacheDir(), "singername"), "周杰\n\n周杰伦\n",
                StandardCharsets.UTF_8);
        assertEquals("周杰伦", SongQueryUtils.findMatchingSingerName(context, "我想听周杰伦的歌"));
        assertEquals("", SongQueryUtils.findMatchingSingerName(context, "青花瓷"));
    }
}
