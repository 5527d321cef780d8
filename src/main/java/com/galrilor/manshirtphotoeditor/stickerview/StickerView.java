/*
 * Draws one bitmap through a matrix and lets the user move, scale, rotate or delete it by touch.
 * setBitmap fits and centres the bitmap once the view has a size, and onTouchEvent then changes
 * that same matrix, which onDraw, the hit tests and the handle positions all read. setBitmap must
 * come before layout, since place, onDraw and the touch code all use the bitmap. The
 * OperationListener hears when the delete handle is pressed and when the bitmap is touched, so its
 * owner can put this view in edit and bring it forward.
 */
package com.galrilor.manshirtphotoeditor.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A text or picture sticker drawn under a matrix over the whole photo. While in edit it shows a
 * border with a delete handle at its top-left corner and a scale-and-rotate handle at its
 * bottom-right corner; dragging the bitmap moves it. Touches outside the bitmap and its handles are
 * left to the views beneath.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * What the current gesture does; chosen on ACTION_DOWN and reset on up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private Bitmap mBitmap;
    private final Matrix matrix = new Matrix();
    private boolean isInEdit;
    /**
     * Whether the matrix has been fitted to the current bitmap; it keeps a later size change from
     * resetting a sticker the user has already moved.
     */
    private boolean placed;
    private OperationListener operationListener;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp; both the drawn radius of the two handles and the distance within which a touch hits
     * one.
     */
    private final float handleRadius;
    private int mode = NONE;
    /**
     * Pointer position, and for scale-rotate its distance and angle from the centre, as of the
     * previous event.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Shows the bitmap in the middle of the view, shrunk to fit when it is larger. */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Clearing placed lets place fit the new bitmap; if the view has no size yet,
        // onSizeChanged does it later.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    /** Takes the size it is given and asks for none, so it never widens the photo frame it lies over. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        // Fitting needs a real size; with a width or height of 0 the scale would come out 0.
        if (placed || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits without enlarging: a 640x480 bitmap in a 320x240 view gets min(1, 0.5, 0.5) = 0.5,
        // while a 100x100 one keeps scale 1.
        float scale = Math.min(1f, Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: the 100x100 one in a 320x240 view goes to (110, 70).
        matrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /** The four corners of the bitmap on the view: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isInEdit) {
            float[] c = corners();
            // Joins each corner to the next; the % 8 wraps so the bottom-left joins back to the
            // top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            handlePaint.setColor(Color.RED);
            // Red delete handle on the top-left corner and blue scale-rotate handle on the
            // bottom-right, the same points onTouchEvent tests.
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
            handlePaint.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius;
    }

    /**
     * Maps the touch back through the inverse matrix into bitmap coordinates and tests them
     * against the bitmap's bounds, so the test holds for a scaled or rotated sticker too.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    /** The bitmap's centre on the view, round which it scales and rotates. */
    private float[] center() {
        float[] point = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first and ends the gesture at once: mode stays NONE,
                // so later moves return false and change nothing.
                if (isInEdit && onHandle(x, y, c[0], c[1])) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                // Handles answer only while in edit; where both overlap, on a very small sticker,
                // delete wins.
                if (isInEdit && onHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                    float[] m = center();
                    // Starting distance and angle from the centre, against which the next move
                    // measures its scale and turn.
                    lastDistance = (float) Math.hypot(x - m[0], y - m[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (operationListener != null) {
                        // The first touch on a sticker not in edit asks the owner to put it in
                        // edit; onTop is sent on every touch on the bitmap.
                        if (!isInEdit) {
                            operationListener.onEdit(this);
                        }
                        operationListener.onTop(this);
                    }
                } else {
                    // Returning false on ACTION_DOWN means this view gets no more events of the
                    // gesture, so the touch passes to the views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the change since the last event, e.g. from (160, 120) to (240, 120)
                    // shifts it 80 px right.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] m = center();
                    float distance = (float) Math.hypot(x - m[0], y - m[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - m[1], x - m[0]));
                    if (distance > 0 && lastDistance > 0) {
                        // Scales about the centre by the ratio of new to old distance, e.g. 60 to
                        // 120 doubles the size; a zero distance is skipped so there is no division
                        // by zero or collapse to nothing.
                        matrix.postScale(distance / lastDistance, distance / lastDistance, m[0], m[1]);
                    }
                    // Turns by the change in angle; with y growing downward, 45° to 135° is a
                    // quarter turn clockwise on screen.
                    matrix.postRotate(angle - lastAngle, m[0], m[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture counts as handled only if it was a drag or scale-rotate; a
                // delete-handle press ends unhandled.
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
        }
        return mode != NONE;
    }
}
