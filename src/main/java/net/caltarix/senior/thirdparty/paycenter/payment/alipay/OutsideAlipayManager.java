/*
 * Alipay channel for payments of external orders, as a process-wide singleton. payOutside fetches
 * an order id the same way AlipayManager does, then posts the external order ids and source id
 * from an OutsidePayInfoBean to the payment server. The response either settles at once, when
 * amount is 0 and applied is true, or supplies an orderStr that a background AsyncTask hands to
 * the Alipay PayTask. Results reach the Callback through the inherited handler, with status 9000
 * as the success code. setActivity with a BaseActivity must precede payOutside.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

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

public class OutsideAlipayManager extends AbstractPayManager {

    /**
     * Eagerly created at class initialization, so its inherited Handler binds to the looper of the
     * thread that first loads this class.
     */
    public static final OutsideAlipayManager instance = new OutsideAlipayManager();

    private OutsideAlipayManager() {
        super();
    }

    /**
     * The cast means a non-Activity Context throws ClassCastException here.
     */
    public void setActivity(Context activity) {
        super.activity = (Activity) activity;
    }

    public void clearActivity() {
        super.activity = null;
    }

    Handler handler2 = new Handler();

    /**
     * Stores the order id in orderId and starts the external payment only when the bean is
     * non-null and its error field is empty; otherwise, or on a stream error, onFailure receives
     * GetOrderIdFailed.
     */
    public void payOutside(final OutsidePayInfoBean payInfo) {
        final SimpleObserver<OrderResultBean> observer = new SimpleObserver(activity) {
            @Override
            public void onNext(Object obj) {
                OrderResultBean bean = (OrderResultBean) obj;
                super.onNext(bean);
                if (null != bean && StringUtil.isEmpty(bean.error)) {
                    orderId = bean.orderId;
                    startOutsidePay(bean.orderId, payInfo);
                } else {
                    // 获取订单号失败
                    postError(CustomError.GetOrderIdFailed.code(), "获取订单号失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 获取订单号失败
                postError(CustomError.GetOrderIdFailed.code(), "获取订单号失败");
            }
        };

        requestOrder(observer);
    }

    @Override
    protected void requestOrder(final SimpleObserver<OrderResultBean> observer) {
        // Same request as AlipayManager.requestOrder: a GET on the io thread with an empty path,
        // with the result delivered on the main thread.
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/payment/order/id";
        Observable.just("")
                .map(new Function() {
                    @Override
                    public Object apply(Object arg) {
                        String result = HttpRequester.getInstance().getAsString(activity, url, "", (List<KeyValuePair<String, String>>) null, (List<KeyValuePair<String, String>>) null);
                        LogUtil.info(result);

                        OrderResultBean bean = null;
                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(result);
                        // A non-success leaves bean null, and RxJava 2's map turns a null result
                        // into onError, which payOutside's observer reports as GetOrderIdFailed.
                        if (message.isSuccess()) {
                            bean = GsonHelper.fromJson(OrderResultBean.class, message.getDataString());
                        }
                        return bean;
                    }
                })
                .subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void startOutsidePay(final String orderNum, final OutsidePayInfoBean payInfo) {
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/channel/alipay/payment";
        final List<KeyValuePair<String, String>> params = new ArrayList<>();
        params.add(new KeyValuePair<>("out_trade_no", orderNum));
        // Sends ext_order_ids and goods_from taken from payInfo instead of goods_id and amount;
        // neither the amount nor the goodsName of payInfo is sent.
        params.add(new KeyValuePair<>("ext_order_ids", payInfo.extOrderId));
        params.add(new KeyValuePair<>("goods_from", payInfo.fromId));

        ((BaseActivity) activity).showLoadingDialog();
        Observable.just("").map(new Function<String, String>() {
            @Override
            public String apply(String arg) {
                String resp = HttpRequester.getInstance().postAsString(activity, url, "", null, params);
                return resp;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver(activity) {
                    @Override
                    public void onNext(Object obj) {
                        String response = (String) obj;
                        super.onNext(response);

                        ((BaseActivity) activity).hideLoadingDialog();
                        handleResponse((String) obj);
                    }

                    // A server error is reported with its own message; a parse failure or any
                    // other exception thrown from this block becomes OrderFailed with a generic
                    // message.
                    private void handleResponse(String response) {
                        try {
                            HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(response);
                            if (message.hasError()) {
                                reportFailure(message.getErrorMessage());
                                return;
                            }

                            JSONObject data = new JSONObject(message.getDataString());
                            handleResult(data);
                        } catch (Exception e) {
                            postError(CustomError.OrderFailed.code(), "其他错误");
                        }
                    }
                });
    }

    private void reportFailure(String msg) {
        postError(CustomError.OrderFailed.code(), msg);
    }

    /**
     * Posts code 0 without launching Alipay only when amount is exactly 0 and applied is true;
     * amount 500, applied false or a missing key all go on to startAlipay.
     */
    private void handleResult(JSONObject jsonOrderStr) {
        try {
            final int amount0 = 0;
            if (jsonOrderStr.has("amount")) {
                if (jsonOrderStr.getInt("amount") == amount0) {
                    if (jsonOrderStr.has("applied")) {
                        if (jsonOrderStr.getBoolean("applied")) {
                            instance.postCode(0);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startAlipay(jsonOrderStr);
    }

    private void startAlipay(JSONObject jsonOrderStr) {
        try {
            AsyncTask<Object, Object, String> asyncTask = createPayTask();
            // A missing orderStr throws JSONException and is reported as OrderFailed before the
            // task executes.
            String orderStr = jsonOrderStr.getString("orderStr");
            asyncTask.execute(activity, orderStr);
        } catch (JSONException e) {
            e.printStackTrace();
            postError(CustomError.OrderFailed.code(), "其他错误");
        }
    }

    private AsyncTask<Object, Object, String> createPayTask() {
        AsyncTask<Object, Object, String> asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return pay(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((String) o);
            }

            // Runs on the AsyncTask's background thread and blocks in PayTask.pay; markStarted and
            // markCompleted around it let scheduleTimeout detect a pay call that has not returned
            // within its delay.
            protected String pay(Object[] objects) {
                PayTask payTask = new PayTask((Activity) objects[0]);
                String orderStr = (String) objects[1];

                markStarted();
                String result = payTask.pay(orderStr, true);
                markCompleted();
                return result;
            }

            // Runs on the main thread; resultStatus 9000 posts a success code, and any other
            // status calls onFailure with that status and the memo appended to the message.
            protected void showResult(String result) {
                AlipayResult alipayResult = new AlipayResult(result);

                String resultStatus = alipayResult.getResultStatus();
                int status = Integer.parseInt(resultStatus);

                if (status == 9000) {
                    postCode(status);
                    return;
                }

                String memo = alipayResult.getMemo();
                postError(status, "支付失败:" + memo);
            }
        };

        return asyncTask;
    }
}
