/*
 * Lets the user choose between one catalog and a whole sales pack on the settlement board.
 * initViews reads the online book and pre-product from the presenter singleton. It builds a row
 * for the catalog whose id matches the pre-product's first catalog id and a row for the pack, and
 * marks one of them selected. A SettlementTopicDirChanged event, handled on the main thread,
 * updates the pack and catalog objects obtained from the rows. The handler then asks the presenter
 * to refetch pay info and leaves the screen.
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
import net.caltarix.senior.user.event.SettlementTopicDirChanged;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.model.SettlementTopicDirBean;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.adapter.SettlementTopicDirChooseAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettlementTopicDirChooseFragment extends BaseFragment {
    /**
     * Assigned by the generated binding when createView calls ButterKnife.bind; the binding's
     * unbind sets it back to null.
     */
    @BindView(R.id.list_view)
    AdmireListView listView;
    @BindView(R.id.define_title)
    TextView titleView;

    SettlementTopicDirChooseAdapter adapter;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment machinery rather than the inflater adds the view
        // to the container.
        contentView = inflater.inflate(R.layout.fragment_settlement_topic_dir_choose, container, false);
        unbinder = ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        listView.addItemDecoration(new BaseRecyclerView.SimpleListItemDecoration(activity, 8.0F).setEdges(2));
        adapter = new SettlementTopicDirChooseAdapter();
        listView.setAdapter(adapter);

        titleView.setText(getString(R.string.select));

        SettlementBoardPresenter settlementBoardPresenter = SettlementBoardPresenter.getInstance();
        List<SettlementOnlineBookBean.SalesPacksBean> dataList = settlementBoardPresenter.getOnlineBook().salesPacks;
        // Needs the pre-product to have at least one pack with at least one catalog id; get(0)
        // throws IndexOutOfBoundsException otherwise.
        String selectCatalogId = settlementBoardPresenter.getPreProduct().salesPacks.get(0).catalogIds.get(0);

        List<SettlementTopicDirBean> topicDirList = new ArrayList<>(2);

        // Builds at most two rows: the matching catalog (when the pack has it) and, last, the whole
        // pack, as the event handler below expects.
        for (SettlementOnlineBookBean.SalesPacksBean bean : dataList){
            if (!bean.hasCatalogs()) continue;

            // Counts every catalog of this pack whose selected flag is set, whether it was set
            // just above or was already set before this screen opened.
            int selectCnt = 0;
            for (SettlementOnlineBookBean.CatalogBean catalogBean : bean.catalogs){
                if (catalogBean.catalogId.equals(selectCatalogId)){
                    SettlementTopicDirBean topicDirBean = new SettlementTopicDirBean();
                    catalogBean.selected = true;
                    topicDirBean.selected = true;
                    topicDirBean.title = catalogBean.name;
                    topicDirBean.setCurrentCatalog(catalogBean);
                    topicDirBean.totalPrice = catalogBean.price;
                    topicDirList.add(topicDirBean);
                }

                if (catalogBean.selected) selectCnt++;
            }

            SettlementTopicDirBean topicDirBean = new SettlementTopicDirBean();
            topicDirBean.title = activity.getString(R.string.has_online_hint_str, bean.countTopLevelCatalogs());
            topicDirBean.setCurrentPack(bean);
            topicDirBean.totalPrice = bean.getLeafPrice();
            topicDirList.add(topicDirBean);

            // When every catalog is selected, the pack row is selected instead. If no catalog
            // matched, the list holds only the pack row, so index 0 and the last index are the
            // same row and it ends selected. Example: 3 catalogs, 1 matching and 2 already
            // flagged, gives selectCnt 3, so the pack row is selected.
            if (selectCnt == bean.catalogs.size()){
                topicDirList.get(0).selected = false;
                topicDirList.get(topicDirList.size() - 1).selected = true;
            }

            // only the first pack with catalogs is listed
            break;
        }

        adapter.setItems(topicDirList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementTopicDirChanged(SettlementTopicDirChanged event){
        List<SettlementTopicDirBean> dataList = adapter.getItems();
        // The catalog row (row 0 when there are two) picks the single catalog, the last row picks
        // the pack. The pack call runs first, so the catalog flag set after it is the one that stands.
        if (event.topicDirPosition < dataList.size() - 1){
            dataList.get(dataList.size() - 1).getCurrentPack().setCatalogsSelected(false);
            dataList.get(0).getCurrentCatalog().selected = true;
        }else{
            dataList.get(dataList.size() - 1).getCurrentPack().setCatalogsSelected(true);
        }

        // Runs after the beans change so the refetch sees the new choice; goBack then closes this
        // fragment.
        SettlementBoardPresenter.getInstance().fetchPayInfo(activity, true);
        goBack();
    }
}
