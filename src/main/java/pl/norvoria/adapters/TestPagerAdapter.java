/*
 * Pages for a test screen: index 0 is a TestFragment and every other index creates an
 * ExplanationFragment. The count starts at one page and is changed only through changeCount.
 */
package pl.norvoria.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.norvoria.fragments.ExplanationFragment;
import pl.norvoria.fragments.TestFragment;

public class TestPagerAdapter extends FragmentPagerAdapter {

    private int mAdapterCount = 1;

    public TestPagerAdapter(FragmentManager fm) {
        // Only the visible page is resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return new TestFragment();
        } else {
            return new ExplanationFragment();
        }
    }

    @Override
    public int getCount() {
        return mAdapterCount;
    }

    /**
     * notifyDataSetChanged makes the pager ask getCount again; without it, a raised count would
     * not show the explanation page.
     */
    public void changeCount(int count) {
        mAdapterCount = count;
        notifyDataSetChanged();
    }
}
