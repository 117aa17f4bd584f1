/*
 * Base for payment channels: fetches an order id through the subclass's requestOrder, hands it to
 * doPay, and reports outcomes to a single Callback. Results are wrapped in Message objects sent
 * through a Handler, what 1 carrying a result code and what 2 a code plus message, so callbacks
 * run on that handler's looper thread. The started and completed flags let scheduleTimeout fire
 * onTimeout when a started payment has not completed within its delay. setCallback must be called
 * before any result is posted.
 */
package net.caltarix.senior.thirdparty.paycenter.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.caltarix.senior.thirdparty.paycenter.payment.bean.OrderResultBean;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public abstract class AbstractPayManager {
    protected Activity activity;
    /**
     * Read by subclasses through getEnabled; the Alipay manager uses it to decide whether to show
     * its loading dialog.
     */
    private boolean enabled = true;
    private Callback callback;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the manager.
     */
    private Handler handler = new UIThreadHandler(new WeakReference<>(this));

    protected String orderId;

    public String getOrderId() {
        return orderId;
    }

    private AtomicBoolean started = new AtomicBoolean(false);
    private AtomicBoolean completed = new AtomicBoolean(false);

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void resetCompleted() {
        completed.set(false);
    }

    /**
     * Clearing completed here lets a new payment attempt be timed from scratch after a previous
     * one finished.
     */
    protected void markStarted() {
        started.set(true);
        completed.set(false);
    }

    protected void markCompleted() {
        completed.set(true);
    }

    private static class UIThreadHandler extends Handler {
        AbstractPayManager manager;

        UIThreadHandler(WeakReference<AbstractPayManager> ref) {
            manager = ref.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Throws rather than silently dropping the result when no Callback has been set.
            if (manager.callback == null) {
                throw new RuntimeException("No Callback handler provided, set it via setHandler() !!!");
            }

            Map map = (Map) msg.obj;
            if (msg.what == 1) {
                int code = (int) map.get("code");
                manager.callback.onCode(code);
            } else if (msg.what == 2) {
                int code = (int) map.get("code");
                String msgStr = (String) map.get("msg");
                manager.callback.onFailure(code, msgStr);
            }
        }
    }


    public interface Callback {
        /**
         * 此方法在主线程执行
         */
        void onCode(int code);

        /**
         * 此方法在主线程执行
         */
        void onFailure(int code, String msg);

        /**
         * 超时
         */
        void onTimeout();
    }

    /**
     * notifyCancelled sends code 100 through here; the Alipay subclasses send 0 or the channel's
     * success status.
     */
    protected void postCode(int code) {
        Map map = new HashMap(1);
        map.put("code", code);
        Message msg = Message.obtain(handler, 1, map);
        handler.sendMessage(msg);
    }

    protected void postError(int code, String msg) {
        Map map = new HashMap(2);
        map.put("code", code);
        map.put("msg", msg);
        Message message = Message.obtain(handler, 2, map);
        handler.sendMessage(message);
    }


    /**
     * Does nothing unless markStarted has run. When the 2000 ms delay ends, getAndSet marks the
     * attempt completed; if it was still incomplete, started is reset and onTimeout fires, and if
     * the payment had already completed nothing happens. onTimeout is called directly on the
     * handler thread, not through handleMessage.
     */
    public void scheduleTimeout() {
        if (!started.get()) return;
        int timeout = 2_000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean done = completed.getAndSet(true);
                if (!done) {
                    started.set(false);
                    callback.onTimeout();
                }
            }
        }, timeout);
    }


    public void notifyCancelled() {
        postCode(100);
    }

    /**
     * Empty in the base class, so a subclass that does not override it does nothing after the
     * order id arrives.
     */
    protected void doPay(String orderNum, String goodsId, int amount, int goodsFrom) {
    }

    /**
     * Goods purchase: amount 0 and goods_from 1; the Alipay doPay omits amount when it is not
     * positive.
     */
    protected void startPayGoods(String orderNum, String goodsId) {
        final int goodsFrom = 1;
        doPay(orderNum, goodsId, 0, goodsFrom);
    }

    /**
     * Free-amount purchase: a fixed goods id of 26 and goods_from 3, alongside the caller's
     * amount.
     */
    protected void startPayAmount(String orderNum, int amount) {
        final String goodsId = "26";
        final int goodsFrom = 3;
        doPay(orderNum, goodsId, amount, goodsFrom);
    }

    protected abstract void requestOrder(final SimpleObserver<OrderResultBean> observer);


    public enum CustomError {
        GetOrderIdFailed {
            @Override
            public int code() {
                return -100;
            }
        },

        USER_SAY_NO {
            @Override
            public int code() {
                return -102;
            }
        },

        OrderFailed {
            @Override
            public int code() {
                return -103;
            }
        },
        CouponError {
            @Override
            public int code() {
                return -104;
            }
        }
        ;

        public abstract int code();
    }

    /**
     * Requests an order id, then on success stores it in orderId and starts the goods payment. A
     * null bean, a non-empty error field or a stream error all end in onFailure with
     * GetOrderIdFailed.
     */
    public void payGoods(final String goodsId) {
        final SimpleObserver<OrderResultBean> observer = new SimpleObserver(activity) {
            @Override
            public void onNext(Object obj) {
                OrderResultBean bean = (OrderResultBean) obj;
                super.onNext(bean);
                if (null != bean && StringUtil.isEmpty(bean.error)) {
                    orderId = bean.orderId;
                    startPayGoods(bean.orderId, goodsId);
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

    /**
     * Same flow as payGoods but finishes with startPayAmount and the given amount.
     */
    public void payAmount(final int amount) {
        final SimpleObserver<OrderResultBean> observer = new SimpleObserver(activity) {
            @Override
            public void onNext(Object obj) {
                OrderResultBean bean = (OrderResultBean) obj;
                super.onNext(bean);
                if (null != bean && StringUtil.isEmpty(bean.error)) {
                    orderId = bean.orderId;
                    startPayAmount(bean.orderId, amount);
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
}
