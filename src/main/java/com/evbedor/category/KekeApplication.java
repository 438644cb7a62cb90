package com.evbedor.category;

import android.app.Application;
import android.content.Context;

import com.evbedor.category.media.voice.ServiceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * The application: one instance, reached from everywhere by getInstance(). It sets up the image
 * loader and xUtils, and creates and connects the playback facade every screen calls.
 */
public class KekeApplication extends Application {
    private static KekeApplication instance;
    /** Set by the article screens: holds the title bar, tab and status bar height in px. */
    public static int headerHeight;
    public static boolean isDebugMode;

    /**
     * Updated by BaseActivity.onResume with the simple class name of the screen in front.
     */
    public String currentActivityName = "";
    public String token;
    public String userId;
    /** The slide direction of the last article change: 1 next, 2 previous. */
    public int playMode;
    public ServiceManager serviceManager;

    public KekeApplication() {
        // Manifest receivers (MBReceiver) may be built before onCreate and read the instance then.
        instance = this;
    }

    /**
     * Null until the process has constructed the application.
     */
    public static KekeApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised here, before any screen or adapter calls displayImage on the shared loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.Ext.init(this);
        // Created once per process. Screens reach the player through app.serviceManager.
        serviceManager = new ServiceManager(this);
        serviceManager.connectService(null);
    }
}
