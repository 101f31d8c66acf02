/*
 * Reloads the learning-content tables from packaged raw resources and then drops stats rows for
 * questions that no longer exist. The table clears and the four file imports run in one
 * transaction on the helper's connection source, and stats pruning runs only after that
 * transaction has committed.
 */
package pl.norvoria.database;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import pl.norvoria.R;
import pl.norvoria.interfaces.OnInsertFromFile;
import pl.norvoria.models.Elearning;
import pl.norvoria.models.ElearningQuestion;
import pl.norvoria.models.Explanation;
import pl.norvoria.models.HighwayCode;
import pl.norvoria.models.Item;
import pl.norvoria.models.Question;

public class UpdateLogic {

    private final DatabaseCore mHelper;

    public UpdateLogic(final DatabaseCore databaseCore){
        mHelper = databaseCore;
    }

    /**
     * The tables are cleared inside the transaction, so a failed import rolls back to the old rows.
     */
    public void update(final OnInsertFromFile listener) {

        try {
            final ConnectionSource connectionSource = mHelper.getConnectionSource();

            TransactionManager.callInTransaction(connectionSource,
                    (Callable<Void>) () -> {
                        TableUtils.clearTable(connectionSource, HighwayCode.class);
                        TableUtils.clearTable(connectionSource, Explanation.class);
                        TableUtils.clearTable(connectionSource, Item.class);
                        TableUtils.clearTable(connectionSource, Question.class);
                        TableUtils.clearTable(connectionSource, Elearning.class);
                        TableUtils.clearTable(connectionSource, ElearningQuestion.class);

                        // The number pairs chain end to end: 0+60, 60+20, 80+15 and 95+5 reach
                        // 100.
                        mHelper.insertFromFile(R.raw.x8awuam, 0, 60, listener);
                        mHelper.insertFromFile(R.raw.p7izbsyq, 60, 20, listener);
                        mHelper.insertFromFile(R.raw.ghyofuvh, 80, 15, listener);
                        mHelper.insertFromFile(R.raw.e8awuam, 95, 5, listener);

                        return null;
                    });
            // Runs after the commit so pruning uses the newly loaded question ids. It sits outside
            // the transaction, so a failure here does not undo the import.
            mHelper.getStatsLogic().removeObsolete();
        }
        catch (SQLException e) {
            // Import and pruning failures are only printed, and the method returns normally.
            e.printStackTrace();
        }
    }

}
