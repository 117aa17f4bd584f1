/*
 * The activity stack is built from the launched main screen with SettingActivity and AboutActivity
 * on top. The test checks lookup by pageName, then finishing down to a match (a missing match
 * finishes nothing), then finishing everything above main.
 */
package net.caltarix.senior.core;

import android.app.Activity;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.main.ui.activity.AboutActivity;
import net.caltarix.senior.main.ui.activity.SettingActivity;
import net.caltarix.senior.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The activity stack that BaseActivity keeps through ActivityUtil. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void pagesAreFoundByNameAndFinishedDownToTheMatchOrToMain() throws Exception {
        Activity main = StandIn.launch();
        BaseActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // findActivity("product") is expected to return this screen through this name, which
        // contains "product".
        setting.pageName = "h5_product_detail";
        BaseActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertSame(about, ActivityUtil.getActivityStack().peek());

        assertSame(setting, ActivityUtil.findActivity("product"));
        // With no match the call returns false and leaves the stack alone, so about is still not
        // finishing.
        assertFalse(ActivityUtil.finishActivitiesUntil("nothing"));
        assertFalse(about.isFinishing());

        // Only the screens above the match are finished; the match itself stays.
        assertTrue(ActivityUtil.finishActivitiesUntil("product"));
        assertTrue(about.isFinishing());
        assertFalse(setting.isFinishing());

        // Everything above main is finished, and main ends up on top of the stack.
        assertTrue(ActivityUtil.finishAllToMain());
        assertTrue(setting.isFinishing());
        assertFalse(main.isFinishing());
        assertSame(main, ActivityUtil.getActivityStack().peek());
    }
}
