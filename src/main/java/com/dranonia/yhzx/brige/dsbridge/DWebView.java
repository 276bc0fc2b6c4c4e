/*
 * Lets the page call Java objects registered by namespace, and lets the app call functions on the
 * page. Page calls enter through the inner _dsbridge object and go to call. call looks up the
 * target, reflectively invokes the method with the request's data field, and answers with JSON.
 * The answer has code 0 on success and -1 otherwise. callHandler builds a _handleMessageFromNative
 * script and runs it on the UI thread.
 */
package com.dranonia.yhzx.brige.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 支持 dsbridge 3.x 协议的WebView
 * <p>
 * 页面通过 _dsbridge.call(method, argJson) 调用已挂载对象上带 @JavascriptInterface 的方法，
 * App 通过 callHandler 调用页面注册的方法
 */
public class DWebView extends WebView {

    /**
     * A null namespace is stored under the empty key, so a later object registered under the same
     * key replaces the earlier one.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Only this inner object is registered with the WebView itself, so every page call passes
        // through call.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argJson) {
                return DWebView.this.call(methodName, argJson);
            }
        }, "_dsbridge");
    }

    /**
     * 挂载js桥接对象
     *
     * @param namespace 命名空间，null 表示无
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private String call(String methodName, String argJson) {
        JSONObject ret = new JSONObject();
        ret.put("code", -1);
        // Example: "pay.finish" gives dot 3, namespace "pay" and method "finish", while "closeWel"
        // gives dot -1, the empty namespace and the whole name.
        int dot = methodName.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        if (target == null) {
            return ret.toJSONString();
        }
        try {
            // Only a public method taking exactly one Object parameter is found. Any other name
            // throws, gets logged below, and leaves code -1.
            Method method = target.getClass().getMethod(methodName.substring(dot + 1), Object.class);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                Object data = JSON.parseObject(argJson).get("data");
                ret.put("data", method.invoke(target, data));
                ret.put("code", 0);
            }
        } catch (Exception e) {
            Log.e("DWebView", methodName, e);
        }
        return ret.toJSONString();
    }

    /**
     * 调用页面注册的方法
     */
    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        info.put("method", method);
        // The arguments are serialized to a JSON string that is then nested as the data value, so
        // an empty array reaches the page as "[]" in quotes.
        info.put("data", JSON.toJSONString(args));
        String script = "window._handleMessageFromNative(" + info.toJSONString() + ")";
        // evaluateJavascript is run on the main thread, so calls from any other thread are posted
        // to the view first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }
}
