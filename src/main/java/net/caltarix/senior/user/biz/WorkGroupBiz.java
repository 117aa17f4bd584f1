/*
 * Wraps the study-group HTTP calls as RxJava streams: joining by identity number, listing groups,
 * confirming a leave and exiting. Each method starts from a dummy item, runs the blocking
 * HttpRequester call on the io scheduler and delivers to the observer on the main thread. Only the
 * listing parses its reply. The other calls pass the raw message through, so their observers must
 * check isSuccess themselves. The shared instance is reached through a SoftReference and can be
 * rebuilt at any time.
 */
package net.caltarix.senior.user.biz;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.user.model.ActiveGroupInfo;
import net.caltarix.senior.user.model.LeaveGroupInfo;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

/**
 * 组相关的biz
 */
public class WorkGroupBiz {
	/**
	 * The garbage collector may clear this reference under memory pressure, and getInstance then
	 * builds a new object. The class has no instance fields, so every instance behaves the same.
	 */
	private static SoftReference<WorkGroupBiz> instanceRef;
	private final static Object lock = new Object();

	/**
	 * The lock makes the check and the creation one step, so concurrent callers cannot replace
	 * each other's reference.
	 */
	public static WorkGroupBiz getInstance() {
		synchronized (lock) {
			if (instanceRef == null || instanceRef.get() == null) {
				WorkGroupBiz instance = new WorkGroupBiz();
				instanceRef = new SoftReference<WorkGroupBiz>(instance);
			}

			return instanceRef.get();
		}
	}

	/**
	 * 通过识别号加入学习组
	 *
	 * @param activity
	 * @param identityNo
	 * @param observer
	 */
	public void joinByIdentityNo(final BaseActivity activity, final String identityNo, final String realName, SimpleObserver<HttpRequester.HttpOptMessage> observer){
		// PUTs with identityNo in the URL path and realName as a request parameter.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String ori) throws Exception {
					List<KeyValuePair<String, String>> pathParams = new ArrayList<>();
					pathParams.add(new KeyValuePair("identityNo", identityNo));

					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("realName", realName));

					String reqUrl = "v1/students/groups/{identityNo}/join_by_no/";
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, pathParams, params);
					LogUtil.info("addWorkGroup=" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 已加入的学习组列表
	 * @param observer
	 */
	public void getWorkGroupList(final BaseActivity activity, SimpleObserver<List<Object>> observer){
		Observable<List<Object>> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String ori) throws Exception {
					String reqUrl = "v1/students/groups";
					// The casts pick one getAsString overload, because bare nulls would not tell
					// the compiler which list type is meant.
					String reply = HttpRequester.getInstance().getAsString((Activity) activity, reqUrl, (List)null, (List)null);
					LogUtil.info("getWorkGroupList=" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, List<Object>>() {
				@Override
				public List<Object> apply(final HttpRequester.HttpOptMessage message) throws Exception {
					// A failure is shown through the activity on the UI thread. The null return
					// then ends the stream with onError, because RxJava 2 rejects nulls from map.
					if (!message.isSuccess()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(message);
							}
						});
						return null;
					}

					// The list mixes two element types, so callers tell them apart by class. Left
					// groups come first. For example, 2 left and 3 active groups give 5 items,
					// with the left groups at index 0 and 1.
					List<Object> res = new ArrayList<>();

					// data must be a JSON object; any other shape throws here and reaches the
					// observer as an error.
					JsonObject data = message.data.getAsJsonObject();
					// A missing key adds nothing from that part, so a reply with neither key gives
					// an empty list.
					if(data.has("leaveGroups")){
						List<LeaveGroupInfo> infos = GsonHelper.fromJsonList(data.get("leaveGroups").getAsJsonArray().toString(), new TypeToken<ArrayList<LeaveGroupInfo>>() {
						});
						res.addAll(infos);
					}

					if(data.has("activeGroups")){
						List<ActiveGroupInfo> infos = GsonHelper.fromJsonList(data.get("activeGroups").getAsJsonArray().toString(), new TypeToken<ArrayList<ActiveGroupInfo>>() {
						});
						res.addAll(infos);
					}
					return res;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 确认离开学习组
	 * @param activity
	 * @param id
	 * @param observer
	 */
	public void confirmLeaveWorkGroup(final BaseActivity activity, final String id, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		// PUTs with the group id in the path and no request parameters.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String ori) throws Exception {
					List<KeyValuePair<String, String>> pathParams = new ArrayList<>();
					pathParams.add(new KeyValuePair("id", id));
					String reqUrl = "v1/students/groups/{id}/confirm_leave";
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, pathParams, null);
					LogUtil.info("confirmLeaveWorkGroup=" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 从学习组剔除自己
	 * @param activity
	 * @param id
	 * @param observer
	 */
	public void exitWorkGroup(final BaseActivity activity, final String id, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		// Same request shape as confirmLeaveWorkGroup, sent to the exit endpoint.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String ori) throws Exception {
					List<KeyValuePair<String, String>> pathParams = new ArrayList<>();
					pathParams.add(new KeyValuePair("id", id));

					String reqUrl = "v1/students/groups/{id}/exit";
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, pathParams, null);
					LogUtil.info("exitWorkGroup=" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}
}
