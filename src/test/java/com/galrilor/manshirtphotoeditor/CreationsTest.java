/*
 * Robolectric tests of saved creations, which drive the app through the same steps a user takes.
 * Before each test the app folder is emptied and two small JPEGs are written into it. Tests then
 * reach the viewer through real clicks. The button on MainActivity starts an intent, and that
 * intent is used to build MyCreationActivity; a tap on a grid cell starts the viewer with an "id"
 * extra. The tests check the grid count, swiping, deletion through the confirm dialog, the share
 * intents and Back. The static Utils.appFolder and the files on disk are shared by every test.
 */
package com.galrilor.manshirtphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrilor.manshirtphotoeditor.activity.AddTextAndStickerActivity;
import com.galrilor.manshirtphotoeditor.activity.CreationViewerActivity;
import com.galrilor.manshirtphotoeditor.activity.MainActivity;
import com.galrilor.manshirtphotoeditor.activity.MyCreationActivity;
import com.galrilor.manshirtphotoeditor.activity.ShareImageActivity;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/** My Creations, the viewer (swipe, delete, share, back) and the share screen after a save. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Both are written again before each test. The viewer opened at position 1 shares b.jpg, so
     * position 1 is second and position 0 is first.
     */
    private File first, second;

    /** Writes a saved creation as SaveImage does, under external storage / app name. */
    static File savedCreation(String name) throws Exception {
        // Utils.appFolder is read once; external storage is pointed at it so FileProvider agrees.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Utils.appFolder));
        // This is the same folder that the @Before empties. mkdirs leaves an existing folder as it
        // is, and its result is not checked.
        File dir = new File(Utils.appFolder + "Man Shirt Photo Editor");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap is stored as JPEG. The share-screen test later checks for width
            // 40 to show that this exact file was decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    @Before
    public void twoSavedCreations() throws Exception {
        // Files from earlier tests are removed so the grid counts exactly two. listFiles gives
        // null when the folder does not exist yet, and the loop condition allows for that.
        File[] old = new File(Utils.appFolder + "Man Shirt Photo Editor").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        first = savedCreation("a.jpg");
        second = savedCreation("b.jpg");
    }

    /**
     * Follows the real navigation. Each started intent is taken from the shadow and used to build
     * the next activity, so the extras are the ones the app itself put in.
     */
    private CreationViewerActivity openSecondFromStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyCreations).performClick();
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) creations.findViewById(R.id.gvCreations);
        assertEquals(2, grid.getAdapter().getCount());
        // Uses the same cell-height check that EditorTest applies to the sticker grid.
        EditorTest.assertCellIs72dpHigh(grid);
        // Clicks position 1 with id 1 and no view. The viewer is expected to receive that position
        // as its "id" extra.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(creations).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("id", -1));
        return Robolectric.buildActivity(CreationViewerActivity.class, viewer).setup().get();
    }

    /**
     * Picks the delete menu item and presses the given dialog button. It then idles the main
     * looper so work posted on the main thread runs before the caller asserts.
     */
    private static void answerDelete(CreationViewerActivity viewer, int button) {
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a share button and unwraps the chooser to reach the ACTION_SEND intent inside it,
     * then returns that intent's EXTRA_STREAM. The asserts fail if the button started anything
     * else.
     */
    private static Uri sharedStream(CreationViewerActivity viewer, int button) {
        viewer.findViewById(button).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void tappedCreationOpensInTheViewerAndSwipes() {
        CreationViewerActivity viewer = openSecondFromStart();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // The pager opens at the tapped position, taken from the "id" extra.
        assertEquals(1, pager.getCurrentItem());

        // Moving to page 0 makes the delete act on first rather than on the page the viewer opened
        // with.
        pager.setCurrentItem(0);
        answerDelete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void noCreationsShowAnEmptyGrid() {
        // The files are removed before the activity is built, so the adapter reads an empty
        // folder. The activity is built directly, with no intent from MainActivity.
        first.delete();
        second.delete();
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertEquals(0, ((GridView) creations.findViewById(R.id.gvCreations)).getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTheShownFileAndTheLastReturnsToMyCreations() {
        CreationViewerActivity viewer = openSecondFromStart();
        // Cancelling the dialog must leave the shown file in place.
        answerDelete(viewer, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.exists());

        answerDelete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertTrue(first.exists());
        // After one of the two files is deleted, the pager holds one page and the viewer stays
        // open.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());

        // Deleting the last creation starts MyCreationActivity and finishes the viewer.
        answerDelete(viewer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(MyCreationActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareSendsTheShownFile() {
        CreationViewerActivity viewer = openSecondFromStart();
        // Robolectric's package manager has nothing installed, so this button only shows a toast
        // and starts nothing.
        viewer.findViewById(R.id.imgWhatsAppShare).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(viewer).getNextStartedActivity());

        // Registering a PackageInfo under this package name lets the next share button get past
        // its installed-app check.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(viewer.getPackageManager()).installPackage(facebook);
        Uri stream = sharedStream(viewer, R.id.imgFbShare);
        // The stream is a content URI under the provider authority and its "creations" path,
        // ending in the shown file's name.
        assertEquals("content://com.galrilor.manshirtphotoeditor.provider/creations/b.jpg", stream.toString());

        // The generic share button must send the same URI as the app-specific one.
        assertEquals(stream, sharedStream(viewer, R.id.imgMoreShare));
    }

    @Test
    public void backReturnsToMyCreations() {
        CreationViewerActivity viewer = openSecondFromStart();
        viewer.onBackPressed();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareScreenShowsAndSendsTheSavedImage() throws Exception {
        // ShareImageActivity reads this static path during setup, so it must be set before the
        // activity is built.
        AddTextAndStickerActivity.urlForShareImage = second.getPath();
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) share.findViewById(R.id.imgSharePreview)).getDrawable();
        assertNotNull(shown);
        // Width 40 matches the bitmap written by savedCreation, which shows that this file is the
        // one on screen.
        assertEquals(40, shown.getBitmap().getWidth());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.galrilor.manshirtphotoeditor.provider/creations/b.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
