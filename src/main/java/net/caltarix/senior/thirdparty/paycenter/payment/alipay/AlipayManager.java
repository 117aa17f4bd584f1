/*
 * Alipay channel as a process-wide singleton. requestOrder fetches an order id and doPay posts the
 * order details to the payment server. The server's response either settles the order at once,
 * when it reports amount 0 and applied true, or yields an orderStr that a background AsyncTask
 * hands to the Alipay PayTask. AlipayResult parses the SDK's result string; status 9000 is posted
 * as a success code and any other status becomes onFailure. setActivity must be called with a
 * BaseActivity before paying, since every step casts or uses it.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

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
import net.caltarix.senior.thirdparty.paycenter.payment.AbstractPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.bean.OrderResultBean;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.talsadex.netlib.KeyValuePair;

public class AlipayManager extends AbstractPayManager {

    /**
     * Eagerly created, so the Handler inherited from AbstractPayManager binds to the thread that
     * initializes this class.
     */
    public static final AlipayManager instance = new AlipayManager();

    private AlipayManager() {
        super();
    }

    /**
     * Accepts a Context but casts it to Activity, so passing a non-Activity context throws
     * ClassCastException.
     */
    public void setActivity(Context activity) {
        super.activity = (Activity) activity;
    }

    public void clearActivity() {
        super.activity = null;
    }

    @Override
    protected void requestOrder(final SimpleObserver<OrderResultBean> observer) {
        // The path is appended to the base URL here, and an empty path is passed to getAsString.
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/payment/order/id";
        Observable.just("")
                .map(new Function() {
                    @Override
                    public Object apply(Object arg) {
                        String result = HttpRequester.getInstance().getAsString(activity, url, "", (List<KeyValuePair<String, String>>) null, (List<KeyValuePair<String, String>>) null);
                        LogUtil.info(result);

                        OrderResultBean bean = null;
                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(result);
                        // On a non-success response bean stays null, and RxJava 2's map turns a
                        // null result into onError, which the observers in payGoods and payAmount
                        // report as GetOrderIdFailed.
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

    @Override
    protected void doPay(final String outTradeNo, String goodsId, int amount, int goodsFrom) {
        final String url = ApiConst.getPaymentUrl2((BaseActivity) activity) + "/channel/alipay/payment";
        final List<KeyValuePair<String, String>> params = new ArrayList<>();
        params.add(new KeyValuePair<>("out_trade_no", outTradeNo));
        params.add(new KeyValuePair<>("goods_id", goodsId));
        // amount is sent only when positive: goods purchases pass 0, so the server receives only
        // goods_id and goods_from.
        if (amount > 0) {
            params.add(new KeyValuePair<>("amount", amount + ""));
        }
        params.add(new KeyValuePair<>("goods_from", goodsFrom + ""));

        // The indicator is shown only when enabled, but hideLoadingDialog runs on every response.
        if (getEnabled()) {
            ((BaseActivity) activity).showLoadingDialog();
        }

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

                    // A server error is reported with its own message; malformed JSON or any other
                    // exception thrown from this block becomes OrderFailed with a generic message.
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
     * Settles without opening Alipay only when amount is exactly 0 and applied is true, posting
     * code 0. Any other combination, a missing key, or a JSONException while reading them falls
     * through to startAlipay.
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
            // A missing orderStr raises JSONException, reported as OrderFailed before the task
            // executes.
            String orderStr = jsonOrderStr.getString("orderStr");
            // The activity and order string travel as the AsyncTask's parameters, so pay reads
            // them back by position.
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

            protected String pay(Object[] objects) {
                PayTask payTask = new PayTask((Activity) objects[0]);
                String orderStr = (String) objects[1];

                // markStarted and markCompleted bracket the blocking PayTask.pay call so
                // scheduleTimeout can tell whether Alipay has returned; the true argument asks the
                // SDK to show its loading UI.
                markStarted();
                String result = payTask.pay(orderStr, true);
                markCompleted();
                return result;
            }

            // Runs on the main thread as onPostExecute. For example, resultStatus 9000 posts code
            // 9000, while 6001 calls onFailure with code 6001 and the memo appended to the
            // message.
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
