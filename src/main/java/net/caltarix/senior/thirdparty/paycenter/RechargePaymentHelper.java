/*
 * Runs recharge payments for one activity over three channels: Alipay, WeChat and QQ wallet. The
 * constructor gives each channel manager a callback, and the caller then calls attach, pause and
 * destroy with the activity's lifecycle. Payments start through payWithOrder or setChannelOption
 * with channel 1, 2 or 3. A manager timeout shows a "paying" dialog, and every result goes through
 * handlePayResult. That method either asks the server for the paid status through submitRecharge
 * or shows a failure dialog. The server query runs on an IO thread and answers on the main thread,
 * ending in OptListener.onSuccess or a failure dialog whose dismissal fires onDismiss2.
 */
package net.caltarix.senior.thirdparty.paycenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.main.ui.view.CustomDialog2;
import net.caltarix.senior.thirdparty.paycenter.biz.GoodsBiz;
import net.caltarix.senior.thirdparty.paycenter.payment.AbstractPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.alipay.AlipayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.qqwallet.QQWalletPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.weixinpay.WeiXinPayManager;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

public class RechargePaymentHelper {
	/**
	 * Both hooks do nothing by default: onSuccess fires after the server confirms payment, and
	 * onDismiss2 fires when a failure dialog closes.
	 */
	public static class OptListener {
		public void onSuccess() {
		}

		public void onDismiss2() {
		}
	}

	/**
	 * The managers are shared static instances, not owned by this helper, so their state outlives
	 * it.
	 */
	public WeiXinPayManager weixinPayManager = WeiXinPayManager.instance;
	public AlipayManager alipayManager = AlipayManager.instance;
	public QQWalletPayManager qqWalletPayManager = QQWalletPayManager.instance;
	private CustomDialog2 dialog;
	private BaseActivity activity;
	private OptListener listener;
	IOpenApi openApi;

	public RechargePaymentHelper(BaseActivity activity, OptListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Used only by handleIntent, which hands incoming QQ intents to the SDK.
		this.openApi = OpenApiFactory.getInstance(activity, "1106925731");
		initCallbacks();

		weixinPayManager.setEnabled(false);
		alipayManager.setEnabled(false);
		qqWalletPayManager.setEnabled(false);
	}

	public boolean handleIntent(Intent intent, IOpenApiListener listener) {
		return this.openApi.handleIntent(intent, listener);
	}

	/**
	 * Call after construction and before paying. It binds each manager to the activity and
	 * publishes the QQ wallet manager on the application object. Only the WeChat timeout is
	 * scheduled here; the Alipay timeout is scheduled in pause.
	 */
	public void attach() {
		alipayManager.setActivity(activity);
		weixinPayManager.initApi(activity);
		qqWalletPayManager.init(activity);
		weixinPayManager.scheduleTimeout();
		((AppSenior) activity.getApplicationContext()).payManager = qqWalletPayManager;
	}

	public void pause() {
		alipayManager.scheduleTimeout();
	}

	/**
	 * Dismisses only the tracked "paying" dialog; a failure dialog from showRechargeFailed is not
	 * held in a field and stays open.
	 */
	public void destroy() {
		alipayManager.resetCompleted();
		weixinPayManager.resetCompleted();
		qqWalletPayManager.resetCompleted();
		dismissDialog();
	}

	/**
	 * Clearing the field makes repeated calls harmless.
	 */
	private synchronized void dismissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	private void initCallbacks() {
		alipayManager.setCallback(new AbstractPayManager.Callback() {

			@Override
			public void onTimeout() {
				showPayingDialog(alipayManager);
			}

			@Override
			public void onCode(int code) {
				LogUtil.info("支付宝付款成功!!!" + code);
				handlePayResult(true, code, alipayManager.getOrderId());
			}

			@Override
			public void onFailure(int code, String message) {
				LogUtil.info("支付宝付款失败!!!" + code + " - " + message);
				// Each channel has its own code that sends the order id to the server first: 6001
				// for Alipay, -1 for QQ and -2 for WeChat. The failure still goes on to
				// handlePayResult afterwards.
				if (code == 6001) {
					fetchPayOrder(alipayManager.getOrderId());
				}
				if (code == -103) {
					String msg = message;
					ToastHelper.show(activity, msg);
				}
				handlePayResult(false, code, alipayManager.getOrderId());
			}
		});
		qqWalletPayManager.setCallback(new AbstractPayManager.Callback() {

			@Override
			public void onTimeout() {
				showPayingDialog(qqWalletPayManager);
			}

			@Override
			public void onCode(int code) {
				LogUtil.info("QQ付款成功!!!" + code);
				handlePayResult(true, code, qqWalletPayManager.getOrderId());
			}

			@Override
			public void onFailure(int code, String message) {
				LogUtil.info("QQ付款失败!!!" + code + " - " + message);
				if (code == -1) {
					fetchPayOrder(qqWalletPayManager.getOrderId());
				}
				if (code == -103) {
					String msg = message;
					ToastHelper.show(activity, msg);
				}
				handlePayResult(false, code, qqWalletPayManager.getOrderId());
			}
		});
		weixinPayManager.setCallback(new AbstractPayManager.Callback() {

			@Override
			public void onTimeout() {
				showPayingDialog(weixinPayManager);
			}

			@Override
			public void onCode(int code) {
				LogUtil.info("微信付款成功!!!" + code);
				handlePayResult(true, code, weixinPayManager.getOrderId());
			}

			@Override
			public void onFailure(int code, String message) {
				LogUtil.info("微信付款失败!!!" + code + " - " + message);
				if (code == -2) {
					fetchPayOrder(weixinPayManager.getOrderId());
				}
				if (code == -103) {
					String msg = message;
					ToastHelper.show(activity, msg);
				}
				handlePayResult(false, code, weixinPayManager.getOrderId());
			}
		});
	}

