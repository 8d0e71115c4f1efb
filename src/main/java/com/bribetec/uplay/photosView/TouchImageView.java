package com.bribetec.uplay.photosView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image and lets the user pinch to zoom and drag the zoomed image.
 * Zoom 1 is the fitted image. A touch listener set from outside gets every event after the view
 * has handled it, so it does not turn zooming off.
 */
public class TouchImageView extends ImageView {
    /**
     * Limits relative to the fitted image: 1 shows the whole image, 4 draws it four times its
     * fitted size.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private OnTouchListener userTouchListener;
    /**
     * Kept so that onSizeChanged can apply the zoom again once the view has a size.
     */
    private float currentZoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // super is called so this listener is the one installed; the overridden setOnTouchListener
        // only stores an outside one.
        super.setOnTouchListener((view, event) -> {
            // Every event goes to the scale detector first, so isInProgress is up to date before
            // the drag check.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Continue the drag from the finger that stays down.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    last.set(event.getX(index), event.getY(index));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No dragging at zoom 1, where keepInView would centre the image again anyway,
                    // and none while a pinch is running, so moving and scaling do not fight.
                    if (!scaleDetector.isInProgress() && currentZoom > MIN_ZOOM) {
                        matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                        keepInView();
                        setImageMatrix(matrix);
                    }
                    // Updated even when not dragging, so the first move after a pinch does not
                    // jump.
                    last.set(event.getX(), event.getY());
                    break;
            }
            if (userTouchListener != null) {
                userTouchListener.onTouch(view, event);
            }
            // Always true, so the gesture keeps coming to this view; the outside listener's return
            // value is ignored.
            return true;
        });
    }

    /**
     * Keeps the listener to call after the view's own zoom handling, instead of replacing it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A new bitmap goes back to the fitted view; setting a drawable or resource does not reset
        // the zoom.
        setZoom(1f);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /**
     * Fits the image and then zooms it about the view's centre; 1 shows the whole image.
     */
    public void setZoom(float zoom) {
        // Stored first, so a zoom set before layout still takes effect later.
        currentZoom = zoom;
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            // Applied by onSizeChanged once the view has a size.
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        // Fit the whole image: view 1080×1920 and image 4000×3000 give fit = min(0.27, 0.64) =
        // 0.27, an image of 1080×810 shown 555 px from the top.
        float fit = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - imageWidth * fit) / 2f, (getHeight() - imageHeight * fit) / 2f);
        // The zoom is applied last, about the view's centre, on top of the fitted and centred
        // image.
        matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        keepInView();
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(currentZoom);
    }

    /**
     * Centres the image along a side where it is smaller than the view, and otherwise stops it
     * from leaving a gap at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The image bounds mapped through the matrix give where the image is drawn in view pixels.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Applied after the current matrix, so the shifts are in view pixels.
        matrix.postTranslate(shift(rect.left, rect.right, getWidth()),
                shift(rect.top, rect.bottom, getHeight()));
    }

    /**
     * Shift for one axis. shift(-50, 900, 1080): 950 wide fits, so 115 moves its start to 65.
     * shift(20, 2000, 1080) gives -20 and shift(-1500, 600, 1080) gives 480.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamped to 1 to 4: at 3.5 a pinch factor of 1.5 gives 5.25, held at 4, so the factor
            // applied is 4 / 3.5 ≈ 1.14.
            float zoom = Math.max(MIN_ZOOM, Math.min(currentZoom * detector.getScaleFactor(), MAX_ZOOM));
            float factor = zoom / currentZoom;
            currentZoom = zoom;
            // Scaled about the fingers' focus point, so the spot under the fingers stays in place.
            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            setImageMatrix(matrix);
            // True makes the detector measure the next factor from this event.
            return true;
        }
    }
}
