/*
 * Robolectric tests of ManPhotoEditActivity. Each test puts a 200x100 bitmap in the static
 * Utils.imageHolder, opens the editor and idles so the photo is fitted. To add a sticker, a test
 * taps a category button, builds StickerGridActivity from the started intent and clicks a cell. It
 * then hands the grid's result back with receiveResult, and the editor appends a ClipSticker as
 * flEditor's last child. Synthetic MotionEvents check drag, the resize/rotate handle,
 * bring-to-front, deselect, delete and touch slop. Next is checked through the same static
 * imageHolder, which AddTextAndStickerActivity then shows. CreationsTest reuses
 * assertCellIs72dpHigh.
 */
package com.galrilor.manshirtphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galrilor.manshirtphotoeditor.activity.AddTextAndStickerActivity;
import com.galrilor.manshirtphotoeditor.activity.ManPhotoEditActivity;
import com.galrilor.manshirtphotoeditor.bitmapUtils.Utils;
import com.galrilor.manshirtphotoeditor.stickers.StickerGridActivity;
import com.newsticker.ClipSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Stickers on the photo in the editor, and Next. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private ManPhotoEditActivity editor;
    private FrameLayout flEditor;

    @Before
    public void openEditorWithPhoto() {
        // imageHolder is the static bitmap that the editor and the next screen share. A 2:1 size
        // makes the fitted editor 320x160.
        Utils.imageHolder = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        editor = Robolectric.buildActivity(ManPhotoEditActivity.class).setup().get();
        // The photo is fitted into the editor once it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        flEditor = (FrameLayout) editor.findViewById(R.id.flEditor);
    }

    /**
     * receiveResult finds the request code by matching the started intent, so the exact intent
     * from the latest pick is kept here.
     */
    private Intent lastPick;

    /** Taps a category; returns the sticker grid that the editor started for it. */
    private StickerGridActivity pick(int button, String folder) {
        editor.findViewById(button).performClick();
        lastPick = shadowOf(editor).getNextStartedActivity();
        // The category's folder name is passed to the grid in the "folderName" extra.
        assertEquals(folder, lastPick.getStringExtra("folderName"));
        return Robolectric.buildActivity(StickerGridActivity.class, lastPick).setup().get();
    }

    /** Hands the grid's result back to the editor, as Android does when the grid finishes. */
    private void returnFrom(StickerGridActivity grid) {
        assertTrue(grid.isFinishing());
        shadowOf(editor).receiveResult(lastPick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // Idling lets the editor's work after onActivityResult finish, including adding the
        // sticker view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ClipSticker addSticker(int button, String folder) {
        StickerGridActivity grid = pick(button, folder);
        // The grid is the only child of the content view, so it is reached by position rather than
        // by id.
        GridView stickers = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        // Each category used in these tests lists two stickers.
        assertEquals(2, stickers.getAdapter().getCount());
        assertCellIs72dpHigh(stickers);
        stickers.performItemClick(null, 0, 0);
        assertEquals("assets://stickers/" + folder + "/" + folder.toLowerCase() + "_1.png", shadowOf(grid).getResultIntent().getStringExtra("nam"));
        returnFrom(grid);
        // Relies on the editor appending each new sticker as the last child of flEditor.
        return (ClipSticker) flEditor.getChildAt(flEditor.getChildCount() - 1);
    }

    /** A grid cell keeps its 72 dp height when inflated with no parent, so its image shows at that size. */
    static void assertCellIs72dpHigh(GridView grid) {
        // Idling lets the grid lay out its children before the first cell is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Expected height is 72 times the screen density, within 1 px. At density 2 this is 144
        // px.
        assertEquals(72 * grid.getResources().getDisplayMetrics().density, grid.getChildAt(0).getHeight(), 1f);
    }

    /** Waits for the image loader to show the 120 px sticker in place of its loading image. */
    private static void assertShowsSticker(ClipSticker sticker) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), and idles the main looper each time so
        // the loader's result can be applied. The assert that follows fails if the 120 px bitmap
        // never shows.
        ImageView image = (ImageView) sticker.getChildAt(0);
        for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /**
     * Builds a single-pointer event at (x, y) with both its down time and event time set to now
     * and no meta state.
     */
    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Returns the centre in screen coordinates. A 100x50 view at (10, 20) gives (60, 45).
     */
    private static float[] centerOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    @Test
    public void pickedStickersAreAddedToThePhoto() throws Exception {
        ClipSticker turban = addSticker(R.id.ivEditStickerTurban, "Turban");
        ClipSticker beard = addSticker(R.id.ivEditStickerBeard, "Beard");
        // Sticker ids count up from 1 in the order the stickers are added.
        assertEquals(1, turban.getId());
        assertEquals(2, beard.getId());
        assertShowsSticker(turban);
        assertShowsSticker(beard);

        StickerGridActivity grid = pick(R.id.ivEditStickerHair, "Hair");
        // Backing out of the grid gives RESULT_CANCELED, so the editor adds nothing and the child
        // count stays at 3.
        grid.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
        returnFrom(grid);
        assertEquals(3, flEditor.getChildCount());
    }

    @Test
    public void stickersAreMovedResizedRotatedDeletedAndDeselected() {
        ClipSticker turban = addSticker(R.id.ivEditStickerTurban, "Turban");
        ClipSticker beard = addSticker(R.id.ivEditStickerBeard, "Beard");
        // Child 1 is the delete handle and child 2 is the resize handle. The sticker just added
        // shows them.
        View delete = beard.getChildAt(1), resize = beard.getChildAt(2);
        assertEquals(View.VISIBLE, delete.getVisibility());

        beard.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        beard.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 90));
        beard.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 110, 90));
        // Dragging from (60, 60) to (110, 90) moves the sticker by (50, 30).
        assertEquals(50f, beard.getTranslationX(), 0.01f);
        assertEquals(30f, beard.getTranslationY(), 0.01f);

        // Dragging the corner handle twice as far from the centre, a quarter turn round it.
        shadowOf(Looper.getMainLooper()).idle();
        float[] c = centerOnScreen(beard), h = centerOnScreen(resize);
        int size = beard.getWidth();
        resize.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, h[0], h[1]));
        // The target is the handle's offset from the centre, turned a quarter turn and doubled. An
        // offset of (30, 30) becomes (-60, 60), which doubles the width and gives a rotation of 90
        // degrees.
        resize.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c[0] - 2 * (h[1] - c[1]), c[1] + 2 * (h[0] - c[0])));
        shadowOf(Looper.getMainLooper()).idle();
        // Width is compared within 2 px, because positions are rounded to whole pixels.
        assertEquals(2 * size, beard.getWidth(), 2);
        assertEquals(90f, beard.getRotation(), 0.5f);

        // A tap on the turban brings it to the front; a touch on the photo hides every handle.
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60));
        // The tapped sticker becomes flEditor's last child, so it is drawn above the others.
        assertSame(turban, flEditor.getChildAt(flEditor.getChildCount() - 1));
        beard.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        // Touching the beard selects it again and shows its handles.
        assertEquals(View.VISIBLE, delete.getVisibility());
        editor.findViewById(R.id.ivPhotoImage).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.GONE, resize.getVisibility());

        beard.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        delete.performClick();
        assertEquals(2, flEditor.getChildCount());
        // After the beard is deleted, the turban sits at index 1. Index 0 is the one child
        // flEditor had before any sticker was added.
        assertSame(turban, flEditor.getChildAt(1));
    }

    @Test
    public void aPhotoIsFittedOnlyOnceTheEditorIsLaidOutHoweverLateThatIs() {
        // Only create runs here. The 200 ms idle passes before the activity is visible and laid
        // out, so the fitting has to wait for layout rather than for a timer.
        ActivityController<ManPhotoEditActivity> slow = Robolectric.buildActivity(ManPhotoEditActivity.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        slow.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams fitted = slow.get().findViewById(R.id.flEditor).getLayoutParams();
        assertEquals(320, fitted.width);
        // A 200x100 photo fitted to 320 px wide keeps its 2:1 ratio, giving 320x160.
        assertEquals(160, fitted.height);
    }

    @Test
    public void nextOpensTextAndStickersWithThePhotoAndItsStickersWithoutHandles() {
        ClipSticker turban = addSticker(R.id.ivEditStickerTurban, "Turban");
        Toolbar toolbar = (Toolbar) editor.findViewById(R.id.toolbar);
        // Next is the action view of a toolbar menu item, so it is clicked directly.
        toolbar.getMenu().findItem(R.id.CrownToNext).getActionView().performClick();

        // Handles are hidden before the picture is taken, so they do not appear in it.
        assertEquals(View.GONE, turban.getChildAt(1).getVisibility());
        // imageHolder now holds a bitmap the size of flEditor, 320x160, in place of the 200x100
        // source.
        assertEquals(flEditor.getWidth(), Utils.imageHolder.getWidth());
        assertEquals(flEditor.getHeight(), Utils.imageHolder.getHeight());
        assertEquals(320, flEditor.getWidth());
        assertEquals(160, flEditor.getHeight());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTextAndStickerActivity.class.getName(), next.getComponent().getClassName());
        AddTextAndStickerActivity text = Robolectric.buildActivity(AddTextAndStickerActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) text.findViewById(R.id.imgEditStickerText)).getDrawable()).getBitmap();
        // The next screen must show the same Bitmap instance as imageHolder.
        assertSame(Utils.imageHolder, shown);
        assertNotEquals(0, shown.getWidth());
    }

    @Test
    public void aStickerMovesOnlyPastTheTouchSlopAndAStillTapIsAClick() {
        ClipSticker turban = addSticker(R.id.ivEditStickerTurban, "Turban");
        // A one-element array lets the anonymous listener count clicks.
        final int[] clicks = {0};
        turban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        // A 1 px move stays inside the touch slop. The sticker does not move and the release
        // counts as a click.
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 61, 61));
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 61, 61));
        assertEquals(0f, turban.getTranslationX(), 0f);
        assertEquals(1, clicks[0]);

        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        // A 40 px move passes the slop. The sticker moves by 40 and no click is counted.
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 60));
        turban.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 60));
        assertEquals(40f, turban.getTranslationX(), 0.01f);
        assertEquals(1, clicks[0]);
    }
}
