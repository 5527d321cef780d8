/*
 * Checks write access to external storage and asks the user for it when it is missing.
 */
package com.galrilor.manshirtphotoeditor.bitmapUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility
{
    /**
     * Request code that the user's answer carries back to the activity's
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    /**
     * True when the app may write external storage; otherwise asks for that permission and returns
     * false.
     */
    public static boolean checkPermission(Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: the false returned below means only "not granted yet", and
        // the answer arrives later.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }
}
