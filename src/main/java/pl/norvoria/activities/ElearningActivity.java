/*
 * Displays a two-level course menu, chapter content and end-of-chapter tests from the elearning
 * database logic. onCreate wires the buttons and calls initializeMenu before initializeElearning,
 * because the first and last id lists that checkPrevNextButtons reads are filled only while the
 * menu is built. initializeElearning rebuilds the content pane from HTML bodies. It splits videos
 * (and images on KitKat) into separate views and otherwise loads inline images through
 * getDrawable. A test button loads questions and calls initializeExam. initializeQuestion then
 * steps through mQuestions, collects answers in mQuestionsAnswers and saves the result once, after
 * which the same question screens can be revisited as a review.
 */
package pl.norvoria.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.norvoria.R;
import pl.norvoria.adapters.MyTagHandler;
import pl.norvoria.controls.AnswerLayout;
import pl.norvoria.controls.MediaLayout;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.UserInfo;
import pl.norvoria.models.Elearning;
import pl.norvoria.models.ElearningExam;
import pl.norvoria.models.Question;
import pl.norvoria.utils.Preferences;
import pl.norvoria.utils.Util;

public class ElearningActivity extends UtilActivity implements Html.ImageGetter {
    private MediaLayout mMediaLayout;
    private LinearLayout mMenuLayout;
    private ScrollView mMenuScrollView;
    private LinearLayout mElearningLayout;
    /**
     * Id of the entry now on screen; changeElearning moves relative to it.
     */
    private Integer mCurrentId;
    /**
     * Id of the test entry whose questions were loaded; saveExamResult receives it when the
     * attempt ends.
     */
    private Integer mExamId;

    private boolean mIsDemo;
    /**
     * With mLastIds below, it holds two ids each: the first parent and its first child here, the
     * last parent and its last child there. When the shown id is in one of them, the Prev or Next
     * button is hidden.
     */
    private List<Integer> mFirstIds;
    private List<Integer> mLastIds;

    private ScrollView mElearningScrollView;
    private LinearLayout mBtnNext;
    private LinearLayout mBtnPrev;
    private LinearLayout mExamView;
    private TextView mTxtQuestionName;
    private LinearLayout mBtnNextQuestion;
    private LinearLayout mResultLayout;
    private LinearLayout mBtnPrevQuestion;
    private TextView mBtnNextQuestionTxt;
    private Button mBtnExplanation;

