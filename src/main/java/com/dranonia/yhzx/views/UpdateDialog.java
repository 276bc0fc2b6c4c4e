/*
 * A non-cancelable dialog that downloads an APK and starts its install once the download finishes.
 * Tapping the image hides it, shows the progress row and begins the download. Each progress value
 * comes back as a what=1 message to the Handler, which updates the text and bar. At 100 it calls
 * SystemUtil.installApk and dismisses itself three seconds later.
 */
package com.dranonia.yhzx.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranonia.yhzx.MainActivity;
import com.dranonia.yhzx.R;
import com.dranonia.yhzx.utils.DownloadUtil;
import com.dranonia.yhzx.utils.SystemUtil;

import java.io.File;

public class UpdateDialog extends Dialog {
    private LinearLayout mLinearLayout;
    private TextView textView;
    private ProgressBar pb;
    private ImageView imageView;
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so the
     * view updates posted from download callbacks run on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Bundle bundle = msg.getData();
                    int progress = bundle.getInt("progress");
                    textView.setText("当前进度："+progress+"/100");
                    pb.setProgress(progress);
                    // Install starts when progress reaches 100, using the path carried in the same
                    // bundle.
                    if (progress>=100){
                        //下载完成
                        installApk(bundle.getString("path"));
                    }
                    Log.e("progress", "handleMessage: "+progress );
                    break;
            }
        }
    };
    public UpdateDialog(Context context,String url) {
        super(context);
        // Views are looked up only when a window exists; otherwise every view field stays null.
        if (getWindow()!=null){
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_update);
            imageView = findViewById(R.id.update_btn);
            mLinearLayout = findViewById(R.id.lly_p);
            textView = findViewById(R.id.tv_p);
            pb = findViewById(R.id.pb);
            imageView.setVisibility(View.VISIBLE);
            setCanceledOnTouchOutside(false);
            // Back presses and outside touches do nothing, so only the delayed dismiss in
            // installApk closes it.
            setCancelable(false);
            imageView.setOnClickListener(view -> {
                try {
                    imageView.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    // Only exceptions thrown synchronously here reach this toast, and the button
                    // is already hidden by then.
                    downloadApk(url);
                }catch (Exception e){
                    Toast.makeText(getContext(),"请退出应用后重试",Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    private void downloadApk(String url){
        /**
         * 把地址拆分成数组
         * 分割成被"/"分割的字符串即是apk的名字
         * 取最后一个字符串，并拼接成保存的地址
         */
        String[] split = url.split("/");
        // Trailing empty strings are dropped by split, so "x/files/app.apk" and "x/files/app.apk/"
        // both give "app.apk".
        String apkName = split[split.length - 1];
        String filePath= MainActivity.getmInstance().getExternalFilesDir(null)+"/apk/"+apkName;
        // A fresh Message and Bundle are built per callback because a Message must not be reused
        // while queued.
        DownloadUtil.download(url, filePath, progress -> {
            Message message=new Message();
            message.what=1;
            Bundle bundle=new Bundle();
            bundle.putInt("progress",progress);
            Log.e("progress", "progress: "+progress );
            bundle.putString("path",filePath);
            message.setData(bundle);
            handler.sendMessage(message);

        });
    }


    private void installApk(String path) {
        // An empty path skips both the install and the dismiss.
        if (path.isEmpty()) return;

        SystemUtil.installApk(new File(path), getContext());

        handler.postDelayed(() -> dismiss(), 3000);

    }
}
