/*
 * Gson target for the server's credential JSON; the four string fields go unchanged into the SDK's
 * federation token.
 */
package net.caltarix.senior.thirdparty.aliyun;

import com.google.gson.annotations.SerializedName;

public final class OssToken {

    @SerializedName("accessKeyId")
    public String accessKeyId;

    @SerializedName("accessKeySecret")
    public String accessKeySecret;

    @SerializedName("securityToken")
    public String securityToken;

    @SerializedName("expiration")
    public String expiration;
}
