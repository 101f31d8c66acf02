/*
 * Listener with no arguments, called when a login task has finished.
 */
package pl.norvoria.interfaces;

public interface OnLoginTaskCompleted {
    void onLoginCompleted();
}
