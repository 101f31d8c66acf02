/*
 * Listener that receives a package task's ServiceResult together with a date given as a String.
 */
package pl.norvoria.interfaces;

import pl.norvoria.models.ServiceResult;

public interface OnPackageTaskCompleted {
    void onTaskCompleted(ServiceResult serviceResult, String firstDate);
}
