/*
 * Owns the SQLite database "question.db" through ORMLite's Android open helper. It creates every
 * table on first open, applies schema steps keyed on the stored version during upgrade, and fills
 * the content tables from Base64-encoded SQL lines in raw resources. It also hands out one lazily
 * built logic object per domain, each constructed with this helper. close drops these objects so
 * the next getter builds fresh ones. create loads six resource files inside one transaction and
 * marks IsSqlCreated only after that transaction returns.
 */
package pl.norvoria.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.norvoria.R;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.enums.DeviceType;
import pl.norvoria.interfaces.OnInsertFromFile;
import pl.norvoria.models.Config;
import pl.norvoria.models.Elearning;
import pl.norvoria.models.ElearningExam;
import pl.norvoria.models.ElearningQuestion;
import pl.norvoria.models.Explanation;
import pl.norvoria.models.HighwayCode;
import pl.norvoria.models.Item;
import pl.norvoria.models.Question;
import pl.norvoria.models.QuestionGroup;
import pl.norvoria.models.RoadSign;
import pl.norvoria.models.Stats;
import pl.norvoria.models.User;
import pl.norvoria.utils.Preferences;

public class DatabaseCore extends OrmLiteSqliteOpenHelper {


    private static final String DATABASE_NAME = "question.db";
    /**
     * Raising this number makes onUpgrade run with the stored old version; its steps are keyed on
     * thresholds up to 26.
     */
    public static final int DATABASE_VERSION = 26;

    /**
     * Each logic field stays null until its getter first runs, and close sets it back to null.
     */
    private UserLogic mUserLogic = null;
    private ConfigLogic mConfigLogic = null;
    private QuestionLogic mQuestionLogic = null;
    private StatsLogic mStatsLogic = null;
    private ElearningLogic mElearningLogic = null;
    private RoadSignLogic mRoadSignLogic = null;
    private HighwayCodeLogic mHighwayCodeLogic = null;
    private UpdateLogic mUpdateLogic = null;

    private final Context context;