	/**
	 * The dialog cannot be closed by touching outside it; its button tells the manager the payment
	 * was cancelled.
	 */
	private void showPayingDialog(final AbstractPayManager payManager) {
		CustomDialog2.Builder builder = new CustomDialog2.Builder(activity);
		builder.setTitle(R.string.warm_prompt_str);
		builder.setMessage(R.string.paying_tips);
		builder.setNegativeButton(R.string.good, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				payManager.notifyCancelled();
			}
		});
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Codes 100 and -102 always go to the server check, whatever the success flag. For example, an
	 * Alipay failure with -102 still queries the paid status, while one with 6001 shows the
	 * failure dialog.
	 */
	private void handlePayResult(boolean success, int code, String order) {
		dismissDialog();
		if (code == 100 || code == -102) {
			submitRecharge(order);
		} else {
			if (success) {
				submitRecharge(order);
			} else {
				showRechargeFailed();
			}
		}
	}

	/**
	 * Runs the server notification on an IO thread; the result goes only to SimpleObserver's
	 * default handling.
	 */
	public void fetchPayOrder(String orderId) {
		Observable.just(orderId).map(new Function<String, String>() {

			@Override
			public String apply(String orderId) {
				return GoodsBiz.getInstance().notifyClientBack(activity, orderId);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<String>(activity) {

			@Override
			public void onNext(String result) {
				super.onNext(result);
			}
		});
	}

	public void submitRecharge(String orderId) {
		// An empty order id ends the flow with no dialog or toast.
		if (TextUtils.isEmpty(orderId)) {
			return;
		}
		Observable.just(orderId).map(new Function<String, Object>() {

			@Override
			public Object apply(String orderId) {
				return GoodsBiz.getInstance().queryPaidStatus(activity, orderId);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Object>(activity) {

			@Override
			public void onNext(Object result) {
				super.onNext(result);
				// A String result is shown as a toast, a Boolean ends the flow, and any other type
				// is ignored.
				if (result instanceof String) {
					ToastHelper.show(activity, (String) result);
				} else if (result instanceof Boolean) {
					onRechargeResult(((Boolean) result).booleanValue());
				}
			}
		});
	}

	public void showRechargeFailed() {
		showRechargeFailed(null);
	}

	/**
	 * A null text keeps the default message, while an empty string replaces it.
	 */
	public void showRechargeFailed(String text) {
		String title = activity.getString(R.string.recharge_fail);
		String message = activity.getString(R.string.recharge_fail_tips);
		String confirm = activity.getString(R.string.know);

		if (!(text == null)) {
			message = text;
		}

		CustomDialog2.Builder builder = new CustomDialog2.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		final CustomDialog2 dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Fires onDismiss2 however the dialog closes, including through its button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss2();
				}
			}
		});
		dialog.show();
	}

	private void onRechargeResult(boolean success) {
		if (success) {
			notifyListenerSuccess();
		} else {
			showRechargeFailed();
		}
	}

	public void notifyListenerSuccess() {
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/**
	 * Channel 1 pays at once; channel 2 needs WeChat installed; channel 3 needs QQ present and
	 * then payment support. Each failed check shows a toast, and any other id does nothing.
	 */
	public void payWithOrder(int id, String orderId) {
		switch (id) {
		case 1:
			alipayManager.payGoods(orderId);
			return;
		case 2:
			if (!weixinPayManager.isWxAppInstalled())
				ToastHelper.show(activity, activity.getString(R.string.wechat_install_tips));
			else
				weixinPayManager.payGoods(orderId);
			return;
		case 3:
			if (!qqWalletPayManager.isSupported()) {
				ToastHelper.show(activity, activity.getString(R.string.qq_not_install_tips));
			} else if (!qqWalletPayManager.isPaySupported()) {
				ToastHelper.show(activity, activity.getString(R.string.qqwallet_not_support_tips));
			} else {
				qqWalletPayManager.payGoods(orderId);
			}
			return;
		}
	}

	/**
	 * Runs the same channel checks as payWithOrder, but starts a payment for an amount rather than
	 * for an existing order.
	 */
	public void setChannelOption(int channel, int amount) {
		switch (channel) {
		case 1:
			alipayManager.payAmount(amount);
			return;
		case 2:
			if (!weixinPayManager.isWxAppInstalled()) {
				ToastHelper.show(activity, activity.getString(R.string.wechat_install_tips));
			} else {
				weixinPayManager.payAmount(amount);
			}
			return;
		case 3:
			if (!qqWalletPayManager.isSupported()) {
				ToastHelper.show(activity, activity.getString(R.string.qq_not_install_tips));
			} else if (!qqWalletPayManager.isPaySupported())
				ToastHelper.show(activity, activity.getString(R.string.qqwallet_not_support_tips));
			else {
				qqWalletPayManager.payAmount(amount);
			}
			return;
		}
	}

}
