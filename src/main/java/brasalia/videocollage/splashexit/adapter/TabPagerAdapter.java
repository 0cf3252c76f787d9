/*
 * Supplies two tab pages, a HotFragment at position 0 and a TopAppsFragment at position 1, with
 * titles taken from the array passed in. FragmentPagerAdapter calls getItem only when its
 * FragmentManager holds no fragment for that position. While the manager keeps a page's fragment,
 * the same instance is reused rather than rebuilt.
 */
package brasalia.videocollage.splashexit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import brasalia.videocollage.splashexit.fragment.HotFragment;
import brasalia.videocollage.splashexit.fragment.TopAppsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The constructor replaces these titles, and getPageTitle indexes them by position.
     */
    private String[] titles = {"FEATURED","TOP"};

    public TabPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments=fragments;
        this.titles=titles;
    }

    @Override
    public Fragment getItem(int idx) {
        switch (idx) {
            case 0:
                return new HotFragment();
            case 1:
                return new TopAppsFragment();
            default:return null;
        }
    }

    @Override
    public int getCount() {
        // The count comes from the passed list, although getItem builds its own fragments.
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below titles.length, or the array access throws.
        return  titles[position];
    }
}
