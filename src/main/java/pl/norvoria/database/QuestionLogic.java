/*
 * Reads and updates exam questions and their answer items, explanations and groups through ORMLite
 * DAOs that are created on first use from the shared DatabaseCore helper. The draw and listing
 * queries add the current user's category condition from the user logic, and many keep only rows
 * whose IsDisabled column is null. The draw methods also use answered-question data from the stats
 * logic to include or exclude questions. getRandomQuestion picks one question by the
 * CourseFilter's draw mode, type and group, then attaches its items. Most methods print errors and
 * return an empty list, null, false, 0 or an empty string; listAnsweredIds, executeRaw and listIds
 * declare SQLException instead.
 */
package pl.norvoria.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.enums.QuestionDraw;
import pl.norvoria.enums.QuestionType;
import pl.norvoria.models.CourseFilter;
import pl.norvoria.models.Explanation;
import pl.norvoria.models.Item;
import pl.norvoria.models.Question;
import pl.norvoria.models.QuestionGroup;
import pl.norvoria.models.User;

public class QuestionLogic {
    private final DatabaseCore mHelper;
    /**
     * Each DAO field starts null and is set by its getter on first use, so constructing this
     * object does no database work.
     */
    private Dao<Question, Integer> mQuestionDao = null;
    private Dao<Explanation, Integer> mExplanationDao = null;
    private Dao<Item, Integer> mItemDao = null;
    private Dao<QuestionGroup, Integer> mQuestionGroupDao = null;

    public QuestionLogic(DatabaseCore helper) {
        mHelper = helper;
    }

    private Dao<Question, Integer> getQuestionDao() throws SQLException {
        if (mQuestionDao == null) {
            mQuestionDao = mHelper.getDao(Question.class);
        }
        return mQuestionDao;
    }

    private Dao<Explanation, Integer> getExplanationDao() throws SQLException {
        if (mExplanationDao == null) {
            mExplanationDao = mHelper.getDao(Explanation.class);
        }
        return mExplanationDao;
    }

    private Dao<Item, Integer> getItemDao() throws SQLException {
        if (mItemDao == null) {
            mItemDao = mHelper.getDao(Item.class);
        }
        return mItemDao;
    }

    private Dao<QuestionGroup, Integer> getQuestionGroupDao() throws SQLException {
        if (mQuestionGroupDao == null) {
            mQuestionGroupDao = mHelper.getDao(QuestionGroup.class);
        }
        return mQuestionGroupDao;
    }

