/*
 * Groups the contract between the web page host and its helpers: the IEventHandler callbacks used
 * by H5WebViewClient and the JavaScript bridge, the bridge object itself, and Gson-mapped data
 * classes for requests such as opening a new page, previewing pictures and title information.
 * BridgeOfH5AndApp exposes two methods to page JavaScript and forwards them to the handler.
 * PageLoadListener and IEventUIHandler are abstract bases whose optional callbacks do nothing by
 * default, so subclasses override only what they need; IEventUIHandler requires only handleEvent.
 */
package net.caltarix.senior.main.webengine;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.caltarix.senior.BaseFragment;

public final class WebViewContract {
    /**
     * 事件处理接口
     */
    public interface IEventHandler {
        /**
         * In H5WebViewClient a false result stops the load and shows a blank page, so true means
         * the URL may be shown.
         */
        boolean shouldOverrideUrl(String url);//当新的URL将会新开的时候

        void onPageStarted(String url);

        void onPageFinished(String url);

        void onErrorUrl(String url);

        /**
         * The returned string goes back to the page's JavaScript as the result of passDataToApp.
         */
        String onPassData(int type, String data);//JS->JAVA的交流桥梁

        void onReloadFailUrl();
    }


    /**
     * JS-App 桥接
     */
    public static class BridgeOfH5AndApp {
        /**
         * May be null; each bridge method checks it before use.
         */
        private IEventHandler eventHandler;

        public BridgeOfH5AndApp(IEventHandler eventHandler) {
            this.eventHandler = eventHandler;
        }

        /**
         * @return 处理结果，没有处理者时为空字符串
         */
        @JavascriptInterface
        public String passDataToApp(int type, String url) {
            // Methods marked with JavascriptInterface are called by WebView on a background
            // thread, not the UI thread, so handler implementations must be ready for that.
            if (eventHandler == null) {
                return "";
            }
            return eventHandler.onPassData(type, url);
        }

        @JavascriptInterface
        public void reloadFailUrl() {
            if (eventHandler != null) {
                eventHandler.onReloadFailUrl();
            }
        }
    }

    /**
     * 页面加载
     */
    public static  abstract class PageLoadListener {
        /**
         * onLoadUrl
         */
        public void onLoadUrl(String url){

        }

        /**
         * 页面加载进度
         * @param loadProgress
         */
        public void onLoadProgress(int loadProgress){

        }
    }

    /**
     * Request to open a URL in a new page, readable from JSON through the SerializedName keys and
     * passed between Android components as a Parcelable.
     */
    public static class OpenNewWebPage implements Parcelable {
        @SerializedName("url")
        public String url;

        /**
         * 是否后退的时候刷新那个URL
         */
        @SerializedName("backRefresh")
        public boolean backRefresh;

        /**
         * 标签的名字
         */
        @SerializedName("labelName")
        public String labelName;

        public OpenNewWebPage(String url, boolean backRefresh, String labelName) {
            this.url = url;
            this.backRefresh = backRefresh;
            this.labelName = labelName;
        }

        public OpenNewWebPage(String url, boolean backRefresh) {
            this.url = url;
            this.backRefresh = backRefresh;
            // Uses an empty label rather than null when none is given.
            this.labelName = "";
        }

        /**
         * Fields stay at their defaults, null and false, until Gson or the caller fills them.
         */
        public OpenNewWebPage() {
        }

        /**
         * Must read in the same order writeToParcel writes: url, the backRefresh byte, then
         * labelName.
         */
        protected OpenNewWebPage(Parcel in) {
            url = in.readString();
            // backRefresh travels as one byte, 1 for true and 0 for false.
            backRefresh = in.readByte() != 0;
            labelName = in.readString();
        }

       /**
        * Android looks up this static CREATOR to rebuild instances from a Parcel; the helper
        * methods just call the Parcel constructor and allocate the array.
        */
       public static final Creator<OpenNewWebPage> CREATOR = new Creator<OpenNewWebPage>() {
            @Override
            public OpenNewWebPage createFromParcel(Parcel in) {
                return parseParcel(in);
            }

            @Override
            public OpenNewWebPage[] newArray(int size) {
                return newPageArray(size);
            }

            public OpenNewWebPage parseParcel(Parcel in) {
                return new OpenNewWebPage(in);
            }

            public OpenNewWebPage[] newPageArray(int size) {
                return new OpenNewWebPage[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeByte((byte) (backRefresh ? 1 : 0));
            dest.writeString(labelName);
        }
    }

    /**
     * 图片预览信息
     */
    public static class PicturePreview {
        @SerializedName("images")
        public ArrayList<String> images;

        @SerializedName("activeIndex")
        public int activeIndex;
    }

    /**
     * Title state from a page, delivered to IEventUIHandler.onTitleInfoChanged.
     */
    public static class TitleInfo {
        @SerializedName("title")//标题标记
        public String title;//标题

        /**
         * 是否后退的时候刷新那个URL
         */
        @SerializedName("backRefresh")
        public boolean backRefresh;

        /**
         * 标签的名字
         */
        @SerializedName("labelName")
        public String labelName;

        /**
         * 功能较少的标题
         */
        @SerializedName("noDefaultBar")
        public boolean noDefaultBar;

    }

    /**
     * UI事件处理
     */
    public static abstract class IEventUIHandler {

        /**
         * 事件处理，实现
         *
         * @param operatorId 操作号:
         * @return
         */
        public abstract String handleEvent(int operatorId, JsonObject jsonObject);

        /**
         * Returns null unless a subclass overrides it, so callers must handle having no fragment.
         */
        public BaseFragment getFragment(){
            return null;
        }

        /**
         * URL改变了
         * @param url
         */
        public  void onUrlChanged(String url){

        }

        /**
         * onTitleInfoChanged
         *
         * @param titleInfo
         */
        public void onTitleInfoChanged(TitleInfo titleInfo) {

        }

        /**
         * 当Bar显示隐藏时候
         *
         * @param isShow
         */
        public void onBarVisibilityChanged(boolean isShow){

        }

        /**
         * label变化
         *
         * @param labelName
         */
        public void onLabelChanged(String labelName) {

        }

    }
}
