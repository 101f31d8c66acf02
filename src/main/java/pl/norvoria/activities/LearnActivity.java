/*
 * Practice screen that shows one question at a time, picked by a CourseFilter, and records the
 * first answer to each in the statistics. getRandomQuestion resets the answer state and runs
 * LearnTask with the filter. onTaskCompleted receives the question, or null when none matches, and
 * fills AnswerLayout and MediaLayout or shows the empty view. A tap in AnswerLayout calls
 * validateAnswer, which marks the answer, shows a toast and writes stats once per question.
 * filter_OnClick toggles the filter panel, and when the panel closes it copies the spinner choices
 * into the filter and reloads if any changed.
 */
package pl.norvoria.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.norvoria.R;
import pl.norvoria.adapters.CustomArrayAdapter;
import pl.norvoria.controls.AnswerLayout;
import pl.norvoria.controls.MediaLayout;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.QuestionDraw;
import pl.norvoria.enums.QuestionType;
import pl.norvoria.interfaces.OnLearnTaskCompleted;
import pl.norvoria.models.CourseFilter;
import pl.norvoria.models.Question;
import pl.norvoria.models.QuestionGroup;
import pl.norvoria.models.Stats;
import pl.norvoria.tasks.LearnTask;
import pl.norvoria.utils.Util;

public class LearnActivity extends UtilActivity implements OnLearnTaskCompleted {

    private MediaLayout mMediaLayout;
    private Spinner mFilterQuestionType;
    private Spinner mFilterQuestionDraw;
    private Spinner mFilterQuestionGroup;
    private LinearLayout mLearnView;
    private LinearLayout mEmptyView;
    private TextView mTxtQuestionName;
    private Activity mActivity;

    private CourseFilter mFilter;
    private Question mQuestion;
    private AnswerLayout mAnswerLayout;
    /**
     * Index into mQuestion.items of the chosen answer; -1 means nothing has been chosen yet.
     */
    private Integer mAnswerIndex = -1;
    /**
     * Set after the first answer to a question, so stats are written and the filter index is
     * lowered only once per question.
     */
    private boolean mIsAnswered;
    /**
     * True when the last query returned no question, so closing the filter panel restores the
     * empty view instead of the question view.
     */
    private boolean mIsEmpty;

