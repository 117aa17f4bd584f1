/*
 * Collects the session id, user id and user agent handed to the H5 page, serialized by Gson under
 * the SerializedName keys. build copies both ids from UserBiz only when user info exists, leaving
 * them null otherwise, and parses the SystemVal user agent text as JSON; toString returns the
 * whole object as JSON through GsonHelper.
 */
package net.caltarix.senior.main.webengine;

import android.content.Context;
import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.SystemVal;

/**
 * usable: 经常使用公共信息，以及某些私有信息
 */

@Keep
public class ResponseToH5 {
    //    web: 会话id;
    @SerializedName("session_id")
    public String session_id;

    @SerializedName("user_id")
    public String userId;

    //私有信息
    @SerializedName("user_agent")
    public JsonElement user_agent;

    /**
     * JSON 返回
     *
     * @return
     */
    @Override
    public String toString() {
        return GsonHelper.toJson(this);
    }

    /**
     * @param context 上下文对象
     * @return
     */
    public static ResponseToH5 build(Context context) {
        ResponseToH5 obj = new ResponseToH5();
        UserInfo userInfo = UserBiz.getInstance().getUserInfo(context);
        if (userInfo != null) {
            obj.session_id = userInfo.sessionId;
            obj.userId = userInfo.numId;
        }
        // Parsing turns the user agent text into a JSON element, so it is embedded as JSON in the
        // output instead of as a quoted string.
        obj.user_agent = new JsonParser().parse(SystemVal.getUserAgent(context));
        return obj;
    }
}
