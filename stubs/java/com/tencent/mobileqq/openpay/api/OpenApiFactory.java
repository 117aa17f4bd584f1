// Stand-in for the QQ wallet open-pay SDK (not served by any registry): mobile QQ counts as not installed and every payment answers unpaid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    /** Intent extras the stand-in puts on the result it sends to the callback scheme. */
    public static final String EXTRA_RET_CODE = "openpay.retCode";
    public static final String EXTRA_RET_MSG = "openpay.retMsg";

    private static boolean mobileQQInstalled;

    /** Test control: lets mobile QQ count as installed. */
    public static void setMobileQQInstalled(boolean installed) {
        mobileQQInstalled = installed;
    }

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return mobileQQInstalled;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return mobileQQInstalled;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra(EXTRA_RET_CODE) || listener == null) {
                    return false;
                }
                PayResponse resp = new PayResponse();
                resp.retCode = intent.getIntExtra(EXTRA_RET_CODE, -1);
                resp.retMsg = intent.getStringExtra(EXTRA_RET_MSG);
                listener.onOpenResponse(resp);
                return true;
            }

            /** The pay screen is not there: the result (-1, cancelled, i.e. unpaid) goes back to the callback scheme. */
            @Override
            public boolean execApi(BaseApi api) {
                if (!mobileQQInstalled || !(api instanceof PayApi) || !api.checkParams()) {
                    return false;
                }
                Intent result = new Intent(Intent.ACTION_VIEW, Uri.parse(((PayApi) api).callbackScheme + "://openpay"))
                        .setPackage(context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_RET_CODE, -1)
                        .putExtra(EXTRA_RET_MSG, "cancelled");
                context.startActivity(result);
                return true;
            }
        };
    }
}
