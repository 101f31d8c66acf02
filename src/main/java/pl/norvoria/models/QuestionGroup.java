/*
 * ORMLite entity for a question group. parent_id holds the id of a parent group as a plain
 * Integer, forming a hierarchy without foreign loading. toString returns the name, so the object
 * shows its name wherever its string form is displayed.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QuestionGroup.TABLE_NAME)
public class QuestionGroup {
    public static final String TABLE_NAME            = "QuestionGroup";
    public static final String FIELD_NAME_ID         = "ID";
    public static final String FIELD_NAME_NAME       = "Name";
    public static final String FIELD_NAME_PARENT_ID  = "Parent_id";

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public QuestionGroup() {
    }

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer         id;

    @DatabaseField(columnName = FIELD_NAME_PARENT_ID, index = false)
    public Integer         parent_id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String          name;

    /**
     * Returns name as is, so a group with a null name yields null rather than the text "null".
     */
    @Override
    public String toString() {
        return this.name;
    }

}
