/*
 * Drives external links through LaunchActivity and checks which screen the app starts for each.
 * openLink builds a VIEW intent with the BROWSABLE category and runs LaunchActivity, which must
 * lead to MainActivity. It then waits out the open delay and returns the first started intent that
 * names a component. app wraps a JSON message in the custom scheme as base64. The tests cover a
 * web page, the player, three rejected links and a brought-to-front intent lacking the category.
 */
package net.caltarix.senior.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.LaunchActivity;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.mediaplayer.activity.PlayMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Links from other apps: LaunchActivity hands them to MainActivity, which opens them 300 ms after its first layout. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /** Opens the link through the manifest's VIEW/BROWSABLE entry; returns the intent the app started for it. */
    private static Intent openLink(String link) throws Exception {
        // The app is started through Screens.launch before the link intent is delivered to a fresh
        // LaunchActivity.
        Screens.launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setClassName("net.caltarix.senior", LaunchActivity.class.getName());
        Activity main = StandIn.follow(Robolectric.buildActivity(LaunchActivity.class, view).setup().get());
        assertTrue(main instanceof MainActivity);
        // Advancing the main looper's clock by the open delay makes the posted open run before the
        // started intents are read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next;
        // Intents without a component are skipped, so the first one naming a class is returned;
        // when none remains the loop ends on null, which the broken-link assertions rely on.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() == null) {
            // the permission request of the main screen
        }
        return next;
    }

    private static String app(String json) {
        // Standard base64 of the UTF-8 bytes, so the part after the scheme may hold '+', '/' and
        // '=' characters.
        return "yqjseniorweb://" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void appLinkOpensWebPageOrPlayer() throws Exception {
        String url = StandIn.server() + "/static/discover/product/detail?productId=p1001";
        // Type 1 carries a url in data; building WebViewActivity from the returned intent shows
        // that the exact url is the one loaded.
        Intent page = openLink(app("{\"type\":1,\"data\":{\"url\":\"" + url + "\"}}"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(url, Shadows.shadowOf(web.webView).getLastLoadedUrl());

        // Type 2 carries productId and audioId and must start PlayMainActivity.
        Intent player = openLink(app("{\"type\":2,\"data\":{\"productId\":\"p1001\",\"audioId\":\"a1\"}}"));
        assertEquals(PlayMainActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void webLinkOpensWebPageAndBrokenLinkOpensNothing() throws Exception {
        Intent page = openLink(StandIn.server() + "/static/share");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Each of these three links must end with no component intent, so openLink returns null;
        // the last one is JSON of type 1 with no data object.
        assertNull(openLink("yqjseniorweb://bm90IGpzb24="));
        assertNull(openLink("yqjseniorweb://a")); // not base64
        assertNull(openLink(app("{\"type\":1}")));
    }

    @Test
    public void appBroughtToFrontByAnIntentWithoutCategoryOpensNothing() throws Exception {
        Screens.launch();
        // Without BROWSABLE and with FLAG_ACTIVITY_BROUGHT_TO_FRONT, LaunchActivity must not hand
        // over: following it still yields LaunchActivity, already finishing.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(StandIn.server() + "/static/share"))
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                .setClassName("net.caltarix.senior", LaunchActivity.class.getName());
        Activity launch = StandIn.follow(Robolectric.buildActivity(LaunchActivity.class, view).setup().get());
        assertTrue(launch instanceof LaunchActivity);
        assertTrue(launch.isFinishing());
    }
}
