/*
 * A WebViewClient that sends every resource request through a LocalResourceInterceptor, passing
 * the default super response as the fallback.
 */
package com.dranonia.yhzx.localresource;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载本地资源的WebViewClient
 */
public class LocalResourceWebViewClient extends WebViewClient {

    private LocalResourceInterceptor mLocalResourceInterceptor;

    public LocalResourceWebViewClient(LocalResourceInterceptor mLocalResourceInterceptor) {
        this.mLocalResourceInterceptor = mLocalResourceInterceptor;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse response = super.shouldInterceptRequest(view, request);

        WebResourceResponse localResponse = mLocalResourceInterceptor.shouldInterceptRequest(view.getContext(), request, response);

        // Any non-null result, including a passed-through fallback, has its header map replaced by
        // one that allows any origin. This lets pages from another origin read the locally served
        // resources. A null result lets the WebView load the request normally.
        if (localResponse != null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Access-Control-Allow-Origin", "*");
            localResponse.setResponseHeaders(headers);
        }

        return localResponse;
    }
}
