/*
 * Application subclass that, when the process starts, installs MultiDex, saves itself in static
 * fields for global access, and starts loading the FFmpeg binary. appConfig and ready are static,
 * so every caller of getAppConfig sees the same object.
 */
package brasalia.videocollage.splashexit.onesignal;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import brasalia.videocollage.config.AppConfig;

public class MyApplication extends Application {
    public static boolean ready = false;
    public static AppConfig appConfig;
    private static MyApplication instance;
    public static Context appContext;

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() { return appContext; }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initFfmpeg() {
        Log.e("init", "call");
        try {
            loadFfmpeg();
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }
    private void loadFfmpeg() throws FFmpegNotSupportedException {
        Log.e("loadLib", "call");
        // All four handler methods are empty, so the result of the load is not reported anywhere.
        FFmpeg.getInstance(this).loadBinary(new FFmpegLoadBinaryResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
            }
        });
    }
    public void setAppConfig(AppConfig config) {
        // Setting a config clears ready.
        this.ready = false;
        appConfig = config;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        // Both static fields are set before initFfmpeg, so getAppContext and getInstance work from
        // then on.
        appContext = this;
        instance = this;
        initFfmpeg();
    }
}
