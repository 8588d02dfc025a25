/*
 * Shared helpers: one Gson instance for JSON conversion, permission checks through a fragment, and
 * reading images as downscaled JPEG. SERVER_URL is mutable and is read each time HttpManager or
 * HttpFileDowloadManager builds a request, so reassigning it redirects later requests.
 */
package com.quadaro.cpm.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

public class UitlBase {
    /**
     * 服务器地址，页面、接口、文件和更新包的地址都由它开始；运行和测试时指向本机的服务器
     */
    public static String SERVER_URL = "http://203.0.113.10:8081/";

    private static Gson gson = new Gson();

    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T jsonToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T ObjectToObject(Object obj, Class<T> cls) {
        // Converts through a JSON tree, for example turning the map Gson made for
        // ReturnResult.data into a JsonObject.
        return gson.fromJson(gson.toJsonTree(obj), cls);
    }

    /**
     * 申请权限：已全部授权返回true，否则通过fragment申请并返回false
     */
    public static boolean requestPermission(Fragment fragment, String[] permissions, int requestCode) {
        return requestPermission(fragment.getActivity(), fragment, permissions, requestCode);
    }

    public static boolean requestPermission(Activity activity, Fragment fragment, String[] permissions, int requestCode) {
        // The first missing permission triggers a request for the whole array, and the answer goes
        // to the fragment, not the activity. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * 按宽高缩小读取图片，再压缩为不大于sizeKb的JPEG
     */
    public static byte[] getimage(String srcPath, float width, float height, int sizeKb) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Example: a 4000x3000 image with width 800 and height 480 gives ratios 5 and 6.25, so the
        // sample size is 7. The max with 1 keeps small images from being given a size below 1.
        options.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(options.outWidth / width, options.outHeight / height)));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new Exception("图片读取失败：" + srcPath);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps 100, 90, … down to 10. With sizeKb 200 the limit is 204800 bytes, and at
        // quality 10 the bytes are returned even if still larger.
        while (baos.size() > sizeKb * 1024 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        bitmap.recycle();
        return baos.toByteArray();
    }
}
