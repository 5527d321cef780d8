/*
 * A RelativeLayout holding an image loaded by Universal Image Loader, a red delete handle at its
 * top-left and a blue resize handle at its bottom-right, starting as a 150 dp square centred in a
 * FrameLayout. Drags on the body change its translation, measured in raw screen coordinates so
 * they stay right while the view itself moves. Drags on the resize handle change its layout size
 * and rotation round a centre taken when that drag starts. Selection shows the border and both
 * handles; it is set on creation and on each touch, and cleared by disableAll.
 */
package com.newsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A sticker laid over the photo: dragging it moves it, dragging its corner handle resizes and
 * rotates it round its centre, and its other handle removes it. A touch selects it (border and
 * handles shown); disableAll hides them. A tap that does not move it is a click.
 */
public class ClipSticker extends RelativeLayout {

    private final ImageView image;
    private final TextView deleteHandle, resizeHandle;
    private final GradientDrawable border = new GradientDrawable();
    /**
     * How far in px a touch must travel before it counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private float lastRawX, lastRawY;
    /**
     * Whether the current touch has passed the slop; if it has not by ACTION_UP, the touch is a
     * click.
     */
    private boolean moved;
    /** Resize and rotate: the centre on screen, and the size, distance and angle at the start. */
    private float centerX, centerY, startDistance, startAngle, startRotation;
    private int startSize;

    public ClipSticker(Context context, DisplayImageOptions options, String name) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int handle = (int) (28 * density);
        int size = (int) (150 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // FrameLayout parameters, so the sticker is meant for a FrameLayout parent, where
        // Gravity.CENTER places it in the middle.
        setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        border.setStroke((int) (2 * density), Color.WHITE);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Insetting the image by half a handle on each side puts each handle's centre on a corner
        // of the image.
        imageParams.setMargins(handle / 2, handle / 2, handle / 2, handle / 2);
        addView(image, imageParams);
        ImageLoader.getInstance().displayImage(name, image, options);

        deleteHandle = handle(context, "X", Color.RED, handle, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        // Removing itself from its parent is the whole delete; the parent must be a ViewGroup when
        // the handle is tapped.
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(ClipSticker.this);
            }
        });
        resizeHandle = handle(context, "\u2194", Color.BLUE, handle, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);
        resizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event keeps the whole gesture on the handle, so the
                // body's drag never sees it.
                return resizeAndRotate(event);
            }
        });
        // A new sticker starts selected, with border and handles showing.
        setSelected(true);
    }

    private TextView handle(Context context, String word, int color, int size, int horizontal, int vertical) {
        TextView handle = new TextView(context);
        handle.setText(word);
        handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        handle.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size);
        // The two rules pin the handle to one corner, e.g. ALIGN_PARENT_LEFT with ALIGN_PARENT_TOP
        // for the top-left.
        params.addRule(horizontal);
        params.addRule(vertical);
        addView(handle, params);
        return handle;
    }

    /** Shows or hides the border and both handles. */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The border is the image's background, so it frames the inset image and not the handles.
        image.setBackground(selected ? border : null);
        deleteHandle.setVisibility(selected ? VISIBLE : GONE);
        resizeHandle.setVisibility(selected ? VISIBLE : GONE);
    }

    public void disableAll() {
        setSelected(false);
    }

    /** alpha 0 (clear) to 255 (opaque). */
    public void adjustOpacity(int alpha) {
        // Fades only the image; the border and handles stay opaque.
        image.setImageAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch selects this sticker; deselecting the others is left to callers of
                // disableAll.
                setSelected(true);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                // Once past the slop every later move counts, however small. With a slop of 8 px,
                // a 5 px move is ignored, and a further 5 px (10 from the down point) starts the
                // drag and moves the sticker the full 10 px.
                if (moved || Math.hypot(dx, dy) > touchSlop) {
                    moved = true;
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                    // The last point advances only while moving, so small moves before the slop
                    // add up against the down point.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Consuming every event keeps the whole gesture on this sticker rather than the views
        // beneath.
        return true;
    }

    private boolean resizeAndRotate(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Rotation and size changes keep the centre in place, so it is taken once.
                int[] parent = new int[2];
                ((View) getParent()).getLocationOnScreen(parent);
                // Screen centre: the parent's screen position plus this view's layout position,
                // translation and half its size, in the same space as the raw event coordinates.
                centerX = parent[0] + getLeft() + getTranslationX() + getWidth() / 2f;
                centerY = parent[1] + getTop() + getTranslationY() + getHeight() / 2f;
                startDistance = (float) Math.hypot(x - centerX, y - centerY);
                startAngle = angle(x, y);
                // Start values; each move is measured from these rather than from the previous
                // event, so rounding does not build up.
                startRotation = getRotation();
                startSize = getLayoutParams().width;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = (float) Math.hypot(x - centerX, y - centerY);
                // Size follows distance from the centre, e.g. start 300 px at distance 150 and
                // pointer now at 300 gives 600.
                int newSize = (int) (startSize * distance / startDistance);
                // Sizes below twice the handle width are refused so both handles stay apart; the
                // rotation below still applies.
                if (newSize >= resizeHandle.getWidth() * 2) {
                    getLayoutParams().width = newSize;
                    getLayoutParams().height = newSize;
                    requestLayout();
                }
                // Rotation follows the pointer's angle round the centre: moving it from 45° to
                // 135° adds 90° to the starting rotation.
                setRotation(startRotation + angle(x, y) - startAngle);
                break;
        }
        return true;
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
