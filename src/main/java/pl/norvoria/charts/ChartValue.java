/*
 * One chart segment: a fixed value and colour, plus a start angle, sweep angle and paint that the
 * chart assigns later and the renderer reads when building arcs.
 */
package pl.norvoria.charts;

import android.graphics.Paint;

public class ChartValue {
    private final float value;
    private final int color;
    private float startAngle;
    private float sweepAngle;
    private Paint paint;

    float getValue() {
        return value;
    }
    int getColor() {
        return color;
    }
    /**
     * This also recolours the given Paint object itself, so the colour of whatever Paint is passed
     * in changes.
     */
    void setPaint(Paint paint) {
        this.paint = paint;
        paint.setColor(this.color);
    }
    void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }
    void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    float getStartAngle() {
        return startAngle;
    }
    float getSweepAngle() {
        return sweepAngle;
    }
    Paint getPaint() {
        return paint;
    }

    public ChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
