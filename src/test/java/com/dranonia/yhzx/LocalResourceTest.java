/*
 * Checks how the main web view client answers resource requests. URLs on the app host are served
 * from the assets, while missing assets and other hosts get null so the WebView fetches them
 * itself.
 */
package com.dranonia.yhzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Proxy;

public class LocalResourceTest extends AppTestBase {

    private WebResourceResponse request(String url) {
        // The dynamic proxy returns the parsed Uri from every method, which is enough for the
        // client's getUrl call.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return web.getWebViewClient().shouldInterceptRequest(activity.getmWebView(), request);
    }

    @Test
    public void vueUrlIsAnsweredFromTheAssets() throws Exception {
        WebResourceResponse response = request("https://app.static-host.example/index.html?x=1");
        assertEquals("text/html", response.getMimeType());
        // Asset responses also carry an open CORS header.
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        try (InputStream asset = activity.getAssets().open("index.html"); InputStream body = response.getData()) {
            assertArrayEquals(asset.readAllBytes(), body.readAllBytes());
        }
    }

    @Test
    public void missingAssetsAndOtherHostsGoToTheNetwork() {
        assertNull(request("https://file.static-host.example/missing.png"));
        assertNull(request("https://other.example/index.html"));
    }
}
