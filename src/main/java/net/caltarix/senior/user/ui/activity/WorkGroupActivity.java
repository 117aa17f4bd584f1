/*
 * Lists the user's work groups and lets the user add, share, leave or exit one. loadWorkGroups
 * fetches the list behind a loading dialog, copies it into workGroups, and either shows it through
 * the adapter or shows the empty card. The adapter calls back with two kinds of entries: active
 * ones open a share sheet, and leave ones are sent for leave confirmation and removed in place on
 * success. Adding a group through the dialog, or exiting one from the share sheet, reloads the
 * whole list.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.main.ui.view.HeadBarSimpleView;
import net.caltarix.senior.main.ui.view.OperationFragmentDialog;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.thirdparty.sharesdk.ShareHelper;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.biz.WorkGroupBiz;
import net.caltarix.senior.user.event.WorkGroupCountChanged;
import net.caltarix.senior.user.model.ActiveGroupInfo;
import net.caltarix.senior.user.model.LeaveGroupInfo;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.adapter.WorkGroupListAdapter;
import net.caltarix.senior.user.ui.fragment.AddWorkGroupDialog;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;
import net.caltarix.senior.util.telephone.TelephoneUtil;

@Route(path = "/workGroup/workGroupList", group = "needLogin")
public class WorkGroupActivity extends BaseActivity {

    public static final void openWorkGroupList(BaseActivity aty) {
        // The group argument must match the group in @Route, or ARouter finds no target for this
        // path.
        ARouter.getInstance().build("/workGroup/workGroupList", "needLogin").navigation();
    }

    @BindView(R.id.card_empty) CardView cardEmpty;
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.lv_work_group) AdmireListView lvWorkGroup;
    @BindString(R.string.work_group_str) String workGroupStr;
    HeadBarSimpleView headBar;
    private WorkGroupListAdapter adapter;
    /**
     * The backing list for the adapter; refreshWorkGroupList hands this same object to it once, so
     * later loads clear and refill it in place instead of replacing it.
     */
    private ArrayList<Object> workGroups = new ArrayList<>();
    /**
     * One dialog instance is reused for every add, and its callback is set again each time it is
     * shown.
     */
    private AddWorkGroupDialog addDialog = new AddWorkGroupDialog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group);
        ButterKnife.bind(this);

        initHeadBar();

        loadWorkGroups();
    }


    private void initHeadBar() {
        headBar = (HeadBarSimpleView) getHeadBar();
        ImageView iv = (ImageView) headBar.findViewById(R.id.define_btn_menu);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.icon_group_add);
        // Converts 13dp to pixels for this screen and pads the menu icon equally on all four
        // sides.
        int p = ScreenUtil.dpToPx(this, 13.0F);
        iv.setPadding(p, p, p, p);
        // Gives the head bar a transparent background and hides its divider line; the title is
        // attached to the app bar later, in onGlobalLayoutComplete.
        headBar.setHeadBackgroundColor(Color.TRANSPARENT);
        headBar.findViewById(R.id.define_header_span_line).setVisibility(View.GONE);
        headBar.setClickListener(new int[]{R.id.define_btn_menu}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddWorkGroupDialog();
                // Logs the group_add analytics event only for the head-bar button, not for the
                // tv_add button.
                UmengEventConst.logEvent(WorkGroupActivity.this, "group_add");
            }
        });
    }

    @Override
    public void onGlobalLayoutComplete(View contentView) {
        super.onGlobalLayoutComplete(contentView);
        // Links workGroupStr as the title between the app bar and the head bar once BaseActivity
        // reports that layout is complete.
        ViewHelper.bindTitleToAppBar(appBarLayout, headBar, workGroupStr);
    }

    @OnClick(R.id.tv_add)
    public void onViewClicked() {
        showAddWorkGroupDialog();
    }

    private void showAddWorkGroupDialog() {
        // On a successful add, the list is reloaded and user info is refreshed with a plain
        // SimpleObserver, which has no handling of its own here.
        addDialog.setCallback(new AddWorkGroupDialog.Callback() {
            @Override
            public void onSuccess() {
                loadWorkGroups();
                UserBiz.getInstance().refreshUserInfo(WorkGroupActivity.this, new SimpleObserver<UserInfo>());
            }
        });
        addDialog.show(getFragmentManager(), "");
    }

    private void loadWorkGroups() {
        // Both the success path and the error path hide this loading dialog again.
        showLoadingDialog();
        WorkGroupBiz.getInstance().getWorkGroupList(this, new SimpleObserver(this) {
            @Override
            public void onNext(Object value) {
                handleWorkGroups((List<Object>) value);
            }

            public void handleWorkGroups(List<Object> groups) {
                // Calls SimpleObserver's own onNext first, since this method is reached from the
                // overriding onNext.
                super.onNext(groups);
                hideLoadingDialog();
                // Only a non-empty reply replaces the contents; a null or empty reply keeps the
                // old list data but hides the list and shows the empty card.
                if (groups != null && groups.size() > 0) {
                    workGroups.clear();
                    workGroups.addAll(groups);
                    cardEmpty.setVisibility(View.GONE);
                    lvWorkGroup.setVisibility(View.VISIBLE);
                    refreshWorkGroupList();
                } else {
                    cardEmpty.setVisibility(View.VISIBLE);
                    lvWorkGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingDialog();
            }
        });
    }

    /**
     * The first call creates the adapter, configures the list and attaches the click listener;
     * every later call only notifies, relying on workGroups having been changed in place.
     */
    private void refreshWorkGroupList() {
        if (adapter == null) {
            adapter = new WorkGroupListAdapter(this);
            lvWorkGroup.setHasFixedSize(true);
            lvWorkGroup.setItemAnimator(new DefaultItemAnimator());
            adapter.setItems(workGroups);
            adapter.setListener(new WorkGroupListAdapter.OptListener() {
                @Override
                public void onActiveItemClick(ActiveGroupInfo info, int position) {
                    showShareDialog(info);
                }

                @Override
                public void onLeaveItemClick(LeaveGroupInfo info, int position) {
                    leaveGroupAt(info, position);
                }
            });
            lvWorkGroup.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows no loading dialog. On success, the entry at position is removed and the removal is
     * animated; for example, removing position 0 from a one-item list leaves size 0, and the empty
     * card replaces the list.
     */
    private void leaveGroupAt(final LeaveGroupInfo info, final int position) {
        WorkGroupBiz.getInstance().confirmLeaveWorkGroup(this, info.groupId, new SimpleObserver() {
            @Override
            public void onNext(Object value) {
                handleLeaveResult((HttpRequester.HttpOptMessage)value, position);
            }

            public void handleLeaveResult(HttpRequester.HttpOptMessage message, int position) {
                super.onNext(message);
                if (message.isSuccess()) {
                    // workGroups is changed first, and then the adapter is told which index went;
                    // the position is the one captured when the item was clicked.
                    workGroups.remove(position);
                    adapter.notifyItemRemoved(position);
                    if (workGroups.size() == 0) {
                        cardEmpty.setVisibility(View.VISIBLE);
                        lvWorkGroup.setVisibility(View.GONE);
                    }
                } else {
                    // A failed reply is passed to handleHttpMessage, and the list stays unchanged.
                    handleHttpMessage(message);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void showShareDialog(final ActiveGroupInfo info) {
        final OperationFragmentDialog dialog = OperationFragmentDialog.newInstance().setWidthRatio(1).inflateContent(this, R.layout.work_group_share_layout);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setCancelableOption(true);

        final String title = info.fullname;
        // The share text embeds the group number and the teacher's real name, so info.teacher must
        // not be null here.
        final String content = "输入作业组号" + info.identityNo + "，加入" + info.teacher.realName + "老师的作业组，交作业更方便。";

        // One listener serves all five buttons; cancel_btn has no case and only reaches the
        // dismiss below.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_to_wechat:
                        ShareHelper.getInstance(WorkGroupActivity.this).shareToWechat(title, content,
                                "http://cdn.example/share-logo.png", "https://app.example");
                        break;
                    case R.id.share_to_qq:
                        ShareHelper.getInstance(WorkGroupActivity.this).shareToQq(title, content,
                                "http://cdn.example/share-logo.png", "https://app.example");
                        break;
                    case R.id.copy_num_btn:
                        TelephoneUtil.copyToClipboard(WorkGroupActivity.this, String.valueOf(info.identityNo));
                        showToast("已复制作业组号");
                        break;
                    case R.id.iv_exit:
                        // Opens the exit confirmation; the share dialog is dismissed right after,
                        // so the confirmation stands alone.
                        confirmExit(info);
                        break;
                }
                // Every button, whether it has a case or not, closes the share dialog.
                dialog.dismiss();
            }
        };

        dialog.findContentViewById(R.id.share_to_wechat).setOnClickListener(clickListener);
        dialog.findContentViewById(R.id.share_to_qq).setOnClickListener(clickListener);
        dialog.findContentViewById(R.id.copy_num_btn).setOnClickListener(clickListener);
        dialog.findContentViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        dialog.findContentViewById(R.id.iv_exit).setOnClickListener(clickListener);

        TextView nameView = (TextView) dialog.findContentViewById(R.id.tv_work_group_title);
        nameView.setText(info.fullname);

        // identityNo is turned into text with String.valueOf, both for display and for copying.
        TextView numView = (TextView) dialog.findContentViewById(R.id.tv_work_group_num);
        numView.setText(String.valueOf(info.identityNo));
        dialog.show(this.getSupportFragmentManager(), null);
    }

    /**
     * Asks for confirmation with a warning naming the group; only the positive button starts the
     * exit request, since the negative listener is null.
     */
    private void confirmExit(final ActiveGroupInfo info) {
        String title = getString(R.string.exit_work_group_str);
        String message = getString(R.string.exit_work_group_warring, info.fullname);
        String rightText = getString(R.string.exit_str);
        String negativeText = getString(R.string.cancel);

        CustomDialog2.showTextDialog(this, title, message, rightText, negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog();
                        WorkGroupBiz.getInstance().exitWorkGroup(WorkGroupActivity.this, info.groupId, new SimpleObserver() {
                            @Override
                            public void onNext(Object value) {
                                handleExitResult((HttpRequester.HttpOptMessage)value);
                            }

                            public void handleExitResult(HttpRequester.HttpOptMessage message) {
                                super.onNext(message);
                                hideLoadingDialog();
                                // On success the whole list is reloaded rather than edited in
                                // place, and a WorkGroupCountChanged event is posted for other
                                // listeners on the event bus.
                                if (message.isSuccess()) {
                                    showToast("已退出");
                                    loadWorkGroups();
                                    EventBusHelper.post(new WorkGroupCountChanged());
                                } else {
                                    handleHttpMessage(message);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                hideLoadingDialog();
                            }
                        });
                    }
                }, null, false);
    }

}
