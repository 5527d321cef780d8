/*
 * Robolectric tests of AddTextAndStickerActivity with native graphics. Each test opens the editor
 * on a 320x240 solid green photo with write permission granted, then drives the text dialog, the
 * sticker dialog, touches on the photo frame and the save button, and checks views, toasts,
 * preferences, drawn pixels and the saved file. Helpers keep the dialog last opened, idle the main
 * looper so posted work runs, and read a pixel by drawing flMain into a fresh bitmap.
 */
package com.galrilor.manshirtphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrilor.manshirtphotoeditor.activity.AddTextAndStickerActivity;
import com.galrilor.manshirtphotoeditor.activity.ShareImageActivity;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;
import com.galrilor.manshirtphotoeditor.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Text and stickers on the edited photo, and the save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextTest {

    /**
     * Fill colour of the photo, and the colour the tests expect where a sticker covers a point.
     */
    private static final int PHOTO = Color.GREEN, STICKER = 0xFF8D6E63;
    private AddTextAndStickerActivity activity;
    private ViewGroup flMain, flSticker;
    private Dialog dialog;

    @Before
    public void openWithPhoto() throws Exception {
        Utils.imageHolder = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Utils.imageHolder.eraseColor(PHOTO);
        // Granted before the activity is built, so the editor has no need to ask;
        // permissionIsAskedWhenWritingIsNotAllowed checks that nothing was requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        // Lets posted work such as layout run, so the views have their sizes before the tests read
        // them.
        idle();
        flMain = (ViewGroup) activity.findViewById(R.id.flMain);
        flSticker = (ViewGroup) activity.findViewById(R.id.flSticker);
    }

    private static void idle() {
        // The paused main looper runs posted tasks only when idled, so each helper idles after
        // acting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Clicks a view of the dialog last opened, not of the activity.
        dialog.findViewById(id).performClick();
        idle();
    }

    private TextView preview() {
        return (TextView) dialog.findViewById(R.id.tvMainText);
    }

    /**
     * The done button applies the typed text to the preview.
     */
    private void openTextDialogWith(String text) {
        activity.findViewById(R.id.btnText).performClick();
        dialog = ShadowDialog.getLatestDialog();
        idle();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        click(R.id.imgBtnAddTextDone);
    }

    /** Presses a button of the colour picker that the last click opened. */
    private static void answerColorPicker(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private int pixel(int x, int y) {
        // Draws the whole frame, photo and stickers, anew on each call, so the pixel shows the
        // current state.
        Bitmap drawn = Bitmap.createBitmap(flMain.getWidth(), flMain.getHeight(), Bitmap.Config.ARGB_8888);
        flMain.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    private static void assertColor(int expected, int actual) {
        // Each colour channel may differ by up to 11 to allow for scaling, filtering and JPEG
        // loss; alpha is not compared.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * One-step gesture: down, a single move straight to the end point, then up; with equal start
     * and end it is a tap.
     */
    private void touch(float x, float y, float toX, float toY) {
        flMain.dispatchTouchEvent(EditorTest.touch(MotionEvent.ACTION_DOWN, x, y));
        flMain.dispatchTouchEvent(EditorTest.touch(MotionEvent.ACTION_MOVE, toX, toY));
        flMain.dispatchTouchEvent(EditorTest.touch(MotionEvent.ACTION_UP, toX, toY));
        idle();
    }

    private void addSticker(int category, String folder, int position) {
        activity.findViewById(R.id.btnSticker).performClick();
        dialog = ShadowDialog.getLatestDialog();
        click(category);
        GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
        // Each category folder used here holds two images; e.g. folder "animalstickers" must list
        // "animalstickers/animal_1.png" first.
        assertEquals(2, grid.getAdapter().getCount());
        EditorTest.assertCellIs72dpHigh(grid);
        assertEquals(folder + "/" + folder.replace("stickers", "") + "_1.png", grid.getAdapter().getItem(0));
        grid.performItemClick(null, position, position);
        idle();
        // Picking a sticker closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textFromTheDialogBecomesASticker() {
        // Empty text is refused: done, the size tool and save each answer with a toast while the
        // dialog stays open.
        openTextDialogWith("");
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        click(R.id.llTextSize);
        assertEquals(activity.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        click(R.id.imgSave);
        assertEquals(activity.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hi");
        click(R.id.imgBtnAddTextDone);
        assertEquals("Hi", preview().getText().toString());
        // After done the entry panel hides and the preview shows the text.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlAddText).getVisibility());

        click(R.id.imgSave);
        assertFalse(dialog.isShowing());
        // Save closes the dialog and puts one StickerView holding the text on the sticker layer.
        assertEquals(1, flSticker.getChildCount());
        assertTrue(flSticker.getChildAt(0) instanceof StickerView);

        openTextDialogWith("Back");
        // Back closes the dialog without adding a sticker, so the count stays at 1.
        click(R.id.imgBack);
        assertFalse(dialog.isShowing());
        assertEquals(1, flSticker.getChildCount());
    }

    @Test
    public void toolsStyleThePreview() {
        openTextDialogWith("Hi");
        TextView preview = preview();

        click(R.id.llTextSize);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlTextSize).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.skbTextSize)).setProgress(20);
        // Progress 20 must give a 50 px preview text size.
        assertEquals(50f, preview.getTextSize(), 0.01f);

        click(R.id.llTextPattern);
        assertEquals(View.GONE, dialog.findViewById(R.id.rlTextSize).getVisibility());
        RecyclerView patterns = (RecyclerView) dialog.findViewById(R.id.gvTextPattern);
        // The third pattern paints the text through a bitmap shader.
        patterns.getChildAt(2).performClick();
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);

        click(R.id.llTextColor);
        answerColorPicker(DialogInterface.BUTTON_POSITIVE);
        // Choosing a plain colour sets it on the preview and clears the pattern shader.
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), preview.getCurrentTextColor());
        assertEquals(null, preview.getPaint().getShader());
        click(R.id.llTextColor);
        answerColorPicker(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the colour swatch at text_color.
        assertEquals(activity.getResources().getColor(R.color.text_color), ((TextView) dialog.findViewById(R.id.tvColor)).getCurrentTextColor());

        click(R.id.llTextStyle);
        Typeface before = preview.getTypeface();
        RecyclerView fonts = (RecyclerView) dialog.findViewById(R.id.gvFontstyle);
        fonts.getChildAt(1).performClick();
        assertNotSame(before, preview.getTypeface());
        // The chosen font's index is kept in the "positionPref" preferences.
        assertEquals(1, activity.getSharedPreferences("positionPref", 0).getInt("posOfFontStyle", 0));
        // The chosen sample is framed in its own colour, with a clear centre so that it stays readable.
        idle();
        View chosen = fonts.getChildAt(1);
        Bitmap row = Bitmap.createBitmap(chosen.getWidth(), chosen.getHeight(), Bitmap.Config.ARGB_8888);
        chosen.draw(new Canvas(row));
        int orange = activity.getResources().getColor(R.color.seekbar_fill_color);
        // x = 1 falls on the orange frame, while paddingLeft - 2 lies between frame and content
        // and must be fully transparent.
        assertEquals(orange, row.getPixel(1, row.getHeight() / 2));
        assertEquals(0, row.getPixel(chosen.getPaddingLeft() - 2, row.getHeight() / 2));

        click(R.id.llTextBlur);
        // Tools show one panel at a time: opening blur hides the style panel.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlTextStyle).getVisibility());
        click(R.id.ivColorForStroke);
        answerColorPicker(DialogInterface.BUTTON_POSITIVE);
        ((SeekBar) dialog.findViewById(R.id.skbTextStock)).setProgress(5);
        // The stroke slider sets the shadow radius and takes the colour just picked.
        assertEquals(5f, preview.getShadowRadius(), 0.01f);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), preview.getShadowColor());
        ((SeekBar) dialog.findViewById(R.id.skbTextShadow)).setProgress(18);
        assertEquals(8f, preview.getShadowDx(), 0.01f);
        // The shadow slider then replaces that radius: progress 18 gives dx 8 and radius 2.
        assertEquals(2f, preview.getShadowRadius(), 0.01f);

        click(R.id.llTextBlur);
        // Clicking the open tool again closes its panel.
        assertEquals(View.GONE, dialog.findViewById(R.id.rlTextBlur).getVisibility());
    }

    @Test
    public void eachStickerCategoryListsItsImages() {
        activity.findViewById(R.id.btnSticker).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The six category buttons map in order to these names; each folder is the name plus
        // "stickers".
        int[] categories = {R.id.imgC1, R.id.imgC2, R.id.imgC3, R.id.imgC4, R.id.imgC5, R.id.imgC6};
        String[] folders = {"animal", "monster", "love", "wedding", "mix", "party"};
        for (int i = 0; i < categories.length; i++) {
            click(categories[i]);
            GridView grid = (GridView) dialog.findViewById(R.id.gvStickerList);
            assertEquals(2, grid.getAdapter().getCount());
            // E.g. "animal" must give "animalstickers/animal_2.png" as the second item.
            assertEquals(folders[i] + "stickers/" + folders[i] + "_2.png", grid.getAdapter().getItem(1));
        }
        addSticker(R.id.imgC3, "lovestickers", 0);
        assertEquals(1, flSticker.getChildCount());
    }

    @Test
    public void stickersOnThePhotoAreSelectedMovedScaledRotatedAndDeleted() {
        addSticker(R.id.imgC1, "animalstickers", 0);
        addSticker(R.id.imgC1, "animalstickers", 1);
        // Both sit in the middle (160, 120), 120 px square; the one in edit shows its red handle.
        assertEquals(Color.RED, pixel(100, 60));

        // Drags the top sticker, the second and in edit, 80 px right: its centre colour appears at
        // (240, 120) and its red handle moves from (100, 60) to (180, 60).
        touch(160, 120, 240, 120);
        assertColor(STICKER, pixel(240, 120));
        assertEquals(Color.RED, pixel(180, 60));

        // A tap at (130, 120) hits only the first sticker, since the moved one now starts at x =
        // 180; the first goes into edit and the second leaves it.
        touch(130, 120, 130, 120);
        assertEquals(Color.RED, pixel(100, 60));
        assertNotEquals(Color.RED, pixel(180, 60));

        // A sticker out of edit leaves its delete handle's place, outside its bitmap, to those beneath.
        assertFalse(flSticker.dispatchTouchEvent(EditorTest.touch(MotionEvent.ACTION_DOWN, 176, 56)));
        assertEquals(2, flSticker.getChildCount());
        // A tap on the first sticker's red handle deletes it.
        touch(100, 60, 100, 60);
        assertEquals(1, flSticker.getChildCount());

        // Tapping the remaining sticker puts it back in edit, and tapping bare photo at (10, 10)
        // takes it out.
        touch(240, 120, 240, 120);
        assertEquals(Color.RED, pixel(180, 60));
        touch(10, 10, 10, 10);
        assertNotEquals(Color.RED, pixel(180, 60));

        // Its scale handle dragged twice as far from the centre, a quarter turn round it.
        touch(240, 120, 240, 120);
        // The sticker ends at y = 180, so (240, 200) still shows the photo.
        assertColor(PHOTO, pixel(240, 200));
        // The handle at (300, 180) is about 85 px from the centre (240, 120) at 45°; (120, 240) is
        // about 170 px away at 135°. The sticker doubles to 240 px and turns 90°, so it now covers
        // (240, 200).
        touch(300, 180, 120, 240);
        assertColor(STICKER, pixel(240, 200));
    }

    @Test
    public void saveWritesThePhotoWithItsStickersAndOpensTheShareScreen() throws Exception {
        addSticker(R.id.imgC1, "animalstickers", 0);
        // The sticker is in edit with its red handle drawn in the frame; the saved file must show
        // photo colour there instead.
        assertEquals(Color.RED, pixel(100, 60));

        // The frame is captured where its views are drawn, on the main thread.
        final Thread[] drawnOn = {null};
        // A 1x1 probe view records any draw made off the main thread; the last assertion requires
        // none.
        flMain.addView(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (Looper.myLooper() != Looper.getMainLooper()) drawnOn[0] = Thread.currentThread();
            }
        }, new ViewGroup.LayoutParams(1, 1));
        idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Save is a menu action view, so the click goes to that view rather than the menu item.
        toolbar.getMenu().findItem(R.id.action_save).getActionView().performClick();
        Intent share = null;
        // Polls up to 500 times 10 ms apart, about 5 s, idling each time so work the save posts to
        // the main thread can start the share screen.
        for (int i = 0; i < 500 && share == null; i++) {
            Thread.sleep(10);
            idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // Saving also closes the editor.
        assertTrue(activity.isFinishing());

        File saved = new File(AddTextAndStickerActivity.urlForShareImage);
        // Saved in the app-name folder under Utils.appFolder, the folder MyCreationActivity lists.
        assertEquals(new File(Utils.appFolder + activity.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
        // The file keeps the photo's 320x240 size, with the sticker at the centre and no handle at
        // (100, 60).
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
        assertColor(PHOTO, jpeg.getPixel(100, 60));
        assertColor(STICKER, jpeg.getPixel(160, 120));
        assertEquals(null, drawnOn[0]);
    }

    @Test
    public void permissionIsAskedWhenWritingIsNotAllowed() {
        // Permission was granted in setup, so nothing was requested.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        // Denied before a new activity is built, which must then ask for write access as it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddTextAndStickerActivity asking = Robolectric.buildActivity(AddTextAndStickerActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
    }
}
