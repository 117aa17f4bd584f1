// Stand-in for the QQ wallet open-pay payment response.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public boolean isPayByWeChat() {
        return false;
    }
}
