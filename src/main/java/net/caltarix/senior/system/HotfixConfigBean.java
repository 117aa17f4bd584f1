/*
 * Holds the remote phone-number pattern; isValidTel is false when the pattern or the number is
 * empty, and otherwise the whole number must match.
 */
package net.caltarix.senior.system;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import net.caltarix.senior.util.GsonHelper;

public class HotfixConfigBean {
	@SerializedName("tel_regex")
	public String telRegex;

	public final boolean isValidTel(String tel) {
		if (!TextUtils.isEmpty(telRegex) && !TextUtils.isEmpty(tel)) {
			return tel.matches(telRegex);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return GsonHelper.toJson(this);
	}
}
