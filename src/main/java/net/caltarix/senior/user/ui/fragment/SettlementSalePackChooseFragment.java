/*
 * Lets the user choose sales packs for the settlement. The list comes from the presenter's
 * copySalesPacks. The ok button applies the packs, asks for pay info again and closes the page,
 * and tearing down the view clears the presenter's sales packs. Two handlers, delivered on the
 * main thread, redraw the list when the catalog choice or a pack's selection changes; the second
 * also enables ok only while some pack is selected.
 */
package net.caltarix.senior.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.main.ui.view.AdmireListView;
import net.caltarix.senior.main.ui.view.BaseRecyclerView;
import net.caltarix.senior.user.event.SettlementDirChooseChanged;
import net.caltarix.senior.user.event.SettlementSalePackChanged;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.adapter.SettlementSalePackChooseAdapter;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择小包
 */
public class SettlementSalePackChooseFragment extends BaseFragment {

    private SettlementSalePackChooseAdapter adapter;

    @BindView(R.id.list_view)
    AdmireListView listView;
    @BindView(R.id.define_title)
    TextView titleView;
    @BindView(R.id.define_btn_ok)
    TextView defineBtnOkView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_settlement_choose_sale_pack, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        defineBtnOkView.setVisibility(View.VISIBLE);
        ViewHelper.bindClick(defineBtnOkView, new SimpleObserver<Object>(activity) {
            @Override
            public void onNext(Object s) {
                // applySalesPacks runs before fetchPayInfo, then the page closes.
                SettlementBoardPresenter.getInstance().applySalesPacks();
                SettlementBoardPresenter.getInstance().fetchPayInfo(activity, true);
                goBack();
            }
        });
        listView.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(activity, 8.0f).setEdges(6));
        ArrayList<SettlementOnlineBookBean.SalesPacksBean> list = SettlementBoardPresenter.getInstance().copySalesPacks();
        titleView.setText(getString(R.string.select));
        adapter = new SettlementSalePackChooseAdapter();
        listView.setAdapter(adapter);
        adapter.setItems(list);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementDirChooseChanged(SettlementDirChooseChanged event) {
        // Posted by the directory page when there are two or more packs; every row is redrawn to
        // reflect the new catalogs.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementSalePackChanged(SettlementSalePackChanged event) {
        adapter.notifyDataSetChanged();
        // Counts packs whose isSelected is true; for example, 0 of 3 disables ok and 1 of 3
        // enables it.
        List items = adapter.getItems();
        int selectedCount = 0;
        if (items != null) {
            for (Object obj : items) {
                SettlementOnlineBookBean.SalesPacksBean dirBean = (SettlementOnlineBookBean.SalesPacksBean) obj;
                if (dirBean.isSelected()) {
                    selectedCount++;
                }
            }
        }
        defineBtnOkView.setEnabled(selectedCount > 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs when the view is torn down, after any ok click has applied the packs.
        SettlementBoardPresenter.getInstance().clearSalesPacks();
    }
}
