/*
 * Application subclass whose onCreate only delegates to the framework, adding no startup work.
 */
package ch.lanneto.android;

import android.app.Application;

/**
 * Main application for lanneTo
 */
public class LanneToApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
