/*
 * ORMLite entity for one road sign, storing a symbol, group name, image reference, explanation and
 * importance, all as strings.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RoadSign.TABLE_NAME)
public class RoadSign {
    public final static String TABLE_NAME         = "RoadSign";
    public final static String FIELD_NAME_ID      = "ID";
    public final static String FIELD_NAME_SYMBOL  = "Symbol";
    public final static String FIELD_NAME_GROUPNAME = "GroupName";
    public final static String FIELD_NAME_IMAGE   = "Image";
    public final static String FIELD_NAME_EXPLANATION = "Explanation";
    public final static String FIELD_NAME_IMPORTANCE  = "Importance";

    /**
     * allowGeneratedIdInsert keeps a preset id as given, so it matches the RoadSign_id that
     * Explanation rows refer to.
     */
    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer     id;

    @DatabaseField(columnName = FIELD_NAME_SYMBOL, index = false)
    public String     symbol;

    @DatabaseField(columnName = FIELD_NAME_GROUPNAME, index = false)
    public String     groupName;

    @DatabaseField(columnName = FIELD_NAME_IMAGE, index = false)
    public String     image;

    @DatabaseField(columnName = FIELD_NAME_EXPLANATION, index = false)
    public String     explanation;

    /**
     * Importance is stored as text, so ordering by this column sorts lexically: for example, "10"
     * comes before "9".
     */
    @DatabaseField(columnName = FIELD_NAME_IMPORTANCE, index = false)
    public String     importance;
}
