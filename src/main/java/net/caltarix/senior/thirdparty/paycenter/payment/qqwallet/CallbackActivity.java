/*
 * Receives the result that mobile QQ sends back after a wallet payment and hands it to the pay
 * manager the application currently holds. The SDK's handleIntent parses the launching or newly
 * delivered intent and calls onOpenResponse on this listener. onOpenResponse dispatches the
 * response and then closes the activity.
 */
package net.caltarix.senior.thirdparty.paycenter.payment.qqwallet;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import net.caltarix.senior.AppSenior;
import net.caltarix.senior.BaseActivity;
import net.caltarix.senior.R;

public class CallbackActivity extends BaseActivity implements IOpenApiListener{

    IOpenApi openApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback);
        openApi = OpenApiFactory.getInstance(this, "1106925731");
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback, and handleIntent then reads
        // that same intent.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        AppSenior application = (AppSenior) getApplication();
        // Dispatch goes by runtime type: an OutsideQQWalletPayManager gets the response, and any
        // other payManager is cast to QQWalletPayManager.
        if (application.payManager instanceof OutsideQQWalletPayManager) {
            ((OutsideQQWalletPayManager)application.payManager).handleResponse(baseResponse);
        } else {
            ((QQWalletPayManager)application.payManager).handleResponse(baseResponse);
        }
        // The activity closes as soon as the response has been forwarded.
        finish();
    }
}
