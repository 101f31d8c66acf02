/*
 * Listener that receives the list of questions loaded when a test is initialized.
 */
package pl.norvoria.interfaces;

import java.util.List;

import pl.norvoria.models.Question;

public interface OnTestTaskCompleted {
    void onInitCompleted(List<Question> questions);
}
