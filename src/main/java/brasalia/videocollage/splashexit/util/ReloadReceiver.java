/*
 * Refreshes the screen that registered it when a broadcast arrives: a SplashActivity has its
 * content initialised again, while an ExitActivity or ActivityCatwiseMore is refreshed. The target
 * comes from the constructor argument, not from the context Android passes in.
 */
package brasalia.videocollage.splashexit.util;

import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;

import brasalia.videocollage.splashexit.activity.ActivityCatwiseMore;
import brasalia.videocollage.splashexit.activity.ExitActivity;
import brasalia.videocollage.splashexit.activity.SplashActivity;

public class ReloadReceiver extends BroadcastReceiver {
    Context activity;

    public ReloadReceiver() {
    }

    public ReloadReceiver(Context context) {
        this.activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and the receiving context are ignored; with the no-argument constructor the
        // activity field is null, no instanceof test matches, and nothing happens.
        if (this.activity instanceof SplashActivity) {
            ((SplashActivity) this.activity).initContent();
        } else if (this.activity instanceof ExitActivity) {
            ((ExitActivity) this.activity).refresh();
        }else if (this.activity instanceof ActivityCatwiseMore) {
            ((ActivityCatwiseMore) this.activity).refresh();
        }
    }
}
