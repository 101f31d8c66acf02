/*
 * Stores and reads named settings as rows of the Config table, matched on its Name column, through
 * one ORMLite DAO that is fetched lazily from the DatabaseCore passed in. Writes go through
 * create, which updates the first matching row or inserts a new one. Reads return 0 or an empty
 * string when a name has no row or the query fails. Each method except getConfigDao prints a
 * SQLException instead of throwing it.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.models.Config;

public class ConfigLogic {

    /**
     * Cached DAO. It stays null until the first getConfigDao call and is then reused for every
     * query.
     */
    private Dao<Config, Integer> mConfigDao = null;
    private final DatabaseCore mHelper;

    public ConfigLogic(DatabaseCore helper) {
        mHelper = helper;
    }

    /**
     * A SQLException from the helper's getDao propagates here; the other methods in this class
     * catch it.
     */
    public Dao<Config, Integer> getConfigDao() throws SQLException {
        if (mConfigDao == null) {
            mConfigDao = mHelper.getDao(Config.class);
        }
        return mConfigDao;
    }

    public void delete(ConfigEnum name){
        try {
            DeleteBuilder<Config, Integer> deleteBuilder = getConfigDao().deleteBuilder();
            // Deletes every row whose Name equals the enum's toString, not only the first one.
            deleteBuilder.where().eq("Name", name.toString());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create(ConfigEnum name, String value){
        try {
            QueryBuilder<Config, Integer> queryBuilder = getConfigDao().queryBuilder();
            queryBuilder.where().eq("Name", name.toString());
            List<Config> configs = queryBuilder.query();
            // Works as an upsert. If rows exist, only the first one returned is updated. For
            // example, create(X, "3") after create(X, "1") leaves X holding "3". With no match, a
            // new row is inserted.
            if (configs.size()>0){
                Config config = configs.get(0);
                config.value = value;
                getConfigDao().update(config);
            }
            else {
                Config config = new Config();
                config.name = name.toString();
                config.value = value;
                getConfigDao().create(config);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public long get(ConfigEnum name){
        try {
            Config config = getConfigDao().queryBuilder().where().eq("Name", name.toString()).queryForFirst();
            // A missing row gives 0. Only SQLException is caught, so a stored value that is not a
            // whole number lets Long.parseLong's NumberFormatException reach the caller.
            return config != null? Long.parseLong(config.value):0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getString(ConfigEnum name){
        return getString(name.toString());
    }

    /**
     * Takes a plain name so rows whose names are not ConfigEnum constants can be read, as update16
     * does with "Email".
     */
    public String getString(String name) {
        try {
            Config config = getConfigDao().queryBuilder().where().eq("Name", name).queryForFirst();
            // A missing row and a failed query both return "", so callers cannot tell them apart.
            return config !=null?config.value :"";
        } catch (SQLException e) {
            e.printStackTrace();
            return "";
        }
    }

}
