package pl.norvoria.interfaces;

public interface OnInsertFromFile {
    /**
     * Reports that line of total lines has run. The file's share of the progress starts at
     * progressInit and spans progressStep.
     */
    void push(float line, float total, float progressInit, float progressStep);
}
