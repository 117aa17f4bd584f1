/*
 * Reads and updates the user's coin account, order and trade history, and sales-pack purchases
 * against the payment and factory services. getInstance keeps one instance behind a weak reference
 * and rebuilds it after collection. The refresh methods run requests on the io scheduler and
 * deliver their results as EventBus messages rather than return values. The sales-pack methods run
 * their request on the caller's thread and return the parsed response directly.
 */
package net.caltarix.senior.user.biz;

import android.app.Activity;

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
import net.caltarix.senior.user.event.CoinBalanceChangedMessage;
import net.caltarix.senior.user.event.DealHistoryChangedMessage;
import net.caltarix.senior.user.model.ConsumeHistoryBean;
import net.caltarix.senior.user.model.ProductPayBean;
import net.caltarix.senior.user.model.RechargeHistoryBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class MyAccountBiz {

    private static WeakReference<MyAccountBiz> instanceRef;
    private final static Object lock = new Object();

    public static MyAccountBiz getInstance() {
        synchronized (lock) {
            MyAccountBiz instance = null == instanceRef ? null : instanceRef.get();
            if(null == instance) {//new model
                instance = new MyAccountBiz();
                instanceRef = new WeakReference<MyAccountBiz>(instance);
            }
            return instance;
        }
    }

    /**
     * GETs /users/coins and converts the message's data string into a UserCoinAccount. onNext, on
     * the main thread, posts a CoinBalanceChangedMessage for non-null accounts.
     */
    public void refreshCoinBalance(final BaseActivity baseActivity) {
        io.reactivex.Observable.just("").map(new Function<String,UserCoinAccount>() {
            @Override
            public UserCoinAccount apply(String input) {
                String jsonOpt = HttpRequester.getInstance().getAsString((Activity) baseActivity, ApiConst.getPaymentUrl2(baseActivity), "/users/coins", (List) null, (List) null);
                HttpRequester.HttpOptMessage httpOptMessage = HttpRequester.parseMessage(jsonOpt);
                // parseMessage returning null stops the map before any parsing.
                if(null==httpOptMessage) return null;
                return GsonHelper.fromJson(UserCoinAccount.class, httpOptMessage.getDataString());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<UserCoinAccount>() {
            @Override
            public void onNext(UserCoinAccount account) {
                onAccountReceived(account);
            }

            public void onAccountReceived(UserCoinAccount account) {
                if(null != account)
                    EventBusHelper.post(new CoinBalanceChangedMessage(account));
            }
        });
    }

    /**
     * A null bean returns null without sending a request. Otherwise the bean is sent as a JSON
     * body by PUT, and the whole response string is parsed as an HttpOptMessage.
     */
    public HttpRequester.HttpOptMessage requestSalesPacks(BaseActivity baseActivity, ProductPayBean productPayBean) {
        if(productPayBean == null) return null;
        String jsonOpt = HttpRequester.getInstance().putBodyAsString(baseActivity, ApiConst.getSmartFactoryUrl2(baseActivity), "/app/v2/buy/sales-packs", null, GsonHelper.toJson(productPayBean));
        return GsonHelper.fromJson(HttpRequester.HttpOptMessage.class, jsonOpt);
    }

    /**
     * Two requests run in sequence in one chain on the io thread, and their messages are posted
     * from that thread. First /users/orders gives recharge history, posted with a null consume
     * slot. Then /users/trades gives consume history and a balance.
     */
    public void refreshDealHistory(final BaseActivity baseActivity) {
        Observable.just("")
                .map(new Function<String,String>() {
                    @Override
                    public String apply(String input) {
                        List<KeyValuePair<String, String>> lparams = new ArrayList<>();
                        // A page size of Integer.MAX_VALUE with page 0 asks for every record in
                        // one page.
                        lparams.add(new KeyValuePair("perPage", "2147483647"));
                        lparams.add(new KeyValuePair("currentPage", "0"));
                        String jsonOpt = HttpRequester.getInstance().getAsString(baseActivity, ApiConst.getPaymentUrl2(baseActivity), "/users/orders", null, lparams);
                        HttpRequester.HttpOptMessage httpOptMessage = HttpRequester.parseMessage(jsonOpt);
                        if(null==httpOptMessage) return null;
                        RechargeHistoryBean rechargeHistoryBean = GsonHelper.fromJson(RechargeHistoryBean.class, httpOptMessage.getDataString());
                        EventBusHelper.post(new DealHistoryChangedMessage(rechargeHistoryBean, null));
                        // Returning the trigger string passes control on to the trades request.
                        return input;
                    }
                }).map(new Function<String,UserCoinAccount>() {
            @Override
            public UserCoinAccount apply(String input) {
                List<KeyValuePair<String, String>> lparams = new ArrayList<>();
                lparams.add(new KeyValuePair("perPage", "2147483647"));
                lparams.add(new KeyValuePair("currentPage", "0"));
                String jsonOpt = HttpRequester.getInstance().getAsString(baseActivity, ApiConst.getPaymentUrl2(baseActivity), "/users/trades", null, lparams);
                LogUtil.info(jsonOpt);
                HttpRequester.HttpOptMessage httpOptMessage = HttpRequester.parseMessage(jsonOpt);
                if(null==httpOptMessage) return null;
                ConsumeHistoryBean consumeHistoryBean = GsonHelper.fromJson(ConsumeHistoryBean.class, httpOptMessage.getDataString());
                // The balance comes from the trades response's coins field, so no separate
                // /users/coins call is made here.
                UserCoinAccount account = new UserCoinAccount(consumeHistoryBean.coins);
                // The balance message is posted before the consume-history message.
                EventBusHelper.post(new CoinBalanceChangedMessage(account));
                EventBusHelper.post(new DealHistoryChangedMessage(null, consumeHistoryBean));
                return account;
            }}).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<UserCoinAccount>());
    }

    /**
     * Same flow as requestSalesPacks, aimed at the "/info" endpoint.
     */
    public HttpRequester.HttpOptMessage requestSalesPackInfo(BaseActivity baseActivity, ProductPayBean productPayBean) {
        if(null==productPayBean)return null;
        String jsonOpt = HttpRequester.getInstance().putBodyAsString(baseActivity, ApiConst.getSmartFactoryUrl2(baseActivity), "/app/v2/buy/sales-packs/info", null, GsonHelper.toJson(productPayBean));
        return GsonHelper.fromJson(HttpRequester.HttpOptMessage.class, jsonOpt);
    }

}
