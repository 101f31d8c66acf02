/*
 * Shows the user's test and question statistics as counts, rounded percentages and four round
 * charts, above a list of answered questions that grows page by page as the scroll view reaches
 * its bottom. A sync button, offered only to active users whose media is downloaded, runs a
 * SyncOperationTask. Its progress comes back through onSyncUpdate: on Finished the stats and list
 * are rebuilt, and on Error the code carried in the percent value picks a message through
 * syncError. Tapping a question either opens QuestionActivity or, for a disabled question, offers
 * a DownloadDialog whose completion re-enables the questions and clears the media-update flag.
 */
package pl.norvoria.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.norvoria.R;
import pl.norvoria.adapters.StatsAdapter;
import pl.norvoria.charts.RoundChart;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.dialogs.DownloadDialog;
import pl.norvoria.enums.UserStatus;
import pl.norvoria.interfaces.DownloadCallback;
import pl.norvoria.interfaces.SyncCallback;
import pl.norvoria.models.Question;
import pl.norvoria.sync.SyncAction;
import pl.norvoria.tasks.SyncOperationTask;
import pl.norvoria.utils.Preferences;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

public class StatisticsActivity extends BaseActivity implements StatsAdapter.StatsCallback, SyncCallback, DownloadCallback {

    /**
     * Holds every question loaded so far; its rows are copied into the listQuestions layout as
     * views rather than shown through a list view.
     */
    private StatsAdapter mStatsAdapter;
    private DownloadDialog downloadDialog;

    /**
     * Next page number passed to getUserQuestions. Page 0 is read by initQuestions, so loading
     * more starts at 1 and grows by one after each load.
     */
    private int mPage = 1;
    /**
     * Set by the scroll listener before loadMoreData and cleared at the end of it, so scroll
     * events that arrive meanwhile do not start a second load.
     */
    private boolean mLoadingData = false;
    /**
     * Becomes true once a page comes back empty, after which the scroll listener stops asking for
     * more.
     */
    private boolean mIsFullLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        super.initLogin();

