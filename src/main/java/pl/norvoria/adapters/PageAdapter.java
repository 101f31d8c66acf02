/*
 * Feeds a fragment pager from a caller-supplied list: the page count is the list size and each
 * position returns the fragment at that index.
 */
package pl.norvoria.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in list order.
 */
public class PageAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;

    /**
     * Keeps the caller's list reference, so that list must hold getCount() entries whenever the
     * pager asks for items.
     */
    public PageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
