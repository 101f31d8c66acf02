/*
 * Listener for test screens, told when a question is chosen and when an adapter's item count
 * changes.
 */
package pl.norvoria.interfaces;

public interface ITest {
    void onQuestionSelected(int questionId);
    void onAdapterCountChange();
}