        // The sync button replaces the logout button only for an active user who has the media
        // downloaded; otherwise the layout's default buttons stay.
        if (DatabaseHelper.getUserLogic(getApplicationContext()).status() == UserStatus.ACTIVE && isMediaDownloaded()) {
            findViewById(R.id.btnLogout).setVisibility(View.GONE);
            findViewById(R.id.btnSync).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSync).setOnClickListener(this::btnSync_Click);
        }

        initializeStats();
        initQuestions();
    }

    private void initQuestions() {
        // Resets paging so that a rebuild after a sync starts again from page 0 with a fresh
        // adapter.
        mPage = 1;
        mLoadingData = false;
        mIsFullLoaded = false;

        ArrayList<Question> questionList = new ArrayList<>();
        mStatsAdapter = new StatsAdapter(this, questionList);

        mStatsAdapter.setCallback(this);

        List<Question> initQuestions = DatabaseHelper.getStatsLogic(getApplicationContext()).getUserQuestions(0);
        for (Question question : initQuestions)
            mStatsAdapter.add(question);

        int itemCount = mStatsAdapter.getCount();
        LinearLayout questionLayout = findViewById(R.id.listQuestions);
        // Clears rows from an earlier build before adding views, so calling this again after a
        // sync does not duplicate the list.
        questionLayout.removeAllViews();
        for (int i = 0; i < itemCount; i++) questionLayout.addView(mStatsAdapter.getView(i, null, null));

        if (initQuestions.isEmpty())
            findViewById(R.id.listEmpty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.listEmpty).setVisibility(View.GONE);

        ScrollView sv = findViewById(R.id.statsScroll);
        // Load the next page once the list is scrolled to the bottom
        sv.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (!mIsFullLoaded && !mLoadingData) {
                // The last child of the scroll view is its content, and diff is how far that
                // content's bottom lies below the visible area. For example, content bottom 2000,
                // height 800 and scrollY 1200 give 0, which counts as the bottom.
                View view = sv.getChildAt(sv.getChildCount() - 1);

                int diff = (view.getBottom() - (sv.getHeight() + sv.getScrollY()));
                if (diff == 0) {
                    mLoadingData = true;
                    loadMoreData();
                }
            }
        });
    }

    public void loadMoreData() {
        runOnUiThread(() -> {
            // Runs the read and the view updates on the UI thread; when called from the scroll
            // listener, which already runs there, the block executes at once.
            List<Question> newQuestions = DatabaseHelper.getStatsLogic(getApplicationContext()).getUserQuestions(mPage);
            // An empty page marks the list as complete, but mPage still advances below.
            if (newQuestions.size() == 0)
                mIsFullLoaded = true;

            for (Question question : newQuestions)
                mStatsAdapter.add(question);

            int itemCount = mStatsAdapter.getCount();
            LinearLayout questionLayout = findViewById(R.id.listQuestions);
            // Rows before index 10 * (mPage - 1) + 30 are treated as already in the layout. The
            // first call (mPage 1) adds views from index 30 and the second from 40, so only rows
            // appended by this page get new views.
            for (int i = 10 * (mPage - 1) + 30; i < itemCount; i++)
                questionLayout.addView(mStatsAdapter.getView(i, null, null));

            mPage++;
            // Cleared only after mPage moves on, so the next bottom-of-scroll event reads the
            // following page.
            mLoadingData = false;
        });
    }

    @Override
    public void showPressed(int questionId) {
        // A question flagged as disabled is not opened. The dialog, per its message, asks the user
        // to download missing videos first, and its positive button starts an UPDATE-type
        // DownloadDialog for the user's category.
        if (DatabaseHelper.getQuestionLogic(getApplicationContext()).get(questionId, false).isDisabled == Integer.valueOf(1)) {
            new AlertDialog.Builder(this)
                    .setTitle("Aktualizacja pytań")
                    .setMessage("Baza pytań została zaktualizowana. Wymagane jest pobranie brakujących filmów. Dopóki nie pobierzesz filmów nowe pytania nie będą się wyświetlały.")
                    .setPositiveButton("Pobierz teraz", (dialog, which) -> {
                        dialog.cancel();
                        downloadDialog = new DownloadDialog(this, mUserManager, DatabaseHelper.getUserLogic(getApplicationContext()).getCategory(), this, DownloadDialog.DownloadType.UPDATE);
                        downloadDialog.show();
                    })
                    .setNegativeButton("Później", (dialog, which) -> dialog.cancel())
                    .show();
        } else {
            Intent questionIntent = new Intent(this, QuestionActivity.class);
            // The question id is passed as a string extra under the key "ID".
            questionIntent.putExtra("ID", "" + questionId);
            startActivity(questionIntent);
        }
    }

    /**
     * Turns a sync or password-check result code into user feedback: -1 no internet, 0 wrong login
     * or password plus a prompt to re-enter it, 1 access not bought, 2 access not activated, 4
     * logged in on another device. Any other code shows nothing.
     */
    private void syncError(Integer error) {
        switch (error) {
            case -1:
                Toast.makeText(getApplicationContext(), "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
                break;
            case 0:
                Toast.makeText(getApplicationContext(), "Niepoprawny login lub hasło", Toast.LENGTH_LONG).show();

                // The re-entered password is checked through PasswordCallback, which retries the
                // sync on result 3 and otherwise comes back here with the new code.
                mUserManager.reEnterPassword(new PasswordCallback());
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "Wykup dostęp aby móc synchronizować statystyki.", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), "Aktywuj dostęp aby móc synchronizować statystyki.", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Util.showAlert(null, "Wykryto aktywne zalogowanie na innym urządzeniu. Należy wylogować się z poprzedniego urządzenia. W przypadku problemów prosimy o kontakt na kontakt@support.example", this, android.R.drawable.ic_dialog_alert);
                break;
        }
    }

    @Override
    public void onDownloadCompleted(String category) {
        new AlertDialog.Builder(StatisticsActivity.this)
                .setTitle("Aktualizacja pytań")
                .setPositiveButton("Ok", (dialog, which) -> dialog.cancel())
                .setMessage("Aktualizacja została zakończona.")
                .show();

        // Clearing the media-update flag and enabling every question lets the questions that
        // showPressed treated as disabled open normally.
        getSharedPreferences(Preferences.MEDIA, MODE_PRIVATE).edit().remove(Preferences.MEDIA_UPDATE).apply();
        DatabaseHelper.getQuestionLogic(StatisticsActivity.this).enableAll();
    }

    @Override
    public void onSyncUpdate(SyncAction status, Float percent) {
        // The stats header doubles as the sync status line while a sync runs. Finished and Error
        // put the title back, through initializeStats or setHeader.
        TextView header = findViewById(R.id.txtStatsCategory);
        switch (status) {
            case Connecting:
                header.setText("Łączenie");
                break;
            case Downloading:
                header.setText("Pobieranie");
                break;
            case Uploading:
                header.setText("Wysyłanie");
                break;
            case Finished:
                findViewById(R.id.progressBarSync).setVisibility(View.GONE);
                findViewById(R.id.btnSync).setVisibility(View.VISIBLE);

                initializeStats();
                // Both the stats and the list are rebuilt so that values brought in by the sync
                // appear.
                initQuestions();
                break;
            case Error:
                findViewById(R.id.progressBarSync).setVisibility(View.GONE);
                findViewById(R.id.btnSync).setVisibility(View.VISIBLE);

                // For Error the percent argument carries the error code, rounded to an int for
                // syncError; for example, -1.0 becomes -1.
                syncError(Math.round(percent));
                setHeader();
                break;
        }
    }

    public void btnSync_Click(View v) {
        // The button stays hidden until onSyncUpdate reports Finished or Error, so a second sync
        // cannot be started meanwhile.
        findViewById(R.id.btnSync).setVisibility(View.GONE);
        findViewById(R.id.progressBarSync).setVisibility(View.VISIBLE);

        SyncOperationTask syncTask = new SyncOperationTask(getApplicationContext(), this);
        syncTask.execute();
    }

    private void setHeader() {
        String category = DatabaseHelper.getUserLogic(getApplicationContext()).getCategory();
        // For category "P" the header shows the title alone.
        if (!category.equals("P"))
            ((TextView) findViewById(R.id.txtStatsCategory))
                    .setText(Util.getString(this, R.string.statistics_header) + " - " + category);
        else
            ((TextView) findViewById(R.id.txtStatsCategory)).setText(R.string.statistics_header);
    }

    private void initializeStats() {
        long correctTests = DatabaseHelper.getStatsLogic(getApplicationContext()).getTestStats(true);
        long wrongTests = DatabaseHelper.getStatsLogic(getApplicationContext()).getTestStats(false);
        // Totals are the sum of the correct and wrong counts; there is no separate total query.
        long allTests = correctTests + wrongTests;

        TextView statsTestCorrectView = findViewById(R.id.txtCorrectTests);
        TextView statsTestWrongView = findViewById(R.id.txtWrongTests);
        TextView statsTestAllView = findViewById(R.id.txtAllTests);
        TextView statCorrectQuestionsView = findViewById(R.id.txtCorrectQuestions);
        TextView statsWrongQuestionsView = findViewById(R.id.txtWrongQuestions);
        TextView statsAllQuestionsView = findViewById(R.id.txtAllQuestions);

        TextView correctQuestionsPercView = findViewById(R.id.txtCorrectQuestionsPerc);
        TextView wrongQuestionsPercView = findViewById(R.id.txtWrongQuestionsPerc);
        TextView correctTestsPercView = findViewById(R.id.txtCorrectTestsPerc);
        TextView wrongTestsPercView = findViewById(R.id.txtWrongTestsPerc);

        // Html.fromHtml renders the count in bold after the label.
        statsTestCorrectView.setText(Html.fromHtml(Util.getString(this, R.string.statistics_tests_correct) + " - <b>" + correctTests + "</b>"));
        statsTestWrongView.setText(Html.fromHtml(Util.getString(this, R.string.statistics_tests_wrong) + " - <b>" + wrongTests + "</b>"));
        statsTestAllView.setText("" + allTests);
        setHeader();

        long correctQuestions = DatabaseHelper.getStatsLogic(getApplicationContext()).getQuestionStats(true);
        long wrongQuestions = DatabaseHelper.getStatsLogic(getApplicationContext()).getQuestionStats(false);
        long allQuestions = correctQuestions + wrongQuestions;

        statCorrectQuestionsView.setText(Html.fromHtml(Util.getString(this, R.string.statistics_correct) + " - <b>" + correctQuestions + "</b>"));
        statsWrongQuestionsView.setText(Html.fromHtml(Util.getString(this, R.string.statistics_wrong) + " - <b>" + wrongQuestions + "</b>"));
        statsAllQuestionsView.setText("" + allQuestions);

        float correctQuestionsPerc, wrongQuestionsPerc, correctTestsPerc, wrongTestsPerc;
        // Percentages are of all answered questions; for example, 3 correct and 1 wrong give 75
        // and 25. With no answers both stay 0 instead of dividing by zero, so the wrong share is
        // not shown as 100.
        if (allQuestions > 0) {
            correctQuestionsPerc = (correctQuestions * 100f) / allQuestions;
            wrongQuestionsPerc = 100 - correctQuestionsPerc;
        } else {
            correctQuestionsPerc = 0;
            wrongQuestionsPerc = 0;
        }

        if (allTests > 0) {
            correctTestsPerc = (correctTests * 100f) / allTests;
            wrongTestsPerc = 100 - correctTestsPerc;
        } else {
            correctTestsPerc = 0;
            wrongTestsPerc = 0;
        }

        RoundChart chart = findViewById(R.id.chartCorrectQuestions);
        // Each chart uses a 0 to 100 range so the percentage is drawn directly. The label shows
        // the same value rounded, so 66.67 shows as 67%.
        chart.setMinValue(0);
        chart.setMaxValue(100);
        chart.setValue(correctQuestionsPerc);

        correctQuestionsPercView.setText(Math.round(correctQuestionsPerc) + "%");

        chart = findViewById(R.id.chartWrongQuestions);
        chart.setMinValue(0);
        chart.setMaxValue(100);
        chart.setValue(wrongQuestionsPerc);

        wrongQuestionsPercView.setText(Math.round(wrongQuestionsPerc) + "%");

        chart = findViewById(R.id.chartWrongTests);
        chart.setMinValue(0);
        chart.setMaxValue(100);
        chart.setValue(wrongTestsPerc);

        wrongTestsPercView.setText(Math.round(wrongTestsPerc) + "%");

        chart = findViewById(R.id.chartCorrectTests);
        chart.setMinValue(0);
        chart.setMaxValue(100);
        chart.setValue(correctTestsPerc);

        correctTestsPercView.setText(Math.round(correctTestsPerc) + "%");
    }

    /**
     * Receives the outcome of re-entering the password after a code-0 sync error.
     */
    private class PasswordCallback implements UserManager.ServiceCallback {

        @Override
        public void onFinish(Integer result) {
            // Result 3 restarts the sync; any other result is reported through syncError like a
            // sync error code.
            if (result == 3)
                btnSync_Click(null);
            else
                syncError(result);
        }
    }
}
