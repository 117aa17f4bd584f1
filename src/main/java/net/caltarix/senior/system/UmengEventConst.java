/*
 * Reports a named event through the Umeng MobclickAgent analytics SDK.
 */
package net.caltarix.senior.system;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengEventConst {
	public static final void logEvent(Context context, String eventName) {
		MobclickAgent.onEvent(context, eventName);
	}
}
