/*
 * Invisible relay for WeChat payment results. Each incoming intent, whether it arrives at creation
 * or is delivered again to a running instance, is handed to the shared instances of both pay
 * managers, and the activity then finishes at once. If WeiXinPayManager has no instance, nothing
 * is handled.
 */
package net.caltarix.senior.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.caltarix.senior.thirdparty.paycenter.payment.weixinpay.OutsideWeiXinPayManager;
import net.caltarix.senior.thirdparty.paycenter.payment.weixinpay.WeiXinPayManager;

public class WXPayEntryActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeiXinPayManager.instance == null) {
            finish();
            return;
        }
        WeiXinPayManager.instance.handleIntent(getIntent());
        OutsideWeiXinPayManager.instance.handleIntent(getIntent());
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest delivery, not the one that created the
        // activity.
        setIntent(intent);
        if (WeiXinPayManager.instance == null) {
            finish();
            return;
        }
        WeiXinPayManager.instance.handleIntent(intent);
        OutsideWeiXinPayManager.instance.handleIntent(intent);
        finish();
    }
}
