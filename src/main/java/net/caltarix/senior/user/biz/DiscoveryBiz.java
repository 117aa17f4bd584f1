/*
 * Opens the web pages for purchased products, fetches the purchased-product list and clears a
 * product's new mark on the server. Network calls run inside map steps on the io scheduler, and
 * results reach observers on the main thread. openTopicList opens the topic page and then starts
 * clearBoughtProductNew. Product detail pages carry the tag "h5_product_detail", which
 * openProductDetailOnce passes to ActivityUtil.finishActivitiesUntil so it can reuse an open page.
 * buildShareFuns makes share-panel entries whose product entry leads to openProductDetailOnce.
 */
package net.caltarix.senior.user.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.activity.WebViewActivity;
import net.caltarix.senior.main.webengine.WebViewContract;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.thirdparty.sharesdk.ShareBusiness;
import net.caltarix.senior.user.model.BoughtProductInfoBean;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

public class DiscoveryBiz {

    /**
     * Weak reference, so the garbage collector can reclaim the instance once no caller holds it;
     * getInstance then builds a new one.
     */
    private static WeakReference<DiscoveryBiz> instanceRef;
    private final static Object lock = new Object();

    public static DiscoveryBiz getInstance() {
        // The lock covers both the read and the replacement, so two threads cannot each create and
        // store an instance at once.
        synchronized (lock) {
            DiscoveryBiz instance = instanceRef == null ? null : instanceRef.get();
            if(null == instance) {//new model
                instance = new DiscoveryBiz();
                instanceRef = new WeakReference<DiscoveryBiz>(instance);
            }
            return instance;
        }
    }

    /**
     * Just("") only triggers the work on the io thread. An empty response yields null, and
     * otherwise only the "data" field of the JSON is parsed into the bean.
     */
    public void fetchBoughtProducts(final BaseActivity baseActivity, SimpleObserver<BoughtProductInfoBean> simpleObserver) {
        io.reactivex.Observable.just("").map(new Function<String,BoughtProductInfoBean>() {
            @Override
            public BoughtProductInfoBean apply(String input) {
                String jsonOpt = HttpRequester.getInstance().getAsString((Activity) baseActivity, ApiConst.getSmartFactoryUrl2(baseActivity), "/app/user-action/buys-produce", (List) null, (List) null);
                if(TextUtils.isEmpty(jsonOpt)) return null;
                LogUtil.info("getBoughtBooks=" + jsonOpt);
                return GsonHelper.fromJsonField(BoughtProductInfoBean.class, jsonOpt, "data");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(simpleObserver);
    }

    public void openProductDetail(final BaseActivity baseActivity, String productId, String uiUrl, final boolean finishCurrent) {
        StringBuilder sbUrl = new StringBuilder();
        // With no uiUrl the page address comes from the H5 base plus the product id, e.g.
        // productId "42" gives base + "/discover/product/detail?productId=42". Otherwise uiUrl is
        // used as given.
        if(TextUtils.isEmpty(uiUrl)) {
            sbUrl.append(ApiConst.getSmartFactoryH5Url2(baseActivity));
            sbUrl.append(String.format("/discover/product/detail?productId=%s", productId));
        }else {
            sbUrl.append(uiUrl);
        }
        // The "h5_product_detail" tag is what openProductDetailOnce searches for.
        WebViewActivity.start(baseActivity, new WebViewContract.OpenNewWebPage(sbUrl.toString(), true, "h5_product_detail"));
    }

    public void openTopicList(final BaseActivity baseActivity, final BoughtProductInfoBean.BoughtItemInfo boughtItemInfo) {
        // Returns without opening anything, since the URL needs product.id.
        if(null == boughtItemInfo || null == boughtItemInfo.product) return;

        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(ApiConst.getSmartFactoryH5Url2(baseActivity));
        try {
            // Placeholders are swapped textually, e.g. id "7" and salesPackType "2" give
            // "...topiclist?productId=7&salesPackType=2". String.replace throws on a null
            // replacement, and the catch then leaves only the base URL, which is still opened.
            sbUrl.append("/discover/product/topiclist?productId={productId}&salesPackType={saleType}".replace("{productId}", boughtItemInfo.product.id).replace("{saleType}", boughtItemInfo.salesPackType));
        }catch (Exception e){
        }
        WebViewActivity.start(baseActivity, new WebViewContract.OpenNewWebPage(sbUrl.toString(), false));

        // Runs after the page start request and works asynchronously, so navigation does not wait
        // on the clear call.
        clearBoughtProductNew(baseActivity, boughtItemInfo);
    }

    public void clearBoughtProductNew(final BaseActivity baseActivity, final BoughtProductInfoBean.BoughtItemInfo boughtItemInfo) {
        //清除产品新状态
        Observable.just(boughtItemInfo).map(new Function<BoughtProductInfoBean.BoughtItemInfo,String>() {
            @Override
            public String apply(BoughtProductInfoBean.BoughtItemInfo item) {
                // The "productId" path entry fills the {productId} placeholder in the PUT path,
                // while salesPackType goes as a parameter.
                List<KeyValuePair<String, String>> lpaths = new ArrayList<>();
                lpaths.add(new KeyValuePair("productId", item.product.id));
                List<KeyValuePair<String, String>> lparams = new ArrayList<>();
                lparams.add(new KeyValuePair("salesPackType", item.salesPackType));
                HttpRequester.put(baseActivity, ApiConst.getSmartFactoryUrl2(baseActivity), "/app/user-action/buys-produce/{productId}/new_clear", HttpRequester.getHeaders(baseActivity), lpaths, lparams);
                // The response is ignored, and the empty string only lets the chain complete into
                // a plain SimpleObserver.
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>());
    }

    public static final void openProductDetailOnce(BaseActivity baseActivity, String productId) {
        //产品详情，单一页实例，不堆叠
        if(!ActivityUtil.finishActivitiesUntil("h5_product_detail")) {
            DiscoveryBiz.getInstance().openProductDetail(baseActivity, productId, null, true);
        }
    }

    /**
     * Entries are added in order: feedback first when feedbackId is non-empty, then product info
     * when productId is non-empty. With both empty the list is empty.
     */
    public static final List<ShareBusiness.Builder.DynamicFun> buildShareFuns(final BaseActivity baseActivity, final String productId, final String feedbackId) {
        List<ShareBusiness.Builder.DynamicFun> shareFuns = new ArrayList<>();
        if(!TextUtils.isEmpty(feedbackId)) {
            shareFuns.add(new ShareBusiness.Builder.DynamicFun(baseActivity.getString(R.string.feedback_label_str), R.mipmap.icon_share_feedback, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }));
        }
        if(!TextUtils.isEmpty(productId)) {
            shareFuns.add(new ShareBusiness.Builder.DynamicFun(baseActivity.getString(R.string.book_detail_str), R.mipmap.icon_share_product_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through openProductDetailOnce, so tapping does not stack another detail
                    // page.
                    openProductDetailOnce(baseActivity, productId);
                }
            }));
        }
        return shareFuns;
    }

}
