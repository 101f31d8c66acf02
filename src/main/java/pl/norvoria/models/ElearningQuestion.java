/*
 * ORMLite link table pairing an Elearning id with a Question id, one pair per row, both kept as
 * plain Integers.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ElearningQuestion.TABLE_NAME)
public class ElearningQuestion {
    public final static String TABLE_NAME     = "ElearningQuestion";
    public final static String FIELD_NAME_ELEARNING  = "Elearning_id";
    public final static String FIELD_NAME_QUESTION = "Question_id";

    /**
     * Primitive int generated id: ORMLite treats 0 as "not yet inserted" and lets the database
     * assign the value.
     */
    @DatabaseField(columnName = "ID", index = false, generatedId = true)
    public int             ID;

    /**
     * These are plain Integer columns rather than foreign fields, so no related row is loaded on
     * read and callers must look up both ids themselves.
     */
    @DatabaseField(columnName = FIELD_NAME_ELEARNING, index = false)
    public Integer          elearning_id;

    @DatabaseField(columnName = FIELD_NAME_QUESTION, index = false)
    public Integer         question_id;



}
