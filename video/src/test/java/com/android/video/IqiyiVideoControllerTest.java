/*
 * Checks that a search under either of two package names becomes an ACTION_VIEW intent with a
 * search URI addressed to the named package. It also checks that opening a package that is not
 * installed speaks a not-found message.
 */
package com.android.video;

import static com.sellator.aispeech.AssistantHost.install;
import static com.sellator.aispeech.AssistantHost.lastActivity;
import static com.sellator.aispeech.AssistantHost.startVideo;
import static com.sellator.aispeech.AssistantHost.startedServices;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sellator.aispeech.analyze.video.VideoControllerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IqiyiVideoControllerTest {

    @Test
    public void searchUriGoesToTheRegisteredPackage() throws Exception {
        install("com.qiyi.video.pad", "com.qiyi.video");
        VideoControllerBase video = startVideo(null);
        for (String pkg : new String[] {"com.qiyi.video.pad", "com.qiyi.video"}) {
            video.searchByRawName(pkg, "我想看流浪地球");
            Intent search = lastActivity();
            assertEquals(Intent.ACTION_VIEW, search.getAction());
            assertEquals(pkg, search.getPackage());
            // The 我想看 prefix is stripped before the keyword enters the URI.
            assertEquals("iqiyi://mobile/search?keyword=流浪地球", search.getDataString());
        }
    }

    @Test
    public void openingAMissingAppSaysItIsNotFound() throws Exception {
        // Nothing is installed in this test, so the first started service is the spoken message.
        startVideo(null).searchByRawName("com.qiyi.video.pad", "打开");
        assertEquals("抱歉,未找到爱奇艺视频.", startedServices().get(0).getStringExtra("text"));
    }
}
