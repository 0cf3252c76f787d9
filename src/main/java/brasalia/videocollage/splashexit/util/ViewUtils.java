/*
 * Wraps findViewById generically, so the view type is inferred from the assignment.
 */
package brasalia.videocollage.splashexit.util;

import android.view.View;

public class ViewUtils {
    public static <T extends View> T findView(View v, int resId) {
        return v.findViewById(resId);
    }
}
