/*
 * Holds all state of the settlement (checkout) flow in one process-wide singleton that the board,
 * payment-method and recharge views share: the product being bought, its sales packs and catalog
 * choices, the server's pay info, the coin account and the chosen payment method. The calls depend
 * on each other in order, because each step reads a field that the previous one set:
 * setPreProduct, then loadOnlineBook (fetch and preselect packs), then fetchPayInfo (price the
 * selection), then submitPayment. Pack and catalog editing work on copies from copySalesPacks and
 * loadCatalogDirs, which replace the live data only when applySalesPacks or applyCatalogs is
 * called. Network work runs on the io scheduler, and results arrive on the main thread.
 * resetInstance drops the whole state, so the next getInstance starts empty.
 */
package net.caltarix.senior.user.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.main.AppData;
import net.caltarix.senior.main.biz.AppStatisticsBiz;
import net.caltarix.senior.mediaplayer.event.ProductBuySucceedMessage;
import net.caltarix.senior.system.ApiConst;
import net.caltarix.senior.user.biz.MyAccountBiz;
import net.caltarix.senior.user.biz.UserBiz;
import net.caltarix.senior.user.model.PaymentMethodBean;
import net.caltarix.senior.user.model.PreProductBean;
import net.caltarix.senior.user.model.ProductPayBean;
import net.caltarix.senior.user.model.ProductPayInfoBean;
import net.caltarix.senior.user.model.SettlementBookDirBean;
import net.caltarix.senior.user.model.SettlementOnlineBookBean;
import net.caltarix.senior.user.model.UserCoinAccount;
import net.caltarix.senior.user.model.UserInfo;
import net.caltarix.senior.user.ui.view.ISettlementBoardView;
import net.caltarix.senior.user.ui.view.ISettlementPaymentMethodView;
import net.caltarix.senior.user.ui.view.ISettlementRechargeView;
import net.caltarix.senior.util.EventBusHelper;
import net.caltarix.senior.util.GsonHelper;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.net.HttpRequester;
import net.caltarix.senior.util.net.NetworkUtil;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import xyz.talsadex.netlib.KeyValuePair;

/**
 * 结算台Presenter，单例。
 */
public class SettlementBoardPresenter {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile SettlementBoardPresenter instance;

    private ArrayList<PaymentMethodBean> paymentMethods;
    private ISettlementPaymentMethodView paymentMethodView;
    private ISettlementRechargeView rechargeView;
    private ISettlementBoardView boardView;
    /**
     * Either an element of paymentMethods or the separate default object from
     * getDefaultPaymentMethod.
     */
    private PaymentMethodBean selectedPaymentMethod;

    // 当前用户创币账户信息
    private UserCoinAccount coinAccount;
    // 当前购买信息
    private volatile SettlementOnlineBookBean onlineBook;
    /**
     * Supplies sourcePoint and the preset pack and catalog; it must be set before loadOnlineBook,
     * sendPurchaseStatistics and submitPayment.
     */
    private PreProductBean preProduct;
    // 当前课程结算页数据
    private ProductPayInfoBean productPayInfo;
    /**
     * Pack whose catalogs are being edited; applyCatalogs writes the edited copies back into it.
     */
    private SettlementOnlineBookBean.SalesPacksBean selectedSalesPack;
    /**
     * Working copy made by copySalesPacks; onlineBook sees it only after applySalesPacks.
     */
    private ArrayList<SettlementOnlineBookBean.SalesPacksBean> salesPacks;
    /**
     * Directory tree built by loadCatalogDirs over the copies held in catalogs.
     */
    private ArrayList<SettlementBookDirBean> bookDirs;
    private ArrayList<SettlementOnlineBookBean.CatalogBean> catalogs;

