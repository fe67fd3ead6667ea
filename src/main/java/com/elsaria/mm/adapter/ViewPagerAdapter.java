package com.elsaria.mm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments; the titles matter because TabLayout.setupWithViewPager rebuilds the tabs
 * from them.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are indexed by page position and need the same size, since getCount follows list
     * while getPageTitle reads titles.
     */
    List<Fragment> list;
    List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
        super(fm);
        this.list = list;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    /**
     * After a re-creation the pager shows the fragments the system restored, so the list is made to
     * hold those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // set keeps the size unchanged, so getItem now returns the live instance for this
        // position.
        list.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
