/*
 * Drives each page-callable method of the main web view through the bridge and checks its effect
 * on the activity. Covered are the launch image, finishing, bar colours on phone and tablet,
 * device info, browser and video intents, and reload. The payment tests open a second DWebView
 * inside pay_fl and check that only pay_finish works there. They also check that closing it
 * destroys the view, shows root_fl again and tells the main page through _handleMessageFromNative.
 */
package com.dranonia.yhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranonia.yhzx.brige.dsbridge.DWebView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class BridgeTest extends AppTestBase {

    @Test
    public void closeWelHidesTheLaunchImage() throws Exception {
        // Code 0 means the reflective lookup found closeWel and it ran without throwing, with null
        // as its data.
        assertEquals(0, JSON.parseObject(call("closeWel", "null")).getIntValue("code"));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_launch).getVisibility());
    }

    @Test
    public void closeAppFinishes() throws Exception {
        call("closeApp", "null");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void barsTakeColourAndDarkIconsOnAPhone() throws Exception {
        call("setStatusBar", "{\"color\":\"#336699\",\"isDark\":true}");
        call("setNavBar", "{\"color\":\"#336699\",\"isDark\":true}");
        Window window = activity.getWindow();
        assertEquals(Color.parseColor("#336699"), window.getStatusBarColor());
        assertEquals(Color.parseColor("#336699"), window.getNavigationBarColor());
        int flags = window.getDecorView().getSystemUiVisibility();
        // Dark icons show up as the light-bar flags, which ask for dark icons on a light bar.
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0);
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void barsStayAsTheyAreOnATablet() throws Exception {
        Window window = activity.getWindow();
        int status = window.getStatusBarColor(), nav = window.getNavigationBarColor();
        call("setStatusBar", "{\"color\":\"#336699\",\"isDark\":true}");
        call("setNavBar", "{\"color\":\"#336699\",\"isDark\":true}");
        assertEquals(status, window.getStatusBarColor());
        assertEquals(nav, window.getNavigationBarColor());
    }

    @Test
    public void getDeviceInfoReturnsTheDevice() throws Exception {
        JSONObject ret = JSON.parseObject(call("getDeviceInfo", "null"));
        assertEquals(0, ret.getIntValue("code"));
        JSONObject info = ret.getJSONObject("data");
        assertFalse(info.getString("deviceName").isEmpty());
        assertEquals(BuildConfig.VERSION_CODE, info.getIntValue("versionCode"));
        assertEquals(BuildConfig.VERSION_NAME, info.getString("versionName"));
        assertFalse(info.getString("uuid").isEmpty());
        // A second call must give the same uuid, since it is derived only from build fields.
        assertEquals(info.getString("uuid"),
                JSON.parseObject(call("getDeviceInfo", "null")).getJSONObject("data").getString("uuid"));
    }

    @Test
    public void unknownOrNamespacedMethodCallsNothing() throws Exception {
        // noSuchMethod matches nothing, and "_dsb.closeWel" looks in an empty "_dsb" namespace.
        // equals takes one Object but lacks @JavascriptInterface. All three stay at code -1.
        assertNotEquals(0, JSON.parseObject(call("noSuchMethod", "null")).getIntValue("code"));
        assertNotEquals(0, JSON.parseObject(call("_dsb.closeWel", "null")).getIntValue("code"));
        assertNotEquals(0, JSON.parseObject(call("equals", "null")).getIntValue("code")); // no @JavascriptInterface
        // The launch image is still visible, which shows the namespaced name never reached
        // closeWel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_launch).getVisibility());
    }

    @Test
    public void openBrowserOpensTheLinkOrTheMiniProgram() throws Exception {
        // Type 1 is expected to start an ACTION_VIEW intent for the given url.
        call("open_browser", "{\"type\":1,\"url\":\"https://example.com/a\"}");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/a", browse.getDataString());
        // WeChat is another app, absent here: the SDK's request goes nowhere
        assertEquals(0, JSON.parseObject(call("open_browser", "{\"type\":2,\"path\":\"pages/index\"}")).getIntValue("code"));
    }

    @Test
    public void playVideoOpensThePlayer() throws Exception {
        call("playVideo", "{\"url\":\"https://example.com/v.mp4\"}");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://example.com/v.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void reloadWebviewReloads() throws Exception {
        call("reload_webview", "null");
        assertEquals(1, web.getReloadInvocations());
    }

    /**
     * Shared setup: yap must show pay_fl, hide root_fl, and load the url in a new DWebView with a
     * fixed Referer header. That view is taken as pay_fl's first child.
     */
    private DWebView openPayment() throws Exception {
        call("yap", "{\"url\":\"https://pay.example/order\"}");
        FrameLayout payFl = activity.findViewById(R.id.pay_fl);
        assertEquals(View.VISIBLE, payFl.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.root_fl).getVisibility());
        DWebView pay = (DWebView) payFl.getChildAt(0);
        assertEquals("https://pay.example/order", shadowOf(pay).getLastLoadedUrl());
        assertEquals("https://wxpay.example", shadowOf(pay).getLastAdditionalHttpHeaders().get("Referer"));
        return pay;
    }

    private void assertPaymentClosedAndPageGot(DWebView pay, String handler) {
        assertTrue(shadowOf(pay).wasDestroyCalled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_fl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pay_fl).getVisibility());
        // The page gets an empty argument list, which callHandler writes as the quoted string
        // "[]".
        assertEquals("window._handleMessageFromNative({\"method\":\"" + handler + "\",\"data\":\"[]\"})",
                web.getLastEvaluatedJavascript());
    }

    @Test
    public void yapOpensThePaymentPageAndHandsWeChatLinksOn() throws Exception {
        DWebView pay = openPayment();
        WebViewClient client = shadowOf(pay).getWebViewClient();
        // Ordinary links stay in the payment view: the client returns true and loads them itself.
        assertTrue(client.shouldOverrideUrlLoading(pay, "https://pay.example/next"));
        assertEquals("https://pay.example/next", shadowOf(pay).getLastLoadedUrl());
        // A weixin: link leaves the payment view and is handed to another app through an activity
        // start.
        assertTrue(client.shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity.getApplication()).checkActivities(true); // WeChat is absent: no app takes the link
        // With activity checking on and nothing able to take the link, starting it fails. The
        // payment view is then expected to close and report wx_yap_error.
        assertTrue(client.shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=2"));
        assertPaymentClosedAndPageGot(pay, "wx_yap_error");
    }

    @Test
    public void thePaymentPageCanOnlyFinishThePayment() throws Exception {
        DWebView pay = openPayment();
        // closeApp is not a method of the object exposed to the payment view, so code stays -1 and
        // the activity keeps running.
        assertEquals(-1, JSON.parseObject(call(shadowOf(pay), "closeApp", "null")).getIntValue("code"));
        assertFalse(activity.isFinishing());
        // pay_finish passes through PayJs to AndroidJs and is expected to tear down the payment
        // view and forward pay_finish to the main page.
        call(shadowOf(pay), "pay_finish", "null");
        assertPaymentClosedAndPageGot(pay, "pay_finish");
    }
}
