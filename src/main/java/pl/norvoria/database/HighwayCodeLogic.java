/*
 * Reads highway-code entries that link to their parent through `HighwayCode_id` and assembles them
 * into nested `listChild` trees. It also offers a text search over names and descriptions. One
 * lazily cached DAO from the shared `DatabaseCore` serves every query. Each method issues one
 * query per node it expands, catches and prints any exception, and returns the list it had
 * reached.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.models.HighwayCode;

public class HighwayCodeLogic {

    /**
     * Filled on the first call to `getHighwayCodeDao` and reused after that.
     */
    private Dao<HighwayCode, Integer> mHighwayCodeDao = null;
    private final DatabaseCore mHelper;

    public HighwayCodeLogic(DatabaseCore helper)
    {
        mHelper = helper;
    }

    private Dao<HighwayCode, Integer> getHighwayCodeDao() throws SQLException
    {
        if(mHighwayCodeDao == null)
            mHighwayCodeDao = mHelper.getDao(HighwayCode.class);
        return mHighwayCodeDao;
    }

    /**
     * Starts from every Type 0 entry and fills children two levels deep. Only entries whose Type
     * is 1 or 4 are kept, since `in` tests membership and not a range. Entries of Type 2 or 3
     * under a root are left out, and so is their subtree.
     */
    public List<HighwayCode> listScript() {
        List<HighwayCode> highways = new ArrayList<>();

        try {
            // If this query fails, the empty list from above is returned. A later failure returns
            // the roots with some children lists still unset.
            highways = getHighwayCodeDao().queryBuilder().where().eq("Type", 0).query();
            for (HighwayCode highwayCode: highways) {
                List<HighwayCode> highwaysChild = getHighwayCodeDao().queryBuilder().where().in("Type", 1, 4).and().eq("HighwayCode_id", highwayCode.id).query();
                highwayCode.listChild = highwaysChild;

                for (HighwayCode highwayCodeChild: highwayCode.listChild) {
                    List<HighwayCode> highwaysChild2 = getHighwayCodeDao().queryBuilder().where().in("Type", 1, 4).and().eq("HighwayCode_id", highwayCodeChild.id).query();
                    highwayCodeChild.listChild = highwaysChild2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return highways;
    }

    /**
     * Loads the entry whose ID is `idParent`, plus up to five levels of descendants, with no Type
     * filter. Nodes on the fifth level get their `listChild` filled, but entries deeper than that
     * are never queried. An unknown id yields an empty list.
     */
    public List<HighwayCode> list(int idParent) {
        List<HighwayCode> highways = new ArrayList<>();

        try {
            highways = getHighwayCodeDao().queryBuilder().where().eq("ID", idParent).query();
            for (HighwayCode highwayCode: highways) {
                List<HighwayCode> highwaysChild1 = getHighwayCodeDao().queryBuilder().where().eq("HighwayCode_id", highwayCode.id).query();
                highwayCode.listChild = highwaysChild1;

                for (HighwayCode highwayCodeChild1: highwayCode.listChild) {
                    List<HighwayCode> highwaysChild2 = getHighwayCodeDao().queryBuilder().where().eq("HighwayCode_id", highwayCodeChild1.id).query();
                    highwayCodeChild1.listChild = highwaysChild2;

                    for (HighwayCode highwayCodeChild2: highwayCodeChild1.listChild) {
                        List<HighwayCode> highwaysChild3 = getHighwayCodeDao().queryBuilder().where().eq("HighwayCode_id", highwayCodeChild2.id).query();
                        highwayCodeChild2.listChild = highwaysChild3;

                        for (HighwayCode highwayCodeChild3: highwayCodeChild2.listChild) {
                            List<HighwayCode> highwaysChild4 = getHighwayCodeDao().queryBuilder().where().eq("HighwayCode_id", highwayCodeChild3.id).query();
                            highwayCodeChild3.listChild = highwaysChild4;

                            for (HighwayCode highwayCodeChild4: highwayCodeChild3.listChild) {
                                List<HighwayCode> highwaysChild5 = getHighwayCodeDao().queryBuilder().where().eq("HighwayCode_id", highwayCodeChild4.id).query();
                                highwayCodeChild4.listChild = highwaysChild5;

                            }
                        }
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return highways;
    }

    public List<HighwayCode> search(String keySearch) {
        List<HighwayCode> highways = new ArrayList<>();
        try {
            QueryBuilder<HighwayCode, Integer> highwayCodeQueryBuilder = getHighwayCodeDao().queryBuilder();
            // Matches the key as a substring anywhere in `Name` or `Description`. An empty key
            // builds the pattern "%%", which LIKE treats as matching any non-null value. Any `%`
            // or `_` inside the key also acts as a wildcard.
            highwayCodeQueryBuilder.where()
                    .like("Name", "%" + keySearch +'%').or().like("Description", "%" + keySearch + "%");
            highways = highwayCodeQueryBuilder.query();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return highways;
    }
}
