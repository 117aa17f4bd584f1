/*
 * Lets the user pick one of three external payment channels (WeChat, Alipay, QQ wallet) for an
 * order passed in through the launching Intent, then starts payment through the matching shared
 * manager instance. onCreate reads the order, preselects WeChat and installs one callback on each
 * manager. onResume hands each manager this activity, and onDestroy resets their completion state.
 * Each manager reports back through onTimeout, onCode or onFailure: a timeout raises a paying
 * dialog, certain failure codes also trigger a server-side status query, and every success or
 * failure callback ends in onPayResult. onPayResult either asks the server to verify the order or
 * shows success or failure directly.
 */
package net.caltarix.senior.thirdparty.paycenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.paycenter.bean.OutsidePayInfoBean;
import net.caltarix.senior.thirdparty.paycenter.biz.GoodsBiz;
import net.caltarix.senior.thirdparty.paycenter.payment.AbstractPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.alipay.OutsideAlipayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.qqwallet.OutsideQQWalletPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.weixinpay.OutsideWeiXinPayManager;
import net.caltarix.senior.user.biz.MyAccountBiz;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class OutsidePayActivity extends BaseActivity {

    @BindView(R.id.iv_wetchat)
    ImageView ivWetchat;

    @BindView(R.id.rb_wechat)
    RadioButton rbWechat;

    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;

    @BindView(R.id.rb_alipay)
    RadioButton rbAlipay;

    @BindView(R.id.iv_qq)
    ImageView ivQQ;

    @BindView(R.id.rb_qq)
    RadioButton rbQQ;

    @BindView(R.id.tv_ok)
    TextView tvOk;

    @BindView(R.id.tv_pay_value)
    TextView tvPayValue;

    @BindView(R.id.rl_wechat_pay)
    RelativeLayout rlWechatPay;

    @BindView(R.id.rl_alipay)
    RelativeLayout rlAlipay;

    @BindView(R.id.rl_qq)
    RelativeLayout rlQQ;


    private int pendingType = -1;

    private int lastType = -1;

    /**
     * Selected channel: 0 means none and keeps OK disabled; 1 is Alipay, 2 is WeChat and 3 is QQ
     * wallet, as set by onViewClicked and dispatched by submitPay.
     */
    private int payType = 0;

    /**
     * Kept so a new paying dialog replaces the previous one instead of stacking, and so it can be
     * closed on a result or on destroy.
     */
    private CustomDialog2 payingDialog;

    /**
     * Stays null when the Intent lacks the "outside_pay_info" extra; submitPay then does nothing
     * and the amount text is left unset.
     */
    private OutsidePayInfoBean payInfo;

    /**
     * These fields are the same shared instance objects that submitPay reaches directly through
     * each class's instance field.
     */
    private OutsideWeiXinPayManager wechatManager = OutsideWeiXinPayManager.instance;

    private OutsideAlipayManager alipayManager = OutsideAlipayManager.instance;

    private OutsideQQWalletPayManager qqWalletManager = OutsideQQWalletPayManager.instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_pay);
        ButterKnife.bind(this);
        // Must run before initPayViews(), which reads payInfo to show the amount.
        initHeadBar();
        initPayViews();
        bindAlipayCallback();
        bindWeixinCallback();
        bindQQCallback();
    }

    /**
     * Each row sets payType and checks only its own radio button, so the three behave as a
     * single-choice group; refreshOkButton then enables OK because payType is nonzero.
     */
    @OnClick({R.id.rl_wechat_pay, R.id.rl_alipay, R.id.rl_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.rl_wechat_pay:
                payType = 2;
                rbAlipay.setChecked(false);
                rbQQ.setChecked(false);
                rbWechat.setChecked(true);
                refreshOkButton();
                break;

            case R.id.rl_alipay:
                payType = 1;
                rbAlipay.setChecked(true);
                rbWechat.setChecked(false);
                rbQQ.setChecked(false);
                refreshOkButton();
                break;

            case R.id.rl_qq:
                payType = 3;
                rbAlipay.setChecked(false);
                rbWechat.setChecked(false);
                rbQQ.setChecked(true);
                refreshOkButton();
                break;

        }
    }

    private void initHeadBar() {
        Intent it = getIntent();
        // Without this extra payInfo remains null, which the later null checks rely on.
        if (it.hasExtra("outside_pay_info")) {
            payInfo = it.getParcelableExtra("outside_pay_info");
        }
    }

    private void initPayViews() {
        setHeadTitle(getString(R.string.pay_str));
        // OK clicks arrive through a SimpleObserver, and each emitted click calls submitPay.
        ViewHelper.setOnClick(tvOk, new SimpleObserver(this) {
            @Override
            public void onNext(Object o) {
                super.onNext(o);
                submitPay();
            }
        });

        // WeChat is preselected (payType 2), so OK is enabled from the start and a payment can be
        // submitted without touching a row.
        payType = 2;
        rbAlipay.setChecked(false);
        rbQQ.setChecked(false);
        rbWechat.setChecked(true);
        refreshOkButton();

        if (payInfo != null) {
            tvPayValue.setText(payInfo.getDisplayAmount());
        }

    }


    private void refreshOkButton() {
        // Only payType 0 disables OK; for example, payType 3 enables it.
        tvOk.setEnabled(payType != 0);
    }


    /**
     * 提交充值
     */
    private void submitPay() {
        // With no order info, a tap on OK does nothing, with no message.
        if (payInfo == null) return;
        if (1 == payType) {      //支付宝支付
            OutsideAlipayManager.instance.payOutside(payInfo);
        } else if (2 == payType) {//微信支付
            // WeChat needs its app installed; otherwise only a toast is shown and no payment
            // starts.
            if (OutsideWeiXinPayManager.instance.isWxAppInstalled()) {
                OutsideWeiXinPayManager.instance.startPay(payInfo);
            } else {
                ToastHelper.show(this, getString(R.string.wechat_install_tips));
            }
        } else if (3 == payType) {//QQ支付
            //安装了QQ，才能使用qq钱包支付
            if (!OutsideQQWalletPayManager.instance.isSupported()) {
                ToastHelper.show(this, getString(R.string.qq_not_install_tips));
                return;
            }

            //判断qq版本是否支持qq钱包支付
            if (!OutsideQQWalletPayManager.instance.isPaySupported()) {
                ToastHelper.show(this, getString(R.string.qqwallet_not_support_tips));
                return;
            }

            //开始QQ钱包支付
            OutsideQQWalletPayManager.instance.pay(payInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only once, so the shared managers hold this activity before
        // submitPay can start a payment.
        MyAccountBiz.getInstance().refreshCoinBalance(this);

        alipayManager.setActivity(this);
        wechatManager.initApi(this);
        qqWalletManager.init(this);

        // WeChat's timeout is scheduled on resume, while Alipay's is scheduled on pause at the
        // line below; when a manager times out, its callback shows the paying dialog.
        wechatManager.scheduleTimeout();

        //把qq支付管理器注入到全局
        ((AppSenior)getApplication()).payManager = qqWalletManager;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alipay's timer starts when this activity leaves the foreground.
        alipayManager.scheduleTimeout();
        hideSoftKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The managers are static shared instances that stay alive after this activity, so their
        // completion state is cleared here for the next payment screen.
        alipayManager.resetCompleted();
        wechatManager.resetCompleted();
        qqWalletManager.resetCompleted();

        if (payingDialog != null)
            payingDialog.dismiss();
    }


    /**
     * The dialog cannot be dismissed by touching outside it; its only button calls notifyCancelled
     * on the manager whose timeout raised it.
     */
    private void showPayingDialog(final AbstractPayManager manager) {
        CustomDialog2.Builder builder = new CustomDialog2.Builder(OutsidePayActivity.this);
        builder.setTitle(R.string.warm_prompt_str);
        builder.setMessage(R.string.paying_tips);

        builder.setNegativeButton(R.string.good, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                manager.notifyCancelled();
            }
        });

        // Dismisses any earlier dialog first, so only the one stored in payingDialog can still be
        // showing.
        if (payingDialog != null) {
            payingDialog.dismiss();
        }
        payingDialog = builder.create();
        payingDialog.setCanceledOnTouchOutside(false);
        payingDialog.show();
    }

    private void queryPayStatus(String orderId) {
        // Runs notifyClientBack on an io thread with the captured orderId and delivers its String
        // result on the main thread.
        Observable.just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return GoodsBiz.getInstance().notifyClientBack(OutsidePayActivity.this, orderId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver(this) {
                    @Override
                    public void onNext(Object o) {
                        // The result is only passed to SimpleObserver.onNext; nothing on this
                        // screen changes.
                        onResult((String) o);
                    }

                    private void onResult(String s) {
                        super.onNext(s);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 支付回调
    ///////////////////////////////////////////////////////////////////////////

    private void bindAlipayCallback() {
        alipayManager.setCallback(new AbstractPayManager.Callback() {
            @Override
            public void onTimeout() {
                showPayingDialog(alipayManager);
            }

            @Override
            public void onCode(int code) {
                LogUtil.info("支付宝付款成功!!!" + code);
                onPayResult(true, code, alipayManager.getOrderId());
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.info("支付宝付款失败!!!" + code + " - " + message);
                // Code 6001 also starts a status query, and -103 shows the manager's message;
                // onPayResult still runs afterward for every failure code.
                if (code == 6001) {
                    queryPayStatus(alipayManager.getOrderId());
                }
                if (code == -103) {
                    ToastHelper.show(OutsidePayActivity.this, message);
                }
                onPayResult(false, code, alipayManager.getOrderId());
            }
        });
    }


    private void bindWeixinCallback() {
        wechatManager.setCallback(new AbstractPayManager.Callback() {
            @Override
            public void onTimeout() {
                showPayingDialog(wechatManager);
            }

            @Override
            public void onCode(int code) {
                LogUtil.info("微信付款成功!!!" + code);
                onPayResult(true, code, wechatManager.getOrderId());
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.info("微信付款失败!!!" + code + " - " + message);
                // Same routing as the Alipay callback, but here the status query is triggered by
                // code -2.
                if (code == -2) {
                    queryPayStatus(wechatManager.getOrderId());
                }
                if (code == -103) {
                    ToastHelper.show(OutsidePayActivity.this, message);
                }
                onPayResult(false, code, wechatManager.getOrderId());
            }
        });
    }


    private void bindQQCallback() {
        qqWalletManager.setCallback(new AbstractPayManager.Callback() {
            @Override
            public void onTimeout() {
                showPayingDialog(qqWalletManager);
            }

            @Override
            public void onCode(int code) {
                LogUtil.info("QQ付款成功!!!" + code);
                onPayResult(true, code, qqWalletManager.getOrderId());
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.info("QQ付款失败!!!" + code + " - " + message);
                // Same routing again, but for QQ wallet the status query is triggered by code -1.
                if (code == -1) {
                    queryPayStatus(qqWalletManager.getOrderId());
                }
                if (code == -103) {
                    ToastHelper.show(OutsidePayActivity.this, message);
                }
                onPayResult(false, code, qqWalletManager.getOrderId());
            }
        });
    }


    private void onPayResult(boolean success, int code, final String orderId) {
        // Any paying dialog is closed first, whatever the outcome.
        if (payingDialog != null) {
            payingDialog.dismiss();
        }

        // Codes 100 and -102 override the success flag; for example, onFailure with -102 goes to
        // server verification instead of the fail dialog.
        if (code == 100 || code == -102) {
            verifyOrder(orderId);
        } else {
            if (success) {
                showPaySuccess(orderId);
            } else {
                showRechargeFailDialog();
            }
        }
    }

    private void showRechargeFailDialog() {
        CustomDialog2.showSingleTextDialog(OutsidePayActivity.this, getString(R.string.recharge_fail), getString(R.string.recharge_fail_tips), getString(R.string.know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Re-enables OK so the user can try again after a failure.
                tvOk.setEnabled(true);
            }
        });
    }

    private void verifyOrder(final String orderId) {
        Observable.just("")
                .map(new Function() {
                    @Override
                    public Object apply(Object s) throws Exception {
                        // queryPaidStatus runs on an io thread, and its result is inspected by
                        // type on the main thread.
                        return GoodsBiz.getInstance().queryPaidStatus(OutsidePayActivity.this, orderId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver(this) {
                    @Override
                    public void onNext(Object obj) {
                        super.onNext(obj);
                        // A String result is shown as a toast, and a Boolean result decides
                        // success or failure; any other type is ignored.
                        if (obj instanceof String) {
                            ToastHelper.show(OutsidePayActivity.this, (String)obj);
                        } else {
                            if (obj instanceof Boolean)
                                onPaymentVerified((Boolean) obj, orderId);
                        }
                    }
                });
    }

    private void onPaymentVerified(boolean success, String orderId) {
        if (success) {
            showPaySuccess(orderId);
        } else {
            showRechargeFailDialog();
        }
    }

    private void showPaySuccess(String orderId) {
        // Shows a toast and then closes the screen with finish.
        ToastHelper.show(OutsidePayActivity.this, "支付成功!");

        String url = ApiConst.getSmartFactoryH5Url2(this) + "/static/find/order/paysuccess?orderId=" + orderId;

        finish();
    }
}
