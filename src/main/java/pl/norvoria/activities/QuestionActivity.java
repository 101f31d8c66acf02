/*
 * Displays one question, chosen by an ID string in the launching intent's extras, by passing the
 * stored question to an answer layout and a media layout. The question's id is kept in mId so the
 * explanation button can open the matching explanation.
 */
package pl.norvoria.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pl.norvoria.R;
import pl.norvoria.controls.AnswerLayout;
import pl.norvoria.controls.MediaLayout;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserInfo;
import pl.norvoria.models.Question;
import pl.norvoria.utils.Util;

public class QuestionActivity extends UtilActivity {
    /**
     * Stays 0 until initializeQuestion runs, and the explanation button uses whatever value it
     * holds.
     */
    private int mId;
    private AnswerLayout mAnswerLayout;
    private MediaLayout mMediaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        Bundle bundle = getIntent().getExtras();

        mAnswerLayout = new AnswerLayout(this, null);
        mMediaLayout = new MediaLayout(this);
        // The remember option is shown only for users whose info is LOGGED_FULL.
        mMediaLayout.showRemember(getUserInfo() == UserInfo.LOGGED_FULL);

        if (bundle != null) {
            // A missing extras bundle or ID key skips loading. A non-numeric ID, or any exception
            // raised while loading, is caught and ignored, so the screen is left without question
            // content.
            try {
                if (bundle.containsKey("ID")) {
                    initializeQuestion(Integer.parseInt(bundle.getString("ID")));
                }
            } catch (Exception ex) {}
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume so the media layout can restore its own state.
        mMediaLayout.onResume();
    }

    public void btnExplanation_OnClick(View v) {
        Util.showExplanation(this, mId);
    }

    protected void initializeQuestion(int id) {
        mId = id;
        // The question is read from the database and then handed to both layouts, so the name,
        // answers and media all come from the same record.
        Question question = DatabaseHelper.getQuestionLogic(getApplicationContext()).get(mId, true);
        ((TextView)findViewById(R.id.txtQuestionName)).setText(question.name);
        mAnswerLayout.initAnswers(question, true, -1);
        mMediaLayout.initMedia(question, false);
    }
}
