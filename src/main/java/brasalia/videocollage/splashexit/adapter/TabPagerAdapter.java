package brasalia.videocollage.splashexit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.app.q;

import java.util.ArrayList;

import brasalia.videocollage.splashexit.fragment.HotFragment;
import brasalia.videocollage.splashexit.fragment.TopAppsFragment;

public class TabPagerAdapter extends q {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The constructor replaces these titles, and c indexes them by position.
     */
    private String[] titles = {"FEATURED","TOP"};

    public TabPagerAdapter(m fm,ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments=fragments;
        this.titles=titles;
    }

    @Override
    public Fragment a(int idx) {
        switch (idx) {
            case 0:
                return new HotFragment();
            case 1:
                return new TopAppsFragment();
            default:return null;
        }
    }

    @Override
    public int b() {
        // The count comes from the passed list, although a builds its own fragments.
        return fragments.size();
    }
    @Override
    public CharSequence c(int position) {
        return  titles[position];
    }
}
