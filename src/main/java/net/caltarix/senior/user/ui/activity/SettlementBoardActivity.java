/*
 * Hosts a full-screen settlement and recharge panel for a PreProductBean passed in the intent,
 * sliding in from the bottom and out again on finish. onCreate fills the shared
 * SettlementBoardPresenter with payment methods, the product, the restored payment method and this
 * view before showing SettlementBoardFragment. It also creates a RechargePaymentHelper whose
 * success callback submits the payment through the presenter. The helper follows the lifecycle
 * (attach on resume, pause on pause, destroy on destroy) and also receives new intents and QQ pay
 * responses. A directory-choose event loads catalog dirs and stacks a second fragment, which
 * goBack pops before it finishes.
 */
package net.caltarix.senior.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import java.util.ArrayList;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.thirdparty.paycenter.RechargePaymentHelper;
import net.caltarix.senior.user.event.SettlementOpenDirChooseMessage;
import net.caltarix.senior.user.model.PreProductBean;
import net.caltarix.senior.user.model.SettlementBookDirBean;
import net.caltarix.senior.user.presenter.SettlementBoardPresenter;
import net.caltarix.senior.user.ui.fragment.SettlementBoardFragment;
import net.caltarix.senior.user.ui.fragment.SettlementDirChooseFragment;
import net.caltarix.senior.user.ui.view.ISettlementRechargeView;
import net.caltarix.senior.util.IntentKey;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值对话
 */
@Route(path = "/needLogin/settlementBoard", group = "needLogin")
public class SettlementBoardActivity extends BaseActivity implements IOpenApiListener, ISettlementRechargeView {

    private RechargePaymentHelper paymentHelper;
    public static void startSettlement(BaseActivity activity, PreProductBean product) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(IntentKey.dataKey, product);
        ARouter.getInstance().build("/needLogin/settlementBoard", "needLogin").with(bundle).navigation();
    }

    /**
     * Builds a minimal product holding one sales pack: typeId 5 becomes the type string "5", and
     * addFrom is fixed at -1.
     */
    public static void startSettlementForProduct(BaseActivity activity, final String productId, final int typeId, final int sourcePoint) {
        PreProductBean product = new PreProductBean();
        product.productId = productId;
        product.salesPacks = new ArrayList<>(1);
        PreProductBean.SalePack item = new PreProductBean.SalePack();
        item.salesPackType = "" + typeId;
        product.salesPacks.add(item);
        product.sourcePoint = sourcePoint;
        product.addFrom = -1;
        startSettlement(activity, product);
    }

    private PreProductBean product;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the panel slides in from the bottom; finish plays the
        // reverse animation.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.none);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement_board_layout);
        // Forces the window to fill the screen in both directions, so taps on the root view around
        // the panel can close it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra(IntentKey.dataKey)) {
            product = (PreProductBean) intent.getParcelableExtra(IntentKey.dataKey);
        }
        // With no extra, an empty product is used, so the presenter always receives a non-null
        // product.
        if(product == null) {
            product = new PreProductBean();
        }

        // All presenter setup runs before replaceFragment adds the board fragment.
        SettlementBoardPresenter.getInstance().loadPaymentMethods(this);
        SettlementBoardPresenter.getInstance().setNeedsRefresh(true);
        SettlementBoardPresenter.getInstance().setPreProduct(product);

        SettlementBoardPresenter.getInstance().restorePaymentMethod(this);

        SettlementBoardPresenter.getInstance().setRechargeView(this);
        replaceFragment(R.id.opt_board_view, new SettlementBoardFragment());


        paymentHelper = new RechargePaymentHelper(this, new RechargePaymentHelper.OptListener() {
            @Override
            public void onSuccess() {
                SettlementBoardPresenter.getInstance().submitPayment(SettlementBoardActivity.this, false);
            }

            @Override
            public void onDismiss2() {
                SettlementBoardPresenter.getInstance().hideLoading();
            }
        });
        // The launching intent is handled here and later intents in onNewIntent, so the helper
        // sees both.
        paymentHelper.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter singleton is reset on each destroy; the helper is then nulled, which the
        // null checks in onNewIntent and onOpenResponse test for.
        SettlementBoardPresenter.resetInstance();
        paymentHelper.destroy();
        paymentHelper = null;
    }

    /**
     * The root view surrounds the panel, so tapping outside it closes the activity.
     */
    @OnClick(R.id.settlement_root_view)
    public void onOutSideViewClicked() {
        finish();
    }

    @Override
    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        // When the directory-choose fragment is on the back stack it is popped first; only with an
        // empty stack does back close the activity.
        if(fm != null && fm.getBackStackEntryCount() >= 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit slide-out replaces the default transition.
        overridePendingTransition(R.anim.none, R.anim.push_bottom_out);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementOpenDirChooseMessage(SettlementOpenDirChooseMessage eventMessage) {
        SettlementBoardPresenter.getInstance().loadCatalogDirs(eventMessage.salesPack, new SimpleObserver<ArrayList<SettlementBookDirBean>>(this) {
            @Override
            public void onNext(ArrayList<SettlementBookDirBean> dirs) {
                // The fragment is added only after the dirs have loaded, and onto the back stack
                // so goBack can pop it.
                addFragment(R.id.opt_board_view, new SettlementDirChooseFragment(), true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        paymentHelper.attach();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paymentHelper.pause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launching one.
        setIntent(intent);
        if(paymentHelper != null) {
            paymentHelper.handleIntent(intent, this);
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        if(paymentHelper != null) {
            // QQ pay responses are forwarded to the helper's QQ wallet pay manager.
            paymentHelper.qqWalletPayManager.handleResponse(baseResponse);
        }
    }

    @Override
    public void updateBalance(int paymentMethod, int delta) {
        // 将支付方式编号转换为支付渠道编号
        switch (paymentMethod) {
            // Method 1 maps to channel 2 and method 2 to channel 1, while 3 stays 3; any other
            // method skips setChannelOption.
            case 1:
                paymentHelper.setChannelOption(2, delta);
                break;
            case 2:
                paymentHelper.setChannelOption(1, delta);
                break;
            case 3:
                paymentHelper.setChannelOption(3, delta);
                break;
            default:
                break;
        }
        // Loading is shown after every call, mapped or not; the helper's onDismiss2 callback hides
        // it through the presenter.
        SettlementBoardPresenter.getInstance().showLoading();
    }

}
