/*
 * Static factory that builds an InstallController from an activity, an APK file and ad info, with
 * no further setup.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class InstallHelper {
    /**
     * 创建安装控制器
     *
     * @return 安装控制器
     */
    public static InstallController create(Activity activity, File apkFile, AdInfo adInfo) {
        return new InstallController(activity, apkFile, adInfo);
    }
}
