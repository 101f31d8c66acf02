/*
 * Names shared-preference files and keys: SQL and MEDIA are file names, and the other constants
 * are keys read and written within those files.
 */
package pl.norvoria.utils;

public class Preferences {
    // SQL update
    public static String
        SQL = "pl.norvoria.preferences.SQL",
        SQL_UPDATE = "pl.norvoria.preferences.SQL_UPDATE",
        SQL_UPDATE_FORCE = "pl.norvoria.preferences.SQL_UPDATE_FORCE";

    // Media
    public static String
        MEDIA = "mediadata",
        MEDIA_DOWNLOADED = "downloaded",
        MEDIA_ONLINE = "online",
        MEDIA_UPDATE = "update",
        MEDIA_UPDATE_FORCE = "pl.norvoria.preferences.MEDIA_UPDATE_FORCE";
}
