/*
 * Checks two app services against the StandIn server: the config fetched at launch supplies the
 * phone-number pattern that StringUtil applies, and a video action reported through
 * AppStatisticsBiz reaches the server's statistics record. Each test launches through
 * Screens.launch and polls with StandIn.waitFor, since both requests run asynchronously.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;

import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.biz.AppStatisticsBiz;
import net.caltarix.senior.mediaplayer.bean.VideoInfo;
import net.caltarix.senior.system.ConfigBiz;
import net.caltarix.senior.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigStatisticsTest {

    @Test
    public void remoteTelRegexFetchedAtStartJudgesPhoneNumbers() throws Exception {
        Activity main = Screens.launch();
        // The config is null until the fetch started at launch completes.
        StandIn.waitFor(() -> ConfigBiz.getConfig(main) != null);
        assertEquals("^1\\d{10}$", ConfigBiz.getConfig(main).telRegex);
        // The pattern needs a 1 followed by exactly ten digits, so the eleven-digit number passes
        // and the ten-digit one fails.
        assertTrue(StringUtil.isPhoneNumber(main, "13800000001"));
        assertFalse(StringUtil.isPhoneNumber(main, "1380000000"));
    }

    @Test
    public void videoActionIsPostedToStatistics() throws Exception {
        Activity main = Screens.launch();
        VideoInfo video = new VideoInfo();
        video.productId = "p1001";
        video.videoName = "1.1 集合的概念（视频）";
        AppStatisticsBiz.getInstance().reportVideoAction(main, video, "1");
        // Polls the statistics record until the product id appears, then checks that the request
        // was a POST carrying action "1".
        StandIn.waitFor(() -> StandIn.call("GET", "/_test/statistics").contains("p1001"));
        String report = StandIn.call("GET", "/_test/statistics");
        assertTrue(report, report.startsWith("POST ") && report.contains("\"action\":\"1\""));
    }
}
