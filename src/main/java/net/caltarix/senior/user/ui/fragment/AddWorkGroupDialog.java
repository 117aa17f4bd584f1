/*
 * Shows a dialog for joining a work group by a six-character code, and also asks for a real name
 * when the stored user info has none. When the view is created it reads the user info and shows
 * either a name input or the known name. Every text change in the two inputs rechecks whether the
 * OK button is enabled. OK sends the code and name through WorkGroupBiz while a loading dialog is
 * shown. If the response succeeds and its data has joined set to true, it posts a
 * WorkGroupCountChanged event, shows a toast, calls the Callback and dismisses, and dismissing
 * clears both inputs.
 */
package net.caltarix.senior.user.ui.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.biz.WorkGroupBiz;
import net.caltarix.senior.user.event.WorkGroupCountChanged;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class AddWorkGroupDialog extends DialogFragment {
    Unbinder unbinder;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.et_work_group_num)
    EditText etWorkGroupNum;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.line_name)
    View lineName;
    @BindView(R.id.tv_name_tips)
    TextView tvNameTips;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.add_card)
    CardView addCard;

    /**
     * Loaded in refreshNameField and read by updateOkEnabled and submit, so both of those need
     * onCreateView to have run first.
     */
    private UserInfo userInfo;
    /**
     * Passed to the dialog in onStart. It stays false here, so taps outside the dialog do not
     * close it.
     */
    private boolean canceledOnTouchOutside = false;
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_add_work_group, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        // Requested before the content is shown so the dialog has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        refreshNameField();

        return contentView;
    }

    private void refreshNameField() {
        userInfo = UserBiz.getInstance().getUserInfo(getActivity());

        // An empty or null realName means the user must type a name. Otherwise the stored name is
        // shown beside the label, and the input and its divider line are hidden.
        if (TextUtils.isEmpty(userInfo.realName)) {
            etName.setVisibility(View.VISIBLE);
            lineName.setVisibility(View.VISIBLE);
            tvName.setText(R.string.name_str);
            tvNameTips.setText(R.string.name_tips1);
        } else {
            etName.setVisibility(View.GONE);
            lineName.setVisibility(View.GONE);
            // Produces the label text followed by two spaces and the stored name.
            StringBuilder sb = new StringBuilder(getString(R.string.name_str)).append("  " + userInfo.realName);
            tvName.setText(sb.toString());
            tvNameTips.setText(R.string.name_tips2);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The views may already be unbound when the dismiss arrives, so the inputs are cleared
        // only while the binding still holds.
        if (null != etWorkGroupNum) {
            etWorkGroupNum.setText("");
            etName.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references and listeners so the fragment does not keep the destroyed
        // view hierarchy.
        unbinder.unbind();
    }

    /**
     * Both inputs share this callback. The Editable argument is ignored and the whole state is
     * rechecked.
     */
    @OnTextChanged(value = {R.id.et_work_group_num, R.id.et_name}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        updateOkEnabled();
    }

    @OnClick({R.id.iv_close, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_ok:
                submit();
                break;
        }
    }

    private void updateOkEnabled() {
        if (TextUtils.isEmpty(userInfo.realName)) {
            // With no stored name, OK needs exactly six characters in the code and a name with at
            // least one non-space character. For example, code 123456 with a name of three spaces
            // stays disabled, and code 12345 stays disabled whatever the name.
            tvOk.setEnabled(6 == etWorkGroupNum.getText().length() && etName.getText().toString().trim().length() > 0);
        } else {
            // With a stored name only the code matters: it must be exactly six characters long.
            tvOk.setEnabled(6 == etWorkGroupNum.getText().length());
        }
    }

    private void submit() {
        String workGroupCode = etWorkGroupNum.getText().toString();
        // The typed name is used only when no name is stored. It is trimmed, as in the enable
        // check.
        String realName = TextUtils.isEmpty(userInfo.realName) ? etName.getText().toString().trim() : userInfo.realName;

        final BaseActivity activity = (BaseActivity) getActivity();
        // Shown here and hidden again in both the result path and the error path below.
        activity.showLoadingDialog();

        WorkGroupBiz.getInstance().joinByIdentityNo(activity, workGroupCode, realName, new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                // The response is cast to HttpOptMessage once here and handled below.
                handleResult((HttpRequester.HttpOptMessage) o);
            }

            public void handleResult(HttpRequester.HttpOptMessage m) {
                super.onNext(m);

                activity.hideLoadingDialog();

                // A failed response goes to the activity's shared handler, and the dialog stays
                // open.
                if (!m.isSuccess()) {
                    activity.handleHttpMessage(m);
                    return;
                }

                if (null == m.data)
                    return;

                try {
                    // Reads data.joined. A missing field, data that is not an object, or a value
                    // that is not a boolean throws into the catch below, and the dialog stays
                    // open.
                    boolean joined = m.data.getAsJsonObject().get("joined").getAsBoolean();
                    if (!joined)
                        return;

                    EventBusHelper.post(new WorkGroupCountChanged());
                    activity.showToast(AddWorkGroupDialog.this.getString(R.string.joined_work_group));
                    if (null != callback)
                        callback.onSuccess();

                    // Dismissed last, after the callback, and dismissing also clears the inputs
                    // through onDismiss.
                    AddWorkGroupDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                activity.hideLoadingDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the screen behind the dialog to 30 percent.
        params.dimAmount = 0.3f;
        window.setAttributes(params);

        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            // The width is the display width minus ScreenUtil.dpToPx of 56, and the height wraps
            // the content. If that call returns 168, a 1080 px wide display gives a 912 px wide
            // dialog.
            dialog.getWindow().setLayout(width - ScreenUtil.dpToPx(getActivity(), 56f), WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns an InnerDialog so the dialog uses the Theme_dialog style.
        return new InnerDialog(getActivity());
    }

    /**
     * Called once the server reports the group as joined, just before the dialog closes.
     */
    public interface Callback {
        void onSuccess();
    }

    private class InnerDialog extends Dialog {

        public InnerDialog(Context context) {
            super(context, R.style.Theme_dialog);
        }

    }

}
