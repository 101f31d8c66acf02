package pl.norvoria.charts;

import android.graphics.RectF;

/**
 * Keeps the area a renderer draws in and the value it draws.
 */
abstract class BaseRenderer {
    private final RectF drawingArea;
    private final ChartValue value;

    BaseRenderer(RectF drawingArea, ChartValue value) {
        this.drawingArea = drawingArea;
        this.value = value;
    }

    RectF getDrawingArea() {
        return drawingArea;
    }

    ChartValue getValue() {
        return value;
    }
}
