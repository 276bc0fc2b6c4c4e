/*
 * Builds the LocalResourceInterceptor for the WebView around one static UrlAssetInterceptRule that
 * holds the listed URLs. getLocalResInterceptor must run first, because it creates urlRule, which
 * addInterceptorUrl later appends to. The vueUrl resource is added only when the isLocal boolean
 * resource is true.
 */
package com.dranonia.yhzx.localresource;

import com.dranonia.yhzx.MainActivity;
import com.dranonia.yhzx.R;

public class Interceptor {

    private static UrlAssetInterceptRule urlRule;

    public static LocalResourceInterceptor getLocalResInterceptor() {
        LocalResourceInterceptor.DEBUG = true;
        LocalResourceInterceptor interceptor = new LocalResourceInterceptor();
        urlRule = new UrlAssetInterceptRule();

        boolean isLocal = MainActivity.getmInstance().getResources().getBoolean(R.bool.isLocal);
        if(isLocal){
            urlRule.add(MainActivity.getmInstance().getResources().getString(R.string.vueUrl));
        }

        urlRule.add("https://file.static-host.example");
        urlRule.add("https://filetest.static-host.example");
        interceptor.addRule(urlRule);

        return interceptor;
    }

    /**
     * This requires getLocalResInterceptor to have run already. The URL joins the rule object that
     * is already registered, so it affects the live interceptor.
     */
    public static void addInterceptorUrl(String url){
        urlRule.add(url);
    }


}
