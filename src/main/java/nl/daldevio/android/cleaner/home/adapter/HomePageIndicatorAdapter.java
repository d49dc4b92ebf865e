/*
 * Supplies pager pages: a HomeControlFragment at position 0 and a HomeFragmentChart at position 1.
 * The page count starts at the length of PAGES and can be raised to 2 through setCount.
 * instantiateItem records each page fragment's tag by position, so getFragment can look up the
 * instance the FragmentManager actually holds. FragmentPagerAdapter reuses that instance rather
 * than calling getItem again.
 */
package nl.daldevio.android.cleaner.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import nl.daldevio.android.cleaner.home.fragment.HomeControlFragment;
import nl.daldevio.android.cleaner.home.fragment.HomeFragmentChart;

public class HomePageIndicatorAdapter extends FragmentPagerAdapter {

    private static final String TAG = HomePageIndicatorAdapter.class.getSimpleName();

    protected static final String[] PAGES = new String[] { "Home" };

    /**
     * Starts at 1 because PAGES holds a single title, so only the home page shows until
     * setCount(2) is called.
     */
    private int mCount = PAGES.length;

    private Map<Integer, String> mFragmentTags;

    private FragmentManager mFragmentManager;

    public HomePageIndicatorAdapter(FragmentManager fm) {
        super(fm);
        this.mFragmentManager = fm;
        mFragmentTags = new HashMap<Integer, String>();
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return new HomeControlFragment();
        }else if (position == 1) {
            return new HomeFragmentChart();
        } else {
            Log.e(TAG, "Page request out of range");
            return null;
        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment already held under its tag, or creates one through
        // getItem.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        // Counts outside 1 to 2 are ignored without notice: getItem has only the home and chart pages.
        if (count > 0 && count <= 2) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range; the chart page at position 1 gets title 1 % 1 = 0,
        // which is "Home".
        return PAGES[position % PAGES.length];
    }

    /**
     * Get the fragment at the index
     */
    public Fragment getFragment(int position) {
        // The result is null until that position has been instantiated at least once.
        String tag = mFragmentTags.get(position);
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }
}
