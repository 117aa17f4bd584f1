/*
 * Robolectric tests for the work group list, reached by logging in and tapping the personal tab's
 * work group item. Before each test, server state is reset with a POST to a test endpoint; the
 * tests then check the list rows for dissolved, removed and active groups, joining by code through
 * the add dialog, server error toasts, leaving a group, the share sheet's WeChat, QQ and copy
 * actions, and recreating the screen with a dialog open. `rows` forces a measure and layout so the
 * RecyclerView has children to count and read. The `main` field keeps the launched main activity
 * so tests can check its work-group count label after a change.
 */
package net.caltarix.senior.groups;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.StandIn;
import net.caltarix.senior.user.ui.activity.WorkGroupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkGroupTest {

    /**
     * Set by `open`; tests read its work-group count label after joining or leaving a group.
     */
    private Activity main;

    /** Fresh server state. */
    @Before
    public void reset() throws Exception {
        // Runs before every test, so joins, exits and removals made by one test do not change the
        // rows the next one expects.
        StandIn.call("POST", "/_test/reset");
    }

    /** App start, log in, personal tab → 作业组. */
    private WorkGroupActivity open(String phone, String password) throws Exception {
        main = StandIn.launch();
        StandIn.login((BaseActivity) main, phone, password);
        ((TabLayout) main.findViewById(R.id.bottom_tab_layout)).getTabAt(2).select();
        StandIn.waitFor(() -> main.findViewById(R.id.item_homework_group) != null);
        main.findViewById(R.id.item_homework_group).performClick();
        WorkGroupActivity groups = (WorkGroupActivity) StandIn.follow(main);
        // Waits until either rows exist or the empty card shows, so callers get a loaded list in
        // both cases.
        StandIn.waitFor(() -> rows(groups) > 0 || groups.findViewById(R.id.card_empty).getVisibility() == View.VISIBLE);
        return groups;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.lv_work_group);
    }

    private static int rows(Activity a) {
        RecyclerView list = list(a);
        // Without a real draw pass the RecyclerView has no children. This measures and lays it out
        // at an exact 1080 x 4000 px, so rows appear, and every call refreshes them before
        // `getChildAt` is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog on screen (the share sheet or the confirm dialog). */
    private static void tapInDialog(int id) throws Exception {
        // The share sheet and the confirm dialog appear after the tap is handled, so this waits
        // until the latest dialog is showing and already contains the button.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static DialogFragment addDialog(Activity a) {
        // The add dialog is a framework DialogFragment registered under the empty tag; this
        // returns null until it has been added.
        return (DialogFragment) a.getFragmentManager().findFragmentByTag("");
    }

    @Test
    public void listShowsLeftAndActiveGroups() throws Exception {
        // Marks the account as removed from group g2 before the list loads, which adds the
        // teacher-removal row.
        StandIn.call("POST", "/_test/removed?phone=13800000001&group=g2");
        WorkGroupActivity groups = open("13800000001", "123456");
        // Three rows in this order: the dissolved group, the removal notice, then the one active
        // group.
        assertEquals(3, rows(groups));
        assertEquals("作业组“高一（5）班”已解散", text(list(groups).getChildAt(0), R.id.tv_exit_msg));
        assertEquals("张伟老师已将你移出作业组“高二（1）班”", text(list(groups).getChildAt(1), R.id.tv_exit_msg));
        View active = list(groups).getChildAt(2);
        assertEquals("高一（3）班", text(active, R.id.tv_work_group_title));
        assertEquals("123456", text(active, R.id.tv_work_group_num));
        assertEquals("李明老师", text(active, R.id.tv_teacher_attention));
        // The first child of the book container holds the group's first book name.
        assertEquals("高一数学同步练习", text(((android.view.ViewGroup) active.findViewById(R.id.ll_book_list)).getChildAt(0), R.id.tv_book_name));
    }

    @Test
    public void joinByCodeAsksForRealNameAndReloads() throws Exception {
        WorkGroupActivity groups = open("13800000002", "abc123");
        groups.findViewById(R.id.tv_add).performClick();
        StandIn.waitFor(() -> addDialog(groups) != null && addDialog(groups).getView() != null);
        View dialog = addDialog(groups).getView();
        TextView ok = dialog.findViewById(R.id.tv_ok);
        // For this account the dialog also asks for a name. The OK button stays disabled with only
        // the code and becomes enabled once the name is filled.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_name).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_work_group_num)).setText("654321");
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("刘同学");
        assertTrue(ok.isEnabled());
        ok.performClick();

        // Success is shown by the toast together with the list reloading to the one joined group.
        StandIn.waitFor(() -> "已加入作业组".equals(ShadowToast.getTextOfLatestToast()) && rows(groups) == 1);
        assertEquals("高二（1）班", text(list(groups).getChildAt(0), R.id.tv_work_group_title));
        assertFalse(addDialog(groups) != null && addDialog(groups).isAdded());
        // The main screen's count label follows the join.
        StandIn.waitFor(() -> "1个".equals(((TextView) main.findViewById(R.id.item_my_work_group_count)).getText().toString()));
    }

    @Test
    public void unknownCodeShowsServerMessageAndDialogReopensEmpty() throws Exception {
        WorkGroupActivity groups = open("13800000001", "123456");
        groups.findViewById(R.id.define_btn_menu).performClick();
        StandIn.waitFor(() -> addDialog(groups) != null && addDialog(groups).getView() != null);
        View dialog = addDialog(groups).getView();
        // For this account the name field is hidden, so the code alone is submitted.
        assertEquals(View.GONE, dialog.findViewById(R.id.et_name).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_work_group_num)).setText("999999");
        dialog.findViewById(R.id.tv_ok).performClick();
        StandIn.waitFor(() -> "班级不存在，请核对班级码".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's refusal the dialog stays open for another try.
        assertTrue(addDialog(groups).isAdded());

        // Keeping this instance shows, once the dialog is reopened, that the same fragment is
        // added again, and that its code field has been emptied.
        DialogFragment first = addDialog(groups);
        dialog.findViewById(R.id.iv_close).performClick();
        StandIn.waitFor(() -> !first.isAdded());
        groups.findViewById(R.id.define_btn_menu).performClick();
        StandIn.waitFor(() -> first.isAdded() && first.getView() != null && first.getDialog().isShowing());
        assertEquals("", ((EditText) first.getView().findViewById(R.id.et_work_group_num)).getText().toString());
    }

    @Test
    public void exitActiveGroupThenDismissLeftRows() throws Exception {
        WorkGroupActivity groups = open("13800000001", "123456");
        // Without a removal the list has two rows: the dissolved group at index 0 and the active
        // group at index 1. The sheet's exit button then leads to a confirm dialog.
        list(groups).getChildAt(1).findViewById(R.id.iv_more).performClick();
        tapInDialog(R.id.iv_exit);
        tapInDialog(R.id.btn_positive);

        // the user's own exit leaves no removal row: only the dissolved group's
        StandIn.waitFor(() -> "已退出".equals(ShadowToast.getTextOfLatestToast()) && rows(groups) == 1);
        // The one row left is the dissolved group.
        assertEquals("作业组“高一（5）班”已解散", text(list(groups).getChildAt(0), R.id.tv_exit_msg));
        StandIn.waitFor(() -> "0个".equals(((TextView) main.findViewById(R.id.item_my_work_group_count)).getText().toString()));

        // Closing that last notice empties the list and shows the empty card.
        list(groups).getChildAt(0).findViewById(R.id.iv_close).performClick();
        StandIn.waitFor(() -> groups.findViewById(R.id.card_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shareSheetSendsToWechatOrQqAndCopiesTheNumber() throws Exception {
        WorkGroupActivity groups = open("13800000001", "123456");
        list(groups).getChildAt(1).findViewById(R.id.iv_more).performClick();
        tapInDialog(R.id.share_to_wechat);
        // No WeChat client is present here, so sharing there ends in the not-installed toast.
        StandIn.waitFor(() -> "未安装微信，无法分享".equals(ShadowToast.getTextOfLatestToast()));

        // With a QQ platform user set, sharing to QQ must show no toast at all, which the
        // unchanged toast count checks. The `finally` block clears the user so it does not carry
        // into other tests.
        ShareSDK.setPlatformUser(QQ.NAME, "{\"userID\":\"qq-1\"}");
        try {
            int toasts = ShadowToast.shownToastCount();
            list(groups).getChildAt(1).findViewById(R.id.iv_more).performClick();
            tapInDialog(R.id.share_to_qq);
            StandIn.waitFor(() -> true);
            assertEquals(toasts, ShadowToast.shownToastCount());
        } finally {
            ShareSDK.setPlatformUser(QQ.NAME, null);
        }

        list(groups).getChildAt(1).findViewById(R.id.iv_more).performClick();
        tapInDialog(R.id.copy_num_btn);
        ClipboardManager clip = (ClipboardManager) groups.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clip.getPrimaryClip());
        // Copying puts the active group's number on the clipboard as the first clip item.
        assertEquals("123456", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rotatingWithTheShareSheetOrTheAddDialogOpenKeepsTheList() throws Exception {
        WorkGroupActivity opened = open("13800000001", "123456");
        // A second WorkGroupActivity is built from the opened one's intent under an
        // ActivityController, so that `recreate` can be driven. It shows the same two rows.
        ActivityController<WorkGroupActivity> screen = Robolectric.buildActivity(WorkGroupActivity.class, opened.getIntent()).setup();
        StandIn.waitFor(() -> rows(screen.get()) == 2);
        list(screen.get()).getChildAt(1).findViewById(R.id.iv_more).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        screen.recreate();
        StandIn.waitFor(() -> rows(screen.get()) == 2);
        // the sheet's buttons went with the old screen, so the sheet is not brought back
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
        // The old sheet dialog is no longer on screen after recreation.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.get().findViewById(R.id.tv_add).performClick();
        StandIn.waitFor(() -> addDialog(screen.get()) != null && addDialog(screen.get()).getView() != null);
        // Recreating while the add dialog is open still yields both rows, with the active group at
        // index 1.
        screen.recreate();
        StandIn.waitFor(() -> rows(screen.get()) == 2);
        assertEquals("高一（3）班", text(list(screen.get()).getChildAt(1), R.id.tv_work_group_title));
    }
}
