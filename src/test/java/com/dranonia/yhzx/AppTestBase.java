/*
 * Gives each test a freshly set-up MainActivity and the shadow of its main web view. Tests drive
 * the page bridge by reflectively invoking call on whatever object a web view registered as
 * _dsbridge.
 */
package com.dranonia.yhzx;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Starts MainActivity as the launcher does; the page's calls go through the _dsbridge object its web view registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected ShadowWebView web;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.getmWebView());
    }

    /** What the page's _dsbridge.call(method, JSON.stringify({data: arg})) returns. */
    protected String call(String method, String argJson) throws Exception {
        return call(web, method, argJson);
    }

    /**
     * Accepts any shadow so tests can also reach a second web view, such as the payment page.
     */
    protected String call(ShadowWebView web, String method, String argJson) throws Exception {
        Object bridge = web.getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // The bridge is an anonymous class, so its public method cannot be invoked reflectively
        // from this package without setAccessible.
        call.setAccessible(true);
        // The argument is wrapped as {"data": argJson}, so argJson must already be JSON text, such
        // as "null" or an object literal.
        return (String) call.invoke(bridge, method, "{\"data\":" + argJson + "}");
    }
}
