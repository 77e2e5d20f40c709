package com.valletix.statussaver;

import android.app.Application;

import com.valletix.statussaver.activities.AppOpenManager;
import com.valletix.statussaver.database.RoomHelper;
import com.valletix.statussaver.utils.Helper;

/**
 * Hands the application context to the helpers that are used without one, and starts the
 * app-open ad manager.
 */
public class StatusSaverApplication extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        // Helper and RoomHelper are given the context before any activity starts, since their
        // methods rely on what init stores.
        super.onCreate();
        Helper.getInstance().init(this);
        RoomHelper.getInstance().init(this);
        appOpenManager = new AppOpenManager(this);
    }
}
