/*
 * Runs a QQ wallet payment for an externally supplied order. It first fetches a fresh order id
 * from the payment server, then posts the order details to the QQ wallet channel endpoint. The
 * reply either reports success at once or launches mobile QQ with the signed parameters the server
 * returned. Network calls run on an RxJava io thread and results are handled on the main thread,
 * where dialogs are hidden and outcomes go out through the inherited postCode and postError. The
 * support checks and the launch dereference openApi, which only init sets, and the final result
 * comes back through CallbackActivity into handleResponse.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.qqwallet;

import android.app.Activity;
import android.content.Context;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.paycenter.bean.OutsidePayInfoBean;
import net.caltarix.senior.thirdparty.paycenter.payment.AbstractPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.bean.OrderResultBean;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.talsadex.netlib.KeyValuePair;

public class OutsideQQWalletPayManager extends AbstractPayManager {

    /**
     * The constructor is private, so instance is the only object of this class, and
     * instance.postCode reaches the same object as a plain postCode call.
     */
    public static final OutsideQQWalletPayManager instance = new OutsideQQWalletPayManager();

    IOpenApi openApi;

    private OutsideQQWalletPayManager() {
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException. It becomes the
     * activity used for dialogs and HTTP calls.
     */
    public void init(Context context) {
        activity = (Activity) context;
        openApi = OpenApiFactory.getInstance(context, "1106925731");
    }

    /**
     * After this, isSupported, isPaySupported and launching need init to run again, because each
     * of them dereferences openApi.
     */
    public void release() {
        openApi = null;
    }

    public boolean isSupported() {
        return openApi.isMobileQQInstalled();
    }

    public boolean isPaySupported() {
        return openApi.isMobileQQSupportApi("pay");
    }

    /**
     * A null or non-PayResponse result posts -1000 with an empty message. Code 0 is posted only
     * when isSuccess() holds and isPayByWeChat() does not. When both hold, nothing is posted.
     */
    public void handleResponse(BaseResponse baseResponse) {
        if (baseResponse == null || !(baseResponse instanceof PayResponse)) {
            postError(-1000, "");
            return;
        }
        PayResponse resp = (PayResponse) baseResponse;
        if (resp.isSuccess()) {
            if (!resp.isPayByWeChat()) {
                postCode(0);
            }
        } else {
            postError(resp.retCode, resp.retMsg);
        }
    }

    /**
     * Supplies PayApi.serialNumber. It starts at 1 and goes up by one each time launchQQPay
     * reaches that assignment, so successive launches send "1", "2", and so on.
     */
    int requestCounter = 1;

    /**
     * Shows the loading dialog and then requests an order id. Only a usable id goes on to
     * startOutsidePay, and every other outcome posts GetOrderIdFailed.
     */
    public void pay(final OutsidePayInfoBean info) {
        ((BaseActivity) activity).showLoadingDialog();
        requestOrder(new SimpleObserver(activity) {
            @Override
            public void onNext(Object o) {
                handleOrder((OrderResultBean)o);
            }

            void handleOrder(OrderResultBean bean) {
                super.onNext(bean);
                // An order counts as usable when the bean exists and its error text is empty. The
                // id is stored in the inherited orderId field before the channel request is sent.
                if (bean != null && StringUtil.isEmpty(bean.error)) {
                    orderId = bean.orderId;
                    startOutsidePay(bean.orderId, info);
                } else {
                    postError(AbstractPayManager.CustomError.GetOrderIdFailed.code(), "获取订单号失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport failures and a failed order message both end here and post the same
                // code as an unusable bean.
                postError(AbstractPayManager.CustomError.GetOrderIdFailed.code(), "获取订单号失败");
            }
        });
    }

    @Override
    protected void requestOrder(final SimpleObserver<OrderResultBean> observer) {
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/payment/order/id";

        Observable
                .just("")
                .map(new Function<Object, OrderResultBean>() {
                    @Override
                    public OrderResultBean apply(Object _null) throws Exception {
                        // A plain GET with no parameters. It runs on an io thread because of the
                        // subscribeOn call below.
                        String responseJson = HttpRequester.getInstance().getAsString(activity, url, "", null, (List<KeyValuePair<String, String>>) null);
                        LogUtil.info(responseJson);
                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(responseJson);
                        if (message.isSuccess()) {
                            // Gson reads the message's data part into OrderResultBean, so a
                            // payload such as {"order_id":"A1"} also fills orderId through the
                            // alternate names.
                            return GsonHelper.fromJson(OrderResultBean.class, message.getDataString());
                        }
                        // RxJava 2 does not allow a null mapped value, so this return reaches the
                        // observer as a NullPointerException in onError rather than as onNext.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void startOutsidePay(String orderNo, OutsidePayInfoBean info) {
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/channel/qqwallet/payment";
        // The channel request links the fresh order id (out_trade_no) to the caller's external
        // order ids and source. platform is sent as "1".
        final List<KeyValuePair<String, String>> params = new ArrayList<>();
        params.add(new KeyValuePair<>("out_trade_no", orderNo));
        params.add(new KeyValuePair<>("ext_order_ids", info.extOrderId));
        params.add(new KeyValuePair<>("goods_from", info.fromId));
        params.add(new KeyValuePair<>("platform", "1"));
        ((BaseActivity) activity).showLoadingDialog();
        Observable
                .just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return HttpRequester.getInstance().postAsString(activity, url, "", null, params);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver(activity) {
                    @Override
                    public void onNext(Object o) {
                        handleResponseBody((String)o);
                    }

                    void handleResponseBody(String responseJson) {
                        super.onNext(responseJson);
                        ((BaseActivity) activity).hideLoadingDialog();
                        // The dialog is already hidden here, so every outcome below is reported
                        // with it closed.
                        try {
                            HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(responseJson);
                            // A server error is posted with the server's own text under
                            // OrderFailed. The other failures below use a fixed text.
                            if (message.hasError()) {
                                postOrderError(message.getErrorMessage());
                                return;
                            }
                            // Throws JSONException when the data part is not a JSON object, and
                            // the catch turns that into OrderFailed.
                            JSONObject ret = new JSONObject(message.getDataString());
                            handlePaymentJson(ret);
                        } catch (Exception e) {
                            postError(AbstractPayManager.CustomError.OrderFailed.code(), "其他错误");
                        }
                    }
                });
    }

    private void postOrderError(final String errorMsg) {
        postError(AbstractPayManager.CustomError.OrderFailed.code(), errorMsg);
    }

    private void handlePaymentJson(JSONObject paymentJson) {
        try {
            // When "applied" is true, success code 0 is posted right away and mobile QQ is not
            // launched.
            if (paymentJson.has("applied") && paymentJson.getBoolean("applied")) {
                instance.postCode(0);
                return;
            }
        } catch (JSONException e) {
            // A non-boolean "applied" value is only printed, and control falls through to the
            // launch as if the flag were absent.
            e.printStackTrace();;
        }
        launchQQPay(paymentJson);
    }

    /**
     * Only the request code and the fixed account strings come from this class. Every other field
     * comes from the server JSON. A missing key throws JSONException, which is printed, and
     * OrderFailed is posted instead of launching.
     */
    private void launchQQPay(JSONObject paymentJson) {
        // A null argument is only logged, and nothing is posted.
        if (null == paymentJson) {
            LogUtil.info("No payment data!!!");
            return;
        }
        LogUtil.info("--------" + paymentJson);
        try {
            PayApi api = new PayApi();
            api.appId = paymentJson.getString("appId");//appId
            // The counter moves only after appId was read. So a missing appId leaves it unchanged,
            // while a missing key further down still uses up a number: with the counter at 3 and
            // no tokenId, nothing launches and the counter ends at 4.
            api.serialNumber = "" + (requestCounter ++);//requestcode
            api.callbackScheme = "qwallet1106925731";//pubacc
            api.tokenId = paymentJson.getString("tokenId");//token_id
            api.pubAcc = "";//pubAccountHint
            api.pubAccHint = "";

            api.nonce = paymentJson.getString("nonce");//nonce_str
            // getLong throws JSONException for a value it cannot convert to a number, and that
            // ends in OrderFailed.
            api.timeStamp = paymentJson.getLong("timeStamp");//time_stamp
            api.bargainorId = paymentJson.getString("bargainorId");//bargainor_id
            api.sig = paymentJson.getString("sig");
            api.sigType = paymentJson.getString("sigType");// sig_type

            LogUtil.info("正常调起QQ支付");
            // The request is handed to openApi only when api.checkParams() returns true. Otherwise
            // OrderFailed is posted.
            if (api.checkParams()) {
                // execApi only starts mobile QQ. The payment result arrives later through
                // CallbackActivity into handleResponse.
                openApi.execApi(api);
            } else {
                postError(AbstractPayManager.CustomError.OrderFailed.code(), "其他错误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            postError(AbstractPayManager.CustomError.OrderFailed.code(), "其他错误");
        }
    }
}
