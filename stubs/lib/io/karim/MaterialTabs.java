// Stand-in for MaterialTabs (a tab strip library no registry serves): a plain stand-in with only
// the members the app calls; a row of tabs, one per page of a ViewPager.
package io.karim;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of the pager, sharing the width. Tapping a tab shows its page; the tab of the
 * shown page is the selected one. An adapter that is a CustomTabProvider makes the tab views and
 * is told which are selected; otherwise each tab is a text with the page title. Text tabs take
 * the selected or unselected typeface.
 */
public class MaterialTabs extends LinearLayout {

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void onCustomTabViewSelected(View view, int position, boolean selected);

        void onCustomTabViewUnselected(View view, int position, boolean selected);
    }

    private ViewPager pager;
    private Typeface typefaceSelected;
    private Typeface typefaceUnselected;

    public MaterialTabs(Context context) {
        this(context, null);
    }

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(this, i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    public void setTypefaceSelected(Typeface typeface) {
        typefaceSelected = typeface;
        updateTabs();
    }

    public void setTypefaceUnselected(Typeface typeface) {
        typefaceUnselected = typeface;
        updateTabs();
    }

    /**
     * @param padding pixels on the left and the right of each tab
     */
    public void setTabPaddingLeftRight(int padding) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setPadding(padding, tab.getPaddingTop(), padding, tab.getPaddingBottom());
        }
    }

    private void updateTabs() {
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == pager.getCurrentItem();
            Typeface typeface = selected ? typefaceSelected : typefaceUnselected;
            if (tab instanceof TextView && typeface != null) {
                ((TextView) tab).setTypeface(typeface);
            }
            if (adapter instanceof CustomTabProvider) {
                if (selected) {
                    ((CustomTabProvider) adapter).onCustomTabViewSelected(tab, i, true);
                } else {
                    ((CustomTabProvider) adapter).onCustomTabViewUnselected(tab, i, false);
                }
            }
        }
    }
}
