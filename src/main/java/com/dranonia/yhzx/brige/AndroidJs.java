/*
 * Exposes app actions to page JavaScript. Each @JavascriptInterface method takes one argument,
 * parses its toString() as a fastjson JSON object, and either returns data directly or posts UI
 * work through runOnUiThread, because bridge calls arrive on a background thread rather than the
 * UI thread. Some methods use the activity passed to the constructor and others the one from
 * MainActivity.getmInstance(), so both must refer to a live activity whenever the page calls in.
 */
package com.dranonia.yhzx.brige;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dranonia.yhzx.BuildConfig;
import com.dranonia.yhzx.MainActivity;
import com.dranonia.yhzx.utils.FileUtils;
import com.dranonia.yhzx.utils.SystemUtil;

/**
 * 本地js通信接口
 * <p>
 * 将App本地的一些方法暴露在js环境中，js可直接调用
 */
public class AndroidJs {
    /**
     * Activity given at construction. It is used for UI-thread posting, the tablet checks,
     * finishing the app and the WXAPI context.
     */
    private MainActivity mainActivity;

    public AndroidJs(MainActivity act) {
        mainActivity = act;
    }

    /**
     * 关闭欢迎页
     *
     * @param o
     */
    @JavascriptInterface
    public void closeWel(Object o) {
        MainActivity.getmInstance().hideWelcomeBg();
    }

    /**
     * 关闭App
     * @param o
     */
    @JavascriptInterface
    public void closeApp(Object o) {
       mainActivity.runOnUiThread(() -> {
            mainActivity.finish();
        });
    }

    /**
     * 设置设备底部导航
     * @param o
     */
    @JavascriptInterface
    public void setNavBar(Object o){
        // Tablets are skipped entirely. On phones the JSON must carry color and isDark, for
        // example {"color":"#ffffff","isDark":true}.
        if(!SystemUtil.isTablet(mainActivity)) {
            JSONObject jsonObject = JSON.parseObject(o.toString());
            String color = jsonObject.getString("color");
            Boolean isDark = jsonObject.getBoolean("isDark");
            mainActivity.runOnUiThread(() -> {
                // The separate tags nav and status keep this configuration apart from the one
                // setStatusBar stores.
                ImmersionBar.with(mainActivity).navigationBarColor(color).navigationBarDarkIcon(isDark).addTag("nav").init();
            });
        }
    }

    /**
     * 设置设备顶部导航
     *  修改状态栏颜色
     * @param o
     */

    @JavascriptInterface
    public void setStatusBar(Object o){
        // 平板不处理
        if(!SystemUtil.isTablet(mainActivity)) {
            JSONObject jsonObject = JSON.parseObject(o.toString());
            String color = jsonObject.getString("color");
            Boolean isDark = jsonObject.getBoolean("isDark");
            mainActivity.runOnUiThread(() -> {
                ImmersionBar.with(mainActivity).statusBarColor(color).statusBarDarkFont(isDark).addTag("status").init();
            });
        }
    }

    /**
     * 获取设备信息
     * @param o
     * @return
     */
    @JavascriptInterface
    public JSONObject getDeviceInfo(Object o){
        // A new object is built on every call and the argument is ignored, for example
        // {deviceName, versionCode, versionName, uuid}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceName",SystemUtil.getDeviceName());
        jsonObject.put("versionCode",BuildConfig.VERSION_CODE);
        jsonObject.put("versionName",BuildConfig.VERSION_NAME);
        jsonObject.put("uuid",SystemUtil.getUUID());
        return jsonObject;
    }

    /**
     * 检查APP升级
     * @param o
     */
    @JavascriptInterface
    public void checkUpdate(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        int api = jsonObject.getIntValue("api");
        String downUrl = jsonObject.getString("down_url");
        // Only a strictly greater api prompts. With VERSION_CODE 12, api 13 shows the dialog and
        // api 12 does nothing. A missing api is read as 0 by getIntValue, so it never prompts.
        if(api>BuildConfig.VERSION_CODE){
            // 提示升级
            mainActivity.showUpdateDialog(downUrl);
        }
    }

    /**
     * 下载文件
     * @param o
     * url
     * file_name
     */
    @JavascriptInterface
    public void downloadFile(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        String url = jsonObject.getString("url");
        String fileName = jsonObject.getString("file_name");
        // Only url and file_name are unpacked here. The path check and the report back to the page
        // happen in FileUtils.downloadFile.
        FileUtils.downloadFile(url,fileName,MainActivity.getmInstance());
    }

    /**
     * 检查文件是否存在
     * @param o
     * 0 不存在 1存在
     */
    @JavascriptInterface
    public int checkFile(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        String file_name = jsonObject.getString("file_name");
        // The result is an int rather than a boolean: 1 when the name resolves to an existing file
        // inside the download directory, otherwise 0.
        return FileUtils.findFile(file_name)?1:0;
    }

    /**
     * 打开文件
     * @param o
     * file_name
     */
    @JavascriptInterface
    public void openFile(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        String fileName = jsonObject.getString("file_name");
        FileUtils.openFile(fileName,MainActivity.getmInstance());
    }

    /**
     * 播放视频
     *
     * @param o
     */
    @JavascriptInterface
    public void playVideo(Object o) {
        JSONObject jsonObject = JSON.parseObject(o.toString());
        Intent video = new Intent(Intent.ACTION_VIEW);
        video.setDataAndType(Uri.parse(jsonObject.getString("url")), "video/*");
        MainActivity.getmInstance().startActivity(video);
    }

    @JavascriptInterface
    public void reload_webview(Object o) {
        // reload must touch the WebView on the UI thread, so it is posted there instead of being
        // called from the bridge thread.
        mainActivity.runOnUiThread(() -> mainActivity.getmWebView().reload());
    }

    @JavascriptInterface
    public void yap(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        String url = jsonObject.getString("url");
        MainActivity.getmInstance().runOnUiThread(()->{
            // The url is handed to the activity's pay view. pay_finish is the matching call that
            // closes it again.
            MainActivity.getmInstance().payWebView(url);
        });
    }

    // 支付完成
    @JavascriptInterface
    public void pay_finish(Object o){
        MainActivity.getmInstance().runOnUiThread(()->{
            MainActivity.getmInstance().closePayWebView();
        });
    }

    /**
     * 外链跳转
     * @param o
     */
    @JavascriptInterface
    public void open_browser(Object o){
        JSONObject jsonObject = JSON.parseObject(o.toString());
        int type =  jsonObject.getIntValue("type");
        // type 1 opens url in whatever app handles ACTION_VIEW. type 2 launches the released mini
        // program at path through IWXAPI. Any other value, including a missing type read as 0,
        // does nothing.
        if(type==1){
            String url = jsonObject.getString("url");
            Intent browse= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.getmInstance().startActivity(browse);
        }else if(type==2){
            String path =jsonObject.getString("path");
            IWXAPI wxApi = WXAPIFactory.createWXAPI(mainActivity,"YOUR_WX_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName="YOUR_MINI_PROGRAM_ID";
            req.path=path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            wxApi.sendReq(req);
        }
    }

}
