/*
 * Lists road signs and their distinct group names through an ORMLite DAO that is created on first
 * use from the shared DatabaseCore helper. The names from listGroup are the values that list
 * matches on. Both methods catch any exception and return an empty list.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.models.RoadSign;

public class RoadSignLogic {
    private Dao<RoadSign, Integer> mRoadSignDao = null;
    private final DatabaseCore mHelper;

    public RoadSignLogic(DatabaseCore helper) {
        mHelper = helper;
    }

    /**
     * Created on the first call and reused afterwards.
     */
    private Dao<RoadSign, Integer> getRoadSignDao() throws SQLException {
        if (mRoadSignDao == null) {
            mRoadSignDao = mHelper.getDao(RoadSign.class);
        }
        return mRoadSignDao;
    }

    /**
     * Returns the signs whose GroupName equals groupName exactly.
     */
    public List<RoadSign> list(String groupName) {
        List<RoadSign> signs = new ArrayList<>();

        try {
            QueryBuilder<RoadSign, Integer> qb = getRoadSignDao().queryBuilder();
            qb.where().eq("GroupName", groupName);
            signs = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signs;
    }

    public List<String> listGroup() {
        List<String> groups = new ArrayList<>();
        try {
            QueryBuilder<RoadSign, Integer> qb = getRoadSignDao().queryBuilder();
            // Selecting only GroupName with distinct yields one RoadSign per group, with only
            // groupName filled in.
            List<RoadSign> signs = qb.distinct().selectColumns("GroupName").query();

            for (RoadSign sign : signs) {
                groups.add(sign.groupName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groups;
    }
}
