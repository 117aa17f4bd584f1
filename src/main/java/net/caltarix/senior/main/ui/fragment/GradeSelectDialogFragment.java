/*
 * Shows a list of three grades; a tap maps the row index through GRADE_CODES and sends that code
 * with updateUserInfo, and a non-null answer patches only the grade of the locally stored user. A
 * static flag shared by all instances is raised in show and lowered in onDismiss, and it keeps a
 * second dialog from opening while one is up.
 */
package net.caltarix.senior.main.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

/**
 * Asks a user without a grade to pick one: grade_1, grade_2 and grade_3 send the codes 10, 11 and
 * 12. On success the grade is copied into the stored user. Only one such dialog shows at a time.
 */
public class GradeSelectDialogFragment extends DialogFragment {

    /**
     * Indexed by the tapped row, so its order must match the strings built in onCreateDialog: the
     * second row sends 11.
     */
    private static final int[] GRADE_CODES = {10, 11, 12};

    /**
     * Static, so it is shared by every instance; it only covers dialogs opened through show below.
     */
    private static boolean showing = false;

    @Override
    public void show(FragmentManager manager, String tag) {
        // A call while a dialog is up returns here and never reaches the FragmentManager.
        if (showing) {
            return;
        }
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] grades = {getString(R.string.grade_1), getString(R.string.grade_2), getString(R.string.grade_3)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.grade_select_title)
                .setItems(grades, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateGrade((BaseActivity) getActivity(), GRADE_CODES[which]);
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared after the base dismissal, so the next show can go through.
        showing = false;
    }

    private static void updateGrade(final BaseActivity activity, int grade) {
        UserBiz.getInstance().updateUserInfo(activity, null, null, grade, null, new SimpleObserver<UserInfo>() {
            @Override
            public void onNext(UserInfo info) {
                // A null answer counts as a failure and leaves the stored user untouched.
                if (info == null) {
                    activity.showToast(activity.getString(R.string.opt_fail_str));
                    return;
                }
                // The stored user is read again and only gradeNumber is copied, so its other local
                // fields are kept; when there is no stored user, nothing is saved.
                UserInfo localInfo = UserBiz.getInstance().getUserInfo((Context) activity);
                if (localInfo != null) {
                    localInfo.gradeNumber = info.gradeNumber;
                    UserBiz.getInstance().saveUserInfo(activity, localInfo);
                }
            }
        });
    }
}
