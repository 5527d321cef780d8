/*
 * Holds static values shared across the app: the external storage root with a trailing slash, one
 * Bitmap slot, and two text constants.
 */
package com.galrilor.manshirtphotoeditor.bitmapUtils;

import android.graphics.Bitmap;
import android.os.Environment;

public class Utils
{
    public static String  appFolder = Environment.getExternalStorageDirectory() + "/";

    /**
     * Any bitmap kept here stays reachable until the field is replaced or set to null.
     */
    public static Bitmap imageHolder;

    public static String DEV_ACC_NAME = "Sample Developer";
    public static String privacy_policy = "ahttps://policy.example/privacy";
}
