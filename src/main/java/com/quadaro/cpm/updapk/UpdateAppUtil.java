/*
 * Reads this app's versionCode from the package manager; 0 is returned if the package info cannot
 * be found.
 */
package com.quadaro.cpm.updapk;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateAppUtil {
    /**
     * 本地APP的版本号（versionCode）
     */
    public static int getAPPLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
