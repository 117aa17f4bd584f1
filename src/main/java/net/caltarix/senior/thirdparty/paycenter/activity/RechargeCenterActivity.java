/*
 * Shows a coin recharge screen where the user picks one amount tile and one payment channel, then
 * confirms to pay. onCreate builds a RechargePaymentHelper whose success callback shows a toast
 * and leaves the screen. It also hands the helper the launch intent, sets up the header and
 * confirm button, and loads the goods list, which becomes a grid of tiles. Selection state is held
 * in selectedAmountIndex, checkedAmountIndex and payType, and the confirm handler reads it to call
 * payWithOrder. Lifecycle callbacks attach, pause and destroy the helper, and QQ open-pay
 * responses are forwarded to it.
 */
package net.caltarix.senior.thirdparty.paycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.flexbox.FlexboxLayout;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;
import net.caltarix.senior.log.LogUtil;
import net.caltarix.senior.system.UmengEventConst;
import net.caltarix.senior.thirdparty.paycenter.RechargePaymentHelper;
import net.caltarix.senior.thirdparty.paycenter.bean.AllGoodsBean.GoodsBean;
import net.caltarix.senior.thirdparty.paycenter.biz.GoodsBiz;
import net.caltarix.senior.thirdparty.qiyucs.QiyuCSBiz;
import net.caltarix.senior.user.biz.MyAccountBiz;
import net.caltarix.senior.user.event.CoinBalanceChangedMessage;
import net.caltarix.senior.util.ActivityUtil;
import net.caltarix.senior.util.ScreenUtil;
import net.caltarix.senior.util.ToastHelper;
import net.caltarix.senior.util.ViewHelper;
import net.caltarix.senior.util.rxandroid.SimpleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeCenterActivity extends BaseActivity implements IOpenApiListener {

	@BindView(R.id.tv_balance)
	TextView tvBalance;
	@BindView(R.id.flexbox_amount)
	FlexboxLayout flexboxAmount;
	@BindView(R.id.iv_wetchat)
	ImageView ivWetchat;
	@BindView(R.id.rb_wechat)
	RadioButton rbWechat;
	@BindView(R.id.rl_wechat_pay)
	RelativeLayout rlWechatPay;
	@BindView(R.id.iv_alipay)
	ImageView ivAlipay;
	@BindView(R.id.rb_alipay)
	RadioButton rbAlipay;
	@BindView(R.id.rl_alipay)
	RelativeLayout rlAlipay;
	@BindView(R.id.iv_qq)
	ImageView ivQQ;
	@BindView(R.id.rl_qq)
	RelativeLayout rlQQ;
	@BindView(R.id.rb_qq)
	RadioButton rbQQ;
	@BindView(R.id.tv_ok)
	TextView tvOk;
	/**
	 * Position in goodsList of the tile last tapped. It stays -1 until the first tap, and while it
	 * is -1 updateConfirmButton keeps the confirm button disabled.
	 */
	private int selectedAmountIndex = -1;
	/**
	 * Position of the tile currently shown as checked, kept so updateAmountChecked can uncheck
	 * exactly that tile when a different one is tapped.
	 */
	private int checkedAmountIndex = -1;
	/**
	 * Payment channel chosen in onViewClicked: 1 for the Alipay row, 2 for the WeChat row, 3 for
	 * the QQ row, and 0 for none. initView starts it at 2.
	 */
	private int payType = 0;
	/**
	 * Tile tags are positions in this list, so they line up only because the list starts empty and
	 * loadGoods fills it once.
	 */
	private List<GoodsBean> goodsList = new ArrayList<>();
	private RechargePaymentHelper paymentHelper;

	public static void start(BaseActivity activity) {
		ActivityUtil.startActivity(activity, RechargeCenterActivity.class, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_center);
		ButterKnife.bind(this);
		// The helper reports a finished payment through this callback; onPaySuccess then closes
		// the screen.
		paymentHelper = new RechargePaymentHelper(this, new RechargePaymentHelper.OptListener() {
			@Override
			public void onSuccess() {
				onPaySuccess();
			}
		});

		// Lets the helper inspect the launch intent, with this activity as the IOpenApiListener
		// that later receives onOpenResponse.
		paymentHelper.handleIntent(getIntent(), this);
		initView();
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent below returns the new intent and not the one
		// that started the activity. The null check skips the call once onDestroy has cleared the
		// helper.
		setIntent(intent);
		if (paymentHelper != null) {
			paymentHelper.handleIntent(getIntent(), this);
		}
	}

	private void initData() {
		loadGoods();
	}

	private void initView() {
		setHeadTitle(getString(R.string.pay_center_str));
		getHeadBar().setRightBtnVisibility(View.VISIBLE);
		getHeadBar().setRightBtnText(getString(R.string.online_customer_service_label_str));
		// The header's right button (define_btn_ok) opens customer service with recharge-specific
		// source tags.
		getHeadBar().setClickListener(new int[]{R.id.define_btn_ok}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QiyuCSBiz.openService(RechargeCenterActivity.this,
						"recharge", "recharge", "recharge_exception");
			}
		});

		// Confirm taps go through a throttled observer, so rapid repeated taps do not start
		// several orders at once.
		ViewHelper.throttleClick(tvOk, new SimpleObserver<Object>(this) {
			@Override
			public void onNext(Object value) {
				super.onNext(value);
				submitRecharge();
				UmengEventConst.logEvent(RechargeCenterActivity.this, "confirm_recharge");
			}
		});
		
		// Matches the rl_wechat_pay branch of onViewClicked, so WeChat is the preselected channel.
		payType = 2;
		rbAlipay.setChecked(false);
		rbQQ.setChecked(false);
		rbWechat.setChecked(true);
	}

	/**
	 * Reached through the binding for the three payment rows. Each branch checks one radio button,
	 * unchecks the other two, and re-evaluates the confirm button.
	 */
	@OnClick
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.rl_alipay:
				payType = 1;
				rbAlipay.setChecked(true);
				rbWechat.setChecked(false);
				rbQQ.setChecked(false);
				updateConfirmButton();
				break;
			case R.id.rl_wechat_pay:
				payType = 2;
				rbAlipay.setChecked(false);
				rbQQ.setChecked(false);
				rbWechat.setChecked(true);
				updateConfirmButton();
				break;
			case R.id.rl_qq:
				payType = 3;
				rbAlipay.setChecked(false);
				rbWechat.setChecked(false);
				rbQQ.setChecked(true);
				updateConfirmButton();
				break;
		}
	}

	/**
	 * Delivered on the main thread, so the TextView can be updated directly. Messages without an
	 * account are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCoinBalanceChangedMessage(CoinBalanceChangedMessage msg) {
		if (msg == null || msg.account == null) {
			return;
		}
		LogUtil.info(">>>>>>" + msg.account.coins);
		tvBalance.setText(msg.account.getDisplayCoins());
	}

	private void loadGoods() {
		showLoadingDialog();
		// Raw SimpleObserver: onNext receives Object and casts it to the goods list before
		// building tiles.
		GoodsBiz.getInstance().loadGoods(this, new SimpleObserver(this) {
			@Override
			public void onNext(Object value) {
				onGoodsLoaded((List<GoodsBean>) value);
			}

			public void onGoodsLoaded(List<GoodsBean> list) {
				super.onNext(list);
				hideLoadingDialog();
				// With a null list the dialog is still hidden, but no tiles are built, so the
				// confirm button never becomes enabled.
				if (list != null) {
					goodsList.addAll(list);
					buildAmountViews();
				}
			}
		});
	}

	/**
	 * Inflates one square CheckedTextView tile per goods entry, sized so three fit across the
	 * screen. For example, if widthPixels is 1080 and dp2px gives 72 for 24 and 48 for 16, width
	 * is (1080-72)/3 = 336. Each tile is then 288 px square with 24 px margins on every side,
	 * taking 336 px per column.
	 */
	private void buildAmountViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// three amount items per row
		int width = (metrics.widthPixels - ScreenUtil.dp2px(this, 24.0F)) / 3;
		int itemCount = goodsList.size();
		for (int i = 0; i < itemCount; i++) {
			View itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.layout_amount, null);
			CheckedTextView checkedTextView = (CheckedTextView) itemView.findViewById(R.id.ctv_amount);
			TextView tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
			FrameLayout.LayoutParams ctvLp = new FrameLayout.LayoutParams(width - ScreenUtil.dp2px(this, 16.0F),
					width - ScreenUtil.dp2px(this, 16.0F));
			int margin = ScreenUtil.dp2px(this, 8.0F);
			ctvLp.setMargins(margin, margin, margin, margin);
			
			GoodsBean goodObj = goodsList.get(i);
			// The discount label is shown only when the entry has a notice; otherwise it keeps the
			// visibility set in the layout.
			if (!TextUtils.isEmpty(goodObj.notice)) {
				tvDiscount.setText(goodObj.notice);
				tvDiscount.setVisibility(View.VISIBLE);
			}
			checkedTextView.setLayoutParams(ctvLp);
			checkedTextView.setText(goodObj.name);
			// The tag stores the list position, which click handling and updateAmountChecked both
			// read back.
			checkedTextView.setTag(i);
			checkedTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedTextView.setChecked(true);
					selectedAmountIndex = (Integer) v.getTag();
					// On the very first tap nothing else is checked yet, so the tapped tile is
					// simply recorded as the checked one.
					if (checkedAmountIndex == -1) {
						checkedAmountIndex = selectedAmountIndex;
					}
					updateAmountChecked();
					updateConfirmButton();
				}
			});
			flexboxAmount.addView(itemView);
		}
	}

	// unchecks the previously checked amount item when another one is selected
	private void updateAmountChecked() {
		// Covers the first tap and a repeat tap on the checked tile; in both cases there is
		// nothing to uncheck.
		if (selectedAmountIndex == checkedAmountIndex) {
			return;
		}
		int childCount = flexboxAmount.getChildCount();
		for (int i = 0; i < childCount; i++) {
			CheckedTextView checkedTextView = (CheckedTextView)
					flexboxAmount.getChildAt(i).findViewById(R.id.ctv_amount);
			int tag = (int) checkedTextView.getTag();
			// Finds the previously checked tile by its tag, unchecks only that tile, and moves
			// checkedAmountIndex to the new selection.
			if (checkedAmountIndex == tag) {
				checkedTextView.setChecked(false);
				checkedAmountIndex = selectedAmountIndex;
				break;
			}
		}
	}

	private void updateConfirmButton() {
		// Enabled only when both a channel and an amount are chosen.
		tvOk.setEnabled(payType != 0 && selectedAmountIndex != -1);
	}

	private void submitRecharge() {
		// Uses the tapped tile's position to pick the goods entry, and sends its id as a string
		// together with the payType code.
		GoodsBean goodObj = goodsList.get(selectedAmountIndex);
		if (1 == payType) {
			paymentHelper.payWithOrder(1, String.valueOf(goodObj.id));
		} else if (2 == payType) {
			paymentHelper.payWithOrder(2, String.valueOf(goodObj.id));
		} else if (3 == payType) {
			paymentHelper.payWithOrder(3, String.valueOf(goodObj.id));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The balance is requested again each time the screen resumes, for example after returning
		// from a payment app.
		MyAccountBiz.getInstance().refreshCoinBalance(this);
		paymentHelper.attach();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paymentHelper.pause();
		// Hides any loading dialog so it does not stay up while another app is in front.
		hideLoadingDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		paymentHelper.destroy();
		// Nulling the helper makes onNewIntent and onOpenResponse skip it after destruction.
		paymentHelper = null;
	}

	private void onPaySuccess() {
		ToastHelper.showToast(this, "支付成功!");
		goBack();
	}

	@Override
	public void onOpenResponse(BaseResponse baseResponse) {
		if (paymentHelper != null) {
			// Hands the QQ open-pay response to the helper's QQ wallet manager for handling.
			paymentHelper.qqWalletPayManager.handleResponse(baseResponse);
		}
	}
}
