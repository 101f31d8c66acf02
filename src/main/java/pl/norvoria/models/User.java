/*
 * ORMLite entity for an account: id, guid, unique email, category, status, end date, access token,
 * Facebook and Apple identifiers, and a logged-in flag. The Password and FacebookAccessToken
 * columns are still mapped but marked @Deprecated. They name their columns inline because no
 * FIELD_NAME constant exists for them.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = User.TABLE_NAME)
public class User {
    public final static String TABLE_NAME              = "User";
    public final static String FIELD_NAME_ID           = "ID";
    public final static String FIELD_NAME_GUID         = "Guid";
    public final static String FIELD_NAME_EMAIL        = "Email";

    public final static String FIELD_NAME_CATEGORY     = "Category";
    public final static String FIELD_NAME_STATUS       = "Status";
    public final static String FIELD_NAME_ENDDATE      = "EndDate";
    public final static String FIELD_NAME_ISLOGGED     = "IsLogged";
    public final static String FIELD_NAME_ACCESSTOKEN  = "AccessToken";

    public final static String FIELD_NAME_FACEBOOK     = "Facebook";

    public final static String FIELD_NAME_APPLEID      = "AppleId";

    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer id;

    @DatabaseField(columnName = FIELD_NAME_GUID, index = false)
    public String guid;

    /**
     * unique = true adds a UNIQUE constraint to Email in the created table, so inserting a second
     * row with the same email fails with an SQLException.
     */
    @DatabaseField(columnName = FIELD_NAME_EMAIL, index = false, unique = true)
    public String email;

    @Deprecated
    @DatabaseField(columnName = "Password", index = false)
    public String password;

    @DatabaseField(columnName = FIELD_NAME_CATEGORY, index = false)
    public String category;

    /**
     * status is a nullable Integer code, so it must be null-checked before it is unboxed.
     */
    @DatabaseField(columnName = FIELD_NAME_STATUS, index = false)
    public Integer status;

    /**
     * endDate may be null, for example on a row that was created without it.
     */
    @DatabaseField(columnName = FIELD_NAME_ENDDATE, index = false)
    public Date endDate;

    @DatabaseField(columnName = FIELD_NAME_ACCESSTOKEN, index = false)
    public String accessToken;

    @Deprecated
    @DatabaseField(columnName = "FacebookAccessToken", index = false)
    public String facebookAccessToken;

    @DatabaseField(columnName = FIELD_NAME_FACEBOOK, index = false)
    public String facebook;

    @DatabaseField(columnName = FIELD_NAME_APPLEID, index = false)
    public String appleId;

    /**
     * Boolean wrapper: null when the column holds no value, so unboxing it in a condition throws
     * NullPointerException.
     */
    @DatabaseField(columnName = FIELD_NAME_ISLOGGED, index = false)
    public Boolean isLogged;
}
