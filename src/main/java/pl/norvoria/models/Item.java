/*
 * ORMLite entity for one item of a question, linked by a plain question_id, with a display name
 * and a string value that decides whether it counts as correct.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Item.TABLE_NAME)
public class Item {
    public final static String TABLE_NAME   = "Item";
    public final static String FIELD_NAME_ID       = "ID";
    public final static String FIELD_NAME_NAME     = "Name";
    public final static String FIELD_NAME_VALUE    = "Value";
    public final static String FIELD_NAME_QUESTION_ID  = "ID_Question";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer         id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String         name;

    @DatabaseField(columnName = FIELD_NAME_VALUE, index = false)
    public String         value;

    @DatabaseField(columnName = FIELD_NAME_QUESTION_ID, index = false)
    public Integer        question_id;

    /**
     * Correct only when value is exactly "0". For example, "0" returns true, while "1", " 0" or
     * "00" return false. A null value throws NullPointerException, because equals is called on it.
     */
    public boolean isCorrect() {
        return value.equals("0");
    }
}
