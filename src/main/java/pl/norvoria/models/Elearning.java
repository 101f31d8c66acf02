/*
 * ORMLite entity for an e-learning entry that forms a tree through a self-referencing Parent_id
 * column. Besides the parent it stores a name, body text, an exam flag, a float progress, a weight
 * and a set of letter-named Integer columns that match those in Question. Reading a row also loads
 * its parent because of foreignAutoRefresh. The three List fields carry no @DatabaseField, so
 * ORMLite neither stores nor fills them: after a query they are null until code assigns them.
 */
package pl.norvoria.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = Elearning.TABLE_NAME)
public class Elearning {
    public final static String TABLE_NAME     = "Elearning";
    public final static String FIELD_NAME_ID         = "ID";
    public final static String FIELD_NAME_NAME       = "Name";
    public final static String FIELD_NAME_PARENT     = "Parent_id";
    public final static String FIELD_NAME_BODY       = "Body";
    public final static String FIELD_NAME_ISEXAM     = "IsExam";
    public final static String FIELD_NAME_PROGRESS   = "Progress";
    public final static String FIELD_NAME_WEIGHT     = "Weight";
    public final static String FIELD_NAME_T          = "T";
    public final static String FIELD_NAME_A          = "A";
    public final static String FIELD_NAME_B          = "B";
    public final static String FIELD_NAME_C          = "C";
    public final static String FIELD_NAME_D          = "D";
    public final static String FIELD_NAME_A1         = "A1";
    public final static String FIELD_NAME_B1         = "B1";
    public final static String FIELD_NAME_C1         = "C1";
    public final static String FIELD_NAME_D1         = "D1";
    public final static String FIELD_NAME_A2         = "A2";
    public final static String FIELD_NAME_AM         = "AM";

    /**
     * With generatedId plus allowGeneratedIdInsert, an id set before create is inserted as given,
     * while a null id lets the database generate one. This keeps ids supplied from elsewhere
     * stable, so Parent_id values and ElearningQuestion.elearning_id can point at them.
     */
    @DatabaseField(allowGeneratedIdInsert=true, columnName = FIELD_NAME_ID, index = false, generatedId = true)
    public Integer         id;

    @DatabaseField(columnName = FIELD_NAME_NAME, index = false)
    public String         name;

    /**
     * Only the parent's id is stored. foreignAutoRefresh makes ORMLite query the parent row on
     * each read, and that parent loads its own parent in turn. ORMLite stops this chain at
     * maxForeignAutoRefreshLevel, which defaults to 2, so ancestors above that level come back
     * with only their id set. A null parent leaves the column null.
     */
    @DatabaseField(columnName = FIELD_NAME_PARENT, index = false, foreign = true, foreignAutoRefresh = true)
    public Elearning parent;

    @DatabaseField(columnName = FIELD_NAME_BODY, index = false)
    public String         body;

    /**
     * Primitive boolean, so a new object starts as false.
     */
    @DatabaseField(columnName = FIELD_NAME_ISEXAM, index = false)
    public boolean        isExam;

    /**
     * Primitive float, so a new object starts at 0 until progress is assigned.
     */
    @DatabaseField(columnName = FIELD_NAME_PROGRESS, index = false)
    public float        progress;

    @DatabaseField(columnName = FIELD_NAME_WEIGHT, index = false)
    public Integer         weight;

    /**
     * The columns t through am are nullable Integer columns with the same names as those in
     * Question.
     */
    @DatabaseField(columnName = FIELD_NAME_T, index = false)
    public Integer         t;

    @DatabaseField(columnName = FIELD_NAME_A, index = false)
    public Integer         a;

    @DatabaseField(columnName = FIELD_NAME_B, index = false)
    public Integer         b;

    @DatabaseField(columnName = FIELD_NAME_C, index = false)
    public Integer         c;

    @DatabaseField(columnName = FIELD_NAME_D, index = false)
    public Integer         d;

    @DatabaseField(columnName = FIELD_NAME_A1, index = false)
    public Integer         a1;

    @DatabaseField(columnName = FIELD_NAME_B1, index = false)
    public Integer         b1;

    @DatabaseField(columnName = FIELD_NAME_C1, index = false)
    public Integer         c1;

    @DatabaseField(columnName = FIELD_NAME_D1, index = false)
    public Integer         d1;

    @DatabaseField(columnName = FIELD_NAME_A2, index = false)
    public Integer         a2;

    @DatabaseField(columnName = FIELD_NAME_AM, index = false)
    public Integer         am;

    /**
     * Not mapped by ORMLite. These hold Integer values, child Elearning entries and ElearningExam
     * records, and they stay null until assigned.
     */
    public List<Integer> questions;
    public List<Elearning> elearnings;
    public List<ElearningExam> exams;

}
