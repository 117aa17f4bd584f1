/*
 * Stores the single current profile as text in AppData under key 2. readUserInfo parses that text
 * with Gson, so the UserInfo toString that writeUserInfo stores must be JSON it can read back.
 * Only writes post UserInfoChanged, and removal posts nothing.
 */
package net.caltarix.senior.user.biz;

import android.content.Context;
import android.text.TextUtils;

import net.caltarix.senior.main.AppData;
import net.caltarix.senior.user.event.UserInfoChanged;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;

/**
 * 用户信息保存在 AppData 中，键为 2
 */
class UserInfoDbHelper {

	public static final UserInfo readUserInfo(Context context) {
		String jsonStr = AppData.getStringValue(context, Long.valueOf(2L));
		if(TextUtils.isEmpty(jsonStr))
			return null;

		return (UserInfo) GsonHelper.fromJson(UserInfo.class, jsonStr);
	}
	
	public static final boolean writeUserInfo(Context context, UserInfo userInfo){
		// A null profile returns false and posts no event.
		if(userInfo==null)
			return false;

		boolean res =AppData.putStringValue(context, Long.valueOf(2L), userInfo.toString());
		EventBusHelper.post(new UserInfoChanged());
		return res;
	}

	public static final void removeUserInfo(Context context){
		AppData.removeStringValue(context, 2L);
	}
}
