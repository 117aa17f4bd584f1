/*
 * Holds the signed-in user's profile for the whole process and wraps the account HTTP calls as
 * RxJava streams. The profile is read lazily from UserInfoDbHelper into one cached field, and
 * saves and clears go through the same helper. Each network method starts from a single dummy item
 * and runs the blocking HttpRequester call and its parsing in map steps on the io scheduler.
 * Results reach the caller's observer on the main thread; loadGroupCount is the one exception. The
 * login, register and reset-password paths build a UserInfo with its sessionId from the reply but
 * do not store it. refreshUserInfo writes the fetched profile, keeps the stored session id and
 * reloads the cache.
 */
package net.caltarix.senior.user.biz;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.login.model.PhoneRegStatus;
import net.caltarix.senior.login.model.ThirdPlatformUserInfo;
import net.caltarix.senior.main.AppData;
import net.caltarix.senior.main.ui.activity.MainActivity;
import net.caltarix.senior.mediaplayer.biz.VideoPlayRecordBiz;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCSBiz;
import net.caltarix.senior.thirdparty.sharesdk.LoginHelper;
import net.caltarix.senior.user.event.UserInfoChanged;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.PreferenceUtil;
import net.caltarix.senior.util.StringUtil;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.talsadex.netlib.KeyValuePair;

/**
 * 这个类的作用：
 * 1、管理用户信息，并提供单例访问来获取
 * 2、封装与服务器交互的基本操作
 */
public class UserBiz{
	/**
	 * volatile is required by the double-checked locking in getInstance, so that a thread taking
	 * the unlocked path never sees a partly built object.
	 */
	private static volatile UserBiz instance;

	/**
	 * Cached copy of the stored profile. Null means it has not been read yet, or has been cleared,
	 * or nothing is stored. Only the synchronized methods below read or replace it.
	 */
	private UserInfo userInfo;
	/**
	 * Sent as the "fields" list by refreshUserInfo, so the reply carries only these properties. It
	 * has no session id, which is why refreshUserInfo copies the stored one back.
	 */
	private static final String[] userFieldNames = new String[]{
		"id", "phone", "numId", "name",
		"realName", "headImage", "phoneStatus",
		"wxStatus", "gradeNumber", "qqStatus"
	};

	/**
	 * Private, so getInstance is the only way to obtain the shared object.
	 */
	private UserBiz(){
		
	}

	/**
	 * The first null check skips locking once the instance exists. The second check, made under
	 * the lock, stops two threads that both saw null from each creating an instance.
	 */
	public static UserBiz getInstance(){
		if(instance==null){
			synchronized (UserBiz.class){
				if(instance==null){
					instance = new UserBiz();
				}
			}
		}
		return instance;
	}

	/**
	 * clearUserInfo runs before UserInfoChanged is posted, so a listener that calls getUserInfo
	 * finds an empty store and gets null. The remaining steps reset login-related state in other
	 * helpers, relaunch MainActivity and then drop the play records.
	 */
	public static final void logout(BaseActivity activity){
		getInstance().clearUserInfo(activity);
		LoginHelper.logout();
		EventBusHelper.post(new UserInfoChanged());
		PreferenceUtil.remove(activity, "auto_open_light");

		// Removes the integer entry that AppData keeps under key 1, together with the preference
		// above.
		AppData.removeIntegerValue(activity, 1L);
		QiyuCSBiz.clearUserInfo();
		MainActivity.launch(activity);
		VideoPlayRecordBiz.getInstance().clearRecords(activity);
	}

	/**
	 * Reads the store only while the cache is null. After that it returns the same shared object
	 * even if saveUserInfo wrote newer data, until loadUserInfo(context, true) or clearUserInfo
	 * runs. A null result is not cached, so the next call reads the store again.
	 */
	public final synchronized UserInfo getUserInfo(Context context){
		if(userInfo==null){
			userInfo = UserInfoDbHelper.readUserInfo(context);
		}
		return userInfo;
	}
	
	/**
	 * 清理掉现有数据并重新读取数据
	 * @param context
	 * @return
	 */
	public final synchronized UserInfo loadUserInfo(Context context, boolean clearCache){
		// Passing clearCache as true forces a re-read even when a cached profile exists.
		// refreshUserInfo uses this right after writing.
		if(userInfo==null || clearCache){
			userInfo = UserInfoDbHelper.readUserInfo(context);
		}
		return userInfo;
	}
	
