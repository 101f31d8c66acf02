/*
 * Runs a timed 32-question test, then scores it and shows a results grid from which each question
 * can be reviewed. onCreateView shows the loader, binds the controls, starts TestTask to fetch the
 * questions and starts the 25-minute overall countdown; TestTask calls back into onInitCompleted,
 * which opens question 0. Each question runs its own CountDownTimer: a reading phase and then an
 * answering phase for the first 20 questions, one 50-second phase for the rest. changeQuestion,
 * reached from the timer or the next button, records the chosen answer and advances. After the
 * last question, finishTest scores out of 74, stores statistics and switches to review mode, where
 * mIsFinished makes the questions read-only.
 */
package pl.norvoria.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.norvoria.R;
import pl.norvoria.controls.AnswerLayout;
import pl.norvoria.controls.MediaLayout;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.interfaces.ITest;
import pl.norvoria.interfaces.OnTestTaskCompleted;
import pl.norvoria.models.Question;
import pl.norvoria.tasks.TestTask;
import pl.norvoria.utils.DataHolder;
import pl.norvoria.utils.Loader;
import pl.norvoria.utils.Util;

/**
 * Fragment responsible for test.
 */
public class TestFragment extends Fragment implements
        OnTestTaskCompleted {
    // Category of the test.
    private String testCategory;
    // Question set number.
    private Integer mTestDone;
    // List of questions.
    private List<Question> mQuestions;
    // List of questions answers.
    private List<Integer> mQuestionsAnswers;
    // Index of the selected answer.
    private Integer mBtnAnswerIndex;
    // Current question index.
    private Integer mCurrentIndex;
    // General time countdown.
    private CountDownTimer mCountdown;
    // Time countdown for reading/answering questions.
    private CountDownTimer mCountdownQuestion;
    // Question number panel label.
    private TextView mTxtQuestionIndex;
    // Question text label.
    private TextView mTxtQuestionName;
    // General countdown label.
    private TextView mTxtCountdown;
    // Question time label.
    private TextView mTimeleftQText;
    // User ends question set and cannot respond anymore.
    private Boolean mIsFinished;
    // User is now reading the question.
    private Boolean mIsReadingQuestion;
    // User enters the second group of questions.
    private Boolean mIsSecondGroup;
    // View going to the previous question.
    private LinearLayout mBtnPrevious;
    // View ending the quiz.
    private Button mBtnResults;
    // View starting a new test.
    private TextView mTxtNewTest;
    // View going to the next question.
    private LinearLayout mBtnNext;
    // Text in layout responsible for going to the next question.
    private TextView mBtnNextText;
    // Layout holding progress bar.
    private RelativeLayout mLayoutProgress;
    // Panel holding specific test controls.
    private LinearLayout mPanelTest;
    // Progress bar.
    private ProgressBar mProgressBar;
    /**
     * The hosting activity cast to ITest in onAttach; it stays null if the cast fails, and both
     * finishTest and review mode call it.
     */
    private ITest mCallback;
    /**
     * Renders the answer choices and reports the picked index into mBtnAnswerIndex.
     */
    private AnswerLayout mAnswerLayout;
    /**
     * Media area whose callbacks end the reading phase, restart the question countdown and toggle
     * the remember flag.
     */
    private MediaLayout mMediaLayout;
    /**
     * The app's own loading overlay from pl.norvoria.utils, shown until the questions arrive.
     */
    private Loader mLoader;
    // Hosting activity.
    private Activity mActivity;
    // Application context.
    private Context mContext;

    /**
     * Intent extra keys read in initializeQuestions. An absent EXTRA_TEST_DONE gives -1, which
     * enables the remember option in review and skips the FreeTests update.
     */
    public final static String EXTRA_TEST_DONE = " pl.norvoria.extras.EXTRA_TEST_DONE";
    public final static String EXTRA_TEST_CATEGORY = " pl.norvoria.extras.EXTRA_TEST_CATEGORY";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_test, container, false);

        // mContext, the application context, is what the database helpers receive in finishTest.
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();

        mLoader = new Loader(mActivity);

        // Must run after mActivity and mLoader are set, because initializeTest shows the loader
        // and reads the activity's intent.
        initializeTest(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mCallback = (ITest) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigns only below API 23; on other versions only the Context overload sets mCallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {
                mCallback = (ITest) activity;
            } catch (ClassCastException e) {
            }
        }
    }


    /**
     * Callback called when getting questions is completed.
     *
     * @param questions List of questions for test
     */
    @Override
    public void onInitCompleted(List<Question> questions) {
        // Replaces the empty list set in initializeQuestions. The overall countdown has been
        // running since onCreateView, while the first question's countdown starts here through
        // initQuestion.
        mQuestions = questions;

        mCurrentIndex = 0;
        initQuestion();

        mLoader.hide();
    }

    /**
     * Stops all countdown timers.
     */
    public void closeTest() {
        // Either timer may still be null if the test never got far enough to create it.
        if (mCountdownQuestion != null) {
            mCountdownQuestion.cancel();
        }

        if (mCountdown != null) {
            mCountdown.cancel();
        }
    }

    /**
     * Method initializes the test and resets its fields.
     * */
    private void initializeTest(View view) {
        // False means test mode; it becomes true only at the end of the first finishTest.
        mIsFinished = false;
        mBtnAnswerIndex = -1;

        // The loader stays visible until onInitCompleted hides it. Controls are bound before
        // TestTask starts, so onInitCompleted finds them ready.
        mLoader.show();

        initializeControls(view);

        initializeQuestions();

        initializeCountdown();

        initializeOnClick(view);
    }

    /**
     * Method initializes all controls used in this test.
     * */
    private void initializeControls(View view) {
        mTxtQuestionName = view.findViewById(R.id.txtQuestionName);
        mTxtCountdown = view.findViewById(R.id.txtCountdown);
        mTxtQuestionIndex = view.findViewById(R.id.txtQuestionIndex);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTimeleftQText = view.findViewById(R.id.timeleftQText);
        mBtnPrevious = view.findViewById(R.id.btnPrevious);
        mBtnResults = view.findViewById(R.id.btnResults);
        mTxtNewTest = view.findViewById(R.id.txtNewTest);
        mBtnNext = view.findViewById(R.id.btnNext);
        mBtnNextText = view.findViewById(R.id.btnNextText);
        mLayoutProgress = view.findViewById(R.id.layoutProgress);
        mPanelTest = view.findViewById(R.id.panelTest);

        // Stores the chosen answer's index; -1 means no answer, and that is what changeQuestion
        // records if time runs out first.
        mAnswerLayout = new AnswerLayout(mActivity, view, id -> mBtnAnswerIndex = id);

        mMediaLayout = new MediaLayout(mActivity, view);
        // Starting the video ends the reading phase early.
        mMediaLayout.onStartVideo(() -> {
            startVideo();
        });

        // In test mode the completion callback restarts the question countdown. After startVideo
        // has cancelled the timer, this is the only path that starts a new one.
        mMediaLayout.onCompleteLoad(()->{
            if (!mIsFinished) {
                initializeProgress();
            }
        });

        // Sets isRemembered to 1 or 0 on the first question whose id matches.
        mMediaLayout.onRemember((questionId, isRemembered) -> {
            for(Question q : mQuestions){
                if(q.id.intValue() == questionId){
                    q.isRemembered = isRemembered ? 1 : 0;
                    break;
                }
            }
        });

        initControls(true);
    }

    /**
     * Method responsible for initializing static controls.
     * */
    private void initControls(boolean visible) {
        // With false, the test panel is hidden and only the new-test link remains. With true, the
        // panel shows the timers in test mode or the review buttons once the test is finished.
        if (!visible) {
            mPanelTest.setVisibility(View.GONE);
            mTxtNewTest.setVisibility(View.VISIBLE);
            mTxtCountdown.setVisibility(View.GONE);
        } else {
            mPanelTest.setVisibility(View.VISIBLE);

            if (!mIsFinished) {
                mTimeleftQText.setVisibility(View.VISIBLE);
                mTxtCountdown.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.VISIBLE);
                mBtnPrevious.setVisibility(View.GONE);
                mBtnResults.setVisibility(View.GONE);
                mTxtNewTest.setVisibility(View.GONE);
            } else {
                mTimeleftQText.setVisibility(View.GONE);
                mTxtCountdown.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mBtnResults.setVisibility(View.VISIBLE);
                mTxtNewTest.setVisibility(View.VISIBLE);
                mBtnNextText.setVisibility(View.GONE);

                // In review mode the previous button is shown on every question except the first.
                if (mCurrentIndex != 0) {
                    mBtnPrevious.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Method responsible for initializing click events on controls in this test.
     * */
    private void initializeOnClick(View view) {
        mTxtNewTest.setOnClickListener((v) -> {
            // Flags DataHolder so that a new test is opened after this activity closes.
            DataHolder.setReopenTest(true);
            mActivity.finish();
        });

        mBtnNext.setOnClickListener((v) -> {
            changeQuestion();
        });

        mBtnPrevious.setOnClickListener((v) -> {
            // Reachable only in review mode, because initControls hides this button while the test
            // runs; no answer is recorded.
            mCurrentIndex--;
            initQuestion();
        });

        view.findViewById(R.id.btnPrevious2).setOnClickListener((v) -> {
            // Jumps straight to the last question (index 31) and hides the results panel.
            mCurrentIndex = 31;
            initQuestion();
            mActivity.findViewById(R.id.panelResult).setVisibility(View.GONE);
        });

        mBtnResults.setOnClickListener((v) -> {
            // With the index at 31, changeQuestion calls finishTest, which in review mode only
            // redraws the results.
            mCurrentIndex = 31;
            changeQuestion();
        });
    }

    /**
     * Method initializes the questions for the test.
     * */
    private void initializeQuestions() {
        mQuestionsAnswers = new ArrayList<>();
        mQuestions = new ArrayList<>();

        Bundle extras = mActivity.getIntent().getExtras();

        // Extras must be present; a missing set number becomes -1 and a missing category becomes
        // null.
        mTestDone = extras.getInt(EXTRA_TEST_DONE, -1);
        testCategory = extras.getString(EXTRA_TEST_CATEGORY, null);

        // TestTask gets this fragment as its OnTestTaskCompleted callback and delivers the
        // question list to onInitCompleted.
        TestTask task = new TestTask(mActivity, mTestDone, testCategory, this);
        task.execute();
    }

    /**
     * Method initializes the current question.
     * */
    private void initQuestion() {
        mIsReadingQuestion = true;
        // Indices 20 to 31 (questions 21 to 32) form the second group, which has a single
        // 50-second phase.
        mIsSecondGroup = mCurrentIndex > 19;

        try {
            initControls(true);

            // The label is one-based: index 0 shows as question 1 of 32.
            int indexLabel = mCurrentIndex + 1;

            Question question = mQuestions.get(mCurrentIndex);

            mTxtQuestionIndex.setText("Pytanie " + indexLabel + " z 32");

            mBtnAnswerIndex = -1;

            mTxtQuestionName.setText(question.name);

            // In review mode, the answer recorded for this index is passed so the layout can show
            // it; in test mode, -1 means nothing is preselected.
            mAnswerLayout.initAnswers(question, mIsFinished, mIsFinished ? mQuestionsAnswers.get(mCurrentIndex) : -1);

            mMediaLayout.initMedia(question, mIsFinished);

            if (!mIsFinished) {
                initializeProgress();
            } else {
                if (mCurrentIndex == 0) {
                    mBtnPrevious.setVisibility(View.GONE);
                }

                // Review mode only: tells the host which question is shown, and offers the
                // remember option only when no set number was given.
                mCallback.onQuestionSelected(question.id);

                mMediaLayout.showRemember(mTestDone == -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the question countdown to the answering phase when the video starts.
     * */
    private void startVideo() {
        // Cancels without restarting; the 15-second answering countdown begins only when
        // MediaLayout's completion callback calls initializeProgress.
        mCountdownQuestion.cancel();
        mProgressBar.setProgress(0);
        mTimeleftQText.setText("Czas na udzielenie odpowiedzi " + 15 + " s");

        mIsReadingQuestion = false;
    }

    /**
     * Method initializes countdown in individual question.
     * */
    private void initializeProgress() {
        // First-group reading phase is 20 s, any answering phase is 15 s, and the second group
        // gets 50 s. mIsReadingQuestion stays true through the second group, so its 50 s is kept
        // unless a video start clears the flag.
        int totalSeconds = mIsSecondGroup ? 50 : 20;
        if (!mIsReadingQuestion) {
            totalSeconds = 15;
        }

        mTimeleftQText.setText("Czas na udzielenie odpowiedzi " + totalSeconds + " s");
        final int total = totalSeconds;

        // The field holds one timer, so the one it replaces is stopped first.
        if (mCountdownQuestion != null) {
            mCountdownQuestion.cancel();
        }

        mCountdownQuestion = new CountDownTimer(totalSeconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Remaining milliseconds are truncated to whole seconds.
                final int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(l);

                if (!mIsSecondGroup && mIsReadingQuestion) {
                    mTimeleftQText.setText("Czas na zapoznanie się z pytaniem " + seconds + " s");
                } else {
                    mTimeleftQText.setText("Czas na udzielenie odpowiedzi " + seconds + " s");
                }

                // Progress grows as time runs out: with total 20 and 15 s left, 100 - 75 = 25
                // percent.
                int percentage = 100 - (100 * seconds / total);
                mProgressBar.setProgress(percentage);
            }

            @Override
            public void onFinish() {
                // A second-group question or an answering phase that runs out advances, recording
                // whatever mBtnAnswerIndex holds (-1 if nothing was picked). A first-group reading
                // phase that runs out switches to answering: type 3 questions play their video and
                // wait for it, and the others get a fresh 15-second countdown.
                if (mIsSecondGroup || !mIsReadingQuestion) {
                    changeQuestion();
                } else {
                    if (mIsReadingQuestion) {
                        mIsReadingQuestion = false;

                        mProgressBar.setProgress(0);

                        mTimeleftQText.setText("Czas na udzielenie odpowiedzi " + 15 + " s");

                        int type = mQuestions.get(mCurrentIndex).typeField;

                        if (type == 3) {
                            mMediaLayout.playVideo();
                            startVideo();
                        } else {
                            initializeProgress();
                        }
                    }
                }
            }
        };

        mCountdownQuestion.start();
    }

    /**
     * Method go to the next question or ends test if last question is reached.
     * */
    private void changeQuestion() {
        try {
            // Cancelling first stops the old timer from calling changeQuestion again after the
            // move.
            if (mCountdownQuestion != null) {
                mCountdownQuestion.cancel();
            }

            // Answers are recorded only in test mode, one per advance, so position i holds the
            // answer to question i; review navigation adds nothing.
            if (!mIsFinished) {
                mQuestionsAnswers.add(mBtnAnswerIndex);
            }

            // Index 31 is the 32nd question, so leaving it ends the test; review-mode jumps set 31
            // deliberately to reach finishTest.
            if (mCurrentIndex == 31) {
                finishTest();
            } else {
                mCurrentIndex += 1;
                initQuestion();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method responsible for finishing the quiz and showing results.
     * */
    private void finishTest() {
        // Only the first finish notifies the host, and only when a set number was given does it
        // append the category to the FreeTests config string.
        if (!mIsFinished) {
            mCallback.onAdapterCountChange();

            if (mTestDone != -1) {
                String test = DatabaseHelper.getConfigLogic(mContext).getString(ConfigEnum.FreeTests) + testCategory;
                DatabaseHelper.getConfigLogic(mContext).create(ConfigEnum.FreeTests, test);
            }
        }

        mCallback.onQuestionSelected(0);

        if (mCountdown != null) {
            mCountdown.cancel();
        }

        initControls(false);

        // Starts at 74 and subtracts, for each question, its weight times its penalty: the chosen
        // item's parsed value, or 1 if unanswered. Weights are x3 for indices 0-9, x2 for 10-15,
        // x1 for 16-19, x3 for 20-25, x2 for 26-29 and x1 for 30-31, totalling 30+12+4+18+8+2 =
        // 74. For example, missing index 0 and index 17 gives 74 - 3 - 1 = 70.
        double score = 74;

        for (int i = 0; i < mQuestions.size(); i++) {
            // Needs one recorded answer for every question in mQuestions.
            int answer = mQuestionsAnswers.get(i);
            int pointAnswer = 1;

            if(answer != -1) {
                pointAnswer = Integer.parseInt(mQuestions.get(i).items.get(answer).value);

                if (!mIsFinished) {
                    // Records a per-question statistic, counted correct when the value is 0, only
                    // on the first finish.
                    DatabaseHelper.getStatsLogic(mContext).createStats(pointAnswer == 0, mQuestions.get(i).id, mQuestions.get(i).items.get(answer).id);
                }
            }

            // Indices 30 and 31 match no branch and keep weight 1.
            if (i <= 9) {
                pointAnswer *= 3;
            } else if (i <= 15) {
                pointAnswer *= 2;
            } else if (i <= 19) {
                pointAnswer *= 1;
            } else if (i <= 25) {
                pointAnswer *= 3;
            } else if (i <= 29) {
                pointAnswer *= 2;
            }

            score -= pointAnswer;
        }

        setResults(score);

        if (!mIsFinished) {
            // Stores the overall result once, passing at 68 or more; the example score of 70
            // passes.
            DatabaseHelper.getStatsLogic(mContext).createStats(score >= 68, null, null);
        }

        // Set last, so the first-finish steps above run only once.
        mIsFinished = true;
    }

    /**
     * Method responsible for showing results of the exam.
     * */
    private void setResults(double score) {
        mActivity.findViewById(R.id.panelResult).setVisibility(View.VISIBLE);

        mTxtQuestionIndex.setText("Twój wynik to " + (int) score + " na 74");

        String result = "Gratulacje! Zdałeś test. Twój wynik: " + (int) score + " na 74.";
        String resultLabel = "Zdałeś!";
        // Uses the same 68-of-74 pass mark as finishTest.
        if (score < 68) {
            result = "Niestety nie udało Ci się, spróbuj ponownie rozwiązać test. Twój wynik: " + (int) score + " na 74";
            resultLabel = "Nie zdałeś!";
        }

        ((TextView) mActivity.findViewById(R.id.txtResultHeader)).setText(resultLabel);
        ((TextView) mActivity.findViewById(R.id.txtResult)).setText(result);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each cell is 11% of the screen width minus 2 px: a width of 1080 px gives 118 - 2 = 116
        // px per cell, with eight cells to a row.
        int cellSize = (int) (size.x * .11) - 2;

        GridLayout grid = mActivity.findViewById(R.id.gridQuestions);
        grid.removeAllViews();

        for (int i = 1; i <= 32; i++) {
            // Label i goes in row (i-1)/8 and column (i-1)%8, so label 10 lands at row 1, column
            // 1, giving 4 rows of 8.
            GridLayout.Spec row = GridLayout.spec(((i - 1) / 8));
            GridLayout.Spec col = GridLayout.spec((i - 1) % 8);

            TextView label = new TextView(mActivity.getApplicationContext());
            label.setText("" + i);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setTypeface(null, Typeface.BOLD);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.font_size_medium));

            int index = i;
            label.setOnClickListener((v) -> {
                mActivity.findViewById(R.id.panelResult).setVisibility(View.GONE);
                // Sets index - 2 because changeQuestion adds one: label 1 gives -1, then 0, the
                // first question.
                mCurrentIndex = index - 2;
                changeQuestion();
            });

            GridLayout.LayoutParams param = new GridLayout.LayoutParams(row, col);
            param.width = cellSize;
            param.height = cellSize;
            param.setMargins(2, 2, 2, 2);

            int answer = mQuestionsAnswers.get(i - 1);
            int pointAnswer = 1;

            if(answer != -1) {
                pointAnswer = Integer.parseInt(mQuestions.get(i - 1).items.get(answer).value);
            }

            // Green only when the penalty is 0; an unanswered question counts as 1 and shows red.
            if (pointAnswer == 0) {
                label.setBackgroundColor(Util.getColor(mActivity, R.color.color_green));
            } else {
                label.setBackgroundColor(Util.getColor(mActivity, R.color.color_red));
            }

            grid.addView(label, param);
        }
    }

    /**
     * Method responsible for initializing general countdown.
     * */
    private void initializeCountdown() {
        // Runs for 25 minutes, ticking each second. onFinish does nothing, so running out of time
        // does not end the test; only the per-question timers advance it.
        mCountdown = new CountDownTimer(25 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(l);
                // Seconds come from the remainder after whole minutes: 754000 ms gives 12 minutes,
                // then 34000 ms gives 34, shown as "12:34".
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(l - minutes * 60 * 1000);

                String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
                String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;

                mTxtCountdown.setText("Pozostały czas " + minutesString + ":" + secondsString);
            }

            @Override
            public void onFinish() {

            }
        };

        // Starts when the view is created, before the questions have loaded.
        mCountdown.start();
    }
}
