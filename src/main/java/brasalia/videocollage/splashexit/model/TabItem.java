/*
 * Supplies a title-only tab to the flyco tab layout. Both icon getters return 0, which is never a
 * valid Android resource id, so no icon resource is given.
 */
package brasalia.videocollage.splashexit.model;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabItem implements CustomTabEntity {
    public String title;

    public TabItem(String title) {
        this.title = title;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public String getTabTitle() {
        return this.title;
    }
}
