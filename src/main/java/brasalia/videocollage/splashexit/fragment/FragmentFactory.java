/*
 * Chooses the fragment for a tab by the end of its title; every title without the TOP suffix gives
 * the featured page.
 */
package brasalia.videocollage.splashexit.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {

    /**
     * The title ends with the tab's name: "TOP" gives the top apps page, any other the featured
     * page.
     */
    public static Fragment newInstance(String title) {
        return title.endsWith("TOP") ? new TopAppsFragment() : new HotFragment();
    }
}
