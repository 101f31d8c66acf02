/*
 * Listener that receives the last Question when a learning task completes.
 */
package pl.norvoria.interfaces;

import pl.norvoria.models.Question;

public interface OnLearnTaskCompleted {
    void onTaskCompleted(Question lastQuestion);
}
