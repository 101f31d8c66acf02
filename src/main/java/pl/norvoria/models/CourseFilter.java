/*
 * Mutable holder of a question selection: a group, a question type and a draw mode, both modes
 * starting at ALL, and an index starting at 0.
 */
package pl.norvoria.models;

import pl.norvoria.enums.QuestionDraw;
import pl.norvoria.enums.QuestionType;

public class CourseFilter {
    public QuestionGroup  group;
    public QuestionType   questionType = QuestionType.ALL;
    public QuestionDraw   questionDraw = QuestionDraw.ALL;
    public int             index        = 0;
}
