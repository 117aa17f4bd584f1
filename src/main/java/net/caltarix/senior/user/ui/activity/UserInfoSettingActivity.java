/*
 * Shows and edits the signed-in user's profile: avatar, display name, grade and a real-name card,
 * all read from the UserBiz cache. initHeadBar fills the views once the first layout pass
 * completes, and again whenever the user info changes. Tapping a row starts an action: picking a
 * photo, which is uploaded through AliYunOSSHelper and then saved as the avatar; choosing one of
 * three grades from a bottom sheet; or opening the name or real-name editors. Each successful
 * server update copies one field into the cached UserInfo and saves it back.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireImageView;
import net.caltarix.senior.main.ui.view.BottomSheetDialog;
import net.caltarix.senior.thirdparty.aliyun.AliYunOSSHelper;
import net.caltarix.senior.thirdparty.aliyun.FileUploadCallback;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.image.PhotoChoiceUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

@Route(path = "/needLogin/userInfoSetting")
public class UserInfoSettingActivity extends BaseActivity {

    public static final void openUserInfoSetting(BaseActivity aty) {
        ARouter.getInstance().build("/needLogin/userInfoSetting").navigation();
    }

    @BindView(R.id.user_head_image_view) AdmireImageView userHeadImageView;
    @BindView(R.id.nick_name_view) TextView nickNameView;
    @BindView(R.id.tv_grade) TextView tvGrade;
    @BindView(R.id.hw_group_name_view) TextView hwGroupNameView;
    /**
     * The card holding the real-name text, shown only when a real name exists.
     */
    @BindView(R.id.hw_group_info_card_layout) View hwGroupInfoCardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_setting);
        ButterKnife.bind(this);

        setHeadTitle(getString(R.string.modify_data_str));
    }

    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);
        // Runs on each onGlobalLayoutComplete call, and onChangedUserInfo reuses the same method,
        // so both paths show the same state.
        initHeadBar();
    }

    private void initHeadBar() {
        // Reads the cached user info; when it is null, every field is cleared and the card hidden,
        // so no stale values remain on screen.
        UserInfo info = UserBiz.getInstance().getUserInfo((Context) this);

        if (info != null) {
            userHeadImageView.setImage(info.headImage);
            nickNameView.setText(info.getDisplayName(this));
            hwGroupNameView.setText(info.realName);
            tvGrade.setText(info.getGradeText(this));
            // A null or empty realName hides the group card; any non-empty name makes it VISIBLE.
            if (TextUtils.isEmpty(info.realName)) {
                hwGroupInfoCardLayout.setVisibility(View.GONE);
            } else {
                hwGroupInfoCardLayout.setVisibility(View.VISIBLE);
            }
        } else {
            userHeadImageView.setImage("");
            nickNameView.setText(null);
            hwGroupNameView.setText(null);
            tvGrade.setText(null);
            hwGroupInfoCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All four rows share this handler, which dispatches on the clicked view's id; an id outside
     * the switch does nothing.
     */
    @OnClick({R.id.item_my_head_image, R.id.item_nick_name, R.id.item_online_customer_service, R.id.item_grade})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_my_head_image:
                changeHeadImage();
                break;
            case R.id.item_nick_name:
                ModifyNameActivity.start(this);
                break;
            case R.id.item_grade:
                showGradeDialog();
                break;
            // This row opens the real-name editor.
            case R.id.item_online_customer_service:
                //在线客服
                ModifyRealNameActivity.startModifyRealName(this);
                break;
            default:break;
        }
    }

    private void changeHeadImage() {
        PhotoChoiceUtil chooser = PhotoChoiceUtil.getInstance();
        // The listener is set after the chooser opens; that works because the choice arrives later
        // through onActivityResult, which forwards it to dispatchActivityResult.
        chooser.showChooser(this);
        chooser.setResultListener(new PhotoChoiceUtil.PhotoChoiceResult() {
            @Override
            public void onPhotoChosen(Uri uri, String filePath) {
                // The new picture shows at once from the local uri, before the upload finishes.
                userHeadImageView.setImage(uri);
                uploadHeadImage(uri);
            }
        });
    }

    private void uploadHeadImage(Uri uri) {
        // Uploads the file named by uri.getPath(); only the success callback is handled here.
        AliYunOSSHelper.getInstance(getApplication()).uploadFile(uri.getPath(), new FileUploadCallback() {
            @Override
            public void onUploadSuccess(String objKey) {
                // An empty object key ends the flow silently, with no server update and no toast.
                if (!TextUtils.isEmpty(objKey)) {
                    // Sends only the uploaded object key, with null or -1 in the other arguments;
                    // updateGrade is the mirror case and sends only the grade.
                    UserBiz.getInstance().updateUserInfo(UserInfoSettingActivity.this, null, null, -1, objKey, new SimpleObserver() {
                        @Override
                        public void onNext(Object value) {
                            handleUserInfo((UserInfo) value);
                        }

                        public void handleUserInfo(UserInfo info) {
                            // A null reply means the update failed, and the cache is left as it
                            // was.
                            if (info == null) {
                                showToast(getString(R.string.opt_fail_str));
                            } else {
                                // Only headImage is copied from the reply into the cached info
                                // before saving, so all other cached fields keep their local
                                // values.
                                UserInfo localInfo = UserBiz.getInstance().getUserInfo((Context) UserInfoSettingActivity.this);
                                localInfo.headImage = info.headImage;
                                UserBiz.getInstance().saveUserInfo(UserInfoSettingActivity.this, localInfo);
                                showToast(getString(R.string.opt_success_str));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a bottom sheet with three grade entries and a cancel entry; each grade entry sends
     * its own fixed grade code (10, 11 or 12) and then closes the sheet.
     */
    private void showGradeDialog(){
        final BottomSheetDialog bottomSheet = BottomSheetDialog.newInstance(this);
        BottomSheetDialog.MenuItem<Object> item1 = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object tag) {
                updateGrade(10);
                bottomSheet.dismiss();
            }
        };
        item1.title = getString(R.string.grade_1);
        item1.tag = null;
        bottomSheet.addItem(item1);
        BottomSheetDialog.MenuItem<Object> item2 = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object tag) {
                updateGrade(11);
                bottomSheet.dismiss();
            }
        };
        item2.title = getString(R.string.grade_2);
        item2.tag = null;
        bottomSheet.addItem(item2);
        BottomSheetDialog.MenuItem<Object> item3 = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object tag) {
                updateGrade(12);
                bottomSheet.dismiss();
            }
        };
        item3.title = getString(R.string.grade_3);
        item3.tag = null;
        bottomSheet.addItem(item3);
        // Cancel only dismisses the sheet; it gets its own text color and is bound as the separate
        // bottom item rather than added to the list.
        BottomSheetDialog.MenuItem<Object> cancelItem = new BottomSheetDialog.MenuItem<Object>() {
            @Override
            public void onSelected(Object tag) {
                bottomSheet.dismiss();
            }
        };
        cancelItem.title = getString(R.string.cancel);
        cancelItem.textColor = Color.parseColor("#A0ABB5");
        bottomSheet.bindBottomItem(cancelItem);
        bottomSheet.show(getSupportFragmentManager(), "");
    }

    /**
     * Asks the server to change only the grade; on success the returned gradeNumber replaces the
     * cached one and the cache is saved, while a null reply shows a failure toast.
     */
    private void updateGrade(final int grade){
        UserBiz.getInstance().updateUserInfo(UserInfoSettingActivity.this, null, null, grade, null, new SimpleObserver() {
            @Override
            public void onNext(Object value) {
                handleUserInfo((UserInfo) value);
            }

            public void handleUserInfo(UserInfo info) {
                if (info == null) {
                    showToast(getString(R.string.opt_fail_str));
                } else {
                    UserInfo localInfo = UserBiz.getInstance().getUserInfo((Context) UserInfoSettingActivity.this);
                    localInfo.gradeNumber = info.gradeNumber;
                    UserBiz.getInstance().saveUserInfo(UserInfoSettingActivity.this, localInfo);
                    showToast(getString(R.string.opt_success_str));
                }
            }
        });
    }

    @Override
    public void onChangedUserInfo(UserInfo user) {
        initHeadBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to PhotoChoiceUtil, so the photo choice can reach the listener set
        // in changeHeadImage.
        PhotoChoiceUtil.getInstance().dispatchActivityResult(this, requestCode, resultCode, data);
    }

}
