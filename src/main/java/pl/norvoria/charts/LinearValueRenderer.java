package pl.norvoria.charts;

import android.graphics.Path;
import android.graphics.RectF;

class LinearValueRenderer extends BaseRenderer implements Renderer {

    public LinearValueRenderer(RectF drawingArea, ChartValue value) {
        super(drawingArea, value);
    }

    /**
     * Returns null until renderAngle reaches this segment's start, so callers must skip null
     * paths.
     */
    @Override
    public Path buildPath(float sweepAngle, float renderAngle) {
        Path renderPath = null;
        // Only draw the segment once the animation has reached its start angle
        if (getValue().getStartAngle() <= renderAngle) {
            renderPath = new Path();
            float usedAngle = calculateSweepAngle(renderAngle, getValue());
            renderPath.addArc(getDrawingArea(), getValue().getStartAngle(), usedAngle);
        }
        return renderPath;
    }

    /**
     * Calculates the sweep angle depending on the specified angle.
     *
     * @return Returns the correct angle for the specified angle. If the angle is past the value, the maximum value sweep angle will be used.
     */
    private float calculateSweepAngle(float angle, ChartValue value) {
        // Example: start 90 and sweep 120. At renderAngle 150 this gives 60. From 210 onward it
        // gives the full 120.
        if (value.getStartAngle() + value.getSweepAngle() > angle) {
            return angle - value.getStartAngle();
        }
        return value.getSweepAngle();
    }

}
