/*
 * Serves a growing list of fragments to a view pager; page positions follow the order in which
 * addFragment was called, so each fragment must be added before the pager asks for its position.
 */
package com.norritec.history;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HistoryPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public HistoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    public void addFragment( Fragment f)
    {
        fragments.add(f);
    }
}
