/*
 * Tracks the logged-in user row and caches it in memory. get finds the user either through an
 * email stored in config, which it marks logged in and then removes from config, or as the first
 * row flagged IsLogged. login, update and logout write rows and clear the cache so the next get
 * reloads. The category helpers fall back to "P" when there is no user or the category is empty.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.models.User;

public class UserLogic {

    private final DatabaseCore mHelper;

    /**
     * Cached current user. Null means not yet loaded or cleared, and get repeats the lookup on
     * every call while it stays null.
     */
    private User mUser;

    private Dao<User, Integer> mUserDao;

    public UserLogic(final DatabaseCore databaseCore){
        mUser = null;
        mUserDao = null;
        mHelper = databaseCore;
    }

    private Dao<User, Integer> getUserDao() throws SQLException {
        if (mUserDao == null) {
            mUserDao = mHelper.getDao(User.class);
        }
        return mUserDao;
    }

    public User get() {

        if (mUser == null) {
            String email = mHelper.getConfigLogic().getString(ConfigEnum.Email);
            // A stored email takes precedence. That user is marked logged in and the config entry
            // is deleted, so this path runs only once per stored email.
            if (email != null && !email.isEmpty()) {
                try {
                    QueryBuilder<User, Integer> qb = getUserDao().queryBuilder();
                    Where<User, Integer> w = qb.where();
                    w.eq("Email", email);
                    mUser = qb.queryForFirst();
                    // If no row has that email, mUser is null here and the NullPointerException
                    // escapes, because the handler only catches SQLException.
                    mUser.isLogged = true;
                    getUserDao().update(mUser);
                    mHelper.getConfigLogic().delete(ConfigEnum.Email);
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    QueryBuilder<User, Integer> qb = getUserDao().queryBuilder();
                    Where<User, Integer> w = qb.where();
                    // With no row flagged IsLogged, mUser stays null and get returns null.
                    w.eq("IsLogged", true);
                    mUser = qb.queryForFirst();
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return mUser;
    }

    public Integer getId() {
        User user = this.get();
        return user != null ? user.id : null;
    }

    public UserStatus status() {
        User user = this.get();
        return user != null ? UserStatus.cast(user.status) : UserStatus.NOT_LOGGED;
    }

    /**
     * Sets the column on every row with IsLogged true, not only the cached user, then clears the
     * cache so get reads the change back.
     */
    public void update(final String column, final Object value) {
        try {
            UpdateBuilder<User, Integer> updateBuilder = getUserDao().updateBuilder();
            Where<User, Integer> w = updateBuilder.where();
            w.eq("IsLogged", true);
            updateBuilder.updateColumnValue(column, value);
            updateBuilder.update();
            mUser = null;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a row by guid, then by the trimmed lowercase email, then updates it or creates it
     * as logged in. Returns its id, or null on a database error. email must be non-null because it
     * is trimmed first.
     */
    public Integer login(int status, String email, String facebook, String appleId, String category, Date endDate, String guid, String accessToken) {
        email = email.trim().toLowerCase();
        Integer userId = null;
        try {
            QueryBuilder<User, Integer> qb = getUserDao().queryBuilder();
            Where<User, Integer> w = qb.where();
            w.eq("Guid", guid);
            User user = w.queryForFirst();
            if (user == null) {
                qb = getUserDao().queryBuilder();
                w = qb.where();
                w.eq("Email", email);
                user = w.queryForFirst();
            }
            if (user == null) {
                user = new User();
                user.email = email;
                user.status = status;
                user.facebook = facebook;
                user.appleId = appleId;
                user.accessToken = accessToken;
                user.category = category;
                user.endDate = endDate;
                user.isLogged = true;
                user.guid = guid;
                getUserDao().create(user);
            } else {
                user.status = status;
                user.facebook = facebook;
                user.appleId = appleId;
                user.accessToken = accessToken;
                user.isLogged = true;
                user.guid = guid;
                getUserDao().update(user);
            }
            userId = user.id;
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        // The cache is cleared even after a failure so the next get reloads.
        mUser = null;
        return userId;
    }

    /**
     * Removes the stored email first, so get cannot log the user back in from config, then clears
     * IsLogged on every logged row.
     */
    public void logout() {
        mHelper.getConfigLogic().delete(ConfigEnum.Email);
        this.update("IsLogged", false);
        mUser = null;
    }

    public String getCategory() {
        User user = this.get();
        return user != null && !user.category.isEmpty() ? user.category : "P";
    }

    /**
     * Maps the category to a column condition such as "B=1"; categories with no case, including
     * the "P" fallback, give an empty string.
     */
    public String getCategorySql() {
        String category = this.getCategory();
        switch (category) {
            case "A":
                return "A=1";
            case "A1":
                return "A1=1";
            case "A2":
                return "A2=1";
            case "AM":
                return "AM=1";
            case "B":
                return "B=1";
            case "B1":
                return "B1=1";
            case "C":
                return "C=1";
            case "C1":
                return "C1=1";
            case "D":
                return "D=1";
            case "D1":
                return "D1=1";
            case "T":
                return "T=1";
            default:
                return "";
        }
    }

    /**
     * Runs the given SQL unchanged on the User DAO and lets SQLException reach the caller.
     */
    public void executeRaw(final String sql) throws SQLException{
        getUserDao().executeRaw(sql);
    }
}
