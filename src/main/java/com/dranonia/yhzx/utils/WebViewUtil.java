/*
 * Creates and tears down the DWebView the app uses. init configures WebSettings, suppresses
 * long-press and scroll bars, passes jsObject to addJavascriptObject with a null name, and
 * installs a LocalResourceWebViewClient around the given interceptor. destroyWebView hides the
 * view, clears it and detaches its client before destroy, so it must be the last call made on that
 * view.
 */
package com.dranonia.yhzx.utils;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranonia.yhzx.brige.dsbridge.DWebView;
import com.dranonia.yhzx.localresource.LocalResourceInterceptor;
import com.dranonia.yhzx.localresource.LocalResourceWebViewClient;

/**
 * 封装的WebView使用类
 */
public class WebViewUtil {

    public static DWebView init(Context context, Object jsObject, LocalResourceInterceptor interceptor) {

        DWebView webView = new DWebView(context);
        WebSettings settings = webView.getSettings();
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // file 页面中的脚本不可访问其他文件和来源
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 设置启动DOM 存储API
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);             //不支持缩放
        settings.setBuiltInZoomControls(false);     //不使用WebView内置的缩放控件
        settings.setMediaPlaybackRequiresUserGesture(false);        //允许媒体自动播放
        settings.setSupportMultipleWindows(true);     //启用支持多窗口。如果不设置，则是当前窗口弹出。如果设置了，但onCreateWindow未覆写，则没有任何反应
        settings.setGeolocationEnabled(true);//启用定位
        //允许访问content URI
        settings.setAllowContentAccess(true);
        settings.setTextZoom(100);//强制设置文字大小

        // Returning true consumes every long click, so the WebView's default long-press handling,
        // such as text selection, never starts.
        webView.setOnLongClickListener(view -> true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // 挂载js桥接类
        webView.addJavascriptObject(jsObject, null);

        webView.clearHistory();

        // Every resource request from this view then goes through the interceptor's rules before
        // the network.
        webView.setWebViewClient(new LocalResourceWebViewClient(interceptor));
        return webView;
    }

    /**
     * 销毁dWebView
     *
     * @param webView
     */
    public static void destroyWebView(WebView webView) {

        // A null view is accepted and does nothing.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.clearHistory();//跳转上一个页面history就会没有上个页面，因为清空了
            webView.removeJavascriptInterface("androidJs");
            //断开
            webView.setWebViewClient(null);
            //销毁
            webView.destroy();
        }
    }
}
