/*
 * Abstract pager adapter that reports its page count and tab titles from fields a subclass fills
 * in, and ignores scroll callbacks.
 */
package timo.ecocloud.commons.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class TabsPageLaudar extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * getPageTitle indexes this array by position, so it needs at least pageCount entries.
     */
    protected String[] tabTitles;
    protected int pageCount;

    public TabsPageLaudar(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
