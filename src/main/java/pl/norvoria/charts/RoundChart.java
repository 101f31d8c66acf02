/*
 * Draws a ring chart. A full light-gray track is drawn first, then a green arc from the top whose
 * sweep is the value's share of the min–max range. Each setter stores its number and invalidates,
 * so onDraw repaints with it. Both arcs go through drawValue, which sets angles and paint on a
 * ChartValue and asks RendererFactory for the path to draw.
 */
package pl.norvoria.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows one value between the minimum and the maximum as an arc starting at the top.
 */
public class RoundChart extends View {
    private static final float STROKE = 0.12f;
    private float mMinValue = 0;
    private float mMaxValue = 100;
    private float mValue = 0;

    public RoundChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    public float getValue() {
        return mValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // Half the stroke width is inset on every side so the thick stroke stays inside the
        // square; for example, size 200 gives a stroke of 24, an inset of 12 and an oval from 12
        // to 188.
        float inset = size * STROKE / 2;
        RectF area = new RectF(inset, inset, size - inset, size - inset);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * STROKE);
        drawValue(canvas, new ChartValue(mMaxValue - mMinValue, Color.LTGRAY), area, paint, -90, 360);

        // The sweep is the value's fraction of the range times 360: min 0, max 100 and value 25
        // give 90 degrees. An empty or inverted range draws no arc instead of dividing by zero or
        // a negative span.
        float sweep = mMaxValue > mMinValue ? 360 * (mValue - mMinValue) / (mMaxValue - mMinValue) : 0;
        drawValue(canvas, new ChartValue(mValue, Color.parseColor("#2bb673")), area, paint, -90, sweep);
    }

    private void drawValue(Canvas canvas, ChartValue value, RectF area, Paint paint, float startAngle, float sweepAngle) {
        value.setStartAngle(startAngle);
        value.setSweepAngle(sweepAngle);
        value.setPaint(paint);
        Path path = RendererFactory.getRenderer(value, area).buildPath(sweepAngle, startAngle + sweepAngle);
        // A null path from the renderer means nothing is drawn for that value.
        if (path != null) {
            canvas.drawPath(path, value.getPaint());
        }
    }
}