    public DatabaseCore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, Item.class);
            TableUtils.createTable(connectionSource, Config.class);
            TableUtils.createTable(connectionSource, Stats.class);

            TableUtils.createTable(connectionSource, RoadSign.class);
            TableUtils.createTable(connectionSource, HighwayCode.class);
            TableUtils.createTable(connectionSource, Explanation.class);

            TableUtils.createTable(connectionSource, Elearning.class);
            TableUtils.createTable(connectionSource, ElearningExam.class);
            TableUtils.createTable(connectionSource, ElearningQuestion.class);
            TableUtils.createTable(connectionSource, QuestionGroup.class);

            TableUtils.createTable(connectionSource, User.class);

            // mark the Update16 migration step as "1"
            getConfigLogic().create(ConfigEnum.Update16, "1");

        } catch (SQLException e) {
            Log.e(DatabaseCore.class.getName(), "Could not create a database", e);
        }
    }

    /**
     * Empties the content tables only; Config, Stats and User are not cleared. A SQLException
     * stops at the failing table and leaves the later ones as they were.
     */
    public void clearAll(){
        try {
            TableUtils.clearTable(connectionSource, RoadSign.class);
            TableUtils.clearTable(connectionSource, HighwayCode.class);
            TableUtils.clearTable(connectionSource, Explanation.class);

            TableUtils.clearTable(connectionSource, Item.class);
            TableUtils.clearTable(connectionSource, Question.class);
            TableUtils.clearTable(connectionSource, Elearning.class);
            TableUtils.clearTable(connectionSource, ElearningQuestion.class);
            TableUtils.clearTable(connectionSource, QuestionGroup.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create(final OnInsertFromFile onInsertFromFile) {
        // Runs before and outside the transaction, so the tables are already emptied when loading
        // starts.
        clearAll();
        // populate database with initial data
        try {
            // The transaction commits when the callable returns normally. insertFromFile catches
            // its own exceptions, so a bad line or file does not roll back the others.
            TransactionManager.callInTransaction(getConnectionSource(),
                    () -> {
                        // Each progressInit is the previous init plus its step (0+44=44, 44+15=59,
                        // 59+4=63, 63+17=80, 80+19=99, 99+1=100), so the six ranges together cover
                        // 0 to 100.
                        insertFromFile(R.raw.x8awuam, 0, 44, onInsertFromFile);
                        insertFromFile(R.raw.e8awuam, 44, 15, onInsertFromFile);
                        insertFromFile(R.raw.asvpm99m, 59, 4, onInsertFromFile);
                        insertFromFile(R.raw.p7izbsyq, 63, 17, onInsertFromFile);
                        insertFromFile(R.raw.ghyofuvh, 80, 19, onInsertFromFile);
                        insertFromFile(R.raw.fg7kvqpi, 99, 1, onInsertFromFile);
                        return null;
                    });
            // set database is created, only once all the content is in
            getConfigLogic().create(ConfigEnum.IsSqlCreated, "1");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < 17) {
            // Writes the same IsSqlCreated mark that create writes after a full load, for any
            // schema older than 17.
            getConfigLogic().create(ConfigEnum.IsSqlCreated, "1");
            addColumnIfDoesntExist(User.class, "User", "Guid", "text");
            addColumnIfDoesntExist(User.class, "User", "IsLogged", "integer Default 0");
        }
        if (oldVersion < 13) {
            int device = DeviceType.Android.id();
            // The default comes from DeviceType.Android.id(), so existing Stats rows receive that
            // value when the column is added.
            addColumnIfDoesntExist(Stats.class, "Stats", "Device", "integer Default " + device);
            addColumnIfDoesntExist(Question.class, "Question", "Media", "text");
            // updateDateStats runs only when the ALTER succeeded. If DateTime already existed, it
            // is skipped.
            if (addColumnIfDoesntExist(Stats.class, "Stats", "DateTime", "datetime"))
                getStatsLogic().updateDateStats();
            // Unlike addColumnIfDoesntExist, createTableIfNotExists can throw. A failure here also
            // skips the column additions that follow in this block.
            try {
                TableUtils.createTableIfNotExists(connectionSource, Elearning.class);
                TableUtils.createTableIfNotExists(connectionSource, ElearningExam.class);
                TableUtils.createTableIfNotExists(connectionSource, ElearningQuestion.class);
                TableUtils.createTableIfNotExists(connectionSource, QuestionGroup.class);
                addColumnIfDoesntExist(Question.class, "Question", "IsRemembered", "integer");
                addColumnIfDoesntExist(Question.class, "Question", "Group_id", "integer");
                addColumnIfDoesntExist(RoadSign.class, "RoadSign", "Image", "text");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 14) {
            addColumnIfDoesntExist(Question.class, "Question", "A1", "integer");
            addColumnIfDoesntExist(Question.class, "Question", "A2", "integer");
            addColumnIfDoesntExist(Question.class, "Question", "AM", "integer");
            addColumnIfDoesntExist(Question.class, "Question", "B1", "integer");
            addColumnIfDoesntExist(Question.class, "Question", "C1", "integer");
            addColumnIfDoesntExist(Question.class, "Question", "D1", "integer");
        }
        if (oldVersion < 15) {
            addColumnIfDoesntExist(Elearning.class, "Elearning", "A1", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "A2", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "AM", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "B1", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "C1", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "D1", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "A", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "B", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "C", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "D", "integer");
            addColumnIfDoesntExist(Elearning.class, "Elearning", "T", "integer");
        }
        if (oldVersion < 16) {
            // update16 returns a user id only when an Email config value existed and the login
            // path completed. With null, Stats rows are left unassigned.
            Integer user = update16();
            if (user!=null) {
                try {
                    //noinspection ResultOfMethodCallIgnored
                    getStatsLogic().executeRaw("Update Stats Set User_id = '"+user+"' WHERE Category NOT LIKE 'P'");
                    getConfigLogic().create(ConfigEnum.Update16, "3");
                } catch (SQLException ignored) {}
            }
        }
        if (oldVersion < 20) {
            addColumnIfDoesntExist(Question.class, "Question", "IsDisabled", "integer");
        }
        if (oldVersion < 23) {
            // The four statements share one try, so if an earlier one fails (for example because
            // the column already exists), the later ones do not run.
            try {
                getUserLogic().executeRaw("Alter Table User Add FacebookAccessToken TEXT");
                getUserLogic().executeRaw("Alter Table User Add AppleId TEXT");
                // The copy must run before the next statement nulls AccessToken; swapping the two
                // would lose the old values.
                getUserLogic().executeRaw("Update User Set FacebookAccessToken = AccessToken");
                // clear the access token of every account in the database
                getUserLogic().executeRaw("Update User Set AccessToken = NULL");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 24) {
            // apply writes the flag to the SQL preferences file asynchronously.
            context.getSharedPreferences(Preferences.SQL, Context.MODE_PRIVATE)
                    .edit().putBoolean(Preferences.SQL_UPDATE_FORCE, true).apply();
        }
        if (oldVersion < 26) {
            // An install older than 24 receives both this flag and SQL_UPDATE_FORCE.
            context.getSharedPreferences(Preferences.SQL, Context.MODE_PRIVATE)
                    .edit().putBoolean(Preferences.SQL_UPDATE, true).apply();
        }
    }

    @Override
    public void close() {
        super.close();
        mUserLogic = null;
        mConfigLogic = null;
        mQuestionLogic = null;
        mStatsLogic = null;
        mElearningLogic = null;
        mRoadSignLogic = null;
        mHighwayCodeLogic = null;
        mUpdateLogic = null;
    }

    /**
     * Each getter builds its logic object once with this helper and returns that instance until
     * close resets it.
     */
    public UpdateLogic getUpdateLogic() {
        if (mUpdateLogic == null){
            mUpdateLogic = new UpdateLogic(this);
        }
        return mUpdateLogic;
    }
    public UserLogic getUserLogic() {
        if (mUserLogic == null){
            mUserLogic = new UserLogic(this);
        }
        return mUserLogic;
    }

    public ConfigLogic getConfigLogic() {
        if (mConfigLogic == null){
            mConfigLogic = new ConfigLogic(this);
        }
        return mConfigLogic;
    }
    public QuestionLogic getQuestionLogic() {
        if (mQuestionLogic == null){
            mQuestionLogic = new QuestionLogic(this);
        }
        return mQuestionLogic;
    }
    public StatsLogic getStatsLogic() {
        if (mStatsLogic == null){
            mStatsLogic = new StatsLogic(this);
        }
        return mStatsLogic;
    }
    public ElearningLogic getElearningLogic() {
        if (mElearningLogic == null){
            mElearningLogic = new ElearningLogic(this);
        }
        return mElearningLogic;
    }
    public RoadSignLogic getRoadSignLogic() {
        if (mRoadSignLogic == null){
            mRoadSignLogic = new RoadSignLogic(this);
        }
        return mRoadSignLogic;
    }
    public HighwayCodeLogic getHighwayCodeLogic() {
        if (mHighwayCodeLogic == null){
            mHighwayCodeLogic = new HighwayCodeLogic(this);
        }
        return mHighwayCodeLogic;
    }

    /**
     * Returns true only when the ALTER ran. Any SQLException, including the error for an existing
     * column, yields false without logging. model is the table name used in the SQL; clazz only
     * selects the DAO that executes it.
     */
    private boolean addColumnIfDoesntExist(Class<?> clazz, String model, String column, String type) {
        boolean ret = false;
        try {
            getDao(clazz).executeRawNoArgs("ALTER TABLE " + model + " ADD COLUMN " + column + " " + type);
            ret = true;
        } catch (SQLException e) {}
        return ret;
    }

    /**
     * Reads the resource twice: first to count lines for progress, then to run each line as one
     * SQL statement after Base64-decoding it as UTF-8. The line counter and total are passed to
     * push together with this file's progress range.
     */
    public void insertFromFile(int file, float progressInit, float progressStep, OnInsertFromFile onInsertFromFile) {
        String text;
        float line = 0, allLines = 0;
        Charset UTF_8 = Charset.forName("UTF-8");
        try {
            //first get number of lines
            LineNumberReader lineNumberReader = new LineNumberReader(
                    new InputStreamReader(context.getResources().openRawResource(file))
            );
            try {
                //noinspection ResultOfMethodCallIgnored
                lineNumberReader.skip(Long.MAX_VALUE);
                // getLineNumber counts line terminators, so the +1 counts the final unterminated
                // line. For example, "a\nb" gives 1 + 1 = 2.
                allLines = lineNumberReader.getLineNumber() + 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lineNumberReader.close();
            }

            InputStream input = context.getResources().openRawResource(file);

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            while (reader.ready()) {
                try {
                    text = reader.readLine();
                    text = new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
                    // The statement runs on the QuestionLogic reached through the shared
                    // DatabaseHelper. A failing line is logged and skipped, and the loop continues
                    // with the next line.
                    DatabaseHelper.getQuestionLogic(context).executeRaw(text);
                } catch (Exception e) {
                    Log.v("360 SLQ", "Błąd dodawania");
                    e.printStackTrace();
                }
                // The counter advances and progress is pushed even after a failed line, so
                // progress keeps moving whatever the errors.
                line++;
                if (onInsertFromFile != null)
                    onInsertFromFile.push(line, allLines, progressInit, progressStep);
            }
            reader.close();
        } catch (Exception e) {
            Log.v("360 SLQ", "Błąd dodawania");
            e.printStackTrace();
        }
    }

    /**
     * Ensures the User table and the Stats.User_id column exist, then sets Update16 to 1. If an
     * Email value is stored, it logs that user in from the stored UserStatus, Category, Facebook
     * and EndDate values, sets Update16 to 2 and returns the id. It returns null when Email is
     * empty or anything in the login path throws.
     */
    public Integer update16 ()  {
        try {
            TableUtils.createTableIfNotExists(connectionSource, User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        addColumnIfDoesntExist(Stats.class, "Stats", "User_id", "integer");
        getConfigLogic().create(ConfigEnum.Update16, "1");
        String email =  getConfigLogic().getString("Email");
        if (!email.isEmpty()) {
            try {
                String userStatusText = getConfigLogic().getString("UserStatus");
                String userType = getConfigLogic().getString("Category");
                String facebook = getConfigLogic().getString("Facebook");
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date endDate = null;
                try {
                    String endDateText = getConfigLogic().getString("EndDate");
                    // The text must match the pattern dd-MM-yyyy HH:mm. An empty or mismatched
                    // value throws ParseException, which leaves endDate null while login still
                    // proceeds.
                    endDate = format.parse(endDateText);
                } catch (ParseException ignored) {
                }
                // An empty or non-numeric UserStatus makes parseInt throw. The outer catch then
                // returns null and leaves Update16 at 1.
                Integer userId = getUserLogic().login(Integer.parseInt(userStatusText),
                        email, facebook,null, userType, endDate, null, null);
                getConfigLogic().create(ConfigEnum.Update16, "2");
                return userId;
            } catch (Exception ignored) {

            }
        }
        return null;
    }
}
