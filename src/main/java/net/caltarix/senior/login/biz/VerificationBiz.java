/*
 * Requests an SMS verification code: a PUT with one phone parameter runs on the IO scheduler, its
 * reply is logged and parsed, and the observer receives the parsed message on the main thread. The
 * class has no instance fields, so any instance returned by getInstance behaves the same.
 */
package net.caltarix.senior.login.biz;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class VerificationBiz {

    /**
     * Soft, so the instance can be reclaimed under memory pressure; a null field and a cleared
     * reference both lead getInstance to build a new one under the lock.
     */
    private static SoftReference<VerificationBiz> instance = null;
    private static final Object lock = new Object();

    public static VerificationBiz getInstance() {
        synchronized (lock) {
            if (instance == null || instance.get() == null) {
                VerificationBiz verificationBiz = new VerificationBiz();
                instance = new SoftReference<>(verificationBiz);
            }
            return instance.get();
        }
    }

    public void requestVerificationCode(final BaseActivity activity, final String phoneNumber, SimpleObserver<HttpRequester.HttpOptMessage> observer) {
        // The empty string only starts the chain; the map step makes the blocking request,
        // subscribeOn moves it off the main thread, and an exception thrown there reaches the
        // observer's onError.
        Observable.just("").map(new Function<String, HttpRequester.HttpOptMessage>() {
            @Override
            public HttpRequester.HttpOptMessage apply(String s) {
                List<KeyValuePair<String, String>> params = new ArrayList<>();
                params.add(new KeyValuePair("phone", phoneNumber));
                String result = HttpRequester.getInstance().putAsString(activity, "v1/students/valid_code", null, params);
                LogUtil.info("requestVerificationCode=" + result);
                return HttpRequester.parseMessage(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
