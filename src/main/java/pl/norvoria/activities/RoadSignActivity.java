/*
 * Builds a tabbed road-sign browser in which each group name from the database becomes one tab and
 * one RoadSignFragment page. Each tab gets a custom view with the group's label and an icon loaded
 * from assets, and each fragment receives its group name and position as arguments. Tab selection
 * and page swipes are linked both ways, so either one moves the other.
 */
package pl.norvoria.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.norvoria.R;
import pl.norvoria.adapters.PageAdapter;
import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.fragments.RoadSignFragment;

public class RoadSignActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadsign);
        super.initLogin();
        initialize();
    }

    public void initialize() {
        List<String> groupList = DatabaseHelper.getRoadSignLogic(getApplicationContext()).listGroup();

        TabLayout tabLayout = findViewById(R.id.activity_raodsign_tablelayout);
        ViewPager viewPager = findViewById(R.id.activity_raodsign_viewPager);

        // The position counts up with the tabs. It matches the index of the tab just added as long
        // as the layout starts with no tabs.
        int position = 0;
        List<RoadSignFragment> fragmentList = new ArrayList<>();
        for (String group : groupList) {
            tabLayout.addTab(tabLayout.newTab().setText(group));
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout tabLabelView = (LinearLayout) inflater.inflate(R.layout.partial_roadsign_tab, null);
            TextView navLabel = tabLabelView.findViewById(R.id.nav_label);
            ImageView navIcon = tabLabelView.findViewById(R.id.nav_icon);
            navLabel.setText(group);
            try {
                // Icons are looked up by the trimmed, lower-cased group name; for example, a group
                // "Ab C " loads znaki/ab c.png. A missing or unreadable file is ignored and leaves
                // the tab without an icon.
                InputStream inputStream = getAssets().open("znaki/" + group.toLowerCase().trim() + ".png");
                Drawable drawable = Drawable.createFromStream(inputStream, null);

                navIcon.setImageDrawable(drawable);
            } catch (Exception ex) {
            }
            tabLayout.getTabAt(position).setCustomView(tabLabelView);
            RoadSignFragment fragment = new RoadSignFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ARGUMENT_GROUP_NAME", group);
            // The fragment receives the same index as its tab, so page i belongs to tab i.
            bundle.putInt("ARGUMENT_ID", position);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            position++;
        }

        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pageAdapter);
        // A limit of size minus one keeps every page alive once it is created. With one group or
        // none, the value falls below 1, and ViewPager then uses its default of 1.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        // Swiping the pager updates the selected tab, and the tab listener below moves the pager,
        // which keeps both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
