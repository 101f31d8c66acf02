/*
 * Walks the road-sign screen: a TabLayout tied to a ViewPager whose pages are RoadSignFragments.
 * Each fragment fills a row list through a loader kept under its ARGUMENT_ID. Rows arrive
 * asynchronously, so checks poll the pager's child views. The end waits for every fragment's
 * loader and checks that returning to a page seen before does not add its rows again.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.activities.RoadSignActivity;
import pl.norvoria.fragments.RoadSignFragment;

public class RoadSignTest extends AppTest {

    /**
     * Finds the rows container inside the pager's child view at the given index.
     */
    private ViewGroup rows(ViewPager pager, int page) {
        return (ViewGroup) pager.getChildAt(page).findViewById(R.id.asdas);
    }

    @Test
    public void oneTabPerGroupEachLoadingItsSigns() {
        MainActivity menu = launchToMenu();
        tapTile(menu, "ZNAKI DROGOWE");
        RoadSignActivity signs = host.waitFor(RoadSignActivity.class, 10_000);
        TabLayout tabs = signs.findViewById(R.id.activity_raodsign_tablelayout);
        ViewPager pager = signs.findViewById(R.id.activity_raodsign_viewPager);

        // One tab per group, each with a custom view carrying its label and icon.
        assertEquals(4, tabs.getTabCount());
        View tab = tabs.getTabAt(0).getCustomView();
        assertEquals("Ostrzegawcze", ((TextView) tab.findViewById(R.id.nav_label)).getText().toString());
        assertNotNull(((ImageView) tab.findViewById(R.id.nav_icon)).getDrawable());

        // Three rows are expected for the first tab. The sign image loads separately from the row,
        // hence its own wait.
        host.runUntil(() -> rows(pager, 0).getChildCount() == 3, 10_000);
        View first = rows(pager, 0).getChildAt(0);
        assertEquals("A-1 niebezpieczny zakręt w prawo", text(first, R.id.roadsign_layout_txt_name));
        host.runUntil(() -> ((ImageView) first.findViewById(R.id.roadsign_layout_img)).getDrawable() != null, 10_000);

        // Tapping a tab turns the pager to it, and that page loads its signs.
        tabs.getTabAt(3).select();
        // Selecting the tab turns the pager synchronously; only the new page's rows arrive later.
        assertEquals(3, pager.getCurrentItem());
        host.runUntil(() -> rows(pager, 3).getChildCount() == 2, 10_000);
        assertEquals("D-6 przejazd dla rowerzystów", text(rows(pager, 3).getChildAt(1), R.id.roadsign_layout_txt_name));
        // Swiping back selects the tab again; a tab seen before shows its signs once.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        host.runUntil(() -> rows(pager, 0).getChildCount() >= 3, 10_000);
        for (Fragment page : signs.getSupportFragmentManager().getFragments()) {
            // Each fragment's loader is looked up under the id in its arguments. waitForLoader
            // blocks until a running load ends, so any second delivery for page 0 happens before
            // the final count.
            Object loader = LoaderManager.getInstance(page).getLoader(page.requireArguments().getInt(RoadSignFragment.ARGUMENT_ID));
            if (loader != null) {
                ((AsyncTaskLoader<?>) loader).waitForLoader();
            }
        }
        // Delivers results queued on the main looper before counting.
        host.step();
        // Three, not six: the revisited page did not append its signs a second time.
        assertEquals(3, rows(pager, 0).getChildCount());
    }
}
