/*
 * Supplies a ViewPager with the fragments of its list by position, and a null list gives no pages.
 * FragmentPagerAdapter keeps fragments it has added in the FragmentManager, so getItem is called
 * for a position only when no fragment exists there yet.
 */
package com.evnobex.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that shows the given fragments in list order.
 */
public class CourtiersHomeAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> list;

    public CourtiersHomeAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm);
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
