/*
 * Listener that receives the list of CategoryTask.Summary entries when a category task finishes.
 */
package pl.norvoria.interfaces;

import java.util.List;

import pl.norvoria.tasks.CategoryTask;

public interface OnCategoryTaskCompleted {
    void onCategoryCompleted(List<CategoryTask.Summary> summaryList);
}