	/**
	 * 保存用户信息
	 * @param userInfo
	 */
	public final synchronized boolean saveUserInfo(Context context, UserInfo userInfo){
		// Writes only to the store and leaves the cached field as it was. A null userInfo returns
		// false and writes nothing.
		return UserInfoDbHelper.writeUserInfo(context, userInfo);
	}
	
	public final synchronized void clearUserInfo(Context context){
		// The store is emptied before the cache is cleared. If the order were reversed, a
		// getUserInfo call in between could reload the old profile.
		UserInfoDbHelper.removeUserInfo(context);
		getInstance().userInfo = null;
	}

	/**
	 * 通过密码登录
	 */
	public void loginByPassword(final BaseActivity activity, final String phone, final String password, SimpleObserver<UserInfo> observer){
		// The empty string only triggers the chain. Nothing runs until subscribe below, and
		// subscribeOn moves both map steps onto an io thread.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					params.add(new KeyValuePair("password", password));
					// The null argument is the path-parameter list, which this URL does not need;
					// phone and password travel as request parameters.
					String reply = HttpRequester.getInstance().putAsString(activity, "v1/students/sessions/phone", null, params);
					LogUtil.info("loginPwd response received");
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(final HttpRequester.HttpOptMessage httpOptMessage) throws Exception {
					// This map runs on an io thread, so the error is handed to the activity on the
					// UI thread. RxJava 2 rejects a null from map, so a failed login ends the
					// stream with onError and no onNext.
					if(!httpOptMessage.isSuccess()){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(httpOptMessage);
							}
						});
						return null;
					}

					try {
						JSONObject jsonData = new JSONObject(httpOptMessage.getDataString());
						// The reply data is expected to hold a "user" object and a sibling
						// "sessionId". If "user" is missing, optJSONObject gives null and toString
						// throws a NullPointerException, which the JSONException catch does not
						// handle.
						UserInfo res = GsonHelper.fromJson(UserInfo.class, jsonData.optJSONObject("user").toString());
						// optString yields an empty string when "sessionId" is absent.
						res.sessionId = jsonData.optString("sessionId");
						return res;
					} catch (JSONException e) {
						// A malformed data string only reaches this catch. It is logged, and the
						// method falls through to the null return below.
						e.printStackTrace();
					}

					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 通过短信验证码登录
	 */
	public void loginByCode(final BaseActivity activity, final String phone, final String code, SimpleObserver<UserInfo> observer){
		// Works like loginByPassword but sends an SMS code to the code-session endpoint. The reply
		// is parsed into a UserInfo and sessionId in the same way.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {

					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					params.add(new KeyValuePair("code", code));
					String reply = HttpRequester.getInstance().putAsString(activity, "v1/students/sessions/code", null, params);
					LogUtil.info("loginPwd response received");
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(final HttpRequester.HttpOptMessage httpOptMessage) throws Exception {
					if(!httpOptMessage.isSuccess()){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(httpOptMessage);
							}
						});
						return null;
					}

					try {
						JSONObject jsonData = new JSONObject(httpOptMessage.getDataString());
						UserInfo res = GsonHelper.fromJson(UserInfo.class, jsonData.optJSONObject("user").toString());
						res.sessionId = jsonData.optString("sessionId");
						return res;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 注册新用户
	 * @param phone
	 * @param code
	 * @param password
	 * @param observer
	 */
	public void registerUser(final BaseActivity activity, final String phone, final String code, final String password, SimpleObserver<UserInfo> observer){
		// PUTs phone, code and password to the users endpoint. A success reply is parsed like a
		// login reply, so the new account comes back with its session id.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					params.add(new KeyValuePair("code", code));
					params.add(new KeyValuePair("password", password));
					String reply = HttpRequester.getInstance().putAsString(activity, "v1/students/users", null, params);
					LogUtil.info("registerUser response received");
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(final HttpRequester.HttpOptMessage httpOptMessage) throws Exception {
					if(!httpOptMessage.isSuccess()){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(httpOptMessage);
							}
						});
						return null;
					}

					try {
						JSONObject jsonData = new JSONObject(httpOptMessage.getDataString());
						UserInfo res = GsonHelper.fromJson(UserInfo.class, jsonData.optJSONObject("user").toString());
						res.sessionId = jsonData.optString("sessionId");
						return res;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 获取指定用户信息
	 * @param activity
	 * @param userId
	 * @return
	 */
	private final List<UserInfo> fetchUsers(BaseActivity activity, String[] userId, String[] fields){
		List<KeyValuePair<String, String>> params = new ArrayList<>();
		if(userId!=null && userId.length>0){
			params.add(new KeyValuePair("ids", StringUtil.join(userId)));
		}
		if(fields!=null && fields.length>0){
			params.add(new KeyValuePair("fields", StringUtil.join(fields)));
		}
		// The casts select one getAsString overload, because a bare null would not tell the
		// compiler which list type is meant.
		String reply = HttpRequester.getInstance().getAsString((Activity) activity, "v1/students/users", (List)null, params);
		if(TextUtils.isEmpty(reply)){
			return null;
		}
		HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(reply);
		if(message==null || !message.isSuccess()){
			return null;
		}
		return (List<UserInfo>)GsonHelper.fromJsonListField("users", message.getDataString(), new TypeToken<ArrayList<UserInfo>>() {});
	}

	/**
	 * 从服务器刷新用户信息
	 */
	public void refreshUserInfo(final BaseActivity activity, SimpleObserver<UserInfo> observer ){
		// Asks for userFieldNames without ids. An empty or null list ends the stream with an
		// error, because the map returns null.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, List<UserInfo>>() {
				@Override
				public List<UserInfo> apply(String s) throws Exception {
					return fetchUsers(activity, null, userFieldNames);
				}
			})
			.map(new Function<List<UserInfo>, UserInfo>() {
				@Override
				public UserInfo apply(List<UserInfo> userInfos) throws Exception {
					if(userInfos==null || userInfos.size()<=0){
						return null;
					}

					// Only the first user in the reply is used.
					UserInfo info = userInfos.get(0);
					// The fetched profile carries no session id, so the stored one is copied in.
					// Without this, the write below would drop the active session.
					UserInfo lastInfo = UserInfoDbHelper.readUserInfo(activity);
					if(lastInfo!=null){
						info.sessionId = lastInfo.sessionId;
					}
					// writeUserInfo also posts UserInfoChanged. The forced reload that follows
					// makes the cached field match what was just written.
					UserInfoDbHelper.writeUserInfo(activity, info);
					UserBiz.this.loadUserInfo(activity, true);
					return info;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}


	/**
	 * The phone is substituted into the {phone} placeholder through the path-parameter list, and
	 * no request parameters are sent. Unlike the login paths, a failure is not passed to
	 * handleHttpMessage; the null only ends the stream.
	 */
	public void requestPhoneRegStatus(final BaseActivity activity, final String phone, SimpleObserver<PhoneRegStatus> observer ){
		Observable<PhoneRegStatus> observable = Observable.just("")
			.map(new Function<String, PhoneRegStatus>() {
				@Override
				public PhoneRegStatus apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					String reply = HttpRequester.getInstance().getAsString(activity, "v1/students/sessions/{phone}", params, null);
					LogUtil.info("reqPhoneRegStatus=" + reply);
					HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(reply);
					if(!message.isSuccess()){
						return null;
					}
					// The status is built straight from the message's data element rather than
					// from a data string.
					return GsonHelper.fromJsonElement(PhoneRegStatus.class, message.data);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}


	/**
	 * 通过第三方账号登录系统
	 * @param activity
	 * @param userInfo
	 * @param observer
	 */
	public void loginWithThirdPlatform(final BaseActivity activity, final ThirdPlatformUserInfo userInfo, SimpleObserver<UserInfo> observer ){
		// The platform type chooses the endpoint. Any type other than 1 or 2 leaves reqUrl empty
		// and the request is still sent. A success reply is parsed into a UserInfo and sessionId
		// like the other login paths.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("unionid", userInfo.unionId));
					params.add(new KeyValuePair("openid", userInfo.unionId));
					params.add(new KeyValuePair("userName", userInfo.nickname));
					params.add(new KeyValuePair("headImage", userInfo.icon));

					// 1: QQ, 2: 微信
					String reqUrl = "";
					if(1 == userInfo.type){
						reqUrl = "v1/students/sessions/qq";
					}
					else if(2 == userInfo.type){
						reqUrl = "v1/students/sessions/wx";
					}
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, null, params);
					LogUtil.info("loginWithThirdPlatform: response received");
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(final HttpRequester.HttpOptMessage httpOptMessage) throws Exception {
					if(!httpOptMessage.isSuccess()){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(httpOptMessage);
							}
						});
						return null;
					}

					try {
						JSONObject jsonData = new JSONObject(httpOptMessage.getDataString());
						UserInfo res = GsonHelper.fromJson(UserInfo.class, jsonData.optJSONObject("user").toString());
						res.sessionId = jsonData.optString("sessionId");
						return res;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 将已经登录的用户与第三方绑定
	 * @param activity
	 * @param userInfo
	 * @param isMust 是否必须绑定
	 * @param observer
	 */
	public void bindThirdPlatform(final BaseActivity activity, final ThirdPlatformUserInfo userInfo, final boolean isMust, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		// Sends the platform profile and isMust, as the text "true" or "false", to the users
		// endpoint for the type. The raw message goes to the observer unparsed, so the observer
		// must check isSuccess itself.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("unionid", userInfo.unionId));
					params.add(new KeyValuePair("openid", userInfo.unionId));
					params.add(new KeyValuePair("userName", userInfo.nickname));
					params.add(new KeyValuePair("headImage", userInfo.icon));
					params.add(new KeyValuePair("isMust", String.valueOf(isMust)));

					// 1: QQ, 2: 微信
					String reqUrl = "";
					if(1 == userInfo.type){
						reqUrl = "v1/students/users/qq";
					}
					else if(2 == userInfo.type){
						reqUrl = "v1/students/users/wx";
					}
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, null, params);
					LogUtil.info("bindThirdPlatform:" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 绑定手机号码
	 * @param activity
	 * @param phone
	 * @param code
	 * @param password
	 * @param observer
	 */
	public void bindPhone(final BaseActivity activity, final String phone, final String code, final String password, SimpleObserver<HttpRequester.HttpOptMessage> observer){
		// PUTs to users/phone. modifyPhoneNumber POSTs to the same path, so only the HTTP method
		// separates binding a number from changing it.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					params.add(new KeyValuePair("code", code));
					params.add(new KeyValuePair("password", password));

					String reqUrl = "v1/students/users/phone";
					String reply = HttpRequester.getInstance().putAsString(activity, reqUrl, null, params);
					LogUtil.info("bindThirdPlatform:" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 解绑第三方平台
	 * @param activity
	 * @param type
	 * @param observer
	 */
	public void unbindThirdPlatform(final BaseActivity activity, final int type, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		// A DELETE with no parameters. Type 1 selects the first endpoint, and every other value
		// falls to the second.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					String reqUrl = (1 == type) ? "v1/students/users/qq" : "v1/students/users/wx";
					String reply = HttpRequester.getInstance().deleteAsString(activity, reqUrl, null, null);
					LogUtil.info("unBindThirdPlatform:" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 修改密码
	 * @param activity
	 * @param code
	 * @param password
	 * @param observer
	 */
	public void modifyPassword(final BaseActivity activity, final String code, final String password, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		// POSTs only the code and the new password, with no phone, unlike resetPassword, which
		// names the phone in its path.
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("code", code));
					params.add(new KeyValuePair("password", password));
					String reply = HttpRequester.getInstance().postAsString(activity, "v1/students/users/password", null, params);
					LogUtil.info("modifyPassword:" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 修改手机号码
	 * @param activity
	 * @param phone
	 * @param code
	 * @param observer
	 */
	public void modifyPhoneNumber(final BaseActivity activity, final String phone, final String code, SimpleObserver<HttpRequester.HttpOptMessage> observer ){
		Observable<HttpRequester.HttpOptMessage> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("phone", phone));
					params.add(new KeyValuePair("code", code));
					String reply = HttpRequester.getInstance().postAsString(activity, "v1/students/users/phone", null, params);
					LogUtil.info("modifyPhoneNumber:" + reply);
					return HttpRequester.parseMessage(reply);
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * 重置密码
	 * @param activity
	 * @param phone
	 * @param code
	 * @param password 新密码
	 * @param observer
	 */
	public void resetPassword(final BaseActivity activity, final String phone, final String code, final String password, SimpleObserver<UserInfo> observer ){
		// The phone fills the {phone} placeholder, while code and password go as request
		// parameters. A success reply yields a UserInfo with sessionId, as a login does, and
		// failures go through handleHttpMessage.
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String oriValue) throws Exception {
					List<KeyValuePair<String, String>> pathParams = new ArrayList<>();
					pathParams.add(new KeyValuePair("phone", phone));

					List<KeyValuePair<String, String>> params = new ArrayList<>();
					params.add(new KeyValuePair("code", code));
					params.add(new KeyValuePair("password", password));

					String reply = HttpRequester.getInstance().putAsString(activity, "v1/students/sessions/phone/{phone}/password", pathParams, params);
					LogUtil.info("resetPassword: response received");
					return HttpRequester.parseMessage(reply);
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(final HttpRequester.HttpOptMessage httpOptMessage) throws Exception {
					if(!httpOptMessage.isSuccess()){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.handleHttpMessage(httpOptMessage);
							}
						});
						return null;
					}

					try {
						JSONObject jsonData = new JSONObject(httpOptMessage.getDataString());
						UserInfo res = GsonHelper.fromJson(UserInfo.class, jsonData.optJSONObject("user").toString());
						res.sessionId = jsonData.optString("sessionId");
						return res;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * Only non-empty strings and a gradeNumber of 0 or more are sent. For example, (null, "", 3,
	 * null) sends just gradeNumber=3, and -1 leaves the grade out. The returned user is parsed
	 * from the "user" field without a session id and is not saved locally.
	 */
	public final void updateUserInfo(final BaseActivity activity, final String nickname, final String realName, final int gradeNumber, final String headImage, SimpleObserver<UserInfo> observer){
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, HttpRequester.HttpOptMessage>() {
				@Override
				public HttpRequester.HttpOptMessage apply(String s) throws Exception {
					List<KeyValuePair<String, String>> params = new ArrayList<>();
					if(!TextUtils.isEmpty(nickname)){
						params.add(new KeyValuePair("name", nickname));
					}

					if(!TextUtils.isEmpty(realName)){
						params.add(new KeyValuePair("realName", realName));
					}

					if(gradeNumber>=0){
						params.add(new KeyValuePair("gradeNumber", String.valueOf(gradeNumber)));
					}

					if(!TextUtils.isEmpty(headImage)){
						params.add(new KeyValuePair("headImage", headImage));
					}
					String authUrl = "v1/students/users";
					String reply = HttpRequester.getInstance().postAsString(activity, authUrl, null, params);
					// An empty reply becomes null, and the next step treats that as failure.
					if(TextUtils.isEmpty(reply)){
						return null;
					}

					HttpRequester.HttpOptMessage message = HttpRequester.parseMessage(reply);
					return message;
				}
			})
			.map(new Function<HttpRequester.HttpOptMessage, UserInfo>() {
				@Override
				public UserInfo apply(HttpRequester.HttpOptMessage message) throws Exception {
					// Null, failed and empty-data messages all end the stream with an error,
					// without calling handleHttpMessage.
					if(message==null || !message.isSuccess() || TextUtils.isEmpty(message.getDataString())){
						return null;
					}

					UserInfo res = GsonHelper.fromJsonField(UserInfo.class, message.getDataString(), "user");
					return res;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread());
		observable.subscribe(observer);
	}

	/**
	 * Requests only the groupCount field and hands on the first user in the reply.
	 */
	public void loadGroupCount(final BaseActivity activity, SimpleObserver<UserInfo> observer){
		Observable<UserInfo> observable = Observable.just("")
			.map(new Function<String, List<UserInfo>>() {
				@Override
				public List<UserInfo> apply(String s) throws Exception {
					return fetchUsers(activity, null, new String[]{"groupCount"});
				}
			})
			.map(new Function<List<UserInfo>, UserInfo>() {
				@Override
				public UserInfo apply(List<UserInfo> userInfos) throws Exception {
					if(userInfos!=null && userInfos.size()>0){
						return userInfos.get(0);
					}
					return null;
				}
			})
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.io());
		observable.subscribe(observer);
	}

}
