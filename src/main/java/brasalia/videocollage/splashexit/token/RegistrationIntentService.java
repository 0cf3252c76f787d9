/*
 * Work runs off the main thread and ends with the single preference write, after which the service
 * stops itself.
 */
package brasalia.videocollage.splashexit.token;

import android.app.IntentService;
import android.content.Intent;

import brasalia.videocollage.splashexit.util.AppConfig;

/**
 * Marks the device as registered by setting the "token" preference, so SplashActivity starts this
 * service only once.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppConfig.putBooleanPref(this, "token", true);
    }
}
