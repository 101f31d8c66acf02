/*
 * ORMLite entity for one exam record tied to an Elearning entry, storing a date and whether it was
 * passed.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ElearningExam.TABLE_NAME)
public class ElearningExam {
    public final static String TABLE_NAME     = "ElearningExam";
    public final static String FIELD_NAME_ID         = "ID";
    public final static String FIELD_NAME_ELEARNING  = "Elearning_id";
    public final static String FIELD_NAME_DATE       = "Date";
    public final static String FIELD_NAME_IS_PASSED  = "IsPassed";

    @DatabaseField( columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer        id;

    /**
     * The field is foreign but has no foreignAutoRefresh, so a read fills only elearning.id. Its
     * other fields stay unset until the object is refreshed through its own DAO.
     */
    @DatabaseField( columnName = FIELD_NAME_ELEARNING, index = false, foreign = true )
    public Elearning      elearning;

    @DatabaseField( columnName = FIELD_NAME_DATE, index = false )
    public Date           date;

    /**
     * Boolean wrapper, so a row with no value reads as null rather than false.
     */
    @DatabaseField( columnName = FIELD_NAME_IS_PASSED, index = false )
    public Boolean        isPassed;

}
