package com.dranonia.yhzx.localresource;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

/**
 * 拦截请求的接口
 * 可自定义拦截规则
 */
public interface InterceptRule {
    /**
     * 当WebView加载一个url前调用此方法
     * @param url 请求的该资源地址
     */
    WebResourceResponse shouldInterceptRequest(Context context, Uri url);
}
