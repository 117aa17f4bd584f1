/*
 * Robolectric tests drive the image preview that a web page opens through its JavaScript bridge:
 * each test opens the personal tab's helper page, passes the bridge a JSON list of images, and
 * follows into PicturePreviewActivity. The first test previews a PNG written to the cache
 * directory together with a server URL. It checks the pager and indicator, makes the window
 * visible so both images load, then pinches and double-taps the first page to check the zoom, and
 * taps once to close. The second test checks that a missing file hides the loading spinner.
 * Helpers find a page's PhotoView by its uri, build single- and two-finger touch events, and read
 * the x scale from the image matrix.
 */
package net.caltarix.senior.groups;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.picturepreview.activity.PicturePreviewActivity;
import net.caltarix.senior.picturepreview.photoview.PhotoView;
import net.caltarix.senior.picturepreview.view.FrescoPhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * The pager's children need not be in page order, so each child's uri is compared with entry
     * `page` of the adapter's private "paths" list, which is read by reflection.
     */
    private static PhotoView photo(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            FrescoPhotoView v = (FrescoPhotoView) pager.getChildAt(i);
            if (v.getUri().equals(((java.util.List<?>) ReflectionHelpers.getField(pager.getAdapter(), "paths")).get(page))) {
                return v.findViewById(R.id.photo_view);
            }
        }
        // Reached when no built child carries that page's path, for example a page the pager has
        // not created yet.
        throw new AssertionError("page " + page + " not built");
    }

    private static void touch(View v, int action, long down) {
        // One pointer at (100, 100). Passing the same `down` time to a DOWN and its UP makes them
        // one gesture, and the event time is taken fresh at each call.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, 100, 0));
    }

    /** Two fingers on a horizontal line through (200, 200): the pinch starts at the third distance. */
    private static void pinch(View v, float... spans) {
        // `spans` gives the finger distance for each of the five events, so a call needs at least
        // five values. The whole gesture shares this down time, and events are spaced 20 ms apart.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // First finger down, second finger down (pointer index 1 shifted into the action), two
        // moves, then the second finger up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int k = 0; k < actions.length; k++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                // Fingers sit symmetric about x = 200. For example, span 360 puts finger 0 at x 20
                // and finger 1 at x 380.
                at[i].x = 200 + (i == 0 ? -1 : 1) * spans[k] / 2;
                at[i].y = 200;
                at[i].pressure = 1;
                at[i].size = 1;
            }
            // ACTION_DOWN may carry only the first pointer; every later event carries both.
            int count = k == 0 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * k, actions[k], count, fingers, at, 0, 0, 1, 1, 0, 0,
                    android.view.InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        // Lifting the first finger ends the gesture. The 500 ms idle then lets posted work and
        // animations on the main looper finish before the scale is read.
        touch(v, MotionEvent.ACTION_UP, down);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static float scale(View v) {
        // The image matrix is 3x3, so `getValues` fills nine floats; only the x scale is returned.
        float[] m = new float[9];
        ((PhotoView) v).getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** The personal tab's helper entry: an H5 page whose bridge opens the preview. */
    private static Activity openHelperPage() throws Exception {
        Activity main = StandIn.launch();
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        // The helper item appears only after the selected tab has built its content, so the click
        // waits for it.
        StandIn.waitFor(() -> main.findViewById(R.id.item_helper) != null);
        main.findViewById(R.id.item_helper).performClick();
        return StandIn.follow(main);
    }

    @Test
    public void h5PreviewPagesFileAndUrlImagesZoomsAndClosesOnTap() throws Exception {
        Activity web = openHelperPage();
        // The object registered on the web view as "nativeBridge", taken from Robolectric's
        // shadow, so the test calls it the way page script would.
        WebViewContract.BridgeOfH5AndApp bridge = (WebViewContract.BridgeOfH5AndApp)
                shadowOf((WebView) web.findViewById(R.id.define_h5_webview)).getJavascriptInterface("nativeBridge");

        // The first image is a local file, giving the preview one file URI and one http URL.
        File file = new File(web.getCacheDir(), "answer.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        String url = StandIn.server() + "/static/img/answer.png";
        // activeIndex 1 makes the preview open on the URL image rather than the file.
        bridge.passDataToApp(92, "{\"images\":[\"file://" + file.getPath() + "\",\"" + url + "\"],\"activeIndex\":1}");
        PicturePreviewActivity preview = (PicturePreviewActivity) StandIn.follow(web);

        ViewPager pager = preview.findViewById(R.id.vPagerPics);
        View indicator = preview.findViewById(R.id.indicator_view);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator's private selected index must agree with the pager's current item.
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "selPointIndex"));
        // The host's window manager reports the window hidden, which keeps Fresco from loading; shown as on a device.
        ReflectionHelpers.callInstanceMethod(preview.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Lets work posted after the visibility change run before polling for the images.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Waits for a BitmapDrawable on both pages, meaning the file and the URL have both been
        // decoded.
        StandIn.waitFor(() -> photo(pager, 1).getDrawable() instanceof BitmapDrawable
                && photo(pager, 0).getDrawable() instanceof BitmapDrawable);

        pager.setCurrentItem(0);
        StandIn.waitFor(() -> (int) ReflectionHelpers.getField(indicator, "selPointIndex") == 0);

        PhotoView photo = photo(pager, 0);
        // Scale after the image is fitted to the view, before any gesture; the later checks are
        // relative to it.
        float fitted = scale(photo);
        pinch(photo, 200, 200, 240, 360, 360);
        // The pinch only starts at the third span, so the finger distance goes from 240 to 360,
        // and 360 / 240 = 1.5 times the fitted scale.
        assertEquals(1.5f * fitted, scale(photo), 0.05f);
        long down = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, down);
        touch(photo, MotionEvent.ACTION_UP, down);
        // Two taps 50 ms apart count as a double tap. The test expects it to land on exactly twice
        // the fitted scale, not on 2 × 1.5.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        down = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, down);
        touch(photo, MotionEvent.ACTION_UP, down);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2 * fitted, scale(photo), 0.01f);
        // A double tap zooms and must not finish the activity.
        assertTrue(!preview.isFinishing());

        down = SystemClock.uptimeMillis();
        touch(photo, MotionEvent.ACTION_DOWN, down);
        touch(photo, MotionEvent.ACTION_UP, down);
        // A 500 ms idle lets the single tap be confirmed as not part of a double tap; that tap
        // then finishes the preview.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void h5PreviewOfAMissingImageHidesTheSpinner() throws Exception {
        Activity web = openHelperPage();
        WebViewContract.BridgeOfH5AndApp bridge = (WebViewContract.BridgeOfH5AndApp)
                shadowOf((WebView) web.findViewById(R.id.define_h5_webview)).getJavascriptInterface("nativeBridge");

        // One image only, a file path that does not exist.
        bridge.passDataToApp(92, "{\"images\":[\"file:///nonexistent/missing.png\"],\"activeIndex\":0}");
        PicturePreviewActivity preview = (PicturePreviewActivity) StandIn.follow(web);
        ViewPager pager = preview.findViewById(R.id.vPagerPics);
        ReflectionHelpers.callInstanceMethod(preview.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The spinner sits in the only page. Its becoming GONE shows that a failed load still
        // clears it.
        StandIn.waitFor(() -> pager.getChildAt(0).findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }
}
