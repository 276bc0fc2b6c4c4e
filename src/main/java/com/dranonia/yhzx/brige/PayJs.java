/*
 * Exposes one page call, pay_finish, to the payment page and hands it unchanged to an AndroidJs
 * built on the same activity.
 */
package com.dranonia.yhzx.brige;

import android.webkit.JavascriptInterface;

import com.dranonia.yhzx.MainActivity;

/**
 * 第三方支付页面的js通信接口
 * <p>
 * 支付页面会跳转到第三方链接，只暴露支付完成
 */
public class PayJs {
    private final AndroidJs androidJs;

    public PayJs(MainActivity act) {
        androidJs = new AndroidJs(act);
    }

    // 支付完成
    @JavascriptInterface
    public void pay_finish(Object o){
        androidJs.pay_finish(o);
    }
}
