/*
 * Runs a WeChat payment for an outside order in three steps on one shared singleton. startPay
 * fetches an order id from the payment server's /payment/order/id endpoint. submitPayment then
 * posts that id with the order's external ids to /channel/weixin/payment. The server's reply
 * either reports the order as already applied, which posts success at once, or carries the prepay
 * fields that launchWxPay hands to the WeChat app. WeChat later returns to the app, and that
 * intent must be passed to handleIntent so onResp can post the final result. initApi must run
 * first, because every step uses the activity and api it sets.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.weixinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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

/**
 * Each network step runs its blocking HTTP call on the io scheduler and delivers the result on the
 * main thread, so the loading dialog calls happen on the main thread.
 */
public class OutsideWeiXinPayManager extends AbstractPayManager implements IWXAPIEventHandler {
    /**
     * Built eagerly as the single instance, so the activity, api and orderId it holds are shared
     * by every caller, and a later initApi replaces the state an earlier payment was using.
     */
    public static final OutsideWeiXinPayManager instance = new OutsideWeiXinPayManager();

    /**
     * Set by initApi and cleared by resetCompleted; handleIntent does nothing while it is null.
     */
    private IWXAPI api;

    private OutsideWeiXinPayManager() {

    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // The flow is marked completed for every response, even one of another type that then
        // posts nothing.
        markCompleted();
        LogUtil.info("onPayFinish, errCode = "+resp.errCode);
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // An errCode of 0 is success and posts code 0; any other value is passed through as
            // the error code together with WeChat's errStr.
            if(resp.errCode==0){
                instance.postCode(0);
            }else{
                instance.postError(resp.errCode, resp.errStr);
            }
        }

    }

    /**
     * The Context must be an Activity or the cast throws ClassCastException; the api is created
     * and registered with WeChat under the same app id.
     */
    public void initApi(Context activity) {

        this.activity = (Activity) activity;

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

    }

    public void resetCompleted() {
        api = null;
    }

    public boolean isWxAppInstalled (){
        // Requires initApi to have run, because api is used here without a null check.
        return api.isWXAppInstalled();
    }

    /**
     * Called with the intent WeChat sends back; passing this as the handler makes the SDK call
     * onReq or onResp, and intents that arrive after resetCompleted are ignored.
     */
    public void handleIntent(Intent intent){
        if(api!=null){
            this.api.handleIntent(intent, this);
        }
    }

    /**
     * Shows the loading dialog and then fetches an order id; on success the callback stores the id
     * and calls submitPayment, otherwise GetOrderIdFailed is posted.
     */
    public void startPay(final OutsidePayInfoBean payInfo) {

        ((BaseActivity) activity).showLoadingDialog();

        requestOrder(new SimpleObserver<OrderResultBean>(activity){
            @Override
            public void onNext(OrderResultBean o) {
                onOrderResult(o);
            }

            @Override
            public void onError(Throwable e) {
                // A server failure also lands here: requestOrder's mapper returns null in that
                // case, which RxJava 2 turns into a NullPointerException delivered to onError.
                super.onError(e);
                postError(CustomError.GetOrderIdFailed.code(), "获取订单号失败");
            }


            public void onOrderResult(OrderResultBean orderResultBean){
                super.onNext(orderResultBean);

                // A reply with an error is treated as a failed order-id fetch, even if orderId is
                // set.
                if(orderResultBean != null && StringUtil.isEmpty(orderResultBean.error)) {
                    // Kept on the inherited orderId field so the manager holds the id of the
                    // payment in flight.
                    OutsideWeiXinPayManager.this.orderId = orderResultBean.orderId;

                    submitPayment(orderResultBean.orderId, payInfo);
                } else {

                    postError(CustomError.GetOrderIdFailed.code(), "获取订单号失败");
                }
            }
        });
    }

    @Override
    protected void requestOrder(SimpleObserver<OrderResultBean> orderResultBeanSimpleObserver) {

        // The base URL comes from ApiConst using the current activity, so initApi must already
        // have set it.
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity)+"/payment/order/id";

        // just("") only supplies a trigger value; the map ignores it and performs the blocking
        // GET, which subscribeOn moves to an io thread.
        Observable
                .just("")
                .map(new Function<String, OrderResultBean>() {
                    @Override
                    public OrderResultBean apply(String s) {

                        String respStr = HttpRequester.getInstance().getAsString((android.app.Activity) OutsideWeiXinPayManager.this.activity, url, "", (List) null, (List) null);

                        LogUtil.info(respStr);

                        HttpRequester.HttpOptMessage msg = HttpRequester.parseMessage(respStr);
                        // Only a successful envelope is parsed into OrderResultBean; a failure
                        // returns null, which RxJava 2 rejects, so the observer gets onError
                        // instead of onNext.
                        if(msg.isSuccess()) {
                            return GsonHelper.fromJson(OrderResultBean.class, msg.getDataString());
                        } else {
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderResultBeanSimpleObserver);
    }

    /**
     * Posts the order id plus the payInfo's external order ids and source to the payment channel,
     * then routes the reply through handleResponse on the main thread.
     */
    private void submitPayment(String outTradeNo, OutsidePayInfoBean payInfo) {

        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity)+"/channel/weixin/payment";

        final List<KeyValuePair<String, String>> params = new ArrayList<>();

        params.add(new KeyValuePair<>("out_trade_no", outTradeNo));
        params.add(new KeyValuePair<>("ext_order_ids", payInfo.extOrderId));
        params.add(new KeyValuePair<>("goods_from", payInfo.fromId));

        ((BaseActivity) activity).showLoadingDialog();

        Observable
                .just("")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {
                        return HttpRequester
                                .getInstance()
                                .postAsString(OutsideWeiXinPayManager.this.activity, url, "", null, params);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<String>(activity) {
                    @Override
                    public void onNext(String respStr) {
                        super.onNext(respStr);

                        handleResponse(respStr);
                    }

                    public void handleResponse(String respStr){

                        ((BaseActivity) OutsideWeiXinPayManager.this.activity).hideLoadingDialog();

                        // The dialog is hidden before parsing. A parse or JSON error in any step
                        // below is caught and posted as OrderFailed with a generic message, while
                        // a server-reported error carries the server's own text through
                        // failPayment.
                        try {
                            HttpRequester.HttpOptMessage msg = HttpRequester.parseMessage(respStr);
                            if(msg.hasError()) {
                                failPayment(msg.getErrorMessage());
                                return;
                            }

                            JSONObject orderResponse = new JSONObject(msg.getDataString());

                            handleOrderResponse(orderResponse);
                        } catch (Exception e) {
                            postError(CustomError.OrderFailed.code(), "其他错误");
                        }
                    }

                });
    }

    private void failPayment(String msg) {
        postError(CustomError.OrderFailed.code(), msg);
    }

    private void handleOrderResponse(JSONObject response) {
        try {
            // An order the server reports as already applied needs no WeChat step. For example,
            // {"applied":true} posts success at once, while {"applied":false,...} or a missing key
            // goes on to launchWxPay; a value getBoolean cannot read is logged and also falls
            // through.
            if(response.has("applied") && response.getBoolean("applied")) {
                instance.postCode(0);
                return;
            }
        } catch(JSONException e){
            e.printStackTrace();
        }

        launchWxPay(response);
    }

    private void launchWxPay(JSONObject obj) {

        if(obj == null){
            LogUtil.info("No payment data!!!");
            return;
        }
        LogUtil.info("--------"+obj);
        try {


            // All seven fields are required. If one is missing, markStarted is never reached and
            // an OrderFailed error is posted.
            PayReq req = new PayReq();
            req.appId			= obj.getString("appid");
            req.partnerId		= obj.getString("partnerid");
            req.prepayId		= obj.getString("prepayid");
            req.nonceStr		= obj.getString("noncestr");
            req.timeStamp		= obj.getString("timestamp");
            req.packageValue	= obj.getString("package");
            req.sign			= obj.getString("sign");

            LogUtil.info("正常调起支付");
            // sendReq hands the request to the WeChat app, and markStarted runs only once all
            // fields were read and the request was sent; the result arrives later through
            // handleIntent and onResp.
            api.sendReq(req);
            markStarted();

        } catch(Exception e) {
            e.printStackTrace();
            postError(CustomError.OrderFailed.code(), "其他错误");
        }
    }

}
