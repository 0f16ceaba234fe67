/*
 * Stand-in for the colour picker library, which no registry here serves: a wheel of colour dots,
 * hue around it and saturation outwards in `density` rings; a touch picks the nearest dot. The
 * picked colour is shown in the top left corner. Written from its callers.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final WHEEL_TYPE wheelType;
    private final int density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** x, y, radius and colour of each dot. */
    private final List<float[]> dots = new ArrayList<>();
    private int selectedColor;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerView(Context context, WHEEL_TYPE wheelType, int density, int initialColor) {
        super(context);
        this.wheelType = wheelType;
        this.density = density;
        this.selectedColor = initialColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dots.clear();
        float step = Math.min(w, h) / 2f / (density + 0.5f);
        for (int ring = 0; ring < density; ring++) {
            int count = ring == 0 ? 1 : ring * 6;
            // A flower's dots grow towards the edge, a circle's stay the same size.
            float radius = wheelType == WHEEL_TYPE.FLOWER ? step * (0.25f + 0.25f * ring / density) : step * 0.4f;
            for (int k = 0; k < count; k++) {
                double angle = 2 * Math.PI * k / count;
                float hue = (float) Math.toDegrees(angle);
                float saturation = ring / (float) Math.max(1, density - 1);
                int color = Color.HSVToColor(new float[]{hue, saturation, 1f});
                dots.add(new float[]{w / 2f + (float) (ring * step * Math.cos(angle)),
                        h / 2f + (float) (ring * step * Math.sin(angle)), radius, color});
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] dot : dots) {
            paint.setColor((int) dot[3]);
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
        }
        paint.setColor(selectedColor);
        canvas.drawRect(0, 0, getWidth() / 8f, getWidth() / 8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] nearest = null;
        for (float[] dot : dots) {
            if (nearest == null || Math.hypot(dot[0] - event.getX(), dot[1] - event.getY())
                    < Math.hypot(nearest[0] - event.getX(), nearest[1] - event.getY())) {
                nearest = dot;
            }
        }
        if (nearest != null) {
            selectedColor = (int) nearest[3];
            if (onColorSelectedListener != null) {
                onColorSelectedListener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}
