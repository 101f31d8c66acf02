/*
 * ORMLite entity for one statistics row: a question_id and item_id, an isCorrect integer, the
 * user, category and device, and a date and time. Nothing is foreign here, so every related row
 * must be looked up by its id.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Stats.TABLE_NAME)
public class Stats {
    public final static String TABLE_NAME               = "Stats";
    public final static String FIELD_NAME_ID            = "ID";
    public final static String FIELD_NAME_CATEGORY      = "Category";
    public final static String FIELD_NAME_IS_CORRECT    = "IsCorrect";
    public final static String FIELD_NAME_QUESTION_ID   = "Question_id";
    public final static String FIELD_NAME_ITEM_ID       = "Item_id";
    public final static String FIELD_NAME_USER_ID       = "User_id";
    public final static String FIELD_NAME_DEVICE        = "Device";
    public final static String FIELD_NAME_DATETIME      = "DateTime";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer         id;

    @DatabaseField(columnName = FIELD_NAME_CATEGORY, index = false)
    public String         category;

    /**
     * isCorrect is an Integer, not a boolean, so it is compared numerically and may be null.
     */
    @DatabaseField(columnName = FIELD_NAME_IS_CORRECT, index = false)
    public Integer         isCorrect;

    /**
     * defaultValue "0" becomes the column default in the table ORMLite creates. The Java field
     * itself still starts as null.
     */
    @DatabaseField(columnName = FIELD_NAME_DEVICE, index = false, defaultValue = "0")
    public Integer device;

    /**
     * The only indexed column in these tables: index = true makes ORMLite create an index on
     * User_id with the table, which speeds up fetching one user's rows.
     */
    @DatabaseField(columnName = FIELD_NAME_USER_ID, index = true)
    public Integer         user_id;

    @DatabaseField(columnName = FIELD_NAME_QUESTION_ID, index = false)
    public Integer          question_id;

    @DatabaseField(columnName = FIELD_NAME_ITEM_ID, index = false)
    public Integer          item_id;

    /**
     * The DateTime column uses ORMLite's default persister for java.util.Date.
     */
    @DatabaseField(columnName = FIELD_NAME_DATETIME, index = false)
    public Date date;
}
