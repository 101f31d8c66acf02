/*
 * Runs a test in a swipeable pager whose first page is the test fragment and whose second, added
 * later, is an explanation fragment. The test side calls back through ITest: onAdapterCountChange
 * adds the explanation page, and onQuestionSelected updates that page and turns swiping on only
 * for a selected question. Leaving asks for confirmation and closes the test fragment first.
 */
package pl.norvoria.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import pl.norvoria.R;
import pl.norvoria.adapters.TestPagerAdapter;
import pl.norvoria.controls.SwipeViewPager;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.dialogs.SwipeDialog;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.fragments.ExplanationFragment;
import pl.norvoria.fragments.TestFragment;
import pl.norvoria.interfaces.ITest;

public class TestActivity extends UtilActivity implements ITest {

    private SwipeViewPager mViewPager;
    private TestPagerAdapter mAppSectionsPagerAdapter;

    private boolean mCloseTest = false;
    private boolean mShowSwipeDialog = true;

    @Override
    public void onQuestionSelected(int questionId) {
        // A questionId of 0 skips the explanation update and the swipe hint, and the final line
        // then locks the pager.
        if (questionId != 0) {
            ExplanationFragment explanationFragment = (ExplanationFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
            if (explanationFragment != null)
                explanationFragment.updateView(questionId);

            if (mShowSwipeDialog) {
                // The swipe hint is shown at most once per activity instance, and only while the
                // stored SwipeDialog config value is 0.
                boolean dialogShown = DatabaseHelper.getConfigLogic(getApplicationContext()).get(ConfigEnum.SwipeDialog) != 0;
                if (!dialogShown) {
                    mShowSwipeDialog = false;
                    new SwipeDialog(this).show();
                }
            }
        }
        // Swiping is enabled only while questionId is non-zero.
        mViewPager.setPagingEnabled(questionId != 0);
    }

    @Override
    public void onAdapterCountChange() {
        mAppSectionsPagerAdapter.changeCount(2);
    }

    private String getFragmentTag(int viewPosition) {
        // Builds the tag under which the pager's fragment at a position is looked up. Position 0
        // is cast to TestFragment and position 1 to ExplanationFragment.
        return "android:switcher:" + R.id.pager + ":" + viewPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_swipe);

        mAppSectionsPagerAdapter = new TestPagerAdapter(getSupportFragmentManager());
        // Starts with only the test page; the explanation page appears when onAdapterCountChange
        // sets the count to 2.
        mAppSectionsPagerAdapter.changeCount(1);

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        if (mCloseTest) {
            super.onBackPressed();
        }
        else {
            new AlertDialog.Builder(this)
                    .setMessage("Czy na pewno chcesz wyjść z testu ?")
                    .setPositiveButton("Tak", (dialog, which) -> {
                        dialog.cancel();

                        TestFragment fragment = (TestFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(0));
                        if (fragment != null)
                            fragment.closeTest();

                        // With the flag set, the repeated onBackPressed call goes straight to
                        // super and closes the activity.
                        mCloseTest = true;
                        onBackPressed();
                    })
                    .setNegativeButton("Nie", (dialog, which) -> dialog.cancel())
                    .show();
        }
    }
}
