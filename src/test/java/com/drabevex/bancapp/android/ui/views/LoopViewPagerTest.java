/*
 * Checks with Robolectric that a LoopViewPager holding a three-page adapter wrapped in
 * LoopPagerAdapter starts on a position that maps to the first page, and that stepping back one
 * position from there lands on the last page.
 */
package com.drabevex.bancapp.android.ui.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The looping pager the account selector pages through. */
@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void pagingBackRightAfterTheAdapterIsSetWrapsToTheLastItem() {
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new LoopPagerAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The wrapped adapter has three pages, so each check below reduces the pager
                // position modulo 3.
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }));
        // Only the remainder is asserted, so any starting position that maps to page 0 passes.
        assertEquals(0, pager.getCurrentItem() % 3);

        // The later check needs the starting position to be above zero: from 6, for example, one
        // step back gives 5, and 5 % 3 is 2, but in Java (0 - 1) % 3 is -1.
        pager.setCurrentItem(pager.getCurrentItem() - 1);

        assertEquals(2, pager.getCurrentItem() % 3);
    }
}
