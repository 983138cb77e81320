/*
 * Hosts a pager of seven song-list tabs, each a SongListFragment built from fixed arguments, and
 * keeps the action bar title in step with the selected tab. onCreateView builds the TabItem list
 * and gives it to DashboardPagerAdapter on the child fragment manager. It then links TabLayout to
 * the ViewPager and sets a bundled font on the tab labels. The page-change listener reads the same
 * tabItems list to retitle the bar, so tab order, titles and pages stay aligned.
 */
package app.browse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.TabItem;

import com.google.android.material.tabs.TabLayout;
import com.dornelia.khmersong.MainActivity;
import com.dornelia.khmersong.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends Fragment {

    private View rootView;
    private Context context;

    // Fragment States
    private FragmentManager childFragmentManager;

    // Widget
    private TabLayout tabLayout;

    // Misc variables
    private List<TabItem> tabItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        // The activity is kept as context; setActionBarTitle casts it to MainActivity, so this
        // fragment only works inside that activity.
        context = getActivity();
        // Pages are nested fragments, so the pager uses this fragment's child manager rather than
        // the activity's.
        childFragmentManager = getChildFragmentManager();

        // onPageSelected does not fire for the page shown first, so the title for tab 0 is set
        // here.
        setActionBarTitle(getString(R.string.tab_new));

        // Initialize widgets
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        // Set data
        tabItems = new ArrayList<>();
        // List order is page order; each id picks a case in DashboardPagerAdapter.getItem, and an
        // id with no case there throws.
        tabItems.add(new TabItem("0", getString(R.string.tab_new)));
        tabItems.add(new TabItem("1", getString(R.string.tab_most_view)));
        tabItems.add(new TabItem("2", getString(R.string.tab_popular)));
        tabItems.add(new TabItem("3", getString(R.string.tab_remix)));
        tabItems.add(new TabItem("4", getString(R.string.tab_request)));
        tabItems.add(new TabItem("5", getString(R.string.tab_old_song)));
        tabItems.add(new TabItem("6", getString(R.string.tab_couple_singer)));

        // View Pager and Tab Layout
        DashboardPagerAdapter adapter = new DashboardPagerAdapter(childFragmentManager, tabItems);
        // With the limit equal to the page count, all seven pages stay alive and are not recreated
        // when the user swipes away and back.
        viewPager.setOffscreenPageLimit(tabItems.size());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Add tab click listener
        tabLayout.setupWithViewPager(viewPager);

        // set font type face
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    // createFromAsset throws if the font file is missing from the app's assets.
                    Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Battambang-Regular.ttf");
                    ((TextView) tabViewChild).setTypeface(font, Typeface.BOLD);
                }
            }
        }
        return rootView;
    }

    private void setActionBarTitle(String title) {
        ActionBar ab = ((MainActivity) context).getSupportActionBar();
        if (ab != null)
            ab.setTitle(title);
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int position) {
        }

        @Override
        public void onPageSelected(final int position) {
            // position indexes tabItems, the list the adapter also uses, so the title matches the
            // tab just selected.
            setActionBarTitle(tabItems.get(position).getTitle());
        }
    };

    private final class DashboardPagerAdapter extends FragmentPagerAdapter {

        /**
         * The same list object as the fragment's tabItems.
         */
        private List<TabItem> items;

        public DashboardPagerAdapter(final FragmentManager fm, List<TabItem> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return this.items.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            // Chooses by tab id rather than position; each case passes three fixed arguments to
            // SongListFragment.newInstance, the last being "sort" or "category".
            switch (this.items.get(position).getId()) {
                case 0:
                    return SongListFragment.newInstance("\u1785\u1798\u17d2\u179a\u17c0\u1784\u1790\u17d2\u1798\u17b8\u17d7", "", "sort");
                case 1:
                    return SongListFragment.newInstance("\u179f\u17d2\u178f\u17b6\u1794\u17cb\u1785\u17d2\u179a\u17be\u1793", "view", "sort");
                case 2:
                    return SongListFragment.newInstance("\u1796\u17c1\u1789\u1793\u17b7\u1799\u1798",
                            "\u1785\u1798\u17d2\u179a\u17c0\u1784\u1796\u17c1\u1789\u1793\u17b7\u1799\u1798",
                            "category");
                case 3:
                    return SongListFragment.newInstance("\u1785\u1798\u17d2\u179a\u17c0\u1784\u1789\u17b6\u1780\u17cb",
                            "\u1785\u1798\u17d2\u179a\u17c0\u1784\u1789\u17b6\u1780\u17cb", "category");
                case 4:
                    return SongListFragment.newInstance("\u179f\u17c6\u178e\u17bc\u1798\u1796\u179a",
                            "\u1785\u1798\u17d2\u179a\u17c0\u1784\u179f\u17c6\u178e\u17bc\u1798\u1796\u179a",
                            "category");
                case 5:
                    return SongListFragment.newInstance("\u1798\u179a\u178f\u1780\u179f\u17c6\u1793\u17c0\u1784",
                            "\u1798\u179a\u178f\u1780\u179f\u17c6\u1793\u17c0\u1784", "category");
                case 6:
                    return SongListFragment.newInstance("\u1785\u1798\u17d2\u179a\u17c0\u1784\u179a\u17bc\u1798\u1782\u17d2\u1793\u17b6",
                            "couple_singer", "sort");
            }
            // An id outside 0 to 6 falls through here and throws Resources.NotFoundException.
            throw new Resources.NotFoundException("Not implement");
        }
    }
}
