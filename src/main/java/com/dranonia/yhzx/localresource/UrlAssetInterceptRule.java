/*
 * Answers WebView requests from the app's assets when the URL starts with a registered prefix,
 * using the rest of the URL as the asset path.
 */
package com.dranonia.yhzx.localresource;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 以url前缀匹配的拦截规则：前缀之后的路径对应 assets 中的文件
 */
public class UrlAssetInterceptRule implements InterceptRule {

    private final List<String> urls = new ArrayList<>();

    public void add(String url) {
        urls.add(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Context context, Uri url) {
        String request = url.toString().split("[?#]", 2)[0];
        for (String prefix : urls) {
            if (!request.startsWith(prefix)) continue;
            String path = request.substring(prefix.length()).replaceFirst("^/+", "");
            try {
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8",
                        context.getAssets().open(path));
            } catch (IOException ignored) {
            }
        }
        // A missing asset falls through to the next prefix, and null after all of them leaves the
        // request to the network.
        return null;
    }
}
