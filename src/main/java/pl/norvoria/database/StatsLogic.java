/*
 * Records and queries per-user answer statistics through an ORMLite DAO that is created on first
 * use from the shared DatabaseCore. Most queries limit rows to the current user's id and category,
 * which are read from the user logic on every call. They also split rows into question answers,
 * where Question_id is set, and test results, where it is null. Other methods rewrite stored rows:
 * they assign unowned rows to a user, re-normalise dates and delete rows whose question is gone.
 * The sync methods summarise date ranges per device, export this device's rows and import rows
 * received from elsewhere.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.norvoria.enums.CategoryDrive;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.enums.DeviceType;
import pl.norvoria.models.CourseFilter;
import pl.norvoria.models.Question;
import pl.norvoria.models.Stats;
import pl.norvoria.models.User;
import pl.norvoria.sync.SyncData;
import pl.norvoria.sync.SyncDevice;
import pl.norvoria.sync.SyncStats;
import pl.norvoria.utils.Constant;

public class StatsLogic {

    private final DatabaseCore mHelper;

    /**
     * Cached DAO, null until getStatsDao first fills it.
     */
    private Dao<Stats, Integer> mStatsDao;

    /**
     * Parses the DateTime strings that the raw MAX/MIN query in getSyncDevicesFor returns.
     * SimpleDateFormat keeps internal state, so this shared instance must not be used from several
     * threads at once.
     */
    private final SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public StatsLogic(final DatabaseCore databaseCore){
        mStatsDao = null;
        mHelper = databaseCore;
    }

    /**
     * Fetches the DAO once and reuses it afterwards. If getDao throws, the field stays null and
     * the next call tries again.
     */
    private Dao<Stats, Integer> getStatsDao() throws SQLException {
        if (mStatsDao == null) {
            mStatsDao = mHelper.getDao(Stats.class);
        }
        return mStatsDao;
    }

    /**
     * Inserts one row stamped with the current time, the current user's category and this build's
     * device id. A null questionId gives a row that the test-count queries treat as a test result.
     * A null ok throws NullPointerException when it is unboxed.
     */
    public void createStats(final Boolean ok, Integer questionId, Integer itemId) {

        Stats stats = new Stats();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Milliseconds are zeroed so stored times have whole-second precision, the same truncation
        // updateDateStats applies.
        cal.set(Calendar.MILLISECOND, 0);
        stats.date = cal.getTime();
        stats.isCorrect = ok ? 1 : 0;
        stats.question_id = questionId;
        stats.item_id = itemId;
        stats.category = mHelper.getUserLogic().getCategory();
        stats.device = Constant.DEVICE.id();
        // With nobody logged in, user_id is left unset; update16stats later assigns such rows
        // outside category "P" to a user.
        User u = mHelper.getUserLogic().get();
        if (u != null) {
            stats.user_id = u.id;
        }
        // A failed insert is only printed, so the caller gets no signal that the row was lost.
        try {
            getStatsDao().create(stats);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the current user's correct (ok true) or wrong rows in the current category that have
     * no Question_id. Returns 0 if the query fails.
     */
    public long getTestStats(final Boolean ok) {
        long count = 0;
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.eq("IsCorrect", (ok ? 1 : 0));
            w.and();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.isNull("Question_id");
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            count = qb.countOf();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same count as getTestStats, but over rows that do have a Question_id.
     */
    public long getQuestionStats(final Boolean ok) {
        long count = 0;
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.eq("IsCorrect", (ok ? 1 : 0));
            w.and();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.isNotNull("Question_id");
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            count = qb.countOf();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns all of the current user's rows for one question in the current category, or an empty
     * list on a database error.
     */
    public List<Stats> getQuestionStats(final Integer question_id) {
        List<Stats> list = new ArrayList<>();
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.eq("Question_id", question_id);
            w.and();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            list = qb.query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Grouping by Question_id gives each answered question exactly once, so the list holds
     * distinct ids.
     */
    public List<Integer> getAnsweredQuestions() {
        List<Integer> list = new ArrayList<>();
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.isNotNull("Question_id");
            w.and();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            qb.groupBy("Question_id");
            for (Stats v : qb.query()) {
                list.add(v.question_id);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Runs the given SQL unchanged on the Stats DAO's connection and lets SQLException reach the
     * caller; executeRaw below does the same for statements.
     */
    public GenericRawResults<String[]> raw(final String sql) throws SQLException{
        return getStatsDao().queryRaw(sql);
    }

    public void executeRaw(final String sql) throws SQLException{
        getStatsDao().executeRaw(sql);
    }

    /**
     * Deletes rows whose Question_id is not among the current question ids. Under SQL null rules,
     * rows with a null Question_id fail the NOT IN test, so test rows are kept.
     */
    public void removeObsolete() throws SQLException{
        List<Integer> questions = mHelper.getQuestionLogic().listIds();
        DeleteBuilder<Stats, Integer> deleteBuilder = getStatsDao().deleteBuilder();
        Where<Stats, Integer> w = deleteBuilder.where();
        w.not().in("Question_id", questions);
        deleteBuilder.delete();
    }

    /**
     * Gives the current user's id to unowned rows outside category "P", 400 rows per statement.
     * For example, 900 such rows take batches of 400, 400 and 100, and a fourth statement changes
     * 0 rows and ends the loop. It then writes "3" under ConfigEnum.Update16.
     */
    public void update16stats() {
        try {
            Integer user_id = mHelper.getUserLogic().getId();
            int count = 1;
            while (count > 0) {
                count = getStatsDao().executeRawNoArgs("Update Stats Set User_id = '"+user_id+"' WHERE ID IN (SELECT ID FROM Stats WHERE Category NOT LIKE 'P' AND User_id IS NULL LIMIT 400)");
            }
            // Reached only if every batch succeeded, because an exception skips straight to the
            // handler and the marker is not written.
            mHelper.getConfigLogic().create(ConfigEnum.Update16, "3");
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-saves every row's date. It reads ID and Date as raw strings, parses them with day-first
     * patterns, drops milliseconds and updates the entity through the DAO so the field mapping
     * writes the value back.
     */
    public void updateDateStats() {

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            qb.selectRaw("ID", "Date");
            GenericRawResults<String[]> res = qb.queryRaw();
            List<String[]> list = res.getResults();
            for (String[] a : list) {
                String date = a[1];
                Date d;
                // A 10-character value fits "dd-MM-yyyy" exactly; any other length is parsed as
                // "dd-MM-yyyy HH:mm".
                if (date.length() == 10) {
                    d = dateFormat.parse(date);
                } else {
                    d = dateTimeFormat.parse(date);
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                cal.set(Calendar.MILLISECOND, 0);
                Stats stats = getStatsDao().queryForId(Integer.parseInt(a[0]));
                stats.date = cal.getTime();
                getStatsDao().update(stats);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the user's answered questions one page at a time, each with its correct and wrong
     * totals for the current category.
     */
    public List<Question> getUserQuestions(final int page) {
        List<Question> list = new ArrayList<>();
        try {
            long skip;
            long limit;
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            String category = mHelper.getUserLogic().getCategory();
            if (page == 0) {
                skip = 0L;
                limit = 30L;
            } else {
                // Page 0 takes the first 30 groups and later pages take 10 each. For example, page
                // 2 skips 30 + 1*10 = 40 groups and returns groups 41 to 50.
                skip = 30L + ((page-1) * 10L);
                limit = 10L;
            }

            Where<Stats, Integer> w = qb.where();
            w.isNotNull("Question_id");
            w.and();
            w.eq("Category", category);
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            qb.groupBy("Question_id");
            qb.limit(limit);
            qb.offset(skip);
            // For each grouped question, two count queries give its correct and wrong totals. A
            // question the question logic cannot find is skipped, so a page can hold fewer than
            // limit items.
            for (Stats a : qb.query()) {
                QueryBuilder<Stats, Integer> qc = getStatsDao().queryBuilder();
                Where<Stats, Integer> c = qc.where();
                c.eq("IsCorrect", 1);
                c.and();
                c.eq("Question_id", a.question_id);
                c.and();
                c.eq("Category", category);
                c.and();
                c.eq("User_id", mHelper.getUserLogic().getId());
                QueryBuilder<Stats, Integer> qw = getStatsDao().queryBuilder();
                Where<Stats, Integer> ws = qw.where();
                ws.eq("IsCorrect", 0);
                ws.and();
                ws.eq("Question_id", a.question_id);
                ws.and();
                ws.eq("Category", category);
                ws.and();
                ws.eq("User_id", mHelper.getUserLogic().getId());
                Question q = mHelper.getQuestionLogic().get(a.question_id, false);
                if (q != null) {
                    q.correct = qc.countOf();
                    q.wrong = qw.countOf();
                    list.add(q);
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the date of the user's earliest row in any category by ordering DateTime ascending.
     * It returns null with no logged-in user, with no rows, or when the query fails.
     */
    public Date getMinDateStats() {
        Date date = null;
        try {
            Integer user_id = mHelper.getUserLogic().getId();
            if (user_id != null) {
                QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
                Where<Stats, Integer> w = qb.where();
                w.eq("User_id", user_id);
                qb.orderBy("DateTime", true);
                Stats stats = qb.queryForFirst();
                if (stats != null) {
                    date = stats.date;
                }
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Builds a WHERE fragment over question IDs for the caller. If some filtered ids have no
     * stats, it returns "ID NOT IN (answered ids)", which steers toward unanswered questions. If
     * every id has stats, it returns "ID IN (ids answered the fewest times)". Example: counts
     * 2,3,2 give minCount 2 and "ID IN (a,c)". It returns "" when nothing matches or when either
     * block fails.
     */
    public String getAnsweredQuestions(final CourseFilter filter) {
        long question_all_count = 0;
        long question_short_count = 0;
        String sql = "";
        int minCount = 0;
        List<Integer> ids;
        try {
            // ids are the filtered question ids; their size is the total that the
            // answered-question count is compared against.
            ids = mHelper.getQuestionLogic().listAnsweredIds(filter);
            question_all_count = ids.size();
            QueryBuilder<Stats, Integer> qc = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qc.where();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.isNotNull("Question_id");
            w.and();
            w.in("Question_id", ids);
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            qc.groupBy("Question_id");
            // selectRaw replaces the selected columns, so each result row is one question's answer
            // count. Ascending order puts the smallest count first.
            qc.selectRaw("Count(Question_id) as ccc");
            qc.orderByRaw("ccc asc");
            // Declaring the column as INTEGER makes the raw result an Integer, which the cast
            // below needs.
            GenericRawResults<Object[]> res = getStatsDao().queryRaw(qc.prepareStatementString(), new DataType[] {DataType.INTEGER});
            List<Object[]> list = res.getResults();
            // With no answered ids, minCount stays 0.
            if (list.size() > 0) {
                minCount = (Integer)list.get(0)[0];
            }
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> ww = qb.where();
            ww.eq("Category", mHelper.getUserLogic().getCategory());
            ww.and();
            ww.isNotNull("Question_id");
            ww.and();
            ww.in("Question_id", ids);
            ww.and();
            ww.eq("User_id", mHelper.getUserLogic().getId());
            qb.groupBy("Question_id");
            // minCount is the smallest group count, so ">= minCount" keeps every group.
            // question_short_count is therefore the number of filtered ids that have any stats.
            qb.having("Count(question_id) >= "+minCount);
            qb.selectRaw("Count(Question_id) as ccc");
            question_short_count = qb.queryRaw().getResults().size();
        }
        catch (SQLException e) {
            e.printStackTrace();
            return sql;
        }
        // On failure sql is still "", which is returned
        String prefix = "ID ";
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.eq("Category", mHelper.getUserLogic().getCategory());
            w.and();
            w.isNotNull("Question_id");
            w.and();
            w.in("Question_id", ids);
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            // The random order only changes the order of ids inside the fragment from call to
            // call.
            qb.orderByRaw("RANDOM()");
            qb.groupBy("Question_id");
            // Example: 5 filtered ids of which 3 have stats gives 3 < 5, so the NOT IN branch
            // lists all 3 answered ids. With all 5 answered, the IN branch lists only those at the
            // minimum count.
            if(question_short_count < question_all_count) {
                prefix += "NOT IN (";
                qb.having("Count(question_id) >= " + minCount);
            } else {
                prefix += "IN (";
                qb.having("Count(question_id) = " + minCount);
            }

            List<Stats> list = qb.query();
            // No matching group leaves sql empty, so no fragment is produced.
            if (list.size() > 0) {
                sql = prefix;
                for (Stats v : list) {
                    sql += v.question_id + ",";
                }
                // Removes the comma left after the last id.
                sql = sql.substring(0, sql.length() - 1);
                sql += ")";
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
            return sql;
        }
        return sql;
    }

    /**
     * Builds one entry per device type. The question pass creates entries, and the test pass fills
     * test dates on those entries or creates new ones. The result order follows the HashMap.
     */
    public List<SyncDevice> getSyncDevices() {
        Map<DeviceType, SyncDevice> devicesMap = new HashMap<>();
        getSyncDevicesFor(true, devicesMap);
        getSyncDevicesFor(false, devicesMap);
        return new ArrayList<>(devicesMap.values());
    }

    /**
     * Groups the user's question rows, or test rows when forQuestions is false, by Device and
     * reads each group's latest and earliest DateTime as strings.
     */
    private void getSyncDevicesFor(boolean forQuestions, Map<DeviceType, SyncDevice> devicesMap) {
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            if (forQuestions) {
                w.isNotNull("Question_id");
                w.and();
                w.eq("User_id", mHelper.getUserLogic().getId());
            } else {
                w.isNull("Question_id");
                w.and();
                w.eq("User_id", mHelper.getUserLogic().getId());
            }

            qb.groupBy("Device");
            qb.selectRaw("Device, MAX(DateTime), MIN(DateTime)");
            GenericRawResults<String[]> res = qb.queryRaw();
            List<String[]> list = res.getResults();
            SyncDevice syncDevice;
            for (String[] a : list) {
                syncDevice = new SyncDevice();
                // Columns follow the selectRaw order: a[0] is the device id, a[1] the MAX and a[2]
                // the MIN of DateTime.
                syncDevice.device = DeviceType.fromId(Integer.parseInt(a[0]));
                if (devicesMap.containsKey(syncDevice.device)) {
                    syncDevice = devicesMap.get(syncDevice.device);
                } else {
                    devicesMap.put(syncDevice.device, syncDevice);
                }
                // The entry is already in the map, so a date that dbDateFormat cannot parse leaves
                // only that bound null.
                try {
                    if (forQuestions) {
                        syncDevice.maxDate = dbDateFormat.parse(a[1]);
                        syncDevice.minDate = dbDateFormat.parse(a[2]);
                    } else {
                        syncDevice.maxTestDate = dbDateFormat.parse(a[1]);
                        syncDevice.minTestDate = dbDateFormat.parse(a[2]);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts each received row under the current user, keeping its date, device and category. A
     * logged-in user is required, because u is dereferenced directly. A failed insert is printed
     * and the loop moves on.
     */
    public void saveSyncData(SyncData syncData) {
        for(SyncStats syncStats: syncData.stats) {
            Stats stats = new Stats();
            stats.date = syncStats.date;
            stats.isCorrect = syncStats.isCorrect ? 1 : 0;
            stats.question_id = syncStats.question_id;
            stats.item_id = syncStats.item_id;
            stats.category = syncStats.category.toString();
            stats.device = syncStats.device.id();
            User u = mHelper.getUserLogic().get();
            stats.user_id = u.id;
            try {
                getStatsDao().create(stats);
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers another device's request: it sends question rows outside that device's question
     * range, then test rows outside its test range. deviceData.device must be non-null.
     */
    public SyncData getSyncData(SyncData deviceData) {
        SyncData syncData = new SyncData();
        syncData.stats = getSyncDataFor(true, deviceData.device.minDate, deviceData.device.maxDate);
        // addAll works because getSyncDataFor returns a new ArrayList of its own.
        syncData.stats.addAll(getSyncDataFor(false, deviceData.device.minTestDate, deviceData.device.maxTestDate));
        return syncData;
    }

    /**
     * Exports only rows recorded on this device, outside category "P" and owned by the current
     * user.
     */
    private List<SyncStats> getSyncDataFor(boolean forQuestions, Date minDate, Date maxDate) {
        List<SyncStats> list = new ArrayList<>();
        try {
            QueryBuilder<Stats, Integer> qb = getStatsDao().queryBuilder();
            Where<Stats, Integer> w = qb.where();
            w.eq("Device", ""+Constant.DEVICE.id());
            w.and();
            w.ne("Category", "P");
            w.and();
            w.eq("User_id", mHelper.getUserLogic().getId());
            if (forQuestions) {
                w.and();
                w.isNotNull("Question_id");
            } else {
                w.and();
                w.isNull("Question_id");
            }

            // With a range given, keeps rows newer than maxDate or older than minDate. or(2) joins
            // the two date clauses, and and(2) joins that group to the earlier conditions.
            // Example: a range of 10:00 to 12:00 exports rows at 09:00 and 13:00 but not at 11:00.
            // A null minDate exports everything that matches.
            if (minDate != null) {
                w.gt("DateTime", maxDate);
                w.lt("DateTime", minDate);
                w.or(2);
                w.and(2);
            }

            SyncStats syncStats;
            for (Stats a : qb.query()) {
                syncStats = new SyncStats();
                // A category name CategoryDrive lacks throws IllegalArgumentException, which the
                // SQLException handler does not catch, so it leaves the method.
                syncStats.category = CategoryDrive.valueOf(a.category);
                syncStats.device = DeviceType.fromId(a.device);
                syncStats.isCorrect = a.isCorrect == 1;
                try {
                    syncStats.date = a.date;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Test rows leave item_id and question_id unset on the exported object.
                if (forQuestions) {
                    syncStats.item_id = a.item_id;
                    syncStats.question_id = a.question_id;
                }

                list.add(syncStats);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