    private SettlementBoardPresenter() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static SettlementBoardPresenter getInstance() {
        if (null == instance) {
            synchronized (SettlementBoardPresenter.class) {
                if (null == instance) {
                    instance = new SettlementBoardPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * 清空保存的数据
     */
    public synchronized static void resetInstance() {
        // Only the static reference is cleared; any caller still holding the old object keeps its
        // state.
        instance = null;
    }

    /**
     * 使用选中的加油包生成要支付的数据
     */
    @NonNull
    private ProductPayBean buildPayBean(SettlementOnlineBookBean settlementOnlineBookBean) {
        // Keeps only selected packs; each one carries its type and the ids of its selected
        // catalogs, or an empty list when it has none. For example, pack A (selected; catalogs c1
        // selected, c2 not) and pack B (unselected) give one SalePack of type A with catalogIds
        // [c1]. A null book yields null.
        if (null == settlementOnlineBookBean) return null;
        ProductPayBean payBean = new ProductPayBean();
        payBean.productId = settlementOnlineBookBean.bookId;

        payBean.salesPacks = new ArrayList<>();
        if (null != settlementOnlineBookBean.salesPacks) {
            ProductPayBean.SalePack payPackBean;
            for (SettlementOnlineBookBean.SalesPacksBean salesPacksBean : settlementOnlineBookBean.salesPacks) {
                if (!salesPacksBean.isSelected()) continue;
                payPackBean = new ProductPayBean.SalePack();
                payPackBean.salesPackType = salesPacksBean.type;

                ArrayList<String> catalogIds = new ArrayList<>();
                if (salesPacksBean.hasCatalogs()) {
                    ArrayList<SettlementOnlineBookBean.CatalogBean> selectedCatalogs = salesPacksBean.getSelectedCatalogs();
                    if (null != selectedCatalogs && selectedCatalogs.size() > 0) {
                        for (SettlementOnlineBookBean.CatalogBean catalogBean : selectedCatalogs) {
                            catalogIds.add(catalogBean.catalogId);
                        }
                    }
                }
                payPackBean.catalogIds = catalogIds;
                payBean.salesPacks.add(payPackBean);
            }
        }
        return payBean;
    }

    public void loadPaymentMethods(Context context) {
        // Replaces the list with ids 1 to 3, none of them selected; selectPaymentMethod and
        // restorePaymentMethod iterate this list, so it must be loaded first.
        paymentMethods = new ArrayList<>(3);
        paymentMethods.add(new PaymentMethodBean(1, R.mipmap.ic_wechat_pay, context.getString(R.string.wechat_pay), false));
        paymentMethods.add(new PaymentMethodBean(2, R.mipmap.ic_ali_pay, context.getString(R.string.alipay), false));
        paymentMethods.add(new PaymentMethodBean(3, R.mipmap.ic_qq_pay, context.getString(R.string.qq_pay), false));
    }

    public PaymentMethodBean getDefaultPaymentMethod(Context context) {
        // Returns a new object, not the list element with id 1, and it is already marked selected.
        return new PaymentMethodBean(1, R.mipmap.ic_wechat_pay, context.getString(R.string.wechat_pay), true);
    }

    public ProductPayInfoBean getProductPayInfo() {
        return productPayInfo;
    }

    public PreProductBean getPreProduct() {
        return preProduct;
    }

    public void setPreProduct(PreProductBean preProduct) {
        this.preProduct = preProduct;
    }

    public void setBoardView(ISettlementBoardView boardView) {
        this.boardView = boardView;
    }

    public ArrayList<PaymentMethodBean> getPaymentMethods() {
        return paymentMethods;
    }

    public SettlementOnlineBookBean getOnlineBook() {
        return onlineBook;
    }

    public UserCoinAccount getCoinAccount() {
        return coinAccount;
    }

    public void setCoinAccount(UserCoinAccount coinAccount) {
        this.coinAccount = coinAccount;
    }

    public void setRechargeView(ISettlementRechargeView rechargeView) {
        this.rechargeView = rechargeView;
    }

    /**
     * 获取对应当前购买课程的加油包数
     *
     * @return 当没有相关数据时，返回0
     */
    public int getSalesPackCount() {
        return null == onlineBook || null == onlineBook.salesPacks ? 0 : onlineBook.salesPacks.size();
    }


    public ArrayList<SettlementOnlineBookBean.SalesPacksBean> copySalesPacks() {
        // Each pack is copied with copy() so that UI edits leave onlineBook untouched until
        // applySalesPacks; onlineBook must already be loaded.
        if (null == onlineBook.salesPacks) return null;
        salesPacks = new ArrayList<>(onlineBook.salesPacks.size());
        for (SettlementOnlineBookBean.SalesPacksBean salesPacksBean : onlineBook.salesPacks) {
            salesPacks.add(salesPacksBean.copy());
        }
        return salesPacks;
    }

    public void applySalesPacks() {
        // After this the working list is the live one, so later edits to it change onlineBook
        // directly until the next copySalesPacks.
        onlineBook.salesPacks = salesPacks;
    }

    public void clearSalesPacks() {
        salesPacks = null;
    }

    /**
     * 加载当前结算台需要支付信息
     */
    public void fetchPayInfo(final BaseActivity activity, boolean forceRefresh) {
        // Prices the current selection: the pay bean is built on the io thread from onlineBook,
        // and a successful reply replaces productPayInfo and redraws the board.
        this.showLoading();
        // The empty string only starts the chain so that the map runs on the io scheduler.
        Observable.just("")
                .map(new Function<String, HttpRequester.HttpOptMessage>() {
                    @Override
                    public HttpRequester.HttpOptMessage apply(String s) {
                        ProductPayBean payBean = buildPayBean(onlineBook);
                        return MyAccountBiz.getInstance().requestSalesPackInfo(activity, payBean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<HttpRequester.HttpOptMessage>(activity) {
                    @Override
                    public void onNext(HttpRequester.HttpOptMessage message) {
                        // Loading is hidden here and again in onError or onComplete, so the
                        // spinner goes away however the stream ends.
                        hideLoading();
                        String errMsg = activity.getString(R.string.server_error);
                        if (null != message) {
                            // A failed reply shows the server's error text when it has one, and
                            // the generic server error otherwise.
                            if (!message.isSuccess()) {
                                if (!TextUtils.isEmpty(message.getErrorMessage())) {
                                    errMsg = message.getErrorMessage();
                                }
                                ToastHelper.show(activity, errMsg);
                                return;
                            }
                            // productPayInfo is overwritten even when parsing yields null; in that
                            // case the board is not redrawn.
                            productPayInfo = GsonHelper.fromJson(ProductPayInfoBean.class, message.getDataString());
                            if (null != productPayInfo) refreshBoard();
                        } else {
                            ToastHelper.show(activity, errMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }
                });
    }

    /**
     * 加载当前要购买的课程的详细数据。<br>
     * 此方法首先从服务器请求数据，然后使用{@link PreProductBean}数据处理加油包的选定逻辑
     *
     * @param productId 课程ID
     */
    public void loadOnlineBook(final BaseActivity activity, String productId) {
        // Three maps run in order on the io thread: fetch and parse, filter the packs, then
        // preselect.
        Observable.just(productId)
                .map(new Function<String, SettlementOnlineBookBean>() {
                    @Override
                    public SettlementOnlineBookBean apply(String productIdTemp) {
                        List<KeyValuePair<String, String>> pathKeyValuePairs = new ArrayList<>();
                        // "id" fills the {id} placeholder in the path; type=shopping goes as a
                        // query parameter.
                        pathKeyValuePairs.add(new KeyValuePair("id", productIdTemp));

                        List<KeyValuePair<String, String>> paramsKeyValuePairs = new ArrayList<>();
                        paramsKeyValuePairs.add(new KeyValuePair("type", "shopping"));
                        String resultString = HttpRequester.getInstance().getAsString(activity, ApiConst.getSmartFactoryUrl2(activity),
                                "/app/v2/products/{id}", pathKeyValuePairs, paramsKeyValuePairs);
                        // An empty body or empty data gives null; in RxJava 2 a null from map ends
                        // the stream through onError, so the later maps and onNext see only
                        // non-null books.
                        if (TextUtils.isEmpty(resultString)) return null;
                        HttpRequester.HttpOptMessage productResultMsg = HttpRequester.parseMessage(resultString);
                        String productDetailDataString = productResultMsg.getDataString();
                        if (TextUtils.isEmpty(productDetailDataString)) return null;
                        SettlementOnlineBookBean settlementOnlineBookBean = GsonHelper.fromJson(SettlementOnlineBookBean.class, productDetailDataString);
                        return settlementOnlineBookBean;
                    }
                })
                .map(new Function<SettlementOnlineBookBean, SettlementOnlineBookBean>() {
                    @Override
                    public SettlementOnlineBookBean apply(SettlementOnlineBookBean bookBean) {
                        if (null == bookBean) return null;
                        // Only sourcePoint 2, 3 and 4 narrow the packs; every other source keeps
                        // all of them. The removal keeps packs whose numeric type as a string
                        // equals the first preset salesPackType, so type 5 survives only when the
                        // preset is "5".
                        if (2 != preProduct.sourcePoint
                                && 3 != preProduct.sourcePoint
                                && 4 != preProduct.sourcePoint)
                            return bookBean;
                        // 筛除与选定加油包不一致的加油包
                        PreProductBean.SalePack salesPack = preProduct.salesPacks.get(0);
                        if (null != bookBean.salesPacks) {
                            Iterator<SettlementOnlineBookBean.SalesPacksBean> iterator = bookBean.salesPacks.iterator();
                            while (iterator.hasNext()) {
                                SettlementOnlineBookBean.SalesPacksBean salesPacksBean = iterator.next();
                                if (String.valueOf(salesPacksBean.type).equals(salesPack.salesPackType)) continue;
                                iterator.remove();
                            }
                        }
                        return bookBean;
                    }
                })
                .map(new Function<SettlementOnlineBookBean, SettlementOnlineBookBean>() {
                    @Override
                    public SettlementOnlineBookBean apply(SettlementOnlineBookBean bookBean) {
                        if (null == bookBean) return null;
                        // For sourcePoint 2 the matching pack is selected, and, when it has
                        // catalogs and no fixed price, so is the catalog whose id equals the first
                        // preset catalog id; every other source selects everything.
                        if (2 == preProduct.sourcePoint) {
                            // 把相应加油包、目录设置成选中状态
                            PreProductBean.SalePack salesPack = preProduct.salesPacks.get(0);
                            for (SettlementOnlineBookBean.SalesPacksBean salesPacksBean : bookBean.salesPacks) {
                                if (!String.valueOf(salesPacksBean.type).equals(salesPack.salesPackType)) continue;
                                salesPacksBean.setSelected(true);
                                if (salesPacksBean.hasFixedPrice() || !salesPacksBean.hasCatalogs()) continue;
                                String catalogId = salesPack.catalogIds.get(0);
                                for (SettlementOnlineBookBean.CatalogBean catalogBean : salesPacksBean.catalogs) {
                                    if (!catalogBean.catalogId.equals(catalogId)) continue;
                                    catalogBean.selected = true;
                                    break;
                                }
                            }
                        } else {
                            // 默认全选
                            bookBean.selectAll();
                        }
                        return bookBean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<SettlementOnlineBookBean>(activity) {
                    @Override
                    public void onNext(SettlementOnlineBookBean settlementOnlineBookBean) {
                        // Replaces the whole previous book, including any pack selection that was
                        // applied to it.
                        onlineBook = settlementOnlineBookBean;
                        if (null != boardView) boardView.showOnlineBook(settlementOnlineBookBean);
                    }
                });
    }


    /**
     * Groups copies of the pack's catalogs by serialLevel1: a level-1 catalog becomes the group's
     * head and any other level becomes a child. SparseArray keeps its keys in ascending order, so
     * catalogs (serial 2, level 1), (serial 1, level 1), (serial 1, level 2) give [group 1 with
     * one child, group 2]. The observer is called at once on the caller's thread; a null pack, a
     * fixed-price pack or a pack without catalogs returns without calling it.
     */
    public void loadCatalogDirs(SettlementOnlineBookBean.SalesPacksBean salesPack, SimpleObserver<ArrayList<SettlementBookDirBean>> catalogDirsObserver) {
        if (null == salesPack || salesPack.hasFixedPrice() || !salesPack.hasCatalogs())
            return;
        selectedSalesPack = salesPack;
        bookDirs = new ArrayList<>();
        catalogs = new ArrayList<>(salesPack.catalogs.size());
        SparseArray<SettlementBookDirBean> dirArray = new SparseArray<>();
        SettlementBookDirBean settlementBookDirBean;
        for (SettlementOnlineBookBean.CatalogBean catalogBean : salesPack.catalogs) {
            // 保存本地副本数据
            catalogBean = catalogBean.copy();
            catalogs.add(catalogBean);
            // 根据catalog.level构建目录
            // 根据catalog.serialLevel1取出对应一级目录数据
            settlementBookDirBean = dirArray.get(catalogBean.serialLevel1);
            if (null == settlementBookDirBean) {
                settlementBookDirBean = new SettlementBookDirBean();
                dirArray.put(catalogBean.serialLevel1, settlementBookDirBean);
            }
            if (1 == catalogBean.level) {
                // 一级目录
                settlementBookDirBean.setCurrentCatalog(catalogBean);
            } else {
                settlementBookDirBean.addCatalog(catalogBean);
            }
        }

        for (int i = 0; i < dirArray.size(); i++) {
            bookDirs.add(dirArray.valueAt(i));
        }
        if (null != catalogDirsObserver) catalogDirsObserver.onNext(bookDirs);
    }

    public void applyCatalogs() {
        // Needs a prior loadCatalogDirs; it puts the edited copies into the live pack.
        selectedSalesPack.catalogs = catalogs;
    }

    public ArrayList<SettlementOnlineBookBean.CatalogBean> getCatalogs() {
        return catalogs;
    }

    public void clearSelection() {
        catalogs = null;
        selectedSalesPack = null;
        bookDirs = null;
    }

    public ArrayList<SettlementBookDirBean> getBookDirs() {
        return bookDirs;
    }

    public void refreshBoard() {
        if (null != boardView) boardView.showPayInfo(productPayInfo);
    }

    public void setNeedsRefresh(boolean needsRefresh) {
    }

    public void loadCoinAccount(BaseActivity activity) {
        MyAccountBiz.getInstance().refreshCoinBalance(activity);
    }

    /**
     * Clears every flag, keeps the match for paymentMethodType (when nothing matches, the previous
     * choice stays), marks it selected, redraws both views and saves the id.
     */
    public void selectPaymentMethod(Context context, int paymentMethodType) {
        for (PaymentMethodBean paymentMethodBean : paymentMethods) {
            paymentMethodBean.selected = false;
            if (paymentMethodBean.id == paymentMethodType)
                this.selectedPaymentMethod = paymentMethodBean;
        }
        selectedPaymentMethod.selected = true;
        if (null != paymentMethodView) paymentMethodView.refreshPaymentMethods();
        if (null != boardView) boardView.showPayInfo(productPayInfo);
        savePaymentMethod(context, selectedPaymentMethod);
    }

    public PaymentMethodBean getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public void setPaymentMethodView(ISettlementPaymentMethodView paymentMethodView) {
        this.paymentMethodView = paymentMethodView;
    }

    private void savePaymentMethod(Context context, PaymentMethodBean paymentMethod) {
        if (null == paymentMethod) return;
        // restorePaymentMethod reads the same AppData key.
        AppData.putIntegerValue(context, 2L, paymentMethod.id);
    }

    /**
     * 读取最近保存的支付方式
     */
    public void restorePaymentMethod(Context context) {
        // selectedPaymentMethod is not cleared first, so when the saved id matches no entry an
        // earlier choice survives; the default is used only when there is none.
        int lastRecord = AppData.getIntegerValue(context, 2L);
        for (PaymentMethodBean paymentMethodBean : paymentMethods) {
            if (paymentMethodBean.id == lastRecord) selectedPaymentMethod = paymentMethodBean;
        }
        if (null == selectedPaymentMethod)
            selectedPaymentMethod = getDefaultPaymentMethod(context);
    }

    /**
     * 计算创币缺额
     */
    public final int calculateCoinShortage(ProductPayInfoBean productPayInfo, UserCoinAccount coinAccount) {
        // For example, 30 coins against a price of 50 gives -20, which returns 20; 60 coins gives
        // 0.
        int payCoins = productPayInfo.calculatePayCoins();
        int shortage = coinAccount.coins - payCoins;
        if (shortage >= 0) return 0;
        return shortage * -1;
    }

    /**
     * 充值界面
     */
    public final void notifyRecharge(int paymentMethodType, int shortageCoins) {
        if (null != rechargeView) rechargeView.updateBalance(paymentMethodType, shortageCoins);
    }

    public void showLoading() {
        if (null != boardView) boardView.showLoading();
    }

    public void hideLoading() {
        if (null != boardView) boardView.hideLoading();
    }

    /**
     * sourcePoint 1 sends the s-book_info record with action 42; every other source sends
     * s-topic_info with action 10, plus the catalog title and add_from. A stored UserInfo and
     * preProduct are required.
     */
    public final void sendPurchaseStatistics(BaseActivity activity) {
        // 上传购买统计信息
        UserInfo userInfo = UserBiz.getInstance().getUserInfo(activity);
        JsonObject statisticsBeanJson = new JsonObject();
        if (1 == preProduct.sourcePoint) {
            // 来自课程简介
            statisticsBeanJson.addProperty("index", "s-book_info");
            statisticsBeanJson.addProperty("time", System.currentTimeMillis());
            statisticsBeanJson.addProperty("product_name", null == onlineBook || null == onlineBook.basicInfo ? "" : onlineBook.basicInfo.title);
            statisticsBeanJson.addProperty("account", userInfo.numId);
            statisticsBeanJson.addProperty("action", 42);
        } else {
            // 来自章节查看
            statisticsBeanJson.addProperty("index", "s-topic_info");
            statisticsBeanJson.addProperty("time", System.currentTimeMillis());
            statisticsBeanJson.addProperty("product_name", null == onlineBook || null == onlineBook.basicInfo ? "" : onlineBook.basicInfo.title);
            statisticsBeanJson.addProperty("catalog_name", preProduct.tradeTitle);
            // A negative addFrom is sent as an empty string; any other value is sent as its
            // decimal text.
            statisticsBeanJson.addProperty("add_from", preProduct.addFrom < 0 ? "" : "" + preProduct.addFrom);
            statisticsBeanJson.addProperty("account", userInfo.numId);
            statisticsBeanJson.addProperty("action", 10);
        }

        AppStatisticsBiz.getInstance().postStatistics(activity, statisticsBeanJson);
    }

    /**
     * When submitLess is set, a coin shortage sends the recharge view the selected method id and
     * the missing coins, and nothing is submitted; coinAccount and productPayInfo must be loaded
     * for that check.
     */
    public final void submitPayment(final BaseActivity activity, boolean submitLess) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, activity.getString(R.string.network_exception_label_str));
            return;
        }
        if (submitLess) {
            int coinShortage = calculateCoinShortage(productPayInfo, coinAccount);
            if (coinShortage > 0) {
                // 余额不足
                this.notifyRecharge(selectedPaymentMethod.id, coinShortage);
                return;
            }
        }
        this.showLoading();
        Observable.just("")
                .map(new Function<String, HttpRequester.HttpOptMessage>() {
                    @Override
                    public HttpRequester.HttpOptMessage apply(String s) {
                        ProductPayBean payBean = buildPayBean(onlineBook);
                        // The price comes from the last fetchPayInfo result, so fetchPayInfo must
                        // have succeeded first.
                        payBean.payCoins = productPayInfo.totalPrice;
                        return MyAccountBiz.getInstance().requestSalesPacks(activity, payBean);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<HttpRequester.HttpOptMessage>(activity) {
                    @Override
                    public void onNext(HttpRequester.HttpOptMessage message) {
                        hideLoading();
                        String errMsg = activity.getString(R.string.server_error);
                        if (null != message) {
                            if (!message.isSuccess()) {
                                if (!TextUtils.isEmpty(message.getErrorMessage())) {
                                    errMsg = message.getErrorMessage();
                                }
                                ToastHelper.show(activity, errMsg);
                                return;
                            }
                            // 购买成功
                            EventBusHelper.post(new ProductBuySucceedMessage(preProduct));
                            if (null != boardView) boardView.refreshBoard();
                        } else {
                            ToastHelper.show(activity, errMsg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                    }
                });
        // Runs right after subscribing, so the statistics are sent before the purchase result is
        // known and whatever it turns out to be.
        this.sendPurchaseStatistics(activity);
    }
}
