/*
 * Lets the user choose which catalog entries to settle. The list comes from the presenter's book
 * directories, a select-all control flips the selected flag of every catalog, and
 * SettlementDirChanged events redraw one row. Each change recounts selections to update the hint,
 * the select-all state and whether ok is enabled. Pressing ok applies the choice to the presenter
 * and closes the page, and tearing down the view clears the presenter's selection.
 */
package net.caltarix.senior.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.user.event.SettlementDirChanged;
import net.caltarix.senior.user.event.SettlementDirChooseChanged;
import net.caltarix.senior.user.model.SettlementBookDirBean;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.adapter.SettlementDirChooseAdapter;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择目录
 */
public class SettlementDirChooseFragment extends BaseFragment {

    private SettlementDirChooseAdapter adapter;

    @BindView(R.id.list_view)
    AdmireListView listView;
    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.hint_view)
    TextView hintView;
    @BindView(R.id.btn_select_all_view)
    RadioButton btnSelectAllView;
    @BindView(R.id.define_btn_ok)
    TextView defineBtnOkView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_choose_dir, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        defineBtnOkView.setVisibility(View.VISIBLE);
        // ViewHelper.bindClick routes each ok click to this observer's onNext.
        ViewHelper.bindClick(defineBtnOkView, new SimpleObserver<Object>(activity) {
            @Override
            public void onNext(Object s) {
                SettlementBoardPresenter presenter = SettlementBoardPresenter.getInstance();
                // With two or more sales packs, only the catalogs are applied and
                // SettlementDirChooseChanged is posted so the sale pack page redraws; pay info is
                // not fetched here. With fewer, the sales packs are applied as well and pay info
                // is fetched again.
                if (presenter.getSalesPackCount() >= 2) {
                    // 多个小包时只通知目录选择变化
                    presenter.applyCatalogs();
                    EventBusHelper.post(new SettlementDirChooseChanged());
                } else {
                    presenter.applyCatalogs();
                    presenter.applySalesPacks();
                    presenter.fetchPayInfo(activity, true);
                }
                goBack();
            }
        });
        listView.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(activity, 8.0f).setEdges(6));
        ArrayList<SettlementBookDirBean> items = SettlementBoardPresenter.getInstance().getBookDirs();
        titleView.setText(getString(R.string.select));
        adapter = new SettlementDirChooseAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(items);
        // Sets the hint, select-all and ok states for the loaded items before any user action.
        updateSelectionState();
    }

    @OnClick(R.id.btn_select_all_layout)
    public void onBtnSelectAllViewClick(View v) {
        // The new state is the inverse of the button's current check, so each click toggles all
        // catalogs on or off.
        boolean isChecked = !btnSelectAllView.isChecked();
        btnSelectAllView.setChecked(isChecked);
        // Writes the flag on the presenter's catalog list, not on the adapter items; the rows are
        // then redrawn and the count is taken through each directory's current catalog.
        for (SettlementOnlineBookBean.CatalogBean item : SettlementBoardPresenter.getInstance().getCatalogs()) {
            item.selected = isChecked;
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    /**
     * Counts directories whose current catalog is selected. For 5 items with 3 selected, the hint
     * gets 5 and 3, select-all is unchecked and ok is enabled; with all 5 selected, select-all
     * becomes checked.
     */
    private void updateSelectionState() {
        List items = adapter.getItems();
        int selectedCount = 0;
        if (items != null) {
            for (Object obj : items) {
                SettlementBookDirBean dirBean = (SettlementBookDirBean) obj;
                SettlementOnlineBookBean.CatalogBean catalogBean = dirBean.getCurrentCatalog();
                if (catalogBean.selected) {
                    selectedCount++;
                }
            }
        }
        String hintT = activity.getString(R.string.settlement_choose_dir_hint_str, items.size(), selectedCount);
        hintView.setText(hintT);
        btnSelectAllView.setChecked(items.size() == selectedCount);

        // Ok stays disabled until at least one catalog is selected.
        defineBtnOkView.setEnabled(selectedCount > 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementDirChanged(SettlementDirChanged event) {
        // Delivered on the main thread; redraws only the row at the event's position, then
        // recounts.
        adapter.notifyItemChanged(event.dirPosition);
        updateSelectionState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view is torn down; the ok handler has already applied the choice by then.
        SettlementBoardPresenter.getInstance().clearSelection();
    }
}
