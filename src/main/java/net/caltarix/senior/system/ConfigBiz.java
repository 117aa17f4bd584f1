/*
 * Downloads a JSON configuration once on an IO thread, stores it as a string in AppData under key
 * 3L, and serves a parsed copy. getConfig parses whatever AppData holds and caches it, and once
 * the cache is non-null it is never refreshed, so a download that finishes after the first
 * successful read is not seen until the next process.
 */
package net.caltarix.senior.system;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import net.caltarix.senior.main.AppData;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.helper.HttpManger;
import xyz.talsadex.netlib.http.HttpResponse;

public class ConfigBiz {
	private static HotfixConfigBean cachedConfig;

	public static final void init(Context context) {
		fetchRemoteConfig(context);
	}

	private static final void fetchRemoteConfig(final Context context) {
		Observable.just(context)
				.map(new Function<Context, HotfixConfigBean>() {
					@Override
					public HotfixConfigBean apply(Context context) {
						// The senior.server property redirects this request, as it does for
						// ApiConst.
						HttpResponse response = HttpManger.getInstance().get(ApiConst.standIn() != null ? ApiConst.standIn() + "/config/android_config" : "https://config.edu-app.example/android_config", (HashMap) null, (List) null);
						// Responses other than 200, and bodies that parse to null, leave any
						// previously stored config unchanged.
						if(HttpURLConnection.HTTP_OK == response.code) {
							HotfixConfigBean  config = GsonHelper.fromJson(HotfixConfigBean.class, new String((byte[]) response.body));
							// toString re-serialises the bean, so only the fields it declares are
							// stored.
							if (config != null) AppData.putStringValue(context, Long.valueOf(3L), config.toString());

							return config;
						}
						return null;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(new SimpleObserver<HotfixConfigBean>());
	}

	public static final synchronized HotfixConfigBean getConfig(Context context) {
		if (cachedConfig == null) cachedConfig = GsonHelper.fromJson(HotfixConfigBean.class, AppData.getStringValue(context, Long.valueOf(3L)));

		return cachedConfig;
	}
}
