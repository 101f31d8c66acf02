package pl.norvoria.interfaces;

public interface OnInsertFromFile {
    /**
     * Reports line of total lines run. The file's share of the progress starts at progressInit and
     * spans progressStep.
     */
    void push(float line, float total, float progressInit, float progressStep);
}
