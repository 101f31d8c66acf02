/*
 * Builds the path for one chart value at an animation angle.
 */
package pl.norvoria.charts;

import android.graphics.Path;

interface Renderer {
    Path buildPath(float angle, float renderAngle);
}
