/*
 * The matrix is the one piece of placement state: onSizeChanged sets it, onTouchEvent changes it,
 * and onDraw, corners and the hit tests read it. mode and lastX/lastY carry a gesture from
 * ACTION_DOWN through each move to the up or cancel. A bitmap and a listener must be set before
 * the view is laid out, drawn or touched, because those paths use both without null checks. inEdit
 * is only ever set from outside; on a touch the view just reports onMoveToTop and onSelect to the
 * listener.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the editor's canvas: its bitmap, placed by a matrix. While in edit it shows a
 * frame with a delete handle (top left) and a scale/rotate handle (bottom right). Dragging the
 * bitmap moves it, dragging the scale/rotate handle scales and turns it about its centre.
 * Touches that miss the bitmap and its handles are left to the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onMoveToTop(StickerView stickerView);

        void onSelect(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, SCALE_ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 12 dp in pixels, e.g. 36 px at density 3. It is both the drawn size and the
     * hit radius in isOnHandle, so what shows is what can be touched.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    /**
     * The last pointer position, stored after every event, so each move applies only the step
     * since the event before.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.rgb(255, 152, 0));
        deletePaint.setColor(Color.rgb(211, 47, 47));
        handlePaint.setColor(Color.rgb(25, 118, 210));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** On its first layout the bitmap is centred, shrunk to fit within four fifths of the view. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first layout, when the old size is 0x0, places the bitmap; later size changes
        // keep what the user has done. For a 2000x1000 bitmap in a 1000x800 view, min(0.5, 0.8) ×
        // 0.8 = 0.4, giving 800x400 at offset (100, 200). A 500x500 bitmap would get 1.6 × 0.8 =
        // 1.28, capped to 1, at (250, 150).
        if (oldw == 0 && oldh == 0) {
            float scale = Math.min(1f, 0.8f * Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
    }

    /** The bitmap's corners on the view: top left, top right, bottom right, bottom left. */
    float[] corners() {
        // The corners are taken in bitmap coordinates and mapped through the matrix, so they
        // follow any move, scale or turn. Points 0–1 are the delete handle's centre and 4–5 the
        // scale/rotate handle's.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Each corner is joined to the next, and the modulo wraps the last edge back from
            // bottom left to top left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    private boolean isOnBitmap(float x, float y) {
        // Mapping the touch back into bitmap space lets a plain rectangle test work on a scaled or
        // turned sticker.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        return Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is checked first, so a touch on it that also lies on the
                // bitmap deletes instead of dragging. mode stays NONE from the last up or cancel,
                // so later moves do nothing.
                if (inEdit && isOnHandle(x, y, c[0], c[1])) {
                    operationListener.onDelete();
                    return true;
                }
                // This is tested before isOnBitmap because the handle circle reaches past the
                // bitmap's corner.
                if (inEdit && isOnHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                } else if (isOnBitmap(x, y)) {
                    mode = DRAG;
                    operationListener.onMoveToTop(this);
                    operationListener.onSelect(this);
                } else {
                    // Returning false on the down means this view gets none of the rest of the
                    // gesture, so it can reach a sticker or view below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    // The centre is mapped through the current matrix on each move, so it follows
                    // earlier drags.
                    float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(center);
                    double before = Math.hypot(lastX - center[0], lastY - center[1]);
                    // This guards against dividing by zero when the last point was exactly on the
                    // centre.
                    if (before > 0) {
                        // The ratio of distances from the centre gives the scale, and the
                        // difference of angles gives the turn. With the centre at (100,100), a
                        // move from (150,100) to (100,175) goes from 50 to 75 px (scale 1.5) and
                        // from 0° to 90°. Both steps use the centre as their fixed point, so the
                        // centre stays put and the handle follows the finger.
                        float scale = (float) (Math.hypot(x - center[0], y - center[1]) / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                                - Math.atan2(lastY - center[1], lastX - center[0]));
                        matrix.postScale(scale, scale, center[0], center[1]);
                        matrix.postRotate(degrees, center[0], center[1]);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // This runs after the down as well, so the first move measures from where the finger
        // landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