    private List<Question> mQuestions;
    /**
     * Position in mQuestions; reaching mQuestions.size() switches to the result panel.
     */
    private Integer mCurrentIndex;
    /**
     * Item picked on the current question, set through the AnswerLayout callback; -1 means nothing
     * is picked yet.
     */
    private Integer mAnswerIndex;
    /**
     * False while answering; true once results have been shown, which turns the question screens
     * into a read-only review.
     */
    private boolean mIsFinished;
    /**
     * Chosen item index per question, matched to mQuestions by position; entries are appended only
     * while answering.
     */
    private List<Integer> mQuestionsAnswers;
    private AnswerLayout mAnswerLayout;
    /**
     * Target image width in pixels, measured lazily by getDrawable; 0 means not measured yet.
     */
    private double width = 0;
    /**
     * Tells btnMenu_Click whether closing the menu returns to the test or to the content.
     */
    private boolean mIsExam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning);
        mElearningLayout = findViewById(R.id.elearningLayout);
        mMenuLayout = findViewById(R.id.elearningMenu);
        mElearningScrollView = findViewById(R.id.elearningScrollView);
        mBtnNext = findViewById(R.id.btnNext);
        mBtnPrev = findViewById(R.id.btnPrevious);
        mExamView = findViewById(R.id.examView);
        mTxtQuestionName = findViewById(R.id.txtQuestionName);
        mBtnNextQuestion = findViewById(R.id.btnNextQuestion);
        mResultLayout = findViewById(R.id.panelResult);
        mBtnPrevQuestion = findViewById(R.id.btnPreviousQuestion);
        mBtnNextQuestionTxt = findViewById(R.id.btnNextQuestionTxt);
        mBtnExplanation = findViewById(R.id.btnExplanation);

        mMenuScrollView = findViewById(R.id.menuScrollView);
        mAnswerLayout = new AnswerLayout(this, index -> mAnswerIndex = index);
        mMediaLayout = new MediaLayout(this);
        findViewById(R.id.btnLogout).setVisibility(View.GONE);
        findViewById(R.id.btnLogin).setVisibility(View.GONE);

        findViewById(R.id.btnElearningMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.btnElearningMenu).setOnClickListener(this::btnMenu_Click);

        mBtnNext.setOnClickListener(view -> changeElearning(true));
        mBtnPrev.setOnClickListener(view -> changeElearning(false));
        mBtnNextQuestion.setOnClickListener(view -> {
            // A selection is required only while answering; in review the check is skipped, so
            // Next just pages.
            if (!mIsFinished && mAnswerIndex <= -1) {
                Toast.makeText(this.getApplicationContext(), "Odpowiedź jest wymagana.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The index moves first, but the list append still stores the answer at the old
            // position, e.g. answering question 0 fills element 0 and moves on to 1.
            mCurrentIndex += 1;
            if (!mIsFinished) mQuestionsAnswers.add(mAnswerIndex);
            initializeQuestion();
        });
        mBtnPrevQuestion.setOnClickListener(view -> {
            // This button is visible only in review and not on the first question, so the index
            // never drops below 0 here.
            mCurrentIndex -= 1;
            initializeQuestion();
        });

        // Anyone not fully logged in counts as a demo user: content outside the free chapter is
        // blocked and no video views are built.
        mIsDemo = getUserInfo() != UserInfo.LOGGED_FULL;
        if (mIsDemo) mMediaLayout.setElearningDemo();
        initializeMenu();
        // Demo users start at the free chapter (1230), others at the first chapter (1215)
        initializeElearning(mIsDemo ? 1230 : 1215);
    }

    public void btnExplanation_OnClick(View v) {
        // Opens the explanation for the question now shown; the button is made visible only in
        // review.
        Util.showExplanation(this, mQuestions.get(mCurrentIndex).id);
    }

    private void changeElearning(boolean isDown) {
        // The logic returns the neighbouring entry in the chosen direction; only the first
        // element, its id, is used.
        int[] ints = DatabaseHelper.getElearningLogic(getApplicationContext()).getCurrentElearning(mCurrentId, isDown);
        initializeElearning(ints[0]);
    }

    public void btnMenu_Click(View view) {
        // Opening the menu hides both the content and test views and clears the video. Closing it
        // restores whichever of the two views mIsExam marks as active.
        if (mMenuScrollView.getVisibility() == View.GONE) {
            mMenuScrollView.setVisibility(View.VISIBLE);
            mElearningScrollView.setVisibility(View.GONE);
            mExamView.setVisibility(View.GONE);
            mMediaLayout.clearVideo();
        } else {
            mMenuScrollView.setVisibility(View.GONE);
            if (mIsExam)
                mExamView.setVisibility(View.VISIBLE);
            else
                mElearningScrollView.setVisibility(View.VISIBLE);
        }
    }

    private void initializeMenu() {
        // Margins are given in dp and converted with the display density, e.g. density 2 gives 20
        // px outer and 10 px inner side margins.
        float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (10 * scale);
        int leftMargin = (int) (5 * scale);

        List<Elearning> elearnings = DatabaseHelper.getElearningLogic(getApplicationContext()).getElearningMenu();

        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parameters.setMargins(padding, 0, padding, 0);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subParams.setMargins(leftMargin, 0, leftMargin, 10);
        // Each parent gets a grey header button followed by a bordered box of its child buttons.
        // Every button carries its entry id as its tag and opens that entry on click.
        for (Elearning parent : elearnings) {
            Button parentButton = new Button(this);
            parentButton.setText(parent.name);
            parentButton.setLayoutParams(parameters);
            parentButton.setTag(parent.id);
            parentButton.setBackgroundColor(getResources().getColor(R.color.color_grey));
            parentButton.setTextColor(Color.WHITE);
            parentButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            parentButton.setPadding(10, 0, 0, 0);
            parentButton.setOnClickListener(view -> initializeElearning((Integer) view.getTag()));
            mMenuLayout.addView(parentButton);
            LinearLayout layoutParent = new LinearLayout(this);
            layoutParent.setLayoutParams(subParams);
            layoutParent.setOrientation(LinearLayout.VERTICAL);
            layoutParent.setBackground(getResources().getDrawable(R.drawable.border_shadow));
            for (Elearning child : parent.elearnings) {
                Button childButton = new Button(this);
                childButton.setText(child.name);
                childButton.setLayoutParams(parameters);
                childButton.setTag(child.id);
                childButton.setBackgroundColor(Color.TRANSPARENT);
                childButton.setTextColor(getResources().getColor(R.color.color_grey));
                childButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                childButton.setOnClickListener(view -> initializeElearning((Integer) view.getTag()));
                layoutParent.addView(childButton);
            }
            mMenuLayout.addView(layoutParent);
        }
        // These reads need a non-empty menu whose first and last parents each have at least one
        // child; otherwise get throws here.
        mLastIds = new ArrayList<>();
        mFirstIds = new ArrayList<>();
        Elearning firstParent = elearnings.get(0);
        mFirstIds.add(firstParent.id);
        mFirstIds.add(firstParent.elearnings.get(0).id);

        Elearning lastParent = elearnings.get(elearnings.size() - 1);
        mLastIds.add(lastParent.id);
        mLastIds.add(lastParent.elearnings.get(lastParent.elearnings.size() - 1).id);
    }

    private void initializeExam() {
        // Starts a fresh attempt: the answer list is replaced, the index rewinds and review mode
        // is left, so a retake never reuses earlier answers.
        mMenuScrollView.setVisibility(View.GONE);
        mElearningScrollView.setVisibility(View.GONE);
        mExamView.setVisibility(View.VISIBLE);
        mIsFinished = false;
        mCurrentIndex = 0;
        mQuestionsAnswers = new ArrayList<>();
        mIsExam = true;
        initializeQuestion();
    }

    private void initializeQuestion() {
        // Past the last question the attempt is scored: it passes only if every recorded answer
        // points at an item whose isCorrect is true.
        if (mCurrentIndex >= mQuestions.size()) {
            mResultLayout.setVisibility(View.VISIBLE);
            mExamView.setVisibility(View.GONE);
            boolean isPassed = true;
            for (int i = 0; i < mQuestionsAnswers.size(); i++) {
                if (!mQuestions.get(i).items.get(mQuestionsAnswers.get(i)).isCorrect()) isPassed = false;
            }
            // A review that pages past the last question shows the results without saving again.
            if (!mIsFinished) DatabaseHelper.getElearningLogic(getApplicationContext()).saveExamResult(isPassed, mExamId);
            setResults(isPassed);
            mIsFinished = true;
        } else {
            mResultLayout.setVisibility(View.GONE);
            mExamView.setVisibility(View.VISIBLE);
            mBtnNextQuestion.setVisibility(View.VISIBLE);
            mBtnPrevQuestion.setVisibility(View.VISIBLE);
            mBtnNextQuestionTxt.setVisibility(View.VISIBLE);
            mBtnExplanation.setVisibility(View.GONE);

            // Previous appears only in review and never on the first question. In review the Next
            // label is hidden after the first question, while the button itself stays.
            if (!mIsFinished || mCurrentIndex == 0) mBtnPrevQuestion.setVisibility(View.GONE);
            if (mIsFinished && mCurrentIndex > 0)
                mBtnNextQuestionTxt.setVisibility(View.GONE);

            if (mIsFinished) mBtnExplanation.setVisibility(View.VISIBLE);

            Question question = mQuestions.get(mCurrentIndex);
            mTxtQuestionName.setText(question.name);
            // In review the stored answer is passed in so the layout can show it; while answering,
            // -1 means no preselection.
            mAnswerLayout.initAnswers(question, mIsFinished, mIsFinished ? mQuestionsAnswers.get(mCurrentIndex) : -1);
            mMediaLayout.initMedia(question, mIsFinished);
            // Cleared after the layout is built, so every question needs a new pick before Next
            // accepts it.
            mAnswerIndex = -1;
        }
    }

    private void setResults(boolean isPassed) {
        findViewById(R.id.panelResult).setVisibility(View.VISIBLE);
        String resultMessage = !isPassed ? "Niestety nie udało Ci się, spróbuj ponownie rozwiązać test." : "Gratulacje! Wynik testu pozytywny.";
        ((TextView) findViewById(R.id.txtResultHeader)).setText(resultMessage);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Each cell is 15% of the display width minus 2 px, e.g. a 1080 px wide display gives 160
        // px cells.
        int cellSize = (int) (size.x * 0.15) - 2;
        GridLayout grid = findViewById(R.id.gridQuestions);
        grid.removeAllViews();

        GridLayout.Spec row;
        GridLayout.Spec col;

        for (int index = 0; index < mQuestionsAnswers.size(); index++) {
            // Cells fill column by column in five rows: question 8 (index 7) goes to row 2, column
            // 1.
            row = GridLayout.spec(index % 5);
            col = GridLayout.spec(index / 5);

            TextView tv = new TextView(this);
            tv.setText(index + 1 + "");
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_medium));
            tv.setOnClickListener(view -> {
                findViewById(R.id.panelResult).setVisibility(View.GONE);
                // The cell label is the one-based question number, so subtracting 1 gives the
                // index to review.
                mCurrentIndex = Integer.parseInt(((TextView) view).getText().toString()) - 1;
                initializeQuestion();
            });
            GridLayout.LayoutParams parameters = new GridLayout.LayoutParams(col, row);
            parameters.width = cellSize;
            parameters.height = cellSize;
            parameters.setMargins(2, 2, 2, 2);
            int currentAnswerValue = -1;
            // A cell is green only when the chosen item's value parses to 0; unanswered entries
            // (-1) and every other value show red.
            int answerIndex = mQuestionsAnswers.get(index);
            if (answerIndex != -1)
                currentAnswerValue = Integer.parseInt(mQuestions.get(index).items.get(answerIndex).value);

            if (currentAnswerValue == 0)
                tv.setBackgroundColor(Util.getColor(this, R.color.color_green));
            else
                tv.setBackgroundColor(Util.getColor(this, R.color.color_red));

            grid.addView(tv, parameters);
        }
    }


    private void initializeElearning(Integer elearningId) {
        mMenuScrollView.setVisibility(View.GONE);
        mElearningScrollView.setVisibility(View.VISIBLE);

        // Formats the date of each earlier attempt as day-month-year.
        Format formatter = new SimpleDateFormat("dd-MM-yyyy");
        List<Elearning> elearnings = DatabaseHelper.getElearningLogic(getApplicationContext()).get(elearningId);
        // Demo users may open only 1230 itself or an entry whose first item has 1230 as its
        // parent. Anything else shows a dialog and returns before the content pane is rebuilt, so
        // the earlier content stays.
        if (mIsDemo && elearningId != 1230 && (elearnings.get(0).parent == null || elearnings.get(0).parent.id != 1230)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog differs for users who are logged in but still lack the downloaded media.
            if (getUserInfo() == UserInfo.LOGGED_MISSING_MEDIA)
                builder.setTitle("Pobierz dane aplikacji").setMessage("Aby korzystać z pełnej funkcjonalności musisz pobrać dane. W tym celu wejdź w Ustawienia i wybierz 'Pobierz dane aplikacji'").setPositiveButton("OK", null);
            else
                builder.setTitle("Aby uzyskać dostęp do pozostałej części Podręcznik Kursanta musisz wykupić dostęp").setMessage("Darmowy i testowy dostęp jest jedynie do rozdziału numer IV.").setPositiveButton("OK", null);
            builder.create().show();
            return;
        }
        mIsExam = false;
        mResultLayout.setVisibility(View.GONE);
        mCurrentId = elearningId;
        mElearningLayout.removeAllViews();
        for (Elearning elearning : elearnings) {
            // A test entry renders as a description with its earlier attempts and a start button
            // instead of body content; continue skips the content path.
            if (elearning.isExam) {
                TextView tv = new TextView(this);
                Button button = new Button(this);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.setMargins(0, 10, 0, 20);

                // getExam fills elearning.exams and elearning.questions before they are read.
                DatabaseHelper.getElearningLogic(getApplicationContext()).getExam(elearning);
                String test = "Wykonaj test kontrolny z działu <b>" + elearning.parent.name + "</b> i upewnij się, że poprawnie zrozumiałeś znajdujące się w nim zagadnienia. Test kontrolny ma za zadanie sprawdzenie Twoich nabytych umiejętności z określonych działów. Zalecamy aby każdy przeczytany i przeanalizowany dział zakończyć odpowiedzią na pytania kontrolne.";
                if (elearning.exams != null && !elearning.exams.isEmpty()) {
                    test += "<br/>Twoje aktualne podejścia do testu:<br/><ul>";
                    for (ElearningExam exam : elearning.exams) {
                        test += "<li>" + (exam.isPassed ? "Zaliczony" : "Niezaliczony") + " dnia " + formatter.format(exam.date);
                    }
                    test += "</ul>";
                    button.setText("Rozpocznij test jeszcze raz ");
                } else
                    button.setText("Rozpocznij test");

                // Renaming li> to lii> and ul> to ull> (this covers both open and close tags) turns
                // them into unknown tags, which Html.fromHtml hands to MyTagHandler.
                tv.setText(Html.fromHtml(test.replace("li>", "lii>").replace("ul>", "ull>"), null, new MyTagHandler()));

                button.setLayoutParams(buttonParams);
                button.setBackground(getResources().getDrawable(R.drawable.custom_button_green));
                button.setTextColor(Color.WHITE);
                // The ids are captured now, and the questions are loaded only when the button is
                // clicked.
                List<Integer> questionIds = elearning.questions;
                button.setOnClickListener(view -> {
                    mExamId = elearning.id;
                    mQuestions = DatabaseHelper.getQuestionLogic(getApplicationContext()).getQuestions(questionIds);
                    initializeExam();
                });
                mCurrentIndex = 0;
                mElearningLayout.addView(tv);
                mElearningLayout.addView(button);
                continue;
            }
            LinearLayout.LayoutParams elementParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            TextView elearningTitle = new TextView(this);
            elearningTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            elearningTitle.setText(elearning.name.toUpperCase());
            elearningTitle.setLayoutParams(elementParams);
            elearningTitle.setPadding(0, 15, 0, 15);

            elearningTitle.setGravity(Gravity.CENTER);
            mElearningLayout.addView(elearningTitle);

            // On KitKat images are cut out of the HTML and shown as separate views instead of through the image getter
            boolean findImages = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
            // Splitting on the media tags leaves the text between them: a body with one video
            // yields two segments, and the video is placed between them. On KitKat image tags are
            // cut out the same way.
            String[] bodies = elearning.body.split(findImages ? "<img src=\"(.*?)\"\\/>|<video(.*?)<\\/video>" : "<video(.*?)<\\/video>");
            List<String> images = new ArrayList<>();
            // Media paths are collected in body order, so path i follows text segment i. webm and
            // ogg sources are dropped so that each video adds only its mp4 path, e.g. a video with
            // mp4 and webm sources adds one entry.
            Pattern p = Pattern.compile(findImages ? "img src=\"(.*?)\"|<source src=(.*?)>" : "<source src=(.*?)>");
            Matcher m = p.matcher(elearning.body);
            while (m.find()) {
                String match = m.group();
                if (match.contains("source")) {
                    if (!match.contains("video/webm") && !match.contains("video/ogg"))
                        images.add(match.replace("<source", "").replace("type=\"video/mp4\">", "").replace("src=\"", "").replace("\"", "").trim());
                } else if (findImages)
                    images.add(match.replace("src=\"", "").replace("\"", ""));
            }

            int index = 0;
            for (String text : bodies) {
                TextView tv = new TextView(this);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // List tags are renamed so MyTagHandler handles them. Off KitKat this activity
                // serves as the image getter, so img tags render inline.
                tv.setText(Html.fromHtml(text.replace("li>", "lii>").replace("<ul", "<ull").replace("<ol", "<oll").replace("</ul", "</ull").replace("</ol", "</oll"), findImages ? null : this, new MyTagHandler()));
                tv.setLayoutParams(elementParams);
                tv.setPadding(0, 0, 0, 0);
                tv.setClickable(true);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // On KitKat trailing whitespace is removed from each segment before the media view
                // that follows it.
                if (findImages) tv.setText(trimTrailingWhitespace(tv.getText()));
                mElearningLayout.addView(tv);

                // Segments beyond the media count, such as the last one, get no media after them.
                if (images.size() > index) {
                    String imageString = images.get(index);
                    String[] split = imageString.split("/");
                    String fileName = split[split.length - 1];
                    try {
                        // Demo users get no video view, so an mp4 entry adds nothing for them.
                        if (!mIsDemo && imageString.contains(".mp4")) {
                            VideoView video = new VideoView(this);
                            LinearLayout videoParent = new LinearLayout(this);
                            videoParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // The video starts 1 px tall and grows to its content height once the
                            // player is prepared.
                            video.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

                            video.setOnPreparedListener(mediaPlayer -> video.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));

                            MediaController mediaController = new MediaController(this);
                            mediaController.setAnchorView(video);
                            video.setMediaController(mediaController);
                            SharedPreferences preferencesMedia = getSharedPreferences(Preferences.MEDIA, Context.MODE_PRIVATE);
                            // The path is set only when the media-downloaded flag is stored;
                            // otherwise the view has no source.
                            if (preferencesMedia.getBoolean(Preferences.MEDIA_DOWNLOADED, false))
                                video.setVideoPath(this.getFilesDir() + "/" + fileName);
                            mElearningLayout.addView(videoParent);
                            videoParent.addView(video);
                            video.seekTo(100);
                        } else if (!imageString.contains(".mp4")) {
                            ImageView img = new ImageView(this);
                            img.setLayoutParams(elementParams);
                            img.setPadding(0, 0, 0, 0);
                            img.setAdjustViewBounds(true);
                            img.setMaxHeight(800);

                            // Paths containing azure go through Util.getImage. Road-sign assets
                            // are capped at 200 px high unless the file name contains D-39; other
                            // images are capped at 800 px.
                            if (imageString.contains("azure")) Util.getImage(this, fileName, img);
                            else if (imageString.contains("znaki-drogowe")) {
                                img.setImageDrawable(Drawable.createFromStream(getAssets().open("znaki-drogowe/" + fileName), null));
                                if(!fileName.contains("D-39")) img.setMaxHeight(200);
                            } else
                                img.setImageDrawable(Drawable.createFromStream(getAssets().open("elearning/" + fileName), null));

                            mElearningLayout.addView(img);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                index++;
            }
        }
        // Prev and Next depend on whether this id is among the first or last menu ids.
        checkPrevNextButtons(elearningId);
        mElearningLayout.invalidate();
        mElearningLayout.requestLayout();
        mElearningScrollView.invalidate();
        mElearningScrollView.requestLayout();
        // Posted so the scroll to the top runs after the new views are laid out.
        mElearningScrollView.post(() -> mElearningScrollView.fullScroll(ScrollView.FOCUS_UP));
    }

    private void checkPrevNextButtons(int id) {
        mBtnPrev.setVisibility(mFirstIds.contains(id) ? View.GONE : View.VISIBLE);
        mBtnNext.setVisibility(mLastIds.contains(id) ? View.GONE : View.VISIBLE);
    }

    @Override
    public Drawable getDrawable(String source) {
        String[] split = source.split("/");
        String fileName = split[split.length - 1];
        Drawable d = null;
        int maxheight = 800;
        try {
            if (source.contains("azure"))
                d = Drawable.createFromStream(getAssets().open("pytania/" + fileName), null);
            else if (source.contains("znaki-drogowe")) {
                d = Drawable.createFromStream(getAssets().open("znaki-drogowe/" + fileName), null);
                if(!fileName.contains("D-39")) maxheight = 200;
            } else
                d = Drawable.createFromStream(getAssets().open("elearning/" + fileName), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (d != null) {
            if (width == 0) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x * 0.95;
            }
            // The image is first scaled to 95% of the screen width, then its height is capped.
            // With width 950, a 500x400 image becomes 950x760. A 500x600 image would be 1140 high,
            // so it is rescaled by 800/600 to 666x800.
            double ratio = width / d.getIntrinsicWidth();
            int iw = (int) Math.floor(d.getIntrinsicWidth() * ratio);
            int ih = (int) Math.floor(d.getIntrinsicHeight() * ratio);

            if (ih > maxheight) {
                ratio = maxheight / (double) d.getIntrinsicHeight();
                iw = (int) Math.floor(d.getIntrinsicWidth() * ratio);
                ih = (int) Math.floor(d.getIntrinsicHeight() * ratio);
            }
            d.setBounds(new Rect(0, 0, iw, ih));
        }
        return d;
    }

    /**
     * Walks back from the end past whitespace and returns the rest: null gives "", all-whitespace
     * input gives an empty sequence, and "ab \n" becomes "ab".
     */
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        if (source == null) return "";
        int i = source.length();
        do {
            --i;
        } while (i >= 0 && Character.isWhitespace(source.charAt(i)));
        return source.subSequence(0, i + 1);
    }
}
