/*
 * Wraps the answer-sheet HTTP calls in RxJava streams, so each request runs on the IO scheduler
 * and its result reaches the observer on the Android main thread. Every public method builds its
 * parameters inside map, calls HttpRequester synchronously there, and then passes on either the
 * raw response string or a parsed model. getInstance hands out one shared instance, held only
 * weakly, so it may be collected and recreated between calls. Subscribing happens inside each
 * method, so the request starts as soon as the method is called.
 */
package net.caltarix.senior.tablereader.biz;

import android.content.Context;
import android.text.TextUtils;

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
import net.caltarix.senior.tablereader.model.UploadAnswerResult;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class AnswerProcessBiz {
    /**
     * Held weakly, so once no caller keeps the instance the garbage collector may clear it, and
     * getInstance then builds a fresh one.
     */
    private static WeakReference<AnswerProcessBiz> instanceRef;

    private static final Object lock = new Object();

    static public AnswerProcessBiz getInstance() {
        // Locking makes the check-and-create atomic, so two threads meeting a cleared reference
        // still end up with one instance.
        synchronized (lock) {
            AnswerProcessBiz instance = instanceRef == null ? null : instanceRef.get();
            if (instance == null) {
                instance = new AnswerProcessBiz();
                instanceRef = new WeakReference<AnswerProcessBiz>(instance);
            }

            return instance;
        }
    }

    /**
     * 批阅
     */
    public final void evaluateAnswers(final BaseActivity activity, final String codes, final String answers,
                                      final int questionCount, final int strikeThroughCount, SimpleObserver<String> observer) {

        // The single item only triggers map, which is where the blocking request runs once
        // subscribeOn has moved it to an IO thread.
        Observable
                .just("") // placeholder
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {

                        List<KeyValuePair<String, String>> requestData = new ArrayList<>();
                        // Empty or null codes and answers are left out rather than sent blank;
                        // both counts are always sent as strings, e.g. 20 becomes "20".
                        if (!TextUtils.isEmpty(codes)) {
                            requestData.add(new KeyValuePair("codes", codes));
                        }

                        if (!TextUtils.isEmpty(answers)) {
                            requestData.add(new KeyValuePair("answers", answers));
                        }

                        requestData.add(new KeyValuePair("questionCount", questionCount+""));
                        requestData.add(new KeyValuePair("strikeThroughCount", strikeThroughCount+""));

                        // The call blocks; its string result is logged and handed to the observer
                        // unchanged.
                        String json = HttpRequester.getInstance().getAsString(activity,
                                ApiConst.getSmartFactoryUrl2(activity), "/app/v2/markers/evaluation",
                                null, requestData);
                        LogUtil.error("Answer", json);
                        return json;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 仅识别
     */
    public final void evaluateCodes(final Context context, final String codes, SimpleObserver<String> observer) {

        Observable
                .just("") // placeholder
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {

                        // This hits the same endpoint as evaluateAnswers but sends only codes, so
                        // with empty codes the request carries no parameters at all.
                        List<KeyValuePair<String, String>> requestData = new ArrayList<>();
                        if (!TextUtils.isEmpty(codes)) {
                            requestData.add(new KeyValuePair("codes", codes));
                        }

                        String json = HttpRequester.getInstance().getAsString(context,
                                ApiConst.getSmartFactoryUrl2(context), "/app/v2/markers/evaluation",
                                null, requestData);
                        LogUtil.error("Answer", json);
                        return json;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 保存
     */
    public final void uploadAnswers(final Context context, final String answers, SimpleObserver<UploadAnswerResult> observer) {

        Observable
                .just("") // placeholder
                .map(new Function<String, UploadAnswerResult>() {
                    @Override
                    public UploadAnswerResult apply(String s) {
                        // Unlike the other calls, this sends answers as a PUT body instead of as
                        // key-value parameters.
                        String json = HttpRequester.getInstance().putBodyAsString(context,
                                ApiConst.getApiUrl2(context), "v1/students/answers", null,
                                answers);

                        // In RxJava 2 a null returned from map is signalled to the observer as an
                        // error, so an empty response ends in onError rather than onNext.
                        if (TextUtils.isEmpty(json)) {
                            return null;
                        }

                        // The response envelope is parsed first, and only its data part is mapped
                        // onto UploadAnswerResult.
                        HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(json);
                        return GsonHelper.fromJson(UploadAnswerResult.class, message.getDataString());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 自检
     */
    public final void selfCheck(final Context context, final String markerId, SimpleObserver<String> observer) {

        Observable
                .just("") // placeholder
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) {

                        List<KeyValuePair<String, String>> requestData = new ArrayList<>();
                        // markerId is added even when null or empty, unlike codes and answers in
                        // the evaluation calls.
                        requestData.add(new KeyValuePair("markerId", markerId));

                        // Unlike the two evaluation calls, this response is passed on without
                        // being logged.
                        String json = HttpRequester.getInstance().getAsString(context,
                                ApiConst.getApiUrl2(context), "v1/students/answers/selfcheck", null,
                                requestData);
                        return json;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public final void fetchHistory(final BaseActivity activity, final String historyId, SimpleObserver<HttpRequester.HttpOptMessage> observer) {

        Observable.just("")
                .map(new Function<String, HttpRequester.HttpOptMessage>() {
                    @Override
                    public HttpRequester.HttpOptMessage apply(String s) {
                        List<KeyValuePair<String, String>> requestData = new ArrayList<>();
                        requestData.add(new KeyValuePair("id", historyId));

                        // Issues a delete request with no base URL argument; the id travels as a
                        // request pair next to a path holding the {id} placeholder.
                        String json = HttpRequester.getInstance().deleteAsString(activity,
                                "v1/students/histories/{id}", requestData, null);

                        // An empty response yields null, which reaches the observer as an error,
                        // the same as in uploadAnswers.
                        if (TextUtils.isEmpty(json)) {
                            return null;
                        }

                        return  HttpRequester.parseMessage(json);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