    /**
     * Merges every Explanation row for the question into one object. The last non-empty text wins,
     * and each non-null road sign and highway code is added to its list. The lists are created up
     * front, so callers get empty lists rather than null when there are no rows or the query
     * fails.
     */
    public Explanation getExplanation(int questionId) {
        Explanation explanation = new Explanation();
        explanation.highwayCodes = new ArrayList<>();
        explanation.roadSigns = new ArrayList<>();

        List<Explanation> explanations = new ArrayList<>();

        try {
            // Any exception is caught here, not only SQLException; explanations then stays empty
            // and the loop below does nothing.
            explanations = getExplanationDao().queryBuilder().where().eq("Question_id", questionId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Explanation ex : explanations) {
            if (ex.text != null && !ex.text.isEmpty()) explanation.text = ex.text;
            if (ex.roadSign != null) explanation.roadSigns.add(ex.roadSign);
            if (ex.highwayCode != null) explanation.highwayCodes.add(ex.highwayCode);
        }

        return explanation;
    }

    /**
     * Toggles the question's IsRemembered flag and returns the new state. A null or any value
     * other than 1 becomes 1 and returns true, and 1 becomes 0 and returns false. A database error
     * also returns false, so from the result alone a caller can't tell a failure from
     * un-remembering.
     */
    public boolean rememberQuestion(Integer questionId) {
        boolean update = false;

        try {
            Question question = getQuestionDao().queryForId(questionId);
            update = question.isRemembered == null || question.isRemembered != 1;
            question.isRemembered = update ? 1 : 0;
            getQuestionDao().update(question);
        } catch (SQLException e) {
            e.printStackTrace();
            update = false;
        }

        return update;
    }

    /**
     * Returns the answer items whose ID_Question column equals questionId, or an empty list if the
     * query fails.
     */
    public List<Item> getItems(Integer questionId) {
        List<Item> items = new ArrayList<>();
        try {
            items = getItemDao().queryBuilder().where().eq("ID_Question", questionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Loads one question by primary key. When getItems is true, a second query fills its items.
     */
    public Question get(Integer id, Boolean getItems) {
        Question question = null;
        try {
            question =  getQuestionDao().queryBuilder().where().idEq(id).queryForFirst();
            if (getItems) {
                question.items = getItems(question.id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return question;
    }

    /**
     * Returns questions of the given type limited to a fixed ID list chosen by category, ordered
     * by ascending ID and capped at limit. Only category B has two lists: testNumber 1 picks the
     * first, and any other value picks the second. A category that no case matches leaves ids as
     * the empty string.
     */
    public List<Question> getQuestions(Integer questionType, long limit, Integer testNumber, String category) {
        List<Question> questions = new ArrayList<>();
        String ids = "";

        // A switch on a String throws NullPointerException when category is null, before any query
        // runs.
        switch (category) {
            case "A":
                ids = "5958,6714,3331,2668,3324,3108,6715,2974,2524,3320,3127,3720,2241,3436,3684,3281,3277,3572,2698,3493,5549,5540,5527,3839,5392,3939,3769,5440,5496,5534,5555,5659";
                break;
            case "AM":
                ids = "3688,2241,3687,2524,2768,2668,2698,2200,2974,3108,3127,3277,3281,3320,3324,3331,3436,3572,3684,3720,3769,3839,5451,3802,3886,5559,5593,5657,5656,5669,5672,5676";
                break;
            case "A1":
                ids = "5958,6714,3331,2668,3324,3108,6715,2974,2524,3320,3127,3720,2241,3436,3684,3281,3277,3572,2698,3493,5540,5527,3839,3939,3769,5440,3756,5534,5641,5555,5642,5659";
                break;
            case "A2":
                ids = "5958,6714,3331,2668,3324,3108,6715,2974,2524,3320,3127,3720,2241,3436,3684,3281,3277,3572,2698,3493,5540,5527,3839,3939,3769,5638,5440,5534,5555,5659,5637,5451";
                break;
            case "B":
                if (testNumber == 1) {
                    ids = "3331,2668,3324,3287,3108,2974,2524,3320,3127,3720,2241,3436,3684,3281,3277,3297,2698,3493,11450,11416,3922,4088,2406,3958,2446,3839,4036,3898,3939,3769,11551,4068";
                } else {
                    ids = "3701,3391,3355,3244,11466,3565,3704,3575,2057,2281,2626,2220,2052,3408,3335,2176,3540,2148,2072,3545,4045,2467,3858,3897,4011,3868,3788,3873,2440,11559,4098,3900";
                }
                break;
            case "B1":
                ids = "2626,3244,3331,3335,3355,3391,3408,3540,3545,3565,3701,3704,2052,2057,2072,2148,2176,2220,2281,11466,2467,3858,3873,4011,3899,4046,4070,4073,4071,4026,3769,3922";
                break;
            case "C":
                ids = "8294,8296,3331,2668,7393,3324,3108,3368,2974,2524,3435,3320,3127,3720,2241,3684,3281,3277,2698,3493,6917,6876,7066,6875,3839,6989,7049,7033,3769,7116,11670,6879";
                break;
            case "C1":
                ids = "10951,2241,2524,3436,2668,2698,2974,3108,3127,3277,3281,3320,3324,3331,7393,3368,3435,3493,3684,3720,3769,3839,6875,6876,6879,6917,7066,6989,7033,7049,7116,11670";
                break;
            case "D":
                ids = "8085,8842,3331,9735,2668,9508,3324,9576,3108,2974,2524,3320,3127,3720,2241,3684,3281,3277,2698,3493,8337,8355,8372,8385,3839,8391,8447,8429,8481,3769,8450,8488";
                break;
            case "D1":
                ids = "8840,9576,2241,2524,3436,2668,9508,2698,8842,2974,3108,3127,3277,3281,3320,3324,3331,3493,3684,3720,3769,3839,8337,8355,8372,8385,8391,3874,8429,8447,8481,8488";
                break;
            case "T":
                ids = "10258,10837,3731,2668,3324,11020,3331,3108,2974,2524,3320,2148,11885,3127,3720,3368,3684,3281,3277,2698,9793,9822,9916,9990,9816,3839,9992,9890,9887,3769,9772,9779";
                break;
        }
        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            qb.where().eq("TypeQuestion", questionType).and().in("ID", ids);
            // With ascending ID order applied before the limit, the result is the first limit
            // matching questions by ID.
            qb.orderBy("ID", true).limit(limit);
            questions = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Loads the questions whose IDs are in the list and fills the items of each with one extra
     * query per question, so the cost grows with the list size.
     */
    public  List<Question> getQuestions(List<Integer> ids) {
        List<Question> questions = new ArrayList<>();

        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            qb.where().in("ID", ids);
            questions = qb.query();

            for (Question question : questions) {
                question.items = getItems(question.id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * Draws up to limit random questions of the type, taken from enabled questions in the user's
     * category and excluding the given IDs. It does not consult the stats and does not load items.
     */
    public List<Question> getRandomQuestionsExcept(Integer type, long limit, List<Integer> ids) {
        List<Question> questions = new ArrayList<>();

        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            // getCategorySql() is appended as raw SQL, so it must yield a valid condition on the
            // Question table.
            qb.where().eq("TypeQuestion", type).and().isNull("IsDisabled").and().notIn("ID", ids).and().raw(mHelper.getUserLogic().getCategorySql());
            // Ordering by RANDOM() before the limit returns a random subset instead of the first
            // rows by ID.
            qb.orderByRaw("RANDOM()");
            qb.limit(limit);
            questions = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * Works like getRandomQuestionsExcept, but excludes the questions that the stats logic reports
     * as answered. Its null-filter variant returns a raw SQL condition.
     */
    public List<Question> getRandomQuestions(Integer type, long limit) {
        List<Question> questions = new ArrayList<>();
        String exceptAnswered = mHelper.getStatsLogic().getAnsweredQuestions(null);

        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            Where<Question, Integer> where = qb.where();
            where.eq("TypeQuestion", type).and().isNull("IsDisabled").and().raw(mHelper.getUserLogic().getCategorySql());
            // Skipped when empty, because raw() with no text would leave an AND with nothing after
            // it.
            if (!exceptAnswered.isEmpty()) {
                where.and().raw(exceptAnswered);
            }
            qb.orderByRaw("RANDOM()");
            qb.limit(limit);
            questions = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * Returns one random question with its items for the filter's draw mode, or null when nothing
     * matches or a query fails. RANDOM draws from all enabled questions, and ALL draws from those
     * not yet answered under the filter. CORRECT and INVALID draw from questions whose latest
     * answer was right or wrong, NOTANSWERED excludes every answered ID, and any other mode steps
     * through the remembered questions. Every branch applies the category condition. SPECIALIST
     * maps to TypeQuestion 2, PRIMARY to 1, and any other type adds no condition. A null group or
     * group id means all groups.
     */
    public Question getRandomQuestion(CourseFilter filter) {
        Question question = null;

        if (filter.questionDraw == QuestionDraw.RANDOM) {
            try {
                QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
                Where<Question, Integer> where = qb.where();

                where.raw(mHelper.getUserLogic().getCategorySql());
                where.and().isNull("IsDisabled");

                if (filter.questionType == QuestionType.SPECIALIST) {
                    where.and().eq("TypeQuestion", 2);
                }
                else if (filter.questionType == QuestionType.PRIMARY) {
                    where.and().eq("TypeQuestion", 1);
                }

                if (filter.group != null && filter.group.id != null) {
                    where.and().eq("Group_id", filter.group.id);
                }

                qb.orderByRaw("RANDOM()");
                question =  qb.queryForFirst();

                if (question != null) {
                    question.items = getItems(question.id);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else if (filter.questionDraw == QuestionDraw.ALL) {
            // This overload returns a raw SQL condition string, which is empty when there is
            // nothing to exclude.
            String exceptAnswered = mHelper.getStatsLogic().getAnsweredQuestions(filter);

            try {
                QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
                Where<Question, Integer> where = qb.where();
                where.raw(mHelper.getUserLogic().getCategorySql());
                where.and().isNull("IsDisabled");

                if (!exceptAnswered.isEmpty()) {
                    where.and().raw(exceptAnswered);
                }

                if (filter.questionType == QuestionType.SPECIALIST) {
                    where.and().eq("TypeQuestion", 2);
                }
                else if (filter.questionType == QuestionType.PRIMARY) {
                    where.and().eq("TypeQuestion", 1);
                }

                if (filter.group != null && filter.group.id != null) {
                    where.and().eq("Group_id", filter.group.id);
                }

                qb.orderByRaw("RANDOM()");
                question =  qb.queryForFirst();

                // Everything has been answered: fall back to any enabled question
                if (question == null && (filter.group == null || filter.group.id == null) && filter.questionType == QuestionType.ALL) {
                    // This fallback has only the IsDisabled condition, with no category, type or
                    // group restriction.
                    question = getQuestionDao().queryBuilder().orderByRaw("RANDOM()").where().isNull("IsDisabled").queryForFirst();
                }

                if (question != null) {
                    question.items = getItems(question.id);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else if (filter.questionDraw == QuestionDraw.CORRECT || filter.questionDraw == QuestionDraw.INVALID) {
            try {
                // CORRECT maps to IsCorrect = 1 and INVALID to 0. For example, a question answered
                // wrong and then right has its latest Stats row at IsCorrect = 1, so it can be
                // drawn for CORRECT but not for INVALID.
                int isCorrect = filter.questionDraw == QuestionDraw.CORRECT ? 1 : 0;
                User user = mHelper.getUserLogic().get();
                // Without a current user, the User_id condition is dropped from both the outer
                // query and the subquery, so the stats of every user count.
                String userId = user != null ? " AND User_id = " + user.id : "";
                // Questions whose most recent answer matches the requested correctness
                GenericRawResults<String[]> results = mHelper.getStatsLogic().raw("" +
                        "SELECT Question_id FROM Stats uq " +
                        "Where Category = '" + mHelper.getUserLogic().getCategory() + "' AND IsCorrect = " + isCorrect + userId + " " +
                        "AND DateTime = (SELECT MAX(DateTime) FROM Stats WHERE Question_id = uq.Question_id" + userId + ")");

                // Raw results come back as strings, and the first column of each row is parsed as
                // a question ID. If no question's latest answer matches, ids stays empty.
                List<Integer> ids = new ArrayList<>();
                for (String[] r: results) {
                    ids.add(Integer.parseInt(r[0]));
                }

                QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
                Where<Question, Integer> where = qb.where();
                where.raw(mHelper.getUserLogic().getCategorySql());
                where.and().isNull("IsDisabled");

                if (filter.questionType == QuestionType.SPECIALIST) {
                    where.and().eq("TypeQuestion", 2);
                }
                else if (filter.questionType == QuestionType.PRIMARY) {
                    where.and().eq("TypeQuestion", 1);
                }

                if (filter.group != null && filter.group.id != null) {
                    where.and().eq("Group_id", filter.group.id);
                }

                where.and().in("ID", ids);
                // The stats ID list is applied after the same category, enabled, type and group
                // conditions that the other modes use.
                qb.orderByRaw("RANDOM()");
                question =  qb.queryForFirst();

                if (question != null) {
                    question.items = getItems(question.id);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (filter.questionDraw == QuestionDraw.NOTANSWERED) {
            // This overload returns a list of IDs rather than a SQL condition, and it is called
            // without the filter.
            List<Integer> ids = mHelper.getStatsLogic().getAnsweredQuestions();

            try {
                QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
                Where<Question, Integer> where = qb.where();
                where.raw(mHelper.getUserLogic().getCategorySql());
                where.and().isNull("IsDisabled");

                // notIn is added only for a non-empty list, so with no answers the draw covers
                // every enabled question.
                if (!ids.isEmpty()) {
                    where.and().notIn("ID", ids);
                }

                if (filter.questionType == QuestionType.SPECIALIST) {
                    where.and().eq("TypeQuestion", 2);
                }
                else if (filter.questionType == QuestionType.PRIMARY) {
                    where.and().eq("TypeQuestion", 1);
                }

                if (filter.group != null && filter.group.id != null) {
                    where.and().eq("Group_id", filter.group.id);
                }

                qb.orderByRaw("RANDOM()");
                question =  qb.queryForFirst();

                if (question != null) {
                    question.items = getItems(question.id);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Remembered questions, cycled by filter index, least recently answered first
            try {
                // The count query and the selection query share the category, IsRemembered, type
                // and group conditions, so the offset computed below stays within the selection's
                // rows. Neither query checks IsDisabled.
                String countQuery = "SELECT COUNT(ID) FROM Question WHERE " + mHelper.getUserLogic().getCategorySql() + " AND IsRemembered = 1 ";
                // The LEFT JOIN keeps remembered questions that have no Stats rows; their
                // MAX(s.DateTime) is NULL. GROUP BY q.ID yields one row per question, which
                // matches the count.
                String query = "SELECT q.ID, MAX(s.DateTime) FROM Question q " +
                        "LEFT JOIN Stats s ON s.Question_id = q.ID " +
                        "WHERE " + mHelper.getUserLogic().getCategorySql() + " AND q.IsRemembered = 1 ";

                if (filter.questionType == QuestionType.SPECIALIST) {
                    query += "AND q.TypeQuestion = 2 ";
                    countQuery += "AND TypeQuestion = 2 ";
                }
                else if (filter.questionType == QuestionType.PRIMARY) {
                    query += "AND q.TypeQuestion = 1 ";
                    countQuery += "AND TypeQuestion = 1 ";
                }

                if (filter.group != null && filter.group.id != null) {
                    query += "AND q.Group_id = " + filter.group.id + " ";
                    countQuery += "AND Group_id = " + filter.group.id + " ";
                }

                // queryRaw returns strings, and COUNT yields exactly one row, so result[0] holds
                // the count.
                String[] result = getQuestionDao().queryRaw(countQuery).getFirstResult();
                int count = Integer.parseInt(result[0]);

                // With a count of 0 the modulo below would divide by zero, so no query runs and
                // null is returned.
                if (count > 0) {
                    // The filter index wraps around the remembered questions. With 3 of them,
                    // index 4 gives OFFSET 1, the second least recently answered question.
                    query += "GROUP BY q.ID ORDER BY MAX(s.DateTime) ASC LIMIT 1 OFFSET " + (filter.index % count);

                    String[] qResult = getQuestionDao().queryRaw(query).getFirstResult();

                    if (qResult != null) {
                        // Reloads the full question and its items by the ID in the first column.
                        question = get(Integer.parseInt(qResult[0]), true);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return question;
    }

    /**
     * Returns every group that has a Parent_id, preceded by an extra entry with a null id. The
     * filter checks treat a null group id as no group restriction. The entry is added even when
     * the query fails, so the list always has at least one element.
     */
    public List<QuestionGroup> getQuestionsGroups() {
        List<QuestionGroup> groups = new ArrayList<>();

        try {
            groups = getQuestionGroupDao().queryBuilder().where().isNotNull("Parent_id").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        QuestionGroup defaultGroup = new QuestionGroup();
        defaultGroup.id = null;
        defaultGroup.name = "Wszystkie";

        groups.add(0, defaultGroup);

        return groups;
    }

    /**
     * Returns the name of the group with the given id, or an empty string if the query throws
     * SQLException.
     */
    public String getQuestionGroup(Integer groupId) {
        String name = "";

        try {
            name = (getQuestionGroupDao().queryBuilder().where().idEq(groupId).queryForFirst()).name;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Returns the IDs of enabled questions in the current category, narrowed by the filter's type
     * and group when a filter is given. It does not read Stats.
     */
    public List<Integer> listAnsweredIds(CourseFilter filter) throws SQLException {
        QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
        Where<Question, Integer> where = qb.where();
        where.raw(mHelper.getUserLogic().getCategorySql());
        where.and().isNull("IsDisabled");

        if (filter != null) {
            if (filter.questionType == QuestionType.SPECIALIST) {
                where.and().eq("TypeQuestion", 2);
            }
            else if (filter.questionType == QuestionType.PRIMARY) {
                where.and().eq("TypeQuestion", 1);
            }

            if (filter.group != null && filter.group.id != null) {
                where.and().eq("Group_id", filter.group.id);
            }
        }

        List<Question> questions = qb.query();
        List<Integer> ids = new ArrayList<>();

        for (Question question: questions) {
            ids.add(question.id);
        }

        return ids;

    }

    /**
     * Runs the statement through the Question DAO with no arguments. Any SQL is accepted, and
     * failures propagate to the caller.
     */
    public void executeRaw(String sql) throws SQLException {
        getQuestionDao().executeRawNoArgs(sql);
    }

    /**
     * Maps each row of a raw select to an integer question ID. It covers every category and
     * includes disabled questions.
     */
    public List<Integer> listIds() throws SQLException {
        return getQuestionDao().queryRaw("SELECT ID FROM Question", (columnNames, resultValues) -> Integer.parseInt(resultValues[0])).getResults();
    }

    /**
     * Returns distinct media file names, one column per row, for questions whose column named by
     * category equals 1. TypeField 2 appends '.jpg' and 3 appends '.mp4', so Media "x" with
     * TypeField 2 gives "x.jpg". category is concatenated into the SQL as a column name. Returns
     * null on failure.
     */
    public List<String[]> listMedia(String category) {
        try {
            return getQuestionDao().queryBuilder()
                    .selectRaw("Media || CASE TypeField WHEN 2 THEN '.jpg' ELSE '.mp4' END Media")
                    .distinct().where().isNotNull("Media").and().in("TypeField", 2, 3).and().raw(category  +" = 1").queryRaw().getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Counts distinct Media values among TypeField 3 rows across every category. It returns 0 on
     * failure, which a caller can't tell from there being no videos.
     */
    public long countVideos() {
        try {
            QueryBuilder<Question, Integer> qb = getQuestionDao().queryBuilder();
            qb.where().isNotNull("Media").and().eq("TypeField", 3);
            return qb.countOf("DISTINCT(Media)");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns questions in the current category that have a Media value and TypeField 2 or 3,
     * including disabled ones, or null on failure.
     */
    public List<Question> listQuestionsWithMedia() {
        try {
            return getQuestionDao().queryBuilder().where().isNotNull("Media").and().in("TypeField", 2, 3).and().raw(mHelper.getUserLogic().getCategorySql()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes the question's fields back to its row by id; errors are only printed.
     */
    public void update(Question question) {
        try {
            getQuestionDao().update(question);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears IsDisabled on every row in every category, which makes all questions match the draw
     * queries that require IsDisabled to be null.
     */
    public void enableAll() {
        try {
            getQuestionDao().executeRawNoArgs("Update Question Set IsDisabled = null");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
