package pl.norvoria.charts;

import android.graphics.RectF;

public class RendererFactory {
    /**
     * Every value gets a LinearValueRenderer.
     */
    public static Renderer getRenderer(ChartValue value, RectF drawingArea) {
        // No support for multiple types of charts yet, add one here.
        return new LinearValueRenderer(drawingArea, value);
    }
}