    @Override protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_learn );

        mFilter = new CourseFilter();
        initializeCourse();
    }

    @Override
    public void onResume() {

        super.onResume();

        if ( mMediaLayout != null ) {
            mMediaLayout.onResume();
        }
    }

    /**
     * The stats dialog reads mQuestion when it opens, so it describes the question on screen. The
     * question type label has one text for typeQuestion 1 and another for any other value. Each
     * recorded answer becomes a smile or frown icon, and all icons share one LayoutParams. With no
     * stats, a grey message is shown instead. getRandomQuestion starts before the spinners are
     * filled. The filter uses its current values, and spinner choices reach it only when the
     * filter panel closes.
     */
    protected void initializeCourse() {

        mActivity = this;
        mTxtQuestionName = findViewById( R.id.txtQuestionName );
        mEmptyView = findViewById( R.id.emptyView );
        mLearnView = findViewById( R.id.learnView );
        mAnswerLayout = new AnswerLayout( this, answerNumber -> {
            mAnswerIndex = answerNumber;
            validateAnswer();
        });
        mAnswerLayout.setImmediatelyAnswer();
        mMediaLayout = new MediaLayout( this );
        mMediaLayout.showRemember( true );
        mMediaLayout.onStatsClick(() -> {

            AlertDialog.Builder builder = new AlertDialog.Builder( mActivity )
                    .setTitle( "Statystyki" )
                    .setPositiveButton( "OK", null );

            FrameLayout frameLayout = new FrameLayout( mActivity );
            builder.setView( frameLayout );

            AlertDialog dialog = builder.create();

            // Inflated into the FrameLayout already set as the dialog's view, so the returned view
            // is that frame with the layout inside it.
            View statisticsView = dialog.getLayoutInflater().inflate( R.layout.partial_question_statistics, frameLayout );
            ((TextView) statisticsView.findViewById( R.id.txtQuestionType )).setText( mQuestion.typeQuestion == 1 ? "podstawowe" : "specjalistyczne" );

            LinearLayout questionAnswers = statisticsView.findViewById( R.id.questionAnswers );
            List<Stats> statistics = DatabaseHelper.getStatsLogic( getApplicationContext() ).getQuestionStats( mQuestion.id );
            if ( statistics.size() > 0 ) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                params.height = Util.getPx( mActivity, 16 );
                params.width = Util.getPx( mActivity, 16 );
                params.setMargins( 10, 0, 10, 0 );

                ImageView imageView;
                for ( Stats stat : statistics ) {

                    imageView = new ImageView(mActivity);
                    imageView.setImageDrawable( mActivity.getResources().getDrawable( stat.isCorrect == 1 ? R.drawable.ic_smile : R.drawable.ic_frown ) );
                    imageView.setLayoutParams( params );
                    questionAnswers.addView( imageView );
                }
            } else {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
                params.setMargins( 10, 0, 0, 0);

                TextView textView = new TextView( mActivity );
                textView.setText( "na to pytanie nie została udzielona odpowiedź" );
                textView.setTextColor( Util.getColor( mActivity, R.color.color_grey ) );
                textView.setTypeface( null, Typeface.BOLD );
                textView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 15 );
                textView.setLayoutParams( params );
                questionAnswers.addView( textView );
            }

            ((TextView) statisticsView.findViewById( R.id.txtQuestionGroup)).setText( DatabaseHelper.getQuestionLogic( getApplicationContext() ).getQuestionGroup( mQuestion.group_id ) );

            dialog.show();
        });

        getRandomQuestion();

        mFilterQuestionType = findViewById( R.id.learn_spinner_type );
        mFilterQuestionDraw = findViewById( R.id.learn_spinner_draw );
        mFilterQuestionGroup = findViewById( R.id.learn_spinner_group );

        ArrayAdapter<QuestionType> adapterType = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, QuestionType.values() );
        adapterType.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        mFilterQuestionType.setAdapter( adapterType );

        ArrayAdapter<QuestionDraw> adapterDraw = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, QuestionDraw.values() );
        adapterDraw.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        mFilterQuestionDraw.setAdapter( adapterDraw );

        CustomArrayAdapter<QuestionGroup> adapterGroup = new CustomArrayAdapter<>( this, R.layout.spinner_multiline, DatabaseHelper.getQuestionLogic( this.getApplicationContext() ).getQuestionsGroups() );
        adapterGroup.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        mFilterQuestionGroup.setAdapter( adapterGroup );
    }

    /**
     * Clears the previous answer before the task runs, so a stale index or answered flag can't
     * carry over into the next question. The loader shown here is hidden again in onTaskCompleted.
     */
    private void getRandomQuestion() {

        mAnswerIndex = -1;
        mIsAnswered = false;

        loader.show();
        final LearnTask task = new LearnTask( getApplicationContext(), this );
        task.execute( mFilter );
    }

    @SuppressLint("SetTextI18n")
    @Override public void onTaskCompleted( final Question question ) {

        mQuestion = question;
        try {

            if ( question != null ) {

                mIsEmpty = false;

                // Raised for each loaded question and lowered on the first answer, so answered
                // questions leave the index unchanged and only skipped ones advance it. For
                // example, three questions loaded and two answered give index 1.
                mFilter.index++;
                mLearnView.setVisibility( View.VISIBLE );
                mEmptyView.setVisibility( View.GONE );

                mTxtQuestionName.setText( mQuestion.name );
                mAnswerLayout.initAnswers( mQuestion, false, -1 );
                mMediaLayout.initMedia( mQuestion, false );

            } else {

                mIsEmpty = true;
                mLearnView.setVisibility( View.GONE );
                mEmptyView.setVisibility( View.VISIBLE );
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        loader.hide();
    }

    public void btnExplanation_OnClick( final View view ) {
        // Needs a loaded question, since it reads mQuestion.id.
        Util.showExplanation( this, mQuestion.id );
    }

    public void btnNext_OnClick( final View view ) {
        getRandomQuestion();
    }

    /**
     * setCorrect runs even when nothing was chosen, and the toast then reports a wrong answer. An
     * answer counts as correct when its value parses to 0: a value of 1 counts as wrong, and a
     * non-numeric value throws NumberFormatException. Later taps on the same question still show a
     * toast but record nothing and leave the index alone.
     */
    public void validateAnswer() {

        this.mAnswerLayout.setCorrect( mQuestion, mAnswerIndex );

        String toast = "Niestety, ale odpowiedź nie jest poprawna";
        if ( mAnswerIndex != -1 ) {

            boolean isCorrect = false;
            if ( Integer.parseInt( mQuestion.items.get( mAnswerIndex ).value ) == 0 ) {

                isCorrect = true;
                toast = "Gratulacje! Poprawna odpowiedź";
            }

            if ( !mIsAnswered ) {

                DatabaseHelper.getStatsLogic( getApplicationContext() )
                        .createStats( isCorrect, mQuestion.id, mQuestion.items.get( mAnswerIndex ).id );

                mFilter.index--;
            }

            mIsAnswered = true;
        }

        Toast.makeText( getApplicationContext(), toast, Toast.LENGTH_SHORT ).show();
    }

    /**
     * Opening the panel hides both content views. Closing it restores the one that matches
     * mIsEmpty, copies the spinner selections into the filter, and reloads only if one of them
     * changed. The check compares references, which works because each spinner returns the same
     * object for the same choice: enum constants, or the group objects held by the adapter.
     */
    public void filter_OnClick( final View view ) {

        View filterLayout = findViewById( R.id.filterLayout );
        TextView filterButton = findViewById( R.id.btnFilter );
        if ( filterLayout.getVisibility() == View.GONE ) {

            mLearnView.setVisibility( View.GONE );
            mEmptyView.setVisibility( View.GONE );
            filterLayout.setVisibility( View.VISIBLE );
            filterLayout.bringToFront();

            filterButton.setText( "Ukryj filtry" );

        } else {

            final QuestionType previousType = mFilter.questionType;
            final QuestionDraw previousDraw = mFilter.questionDraw;
            final QuestionGroup previousGroup = mFilter.group;

            if ( mIsEmpty ) {
                mEmptyView.setVisibility( View.VISIBLE );
            } else {
                mLearnView.setVisibility( View.VISIBLE );
            }

            mFilter.questionType = ( QuestionType ) mFilterQuestionType.getSelectedItem();
            mFilter.questionDraw = ( QuestionDraw ) mFilterQuestionDraw.getSelectedItem();
            mFilter.group = ( QuestionGroup ) mFilterQuestionGroup.getSelectedItem();

            filterLayout.setVisibility( View.GONE );
            filterButton.setText( "Filtry" );

            if ( previousType != mFilter.questionType || previousDraw != mFilter.questionDraw || previousGroup != mFilter.group ) {

                // Starting again from 0 makes the changed filter begin afresh.
                mFilter.index = 0;
                getRandomQuestion();
            }
        }
    }
}
