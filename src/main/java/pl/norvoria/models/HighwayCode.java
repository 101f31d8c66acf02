/*
 * ORMLite entity for a node of a HighwayCode tree with a name, description and integer type;
 * parent points to the enclosing node through the HighwayCode_id column. listChild is not
 * persisted. It starts as an empty ArrayList, so it can be appended to without a null check, and a
 * freshly read row has no children in it.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = HighwayCode.TABLE_NAME)
public class HighwayCode {
    public final static String TABLE_NAME        = "HighwayCode";
    public final static String FIELD_NAME_ID     = "ID";
    public final static String FIELD_NAME_NAME   = "Name";
    public final static String FIELD_NAME_DESCRIPTION   = "Description";
    public final static String FIELD_NAME_TYPE   = "Type";
    public final static String FIELD_NAME_PARENT = "HighwayCode_id";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer         id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String         name;

    /**
     * Primitive int, so a new object has type 0 and the column never holds null from an insert of
     * this class.
     */
    @DatabaseField(columnName = FIELD_NAME_TYPE, index = false)
    public int         type;

    @DatabaseField(columnName = FIELD_NAME_DESCRIPTION, index = false)
    public String         description;

    /**
     * The field is foreign without auto-refresh, so a read sets only parent.id. The parent's name,
     * description and own parent stay unset until it is refreshed.
     */
    @DatabaseField(columnName = FIELD_NAME_PARENT, index = false, foreign = true )
    public HighwayCode parent;

    public List<HighwayCode> listChild = new ArrayList<>();

}
