/*
 * Client calls to the payment server for the goods list, for reporting a cancelled payment back,
 * and for checking whether an order is paid. Each call goes through HttpRequester against the base
 * URL from ApiConst.getPaymentUrl2. loadGoods runs its request on an RxJava io thread and delivers
 * the list to the observer on the main thread. notifyClientBack and queryPaidStatus instead block
 * the calling thread until the response arrives.
 */
package net.caltarix.senior.thirdparty.paycenter.biz;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.paycenter.bean.AllGoodsBean;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.json.JSONObject;

import xyz.talsadex.netlib.KeyValuePair;

/**
 * Held through a weak reference, so getInstance returns the same object only while something else
 * keeps it reachable; after garbage collection a fresh one is created.
 */
public class GoodsBiz {
    private static final Object lock = new Object();

    private static WeakReference<GoodsBiz> instanceRef;

    public static GoodsBiz getInstance() {
        // The lock makes the check-and-create atomic, so two threads cannot each build and publish
        // their own instance.
        synchronized (lock) {
            GoodsBiz instance = null == instanceRef ? null : instanceRef.get();
            if (null == instance) {
                instance = new GoodsBiz();
                instanceRef = new WeakReference<>(instance);
            }
            return instance;
        }
    }

    /**
     * Results reach simpleObserver on the main thread. The list is empty whenever the response is
     * not a success.
     */
    public void loadGoods(final BaseActivity activity, SimpleObserver<List<AllGoodsBean.GoodsBean>> simpleObserver) {
        Observable.just("")
                .map(new Function<String, List<AllGoodsBean.GoodsBean>>() {
                    @Override
                    public List<AllGoodsBean.GoodsBean> apply(String arg) {
                        // Runs on the io thread because of subscribeOn below; both parameter lists
                        // are passed as null.
                        String response = HttpRequester.getInstance().getAsString(activity, ApiConst.getPaymentUrl2(activity), "/goods/list", (List<KeyValuePair<String, String>>) null, (List<KeyValuePair<String, String>>) null);
                        final HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(response);
                        AllGoodsBean allGoodsBean = null;
                        if (message.isSuccess()) {
                            allGoodsBean = GsonHelper.fromJson(AllGoodsBean.class, message.getDataString());
                        } else if (message.hasError()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoadingDialog();
                                    activity.handleHttpMessage(message);
                                }
                            });
                        }

                        // Never emits null, so the observer always receives a list, empty when
                        // parsing failed or goods was missing.
                        return allGoodsBean != null && allGoodsBean.goods != null ? allGoodsBean.goods : new ArrayList<AllGoodsBean.GoodsBean>();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(simpleObserver);

    }

    /**
     * Reports the order back with cb_result false and a fixed failure reason, and returns the raw
     * response string without parsing it.
     */
    public String notifyClientBack(BaseActivity activity, String orderNum) {
        List<KeyValuePair<String, String>> params = new ArrayList<>();
        params.add(new KeyValuePair<>("out_trade_no", orderNum));
        params.add(new KeyValuePair<>("cb_result", "false"));
        params.add(new KeyValuePair<>("failure", "取消支付"));
        String response = HttpRequester.getInstance().getAsString(activity, ApiConst.getPaymentUrl2(activity), "/order/client_back", null, params);
        LogUtil.info("========" + response);
        return response;
    }

    /**
     * Returns a Boolean paid flag when the response carries no error message, otherwise the error
     * message String, so callers must check the runtime type. A missing paid key or a parse
     * failure gives false, because optBoolean defaults to false and the catch leaves orderStatus
     * unchanged.
     */
    public Object queryPaidStatus(BaseActivity activity, String outTradeNo) {
        List<KeyValuePair<String, String>> params = new ArrayList<>();
        params.add(new KeyValuePair<>("out_trade_no", outTradeNo));
        final String response = HttpRequester.getInstance().getAsString(activity, ApiConst.getPaymentUrl2(activity), "/order/status/paid", null, params);
        LogUtil.info(response);
        boolean orderStatus = false;
        String errorMsg = "";
        try {
            HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(response);
            if (message.hasError()) {
                errorMsg = message.getErrorMessage();
            } else {
                JSONObject object = new JSONObject(message.getDataString());
                orderStatus = object.optBoolean("paid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 无错误信息时返回支付状态, 否则返回错误信息
            if (StringUtil.isEmpty(errorMsg)) {
                return orderStatus;
            } else {
                return errorMsg;
            }

        }
    }
}
