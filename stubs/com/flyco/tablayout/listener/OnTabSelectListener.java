// Stand-in for FlycoTabLayout's OnTabSelectListener: told of taps on CommonTabLayout's tabs.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
