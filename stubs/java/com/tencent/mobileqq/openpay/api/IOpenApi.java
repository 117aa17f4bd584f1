// Stand-in for the QQ wallet open-pay API interface.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean execApi(BaseApi api);
}
