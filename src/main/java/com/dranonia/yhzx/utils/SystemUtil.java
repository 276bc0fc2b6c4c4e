/*
 * Static helpers for device facts and app files. They cover the screen size class, a device name,
 * and a fixed identifier derived from build fields. They also give the download folder path and
 * start the package installer for an APK through the app's FileProvider.
 */
package com.dranonia.yhzx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dranonia.yhzx.MainActivity;

import java.io.File;
import java.util.UUID;

/**
 * 设备相关工具
 */
public class SystemUtil {

    /**
     * 是否平板（大屏及以上）
     */
    public static boolean isTablet(Context context) {
        // The size bits are compared as numbers, so both large and xlarge layouts count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 由设备信息生成的固定标识，无需权限
     */
    public static String getUUID() {
        String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // nameUUIDFromBytes gives a name-based UUID, so the same build fields always give the same
        // string, and devices sharing all of them share it.
        return UUID.nameUUIDFromBytes(info.getBytes()).toString();
    }

    /**
     * 下载目录，以 "/" 结尾
     */
    public static String getDownloadPath() {
        // This relies on MainActivity's static instance already being set.
        return MainActivity.getmInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
    }

    /**
     * 安装APK
     */
    public static void installApk(File file, Context context) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK allows starting it from
        // a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
