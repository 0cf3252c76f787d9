package brasalia.videocollage.splashexit.model;

import com.flyco.tablayout.a.a_2;

public class TabItem implements a_2 {
    public String title;

    public TabItem(String title) {
        this.title = title;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int b() {
        return 0;
    }

    @Override
    public String a() {
        return this.title;
    }
}
