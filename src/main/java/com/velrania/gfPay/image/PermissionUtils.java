/*
 * Checks and requests Android runtime permissions in groups, skipping those that do not apply to
 * the running Android version, and turns the system's request result into a granted or denied
 * callback. checkAndRequestPermissions finds the denied permissions through getDeniedPermissions
 * and requests only those. The Activity's permission-result handler should then pass the same
 * requestCode to handleRequestResult.
 */
package com.velrania.gfPay.image;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
    };
    /**
     * Holds both the old and the new image-read permissions; getDeniedPermissions keeps only the
     * one that fits the running version.
     */
    public static final String[] mediaPermissions  ={
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }
    // 检查给定的权限数组中是否有被拒绝的权限
    public static List<String> getDeniedPermissions(Activity context, String[] permissions) {
        // On Android 13 with mediaPermissions, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
        // are skipped, so only CAMERA and READ_MEDIA_IMAGES are checked. On Android 9,
        // READ_MEDIA_IMAGES is skipped and the other three are checked.
        List<String> unPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d("CheckPermissions", "Permissions required: " + permissions[i]);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){//android13必须用READ_MEDIA_IMAGES：
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    continue;
                }
            }else{
                if (permissions[i].equals(Manifest.permission.READ_MEDIA_IMAGES)) {
                    continue;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continue;
                }
            }

            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unPermissions.add(permissions[i]);
                Log.d("CheckPermissions", "unPermissions: " + permissions[i]);
            }
        }
        return unPermissions;
    }
    // 请求给定的权限数组
    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        // Returns at once; the user's answer arrives later through the Activity's
        // permission-result callback.
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }
    // 处理权限请求结果
    public static void handleRequestResult(Activity context, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (context == null) {
            return;
        }
        // With no results, neither callback is called.
        if (grantResults.length == 0) {
            // 权限请求被取消或没有结果时，返回
            return;
        }
        if (grantResults.length == 1) {
            // 只请求了一个权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限请求被允许
                callback.onPermissionGranted(requestCode);
            } else {
                // 权限请求被拒绝
                callback.onPermissionDenied(requestCode);
            }
        } else {
            // 请求了多个权限
            List<String> unPermissions = new ArrayList<>();
            // Relies on permissions and grantResults being aligned index by index, as the system
            // delivers them.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 权限请求被拒绝
                    unPermissions.add(permissions[i]);
                }
            }
            // Any single denial reports the whole request as denied, so a partial grant ends in
            // onPermissionDenied. callback must be non-null.
            if (unPermissions.size() == 0) {
                // 获取所有权限，所有的权限的结果都在grantResults中
                callback.onPermissionGranted(requestCode);
            } else {
                // 只获取部分权限
                callback.onPermissionDenied(requestCode);
            }
            unPermissions.clear();
        }
    }
    // 检查给定的权限数组中是否有被拒绝的权限，有则请求被拒绝的权限
    public static boolean checkAndRequestPermissions(Activity context, String[] permissions, int requestCode) {
        // 6.0以下版本默认返回true，表示有权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0, permissions are granted at install time, so nothing is checked or
            // requested.
            return true;
        }

        List<String> unPermissions = getDeniedPermissions(context, permissions);
        // Empty is pass
        if (unPermissions == null || unPermissions.isEmpty()) {
            return true;
        }

        // 触发权限请求，在请求后调用handleRequestResult处理结果
        requestPermissions(context, unPermissions.toArray(new String[0]), requestCode);

        // Only the denied entries are requested, so the ones the version checks skip are not
        // asked for. A return of false means the answer arrives later through
        // handleRequestResult.
        return false;
    }
}
