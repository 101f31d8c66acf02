/*
 * Listener that receives the Integer result of a logout task.
 */
package pl.norvoria.interfaces;

public interface OnLogoutTaskCompleted {
    void onLogoutCompleted(Integer result);
}
