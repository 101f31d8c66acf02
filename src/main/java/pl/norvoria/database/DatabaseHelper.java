package pl.norvoria.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Gives app code static access to the per-domain logic objects through one process-wide instance.
 * On first use, that instance asks ORMLite's OpenHelperManager for a DatabaseCore. Every static
 * getter passes through getInstance and getHelper, so the Context from the first call is kept for
 * all later calls.
 */
public class DatabaseHelper {

    private final Context mContext;

    private DatabaseCore mHelper;
    private static DatabaseHelper sInstance;

    private DatabaseHelper(Context context){
        mContext = context;
    }

    /**
     * Once the instance exists, the Context passed in is ignored.
     */
    public static DatabaseHelper getInstance (Context context) {
        if (sInstance == null){
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @SuppressWarnings("WeakerAccess")
    public DatabaseCore getHelper() {
        // The helper is requested only once and then cached, so later calls reuse the same
        // DatabaseCore, whose own getters rebuild logic objects after close.
        if (mHelper == null) mHelper = OpenHelperManager.getHelper(mContext, DatabaseCore.class);
        return mHelper;
    }

    public static UserLogic getUserLogic (Context context) {
        return getInstance(context).getHelper().getUserLogic();
    }

    public static UpdateLogic getUpdateLogic(Context context) {
        return getInstance(context).getHelper().getUpdateLogic();
    }
    public static ConfigLogic getConfigLogic (Context context) {
        return getInstance(context).getHelper().getConfigLogic();
    }
    public static StatsLogic getStatsLogic (Context context) {
        return getInstance(context).getHelper().getStatsLogic();
    }
    public static QuestionLogic getQuestionLogic (Context context) {
        return getInstance(context).getHelper().getQuestionLogic();
    }
    public static ElearningLogic getElearningLogic(Context context) {
        return getInstance(context).getHelper().getElearningLogic();
    }
    public static HighwayCodeLogic getHighwayCodeLogic(Context context) {
        return getInstance(context).getHelper().getHighwayCodeLogic();
    }
    public static RoadSignLogic getRoadSignLogic(Context context) {
        return getInstance(context).getHelper().getRoadSignLogic();
    }
}
