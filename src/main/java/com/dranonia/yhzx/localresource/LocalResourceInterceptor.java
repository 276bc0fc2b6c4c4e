/*
 * Holds an ordered list of InterceptRule objects and asks each one in turn for a replacement
 * response to a WebView request. The first non-null answer wins. If there are no rules, or none
 * answers, the caller's response is returned unchanged. The public overload takes a
 * WebResourceRequest and forwards its URL.
 */
package com.dranonia.yhzx.localresource;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 拦截器
 */
public class LocalResourceInterceptor {

    /**
     * 是否开启debug模式
     */
    public static boolean DEBUG = true;

    public List<InterceptRule> rules = new ArrayList<>();

    /**
     * 添加一个拦截规则
     *
     * @param rule
     */
    public void addRule(InterceptRule rule) {
        rules.add(rule);
    }

    protected WebResourceResponse shouldInterceptRequest(Context context, Uri url, WebResourceResponse response) {
        if (rules == null || rules.size() == 0) return response;

        WebResourceResponse webResp = null;
        // The order of addRule calls sets priority: if rules A and B would both match, B is never
        // consulted.
        for (InterceptRule rule : rules) {
            webResp = rule.shouldInterceptRequest(context, url);
            if (webResp != null) {
                return webResp;
            }
        }
        return response;
    }

    public WebResourceResponse shouldInterceptRequest(Context context, WebResourceRequest request, WebResourceResponse response) {
        return shouldInterceptRequest(context, request.getUrl(), response);
    }
}
