/*
 * ORMLite entity for an explanation text. It is tied to a question by a plain id and can also
 * point to one RoadSign and one HighwayCode row, and both of those are loaded on each read through
 * foreignAutoRefresh. The roadSigns and highwayCodes lists are not columns and stay null until
 * code assigns them.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = Explanation.TABLE_NAME)
public class Explanation {
    public final static String TABLE_NAME          = "Explanation";
    public final static String FIELD_NAME_ID       = "ID";
    public final static String FIELD_NAME_TEXT     = "Text";
    public final static String FIELD_NAME_QUESTION = "Question_id";
    public final static String FIELD_NAME_ROADSIGN = "RoadSign_id";
    public final static String FIELD_NAME_HIGHWAYCODE = "HighwayCode_id";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer          id;

    @DatabaseField(columnName = FIELD_NAME_TEXT, index = false)
    public String           text;

    /**
     * question_id is a plain Integer, not a foreign field, so the Question is not loaded along
     * with the explanation.
     */
    @DatabaseField(columnName = FIELD_NAME_QUESTION, index = false)
    public Integer           question_id;

    /**
     * A null roadSign or highwayCode stores a null column and reads back as null. A non-null one
     * costs an extra query per read to load the whole row.
     */
    @DatabaseField(columnName = FIELD_NAME_ROADSIGN, index = false, foreign = true, foreignAutoRefresh = true)
    public RoadSign          roadSign;

    @DatabaseField(columnName = FIELD_NAME_HIGHWAYCODE, index = false, foreign = true, foreignAutoRefresh = true)
    public HighwayCode          highwayCode;

    public List<RoadSign>    roadSigns;
    public List<HighwayCode> highwayCodes;
}
