package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUriUtils {
    /**
     * With a context, a content URI from the FileProvider that the manifest declares; it throws
     * for a file outside the provider's paths. With none, a file URI.
     */
    public static Uri getApkUri(Context context, File apkFile) {
        if (context == null) {
            return Uri.fromFile(apkFile);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
    }

    public static Intent getInstallIntent(Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
