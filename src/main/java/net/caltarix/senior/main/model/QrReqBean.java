/*
 * Gson model of the QR dispatcher reply: bizType picks the action, redirect holds its target, and
 * params supplies the product, audio and site used by the player route.
 */
package net.caltarix.senior.main.model;

import com.google.gson.annotations.SerializedName;

public class QrReqBean {
    public class ParamBean{
        @SerializedName("productId")
        public String productId;

        @SerializedName("audioId")
        public String audioId;

        @SerializedName("site")
        public int site;
    }
    @SerializedName("bizType")
    public int bizType;

    @SerializedName("redirect")
    public String redirect;

    @SerializedName("params")
    public ParamBean params;

}
