/*
 * Shows an objective-review result page with an icon, a title, a continue button and a back
 * button, all bound through ButterKnife in createView. Once layout is ready, the continue button
 * asks the ObjectiveAnalysisPresenter singleton to refresh its view, and the back button returns
 * through activity.goBack. Subclasses reuse this layout. After calling super.onLayoutReady they
 * restyle the same views and bind new click actions to the same buttons.
 */
package net.caltarix.senior.tablereader.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.caltarix.senior.BaseFragment;
import net.caltarix.senior.R;
import net.caltarix.senior.tablereader.presenter.ObjectiveAnalysisPresenter;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class ObjectiveIncompleteFragment extends BaseFragment {
    @BindView(R.id.continue_recognize)
    TextView continueRecognizeBtn;

    @BindView(R.id.icon_view)
    ImageView iconView;

    @BindView(R.id.title_view)
    TextView titleView;

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_incomplete, container, false);
        // The returned Unbinder goes into the inherited unbinder field. Its unbind() nulls every
        // bound field, so these views are usable only between this call and that release.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onLayoutReady() {
        super.onLayoutReady();

        ViewHelper.consumeTouch(contentView.findViewById(R.id.load_board_view));
        ViewHelper.bindClick(continueRecognizeBtn, new SimpleObserver<Object>() {
            @Override
            public void onNext(Object o) {
                ObjectiveAnalysisPresenter.getInstance().refreshView();
            }
        });
    }

    @Override
    protected boolean needsStatusBarPadding() {
        return false;
    }

    @OnClick({R.id.back_to_home})
    public void onBtnClick(View v) {
        // The id check matches the single id in @OnClick and keeps this method correct if more ids
        // are added to the annotation.
        if(v.getId() == R.id.back_to_home) {
            activity.goBack();
        }
    }

    /**
     * This field is bound like the others even though it is declared last. Subclasses relabel this
     * button and attach their own click action to it.
     */
    @BindView(R.id.back_to_home)
    TextView backToHome;
}
