/*
 * Opens a mail app addressed to support, with a fixed subject and a body that holds the device
 * model, Android release and app version.
 */
package com.peldevo.gps.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class EmailManager {

    private static final String EMAIL = "support@mail.example";
    private static final String SUBJECT = "Fly GPS...";

    public static void send(Context context) {
        // Stays empty if the package lookup fails, so the version line is then blank.
        String versionName = "";
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String content = "======================" + "\n"
                + "Device : " + Build.MODEL + "\n"
                + "Android : " + Build.VERSION.RELEASE + "\n"
                + "Version : " + versionName + "\n"
                + "======================\n\n";

        // Uri.encode escapes the newlines and colons of the body so it fits in the mailto query;
        // ACTION_SENDTO with a mailto URI targets mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL + "?subject=" + SUBJECT + "&body=" + Uri.encode(content)));
        context.startActivity(intent);
    }

}
