/*
 * ORMLite entity for a name–value table, where each row stores a string name and a string value
 * under a database-generated ID.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Config.TABLE_NAME)
public class Config {
    public final static String TABLE_NAME = "Config";
    public final static String FIELD_NAME_ID = "ID";
    public final static String FIELD_NAME_NAME = "Name";
    public final static String FIELD_NAME_VALUE = "Value";

    /**
     * Unlike most tables here, allowGeneratedIdInsert is not set, so ORMLite leaves the id out of
     * the insert and writes the generated id back into the object.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String name;

    @DatabaseField(columnName = FIELD_NAME_VALUE, index = false)
    public String value;


}
