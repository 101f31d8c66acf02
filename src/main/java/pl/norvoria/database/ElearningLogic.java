/*
 * Builds the e-learning lesson tree for the current user's licence category and walks it to find
 * neighbouring lessons, then records and loads exam data. Category filtering works through a
 * column named after the category, which `getElearningCategoryField` picks from the user's
 * category. `getElearningMenu` produces the two-level, weight-ordered tree that
 * `getCurrentElearning` steps through. The three DAOs are fetched lazily from the shared
 * `DatabaseCore` and cached in fields. Every public method catches its own exceptions, prints
 * them, and returns whatever it had built so far.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.norvoria.models.Elearning;
import pl.norvoria.models.ElearningExam;
import pl.norvoria.models.ElearningQuestion;

public class ElearningLogic {

    /**
     * Cached on first use by the matching getter; each getter asks `mHelper` only while its field
     * is still null.
     */
    private Dao<Elearning, Integer> mElearningDao = null;
    private Dao<ElearningExam, Integer> mElearningExamDao = null;
    private Dao<ElearningQuestion, Integer> mElearningQuestionDao = null;

    private final DatabaseCore mHelper;

    public ElearningLogic(DatabaseCore helper)
    {
        mHelper = helper;
    }

    private Dao<Elearning, Integer> getElearningDao() throws SQLException
    {
        if(mElearningDao == null)
            mElearningDao = mHelper.getDao(Elearning.class);
        return mElearningDao;
    }

    private Dao<ElearningExam, Integer> getElearningExamDao() throws SQLException
    {
        if(mElearningExamDao == null)
            mElearningExamDao = mHelper.getDao(ElearningExam.class);
        return mElearningExamDao;
    }

    private Dao<ElearningQuestion, Integer> getElearningQuestionDao() throws SQLException
    {
        if(mElearningQuestionDao == null)
            mElearningQuestionDao = mHelper.getDao(ElearningQuestion.class);
        return mElearningQuestionDao;
    }

    /**
     * The returned string is used directly as a column name in `eq(licenseCategory, 1)`, so each
     * accepted category must exist as a column on the `Elearning` table. Any unlisted category,
     * for example "BE", falls back to the "B" column.
     */
    private String getElearningCategoryField()
    {
        String licenseCategory;

        switch(mHelper.getUserLogic().getCategory())
        {
            case "A1": licenseCategory = "A1"; break;
            case "A2": licenseCategory = "A2"; break;
            case "A": licenseCategory = "A"; break;
            case "AM": licenseCategory = "AM"; break;
            case "B1": licenseCategory = "B1"; break;
            case "B": licenseCategory = "B"; break;
            case "C1": licenseCategory = "C1"; break;
            case "C": licenseCategory = "C"; break;
            case "D1": licenseCategory = "D1"; break;
            case "D": licenseCategory = "D"; break;
            case "T": licenseCategory = "T"; break;
            default: licenseCategory = "B"; break;
        }

        return licenseCategory;
    }

    /**
     * Builds a two-level tree. Roots have a null `Parent_id`, and each root's `elearnings` holds
     * its direct children. Both levels keep only rows whose category column equals 1 and are
     * sorted by ascending `Weight`. If the first query throws, null is returned. A later failure
     * returns the roots, with only some of them holding their children.
     */
    public List<Elearning> getElearningMenu() {
        List<Elearning> listElearning = null;
        try {
            String licenseCategory = getElearningCategoryField();

            QueryBuilder<Elearning, Integer> elearningQueryBuilder = getElearningDao().queryBuilder();
            elearningQueryBuilder.where()
                    .isNull("Parent_id").and().eq(licenseCategory, 1);
            elearningQueryBuilder.orderBy("Weight", true);
            listElearning = elearningQueryBuilder.query();
            for (Elearning elearning : listElearning) {

                // One child query runs per root. A root with no matching children gets an empty
                // list, which `getCurrentElearning` relies on when it calls `get(0)` or reads the
                // last element.
                QueryBuilder<Elearning, Integer> elearningElearningQueryBuilder = getElearningDao().queryBuilder();
                elearningElearningQueryBuilder.where()
                        .isNotNull("Parent_id").and().eq("Parent_id", elearning.id).and().eq(licenseCategory, 1);
                elearningElearningQueryBuilder.orderBy("Weight", true);
                elearning.elearnings = elearningElearningQueryBuilder.query();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return listElearning;
    }

    // Returns {target elearning id, has previous (0/1), has next (0/1)}
    public int[] getCurrentElearning(Integer idPosition, Boolean isDown) {
        // Defaults mean "nothing found, both directions open". idPosition may be a root id or a
        // child id; isDown true steps forward and false steps back. An index failure, such as
        // stepping back from the first root, is caught and returns what was set so far, with
        // result[0] still 0 if no target was reached.
        int[] result = {0, 1, 1};
        try {
            int indexElearningPar = 0;

            List<Elearning> menu = getElearningMenu();
            int menuSize = menu.size();
            for (Elearning elearningPar : menu) {
                // The inner `break` only leaves the child loop, so this check stops the outer loop
                // once a target id has been found.
                if(result[0] > 0){ break; }
                if(elearningPar.id.intValue() == idPosition.intValue()) {
                    Elearning elearningChild;
                    // Only the has-previous flag is set on a root match, so has-next stays 1 even
                    // when the root is the last one.
                    if(indexElearningPar == 0) { result[1] = 0; }
                    if(isDown) {
                        // Moving down from a root enters its first child, while moving up leaves
                        // to the last child of the previous root.
                        elearningChild = elearningPar.elearnings.get(0);
                    } else {
                        Elearning elearningLastParent = menu.get(indexElearningPar - 1);
                        elearningChild = elearningLastParent.elearnings.get(elearningLastParent.elearnings.size() - 1);
                    }
                    result[0] = elearningChild.id;
                    break;
                }

                int index = 0;
                for (Elearning child : elearningPar.elearnings) {
                    if(child.id.intValue() == idPosition.intValue()) {
                        if(isDown) {
                            int endIndexList = elearningPar.elearnings.size() - 1;
                            int indexNewParent;
                            // When the current child is the last of its root, the target is the
                            // first child of the next root. The index and list end are reset so
                            // the has-next check below measures against that root.
                            if(endIndexList == index) {
                                indexNewParent = indexElearningPar + 1;
                                result[0] = menu.get(indexNewParent).elearnings.get(0).id;
                                index = 0;
                                endIndexList = menu.get(indexNewParent).elearnings.size() - 1;
                            } else {
                                index++;
                                result[0] = elearningPar.elearnings.get(index).id;
                                indexNewParent = indexElearningPar;
                            }
                            // Has-next is cleared only when the target is the last child of the
                            // last root. Example: with two roots where root 1 has one child,
                            // stepping down from the last child of root 0 gives child 0 of root 1,
                            // with `indexNewParent` 1, `index` 0 and `endIndexList` 0.
                            if(menuSize - 1 == indexNewParent && index == endIndexList) {
                                result[2] = 0;
                            }
                        } else {
                            if(index == 0) {
                                Elearning elearningLastParent = menu.get(indexElearningPar - 1);
                                result[0] = elearningLastParent.elearnings.get(elearningLastParent.elearnings.size() - 1).id;
                                // The target's place: the last child of the previous root.
                                indexElearningPar--;
                                index = elearningLastParent.elearnings.size() - 1;
                            } else {
                                index--;
                                result[0] = elearningPar.elearnings.get(index).id;
                            }
                            // Example: from child 1 of root 0, or from child 0 of root 1 when root
                            // 0 has one child, the target is child 0 of root 0, so has-previous is
                            // cleared.
                            if(indexElearningPar == 0 && index == 0) {
                                result[1] = 0;
                            }
                        }
                        break;
                    }
                    // Tracks the child's position because the enhanced for loop gives no index.
                    index++;
                }
                // Runs after a child match as well, so the outer loop's next pass exits through
                // the `result[0] > 0` check.
                indexElearningPar++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Stores one exam attempt. Milliseconds are zeroed, so the stored date has whole-second
     * precision.
     */
    public void saveExamResult(boolean isPassed, int elearningId) {
        ElearningExam elearningExam = new ElearningExam();

        // A new `Elearning` with only `id` set is enough for the foreign reference, since the exam
        // row stores the referenced id. No lesson row is read or written here.
        Elearning elearning = new Elearning();
        elearning.id = elearningId;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.MILLISECOND, 0);

        elearningExam.date = cal.getTime();
        elearningExam.isPassed = isPassed;
        elearningExam.elearning = elearning;
        try {
            getElearningExamDao().create(elearningExam);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first element is the requested lesson. A null id selects the first root row, with no
     * category filter. When that lesson is a root, its category-filtered children follow it in
     * ascending `Weight` order. A child lesson comes back alone.
     */
    public List<Elearning> get(Integer idElearning) {
        List<Elearning> elearnings = new ArrayList<>();
        try {
            QueryBuilder<Elearning, Integer> elearningQueryBuilder = getElearningDao().queryBuilder();
            if(idElearning == null) {
                elearningQueryBuilder.where().isNull("Parent_id");
            } else {
                elearningQueryBuilder.where().eq("ID", idElearning);
            }
            Elearning elearning = elearningQueryBuilder.queryForFirst();
            elearnings.add(elearning);

            if(elearning.parent == null) {
                String licenseCategory = getElearningCategoryField();

                QueryBuilder<Elearning, Integer> elearningSauniBuilder = getElearningDao().queryBuilder();
                elearningSauniBuilder.where().eq("Parent_id", elearning.id).and()
                        .eq(licenseCategory, 1);
                elearningSauniBuilder.orderBy("Weight", true);
                List<Elearning> childs = elearningSauniBuilder.query();
                elearnings.addAll(childs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return elearnings;
    }

    /**
     * Fills `exams` and `questions` on the object passed in and returns nothing, so callers read
     * the results from that object. `questions` holds only question ids, in query order, not the
     * question rows.
     */
    public void getExam(Elearning elearning) {
        try {
            List<ElearningExam> elearningExams = getElearningExamDao().queryBuilder().where().eq("Elearning_id", elearning.id).query();
            elearning.exams = elearningExams;

            List<ElearningQuestion> elearningQuestions = getElearningQuestionDao().queryBuilder().where().eq("Elearning_id", elearning.id).query();
            List<Integer> list = new ArrayList<>();
            for (ElearningQuestion questionElearning : elearningQuestions) {
                list.add(questionElearning.question_id);
            }
            elearning.questions = list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
