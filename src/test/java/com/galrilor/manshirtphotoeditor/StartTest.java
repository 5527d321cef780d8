/*
 * Robolectric tests of MainActivity's buttons. The pick button must start ACTION_PICK, and that
 * same intent is given to receiveResult so the result matches its request. An OK result carrying a
 * PNG's file URI must be decoded into Utils.imageHolder and open ManPhotoEditActivity. A cancelled
 * result must leave imageHolder and the started activities unchanged.
 */
package com.galrilor.manshirtphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.galrilor.manshirtphotoeditor.activity.MainActivity;
import com.galrilor.manshirtphotoeditor.activity.ManPhotoEditActivity;
import com.galrilor.manshirtphotoeditor.activity.MyCreationActivity;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Intent pickPhoto() {
        activity.findViewById(R.id.btnPickPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    @Test
    public void pickedPhotoOpensTheEditorWithIt() throws Exception {
        File png = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 30x20 PNG in the cache dir, sent as a file URI. The asserts below check that exact
            // size.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pickPhoto(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertEquals(30, Utils.imageHolder.getWidth());
        assertEquals(20, Utils.imageHolder.getHeight());
        assertEquals(ManPhotoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledPickChangesNothing() {
        // Cleared first, so a non-null value afterwards could only come from the cancelled result.
        Utils.imageHolder = null;
        shadowOf(activity).receiveResult(pickPhoto(), Activity.RESULT_CANCELED, null);

        assertNull(Utils.imageHolder);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myCreationsButtonOpensTheCreations() {
        activity.findViewById(R.id.btnMyCreations).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
