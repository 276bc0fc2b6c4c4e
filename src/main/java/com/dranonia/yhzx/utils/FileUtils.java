/*
 * File helpers for the bridge: reading and writing text files, recursive deletion, image-to-Base64
 * encoding, and operations on the download directory. findFile, openFile and downloadFile build
 * their path as SystemUtil.getDownloadPath() plus a caller-given name. Each first requires
 * isInDownloadPath to accept that name, and refuses names whose canonical path falls outside the
 * directory. downloadFile reports the outcome to the page by calling the downloadFinish handler on
 * the activity's web view.
 */
package com.dranonia.yhzx.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.yhzx.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * 读取本地文件内容
     * @param filePath
     * @return
     */
    public static String readfile(String filePath){
        // The file is read in 1024-char chunks and concatenated. On any failure the text read so
        // far is returned, which is the empty string if opening failed.
        String newText = "";
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filePath))) {
            char[] buffer = new char[1024];
            int count;
            while((count=bufferedReader.read(buffer))!=-1){
                newText += new String(buffer, 0, count);
            }
        }catch (Exception e){
            Log.e("===",e.getMessage());
        }

        return newText;
    }

    /**
     * 写入本地文件
     * @param filePath
     * @param content
     * @param append
     * @return 是否写入成功
     */
    public static boolean writefile(String filePath,String content,boolean append){
        try {
            File file = new File(filePath);
            // Any exception here or while writing, such as a missing parent directory, makes the
            // method return false.
            if (!file.exists()) {
                file.createNewFile();
            }

            // append true adds content at the end of the file. false truncates the file first.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file,append))) {
                writer.write(content);
            }
            return true;
        }catch (Exception e){
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * 删除文件或或者文件夹
     * @param dirFile
     */
    public static void delFile(File dirFile) {
        if (!dirFile.exists()) {
            return;
        }
        // Children are deleted first because File.delete removes only empty directories. A null
        // result from listFiles is skipped.
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    delFile(file);
                }
            }
        }
        dirFile.delete();
    }
    /**
     * 图片转base64  压缩耗时
     * @param imgSrc
     * @param isDel
     * @return
     */
    public static String imgToBase64(String imgSrc,boolean isDel){
        // decodeFile gives null for a missing or undecodable file, and that case yields an empty
        // string.
        Bitmap bitmap = BitmapFactory.decodeFile(imgSrc);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is re-encoded as WEBP at quality 75 whatever its source format. Base64.DEFAULT
        // inserts line breaks into the output.
        bitmap.compress(Bitmap.CompressFormat.WEBP,75,out);
        byte[] data = out.toByteArray();
        // The source is deleted only after compression, when the bytes are already held in memory.
        if (isDel) {
            File file = new File(imgSrc);
            delFile(file);
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    /**
     * 判断是否有该文件
     *
     * @param filename
     * @return
     */
    public static boolean findFile(String filename) {
        if(filename.equals("")){
            return false;
        }
        if (!isInDownloadPath(filename)) {
            return false;
        }
        String newPath = SystemUtil.getDownloadPath() + filename;
        try {
            File file = new File(newPath);
            if (file.exists()) {
                return true;
            }
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 打开文件
     *
     * @param file
     * @param context
     */
    public static void openFile(String file, Context context) {
        if (!isInDownloadPath(file)) {
            return;
        }
        //调起第三方APP打开该文件
        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets a Context that is not an activity start the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String newPath = SystemUtil.getDownloadPath() + file;
        // The authority is the package name plus .fileprovider and must match the app's declared
        // provider. The file must also lie under that provider's configured paths, or
        // getUriForFile throws IllegalArgumentException.
        Uri fileUri=FileProvider.getUriForFile(context,  context.getApplicationContext().getPackageName() + ".fileprovider",new File(newPath));
        intent.setData(fileUri);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType("application/*");
        // The read grant lets the chosen app open the content URI without holding file permissions
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            Toast.makeText(context, "暂无打开文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 本地下载
     * @param downloadUrl
     * @param fileName
     * @param context
     */
    public static void downloadFile(String downloadUrl, String fileName, Context context) {
        // The request is dropped with no report unless the URL starts with http, which also admits
        // https, and the name passes the directory check.
        if(!downloadUrl.equals("")&&downloadUrl.startsWith("http")&&isInDownloadPath(fileName)) {
            DownloadUtil.download(downloadUrl, SystemUtil.getDownloadPath()+fileName, progress -> {

                // Only 100 and the negative codes reach the page, and 0 to 98 are ignored. Both
                // cases call downloadFinish with file_url: the original URL on success, an empty
                // string on failure.
                if (progress == 100) {
                    JSONObject result = new JSONObject();
                    result.put("file_url",downloadUrl);
                    MainActivity.getmInstance().getmWebView().callHandler("downloadFinish",new Object[]{result});

                }else if(progress<0){
                    // 提示
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    JSONObject result = new JSONObject();
                    result.put("file_url","");
                    MainActivity.getmInstance().getmWebView().callHandler("downloadFinish",new Object[]{result});
                }

            });
        }
    }

    /**
     * 判断文件名拼接后的路径是否位于下载目录内
     * @param fileName
     * @return
     */
    private static boolean isInDownloadPath(String fileName) {
        // Both sides are canonicalised, which resolves .. and symlinks. For example, with base
        // /data/dl/ the name ../x becomes /data/x and is rejected, while sub/a.pdf becomes
        // /data/dl/sub/a.pdf and passes.
        try {
            String downloadPath = SystemUtil.getDownloadPath();
            String basePath = new File(downloadPath).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/dl2/x from matching the base
            // /data/dl.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(downloadPath + fileName).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
