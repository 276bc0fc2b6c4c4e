/*
 * Hosts a single-page web app in a bridge-enabled WebView and switches the window between portrait
 * browsing, full-screen landscape video and a separate payment WebView. onCreate sets up the
 * downloader. initView then finds the layout views and, on tablets, fixes rootFl to one
 * width-to-height ratio. initWebView builds mWebView, adds the full-screen video client, attaches
 * the view to rootFl and loads the default page. The static mInstance, set in initView, lets other
 * code reach this activity to hide the launch image, show the update dialog, or open and close the
 * payment page. Back presses and payment results go to the page as named handler calls rather than
 * being handled natively.
 */
package com.dranonia.yhzx;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.filedownloader.FileDownloader;
import com.dranonia.yhzx.brige.AndroidJs;
import com.dranonia.yhzx.brige.PayJs;
import com.dranonia.yhzx.brige.dsbridge.DWebView;
import com.dranonia.yhzx.localresource.Interceptor;
import com.dranonia.yhzx.localresource.LocalResourceInterceptor;
import com.dranonia.yhzx.utils.Const;
import com.dranonia.yhzx.utils.SPUtils;
import com.dranonia.yhzx.utils.SystemUtil;
import com.dranonia.yhzx.utils.WebViewUtil;
import com.dranonia.yhzx.views.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity  {

    private FrameLayout fl_video;
    private FrameLayout rootFl;
    private DWebView mWebView;
    private ImageView iv_launch;
    LocalResourceInterceptor localResourceInterceptor;
    //更新对话框
    private UpdateDialog updateDialog;
    private DWebView payWebView;
    private FrameLayout payFl;
    /**
     * Replaced on every initView and never cleared, so it holds the most recently created
     * activity.
     */
    private static MainActivity mInstance ;
    private RelativeLayout main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the tablet full-screen setup
        // comes first.
        if (SystemUtil.isTablet(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main);
        FileDownloader.setup(this);
        initView();
        initWebView();
    }

    private void initView() {
        MainActivity.mInstance = this;
        main = findViewById(R.id.main);
        rootFl = findViewById(R.id.root_fl);
        payFl = findViewById(R.id.pay_fl);
        fl_video = findViewById(R.id.fl_video);
        iv_launch = findViewById(R.id.iv_launch);
        if (SystemUtil.isTablet(this)) {
            WindowMetricsCalculator windowMetricsCalculator = WindowMetricsCalculator.getOrCreate();
            WindowMetrics metrics = windowMetricsCalculator.computeMaximumWindowMetrics(this);
            int height = metrics.getBounds().height();
            int width = metrics.getBounds().width();
            // Multiplying by 1.0 makes this a floating-point division; int division would give 0
            // for any portrait screen.
            double aspectRatio = width * 1.0 / height;
            // Wider than the ratio keeps the full height and narrows the width; otherwise it keeps
            // the width and derives the height. Example: 1600x2560 gives 0.625, so width = (int)
            // (2560 * 0.5541872) = 1418. 1080x2400 gives 0.45, so height = (int) (1080 /
            // 0.5541872) = 1948.
            if (aspectRatio > 0.5541872f) {
                rootFl.getLayoutParams().width = (int) (height * 0.5541872f);
                rootFl.getLayoutParams().height = height;
            } else {
                rootFl.getLayoutParams().width = width;
                rootFl.getLayoutParams().height = (int) (width / 0.5541872f);
            }
        }
    }

    public void initWebView() {

        localResourceInterceptor = Interceptor.getLocalResInterceptor();

        mWebView = WebViewUtil.init(this,new AndroidJs(this),localResourceInterceptor);
        // Remote WebView inspection follows BuildConfig.DEBUG, which is false in this build.
        DWebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // mCustomView is non-null exactly while a full-screen view is shown. Both callbacks
            // use it to ignore a second show or a hide with nothing shown.
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                if (mCustomView == null) {
                    return;
                }

                mCustomView.setVisibility(View.GONE);
                fl_video.removeView(mCustomView);
                mCustomView = null;
                fl_video.setVisibility(View.GONE);
                // Any exception from the callback is swallowed, so the layout is still restored
                // below.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception ignored) {
                }
                // Reapplies the bar settings stored under the tags nav and status, turns
                // fitsSystemWindows back on and locks portrait. Phones get their transparent
                // background back, while tablets keep the black one.
                runOnUiThread(()->{
                    if (!SystemUtil.isTablet(MainActivity.this)) {
                        main.setBackgroundColor(Color.TRANSPARENT);
                    }
                    ImmersionBar.with(MainActivity.this).getTag("nav").init();
                    ImmersionBar.with(MainActivity.this).getTag("status").init();
                    main.setFitsSystemWindows(true);
                    ImmersionBar.with(MainActivity.this).fullScreen(false).init();
                    MainActivity.this.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                });
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // While a view is already full screen, the new request's callback is told at once
                // that its view is hidden, so the current one stays.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                main.setBackgroundColor(Color.BLACK);
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;
                fl_video.addView(mCustomView);
                fl_video.setVisibility(View.VISIBLE);
                // bringToFront makes fl_video draw above rootFl and the launch image;
                // fitsSystemWindows is then dropped so the video can cover the bar areas.
                fl_video.bringToFront();
                main.setFitsSystemWindows(false);
                ImmersionBar.with(MainActivity.this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
                MainActivity.this.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        rootFl.addView(mWebView);
        // An empty string selects the resource default URL plus /index.html.
        loadVueUrl("");
    }

    /**
     * 输入并加载网址
     */
    public void inputApiPath() {
        // The field is prefilled with the saved VUE_URL, or the resource default when none is
        // saved. The dialog can't be cancelled, so only OK closes it. OK saves the text and loads
        // it at once. Startup at initWebView always loads the default instead of the saved value.
        EditText editText = new EditText(this);
        editText.setText((String) SPUtils.get(this, Const.VUE_URL, getString(R.string.vueUrl)));
        new AlertDialog.Builder(this, R.style.BDAlertDialog)
                .setTitle("vue地址")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    SPUtils.put(MainActivity.this,  Const.VUE_URL, editText.getText().toString());
                    loadVueUrl(editText.getText().toString());
                }).show();
    }

    public static MainActivity getmInstance() {
        return mInstance;
    }

    /**
     * 加载url
     */
    private void loadVueUrl(String url) {
        // An empty url loads the default entry page, and any other string is loaded exactly as
        // given.
        if (url.equals("")) {
            mWebView.loadUrl(getString(R.string.vueUrl) + "/index.html");
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never finishes the activity here; the page's backPress
        // handler decides what happens.
        if (mWebView != null) {
            mWebView.callHandler("backPress", new Object[]{});
        }
    }

    public void hideWelcomeBg() {
        runOnUiThread(()->{
            // Returns early when the image is already hidden, so repeated calls don't replay the
            // animation.
            if (iv_launch.getVisibility() == View.GONE) {
                return;
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // Grows to 1.2x around the view's centre while fading out, both over the 1000 ms set
            // below.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.setDuration(1000);
            iv_launch.startAnimation(animationSet);
            // Setting GONE right after starting the animation still lets the parent draw the view
            // until the animation ends.
            iv_launch.setVisibility(View.GONE);
            if (SystemUtil.isTablet(this)) {
                main.setBackgroundColor(Color.BLACK);
            } else {
                main.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    public DWebView getmWebView() {
        return mWebView;
    }
    public void showUpdateDialog(String url) {
        // The dialog is built only once, with the first url; later calls show the same dialog and
        // ignore their url.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(this,url);
        }
        updateDialog.show();
    }

    /**
     * 打开第三方支付连接
     */
    public void payWebView(String webUrl) {
        // Builds a fresh payment WebView with the PayJs bridge on each call. It shares the
        // interceptor, so initWebView must have run first.
        payWebView = WebViewUtil.init(this, new PayJs(this),localResourceInterceptor);
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("pay", url);
                // Only this URL prefix goes to the system as an ACTION_VIEW intent. Every other
                // URL loads in the same view, and true is returned in all cases.
                if ((url.startsWith("weixin://wap/pay?"))) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        Log.e("pay1", e.toString());
                        WebViewUtil.destroyWebView(payWebView);
                        rootFl.setVisibility(View.VISIBLE);
                        payFl.setVisibility(View.GONE);
                        getmWebView().callHandler("wx_yap_error", new Object[]{});
                        return true;
                    }
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        payFl.addView(payWebView);
        // The two containers swap visibility, so only the payment page is visible until it closes.
        rootFl.setVisibility(View.GONE);
        payFl.setVisibility(View.VISIBLE);
        Log.e("pay3", webUrl);
        // These headers apply only to this first load, not to the later loads in
        // shouldOverrideUrlLoading.
        Map<String,String> headers = new HashMap<>();
        headers.put("Referer","https://wxpay.example");
        payWebView.loadUrl(webUrl,headers);
    }

    /**
     * 关闭第三方支付页面
     */
    public void  closePayWebView() {
        // Reverses payWebView in the same steps as its error path, but reports pay_finish to the
        // page.
        WebViewUtil.destroyWebView(payWebView);
        rootFl.setVisibility(View.VISIBLE);
        payFl.setVisibility(View.GONE);
        getmWebView().callHandler("pay_finish", new Object[]{});
    }

    @Override
    protected void onDestroy() {
        // The update dialog is dismissed before super.onDestroy, so its window doesn't outlive the
        // activity.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        super.onDestroy();
    }
}
