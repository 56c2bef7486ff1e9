/*
 * Application subclass that, when created, publishes itself, its application context and the
 * default shared preferences through static getters, so code without a Context can reach them;
 * these getters only hold values after onCreate has run.
 */
package per.pqy.apktool;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ApktoolBaseTheme extends Application {
    private final String TAG = this.getClass().getName();
    private static ApktoolBaseTheme apktoolInstance = null;
    private static Context apktoolContext;
    private SharedPreferences apktoolSharedPreferences;

    public static Context getAppContext() {
        return apktoolContext;
    }

    public static ApktoolBaseTheme getInstance() {
        return apktoolInstance;
    }

    public static SharedPreferences getPreferences() {
        return getInstance().apktoolSharedPreferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apktoolInstance = this;
        apktoolContext = getApplicationContext();
        apktoolSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
    }
}
