package pl.norvoria.interfaces;

public interface OnInsertFromFile {
    /**
     * The arguments come as x1, x2, y1, y2, not as (x, y) points.
     */
    void push(float x1, float x2, float y1, float y2);
}
