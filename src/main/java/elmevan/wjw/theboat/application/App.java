package elmevan.wjw.theboat.application;

import android.app.Application;

import org.xutils.x;

/**
 * The application. Sets up xUtils, which x.http() and x.app() need.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public static App getApplication() {
        return instance;
    }
}
