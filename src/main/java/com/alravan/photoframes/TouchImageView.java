/*
 * Image view whose content the user drags, pinch-zooms and rotates by changing its image matrix. A
 * touch listener passes every event to a ScaleGestureDetector first and then to a state machine
 * with the modes NONE, DRAG and ZOOM. With one finger it drags from a snapshot of the matrix. With
 * two fingers it rebuilds the matrix from the snapshot, scales it by the zoom that ScaleListener
 * clamped, then rotates it by the change in angle between the fingers. onMeasure fits the drawable
 * into the view at zoom 1 and records the fitted size that fixTrans and onScale use.
 */
package com.alravan.photoframes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends AppCompatImageView {

    Context context;
    Matrix matrix;
    float[] matrixValues;

    /**
     * Drawable size as fitted at zoom 1, set in onMeasure; the on-screen size is this times
     * currentZoom.
     */
    protected float origWidth, origHeight;
    int viewWidth, viewHeight;
    int prevH, prevW;

    boolean isScaling;

    private ScaleGestureDetector scaleDetector;
    /**
     * Matrix at the start of a drag or pinch. Move events rebuild from it, so each event applies
     * the total change since then instead of adding up small steps.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * currentZoom when savedMatrix was saved.
     */
    private float savedZoom = 1f;
    /**
     * Non-null only between ACTION_POINTER_DOWN and the next lift; it gates the rotation step.
     */
    float[] lastPointers = null;
    /**
     * Finger angle in degrees when the second finger touched; each move rotates by the current
     * angle minus this.
     */
    float startAngle = 0f;
    float currentAngle = 0f;

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;

    private PointF midPoint = new PointF();
    float oldDist = 1f;

    PointF tempPoint = new PointF();
    PointF lastDown = new PointF();

    private boolean outsideTouch;

    float minScale = 1f;
    float maxScale = 3f;

    float currentZoom = 1f;

    /**
     * Set by FrameActivity on entering frame mode and before a share; nothing reads it.
     */
    float scale;

    public TouchImageView(Context context) {
        super(context);
        init(context);

    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees: pointer 0 at (100,100) and
     * pointer 1 at (0,0) give 45.
     */
    private float getRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void init(final Context context){
        super.setClickable(true);
        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Moves the event so its first pointer sits at its raw screen position; the other
                // pointers shift by the same offset.
                event.setLocation(event.getRawX(), event.getRawY());

                // The detector runs before the switch, so onScale and onScaleBegin may already
                // have changed currentZoom and mode.
                scaleDetector.onTouchEvent(event);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_DOWN");

                        savedMatrix.set(matrix);
                        savedZoom = currentZoom;
                        lastDown.set(event.getX(), event.getY());
                        mode = DRAG;
                        outsideTouch = false;

                        lastPointers = null;

                        break;

                    // No break: ACTION_UP falls through and shares the pointer-up handling.
                    case MotionEvent.ACTION_UP:
                        Log.d("my_debug", "onTouch: ACTION_UP");

                    case MotionEvent.ACTION_POINTER_UP:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_UP");

                        lastPointers = null;

                        // Also runs when one finger of two lifts, so the remaining finger does not
                        // drag until the next ACTION_DOWN.
                        mode = NONE;

                        break;

                    // Falls through into the move case, where outsideTouch makes it break at once.
                    case MotionEvent.ACTION_OUTSIDE:
                        Log.d("my_debug", "onTouch: ACTION_OUTSIDE");

                        outsideTouch = true;

                        mode = NONE;

                        lastPointers = null;

                    case MotionEvent.ACTION_MOVE:
                        Log.d("my_debug", "onTouch: ACTION_MOVE");

                        if (outsideTouch) {
                            break;
                        }

                        if (mode == DRAG) {
                            matrix.set(savedMatrix);

                            // Total finger travel since ACTION_DOWN: down at (100,200), now at
                            // (130,180), moves the image by (30,-20).
                            float dX = event.getX() - lastDown.x;   // x1 - x2
                            float dY = event.getY() - lastDown.y;   // y1 - y2

                            matrix.postTranslate(dX, dY);
                        } else if (mode == ZOOM && event.getPointerCount() == 2) {

                            float newDist = spacing(event);

                            // At 10 px or less the scale is left as it was.
                            if (newDist > 10f) {
                                // Drops the scaling onScale applied this event and redoes it from
                                // the snapshot about the pinch midpoint: savedZoom 1.0 and
                                // currentZoom 1.5 give 1.5.
                                matrix.set(savedMatrix);

                                // The zoom clamped in onScale, relative to the saved matrix.
                                float scale = currentZoom / savedZoom;
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }

                            if (lastPointers != null) {
                                currentAngle = getRotation(event);

                                float diff = currentAngle - startAngle;

                                float[] values = new float[9];
                                matrix.getValues(values);

                                float mx = values[2];
                                float my = values[5];

                                float scale = values[0];
                                // Pivot is the translation plus half the view size times
                                // values[0]. The halving is integer division, so a width of 1081
                                // gives 540.
                                float imgw = v.getWidth() / 2 * scale, imgh = v.getHeight() / 2 * scale;

                                float px = mx + imgw;
                                float py = my + imgh;

                                matrix.postRotate(diff, px, py);
                            }

                        }

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        Log.d("my_debug", "onTouch: ACTION_POINTER_DOWN");

                        // Zoom starts only if the fingers are more than 10 px apart, but the
                        // pointers and start angle are recorded either way.
                        oldDist = spacing(event);
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            savedZoom = currentZoom;
                            setMidPoint(midPoint, event);
                            mode = ZOOM;
                        }

                        lastPointers = new float[4];
                        lastPointers[0] = event.getX(0);
                        lastPointers[1] = event.getX(1);
                        lastPointers[2] = event.getY(0);
                        lastPointers[3] = event.getY(1);

                        startAngle = getRotation(event);

                        break;
                }

                // Every event reapplies the matrix and redraws; returning true keeps the rest of
                // the gesture coming to this listener.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    private void setMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Midpoint of the first two pointers: (0,0) and (200,100) give (100,50).
        point.set(x / 2, y / 2);
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Truncated to whole pixels: offsets of 3 and 4 give 5.
        return (int) Math.sqrt(x * x + y * y);
    }

    // Translation needed to keep the content within the allowed range for the view size
    float getFixDelta(float curTrans, float viewSize, float contentSize) {
        // Content 1500 wide in a 1000 view must sit in [-500, 0], so a translation of 100 returns
        // -100 and -700 returns 200. Narrower content must sit in [0, view minus content].
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        if (curTrans < minTrans)
            return -curTrans + minTrans;
        if (curTrans > maxTrans)
            return -curTrans + maxTrans;
        return 0;
    }

    /**
     * Resets matrix and zoom only; savedMatrix and savedZoom are replaced on the next ACTION_DOWN.
     */
    public void reset(){
        matrix = new Matrix();

        currentZoom = 1f;

        matrix.setScale(1f, 1f);
        setImageMatrix(matrix);
        invalidate();
    }

    void fixTrans() {
        matrix.getValues(matrixValues);

        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getFixDelta(transX, viewWidth, origWidth * currentZoom);
        float fixTransY = getFixDelta(transY, viewHeight, origHeight * currentZoom);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Refits only when the size has changed and both sides are non-zero.
        if (prevW == viewWidth && prevH == viewHeight || viewWidth == 0 || viewHeight == 0)
            return;
        prevH = viewHeight;
        prevW = viewWidth;

        // Fits only at zoom 1, so a resize while zoomed keeps the user's matrix and just clamps
        // it.
        if (currentZoom == 1) {
            Drawable drawable = getDrawable();
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;
            int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            float scaleX = (float) viewWidth / bmWidth;
            float scaleY = (float) viewHeight / bmHeight;

            // Fit-centre: a 500 x 500 drawable in a 1080 x 1920 view takes min(2.16, 3.84) = 2.16,
            // which gives 1080 x 1080 with 420 px spare above and below.
            float scale = Math.min(scaleX, scaleY);

            matrix.setScale(scale, scale);

            float redundantYSpace = viewHeight - scale * bmHeight;
            float redundantXSpace = viewWidth - scale * bmWidth;

            redundantYSpace /= 2;
            redundantXSpace /= 2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;

            setImageMatrix(matrix);
        }
        fixTrans();
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float origScale = currentZoom;

            float scaleFactor = detector.getScaleFactor();

            currentZoom *= scaleFactor;

            if (currentZoom > maxScale) {
                currentZoom = maxScale;
                // The factor is clamped too, so the matrix agrees with currentZoom: at 2.8 with
                // factor 1.2, zoom becomes 3 and the factor becomes 3 / 2.8, about 1.071.
                scaleFactor = maxScale / origScale;
            } else if (currentZoom < minScale) {
                currentZoom = minScale;
                scaleFactor = minScale / origScale;
            }

            // While either side still fits inside the view, scaling pivots on the view centre;
            // once both sides overflow, it pivots on the pinch focus.
            if (origWidth * currentZoom <= viewWidth || origHeight * currentZoom <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }

            fixTrans();

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            isScaling = true;

            // Lets the move handler zoom even when ACTION_POINTER_DOWN found the fingers within 10
            // px.
            mode = ZOOM;

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScaling = false;
            super.onScaleEnd(detector);
        }
    }

}
