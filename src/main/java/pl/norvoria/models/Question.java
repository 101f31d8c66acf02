/*
 * ORMLite entity for a question: name, media base name, two type codes, a disabled flag and a
 * remembered flag kept as Integers, a plain group id, and the same letter-named Integer columns as
 * Elearning. wrong, correct and items have no @DatabaseField, so after a query the counters are 0
 * and items is null until code sets them. items holds Item objects, whose question_id column
 * refers back to this id.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = Question.TABLE_NAME)
public class Question {
    public final static String TABLE_NAME          = "Question";
    public final static String FIELD_NAME_ID       = "ID";
    public final static String FIELD_NAME_NAME     = "Name";
    public final static String FIELD_NAME_MEDIA    = "Media";
    public final static String FIELD_NAME_TYPE_QUESTION = "TypeQuestion";
    public final static String FIELD_NAME_TYPE_FIELD   = "TypeField";
    public final static String FIELD_NAME_IS_DISABLED   = "IsDisabled";
    public final static String FIELD_NAME_GROUP    = "Group_id";
    public final static String FIELD_NAME_IS_REMEMBERED = "IsRemembered";
    public final static String FIELD_NAME_T        = "T";
    public final static String FIELD_NAME_A        = "A";
    public final static String FIELD_NAME_B        = "B";
    public final static String FIELD_NAME_C        = "C";
    public final static String FIELD_NAME_D        = "D";
    public final static String FIELD_NAME_A1       = "A1";
    public final static String FIELD_NAME_B1       = "B1";
    public final static String FIELD_NAME_C1       = "C1";
    public final static String FIELD_NAME_D1       = "D1";
    public final static String FIELD_NAME_A2       = "A2";
    public final static String FIELD_NAME_AM       = "AM";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer          id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String           name;

    /**
     * Stored without an extension; mediaWithExtension appends one chosen by typeField.
     */
    @DatabaseField(columnName = FIELD_NAME_MEDIA, index = false)
    public String           media;

    @DatabaseField(columnName = FIELD_NAME_TYPE_QUESTION, index = false)
    public Integer          typeQuestion;

    @DatabaseField(columnName = FIELD_NAME_TYPE_FIELD, index = false)
    public Integer          typeField;

    /**
     * isDisabled and isRemembered are Integer columns, not booleans, so they are compared as
     * numbers and may be null.
     */
    @DatabaseField(columnName = FIELD_NAME_IS_DISABLED, index = false)
    public Integer          isDisabled;

    /**
     * A plain id rather than a foreign QuestionGroup, so the group is never loaded along with the
     * question.
     */
    @DatabaseField(columnName = FIELD_NAME_GROUP, index = false)
    public Integer          group_id;

    @DatabaseField(columnName = FIELD_NAME_IS_REMEMBERED, index = false)
    public Integer         isRemembered;

    @DatabaseField(columnName = FIELD_NAME_T, index = false)
    public Integer         t;

    @DatabaseField(columnName = FIELD_NAME_A, index = false)
    public Integer         a;

    @DatabaseField(columnName = FIELD_NAME_B, index = false)
    public Integer         b;

    @DatabaseField(columnName = FIELD_NAME_C, index = false)
    public Integer         c;

    @DatabaseField(columnName = FIELD_NAME_D, index = false)
    public Integer         d;

    @DatabaseField(columnName = FIELD_NAME_A1, index = false)
    public Integer         a1;

    @DatabaseField(columnName = FIELD_NAME_B1, index = false)
    public Integer         b1;

    @DatabaseField(columnName = FIELD_NAME_C1, index = false)
    public Integer         c1;

    @DatabaseField(columnName = FIELD_NAME_D1, index = false)
    public Integer         d1;

    @DatabaseField(columnName = FIELD_NAME_A2, index = false)
    public Integer         a2;

    @DatabaseField(columnName = FIELD_NAME_AM, index = false)
    public Integer         am;

    /**
     * Primitive longs that are not persisted, so they are 0 on every object read from the
     * database.
     */
    public long wrong;
    public long correct;

    public List<Item> items;

    /**
     * Only typeField equal to 2 yields ".jpg"; any other value yields ".mp4". For example, media
     * "q17" with typeField 2 gives "q17.jpg", and with typeField 1 gives "q17.mp4". typeField is
     * unboxed for the comparison, so a null typeField throws NullPointerException. A null media
     * gives "null.jpg" or "null.mp4" through string concatenation.
     */
    public String mediaWithExtension (){
        String fileName = media;
        if (typeField == 2){
            fileName += ".jpg";
        } else {
            fileName += ".mp4";
        }

        return fileName;
    }
}
