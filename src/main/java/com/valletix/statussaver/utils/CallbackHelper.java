package com.valletix.statussaver.utils;

import java.util.ArrayList;

/**
 * Passes visibility changes of the tabs, the bottom navigation and the switcher buttons to every
 * registered callback.
 */
public class CallbackHelper {
    private static CallbackHelper instance;
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    private CallbackHelper() {
    }

    public static synchronized CallbackHelper getInstance() {
        if (instance == null)
            instance = new CallbackHelper();
        return instance;
    }

    /**
     * A callback registered twice is called twice. Callbacks stay registered for the life of this
     * singleton.
     */
    public void register(Callback callback) {
        callbacks.add(callback);
    }

    public void setTabVisibility(int visibility) {
        // Callbacks are called in registration order, on the caller's thread.
        for (Callback callback : callbacks)
            callback.setTabVisibility(visibility);
    }

    public void setNavViewVisibility(int visibility) {
        for (Callback callback : callbacks)
            callback.setNavViewVisibility(visibility);
    }

    public void setSwitcherButtonsVisibility(int visibility) {
        for (Callback callback : callbacks)
            callback.setSwitcherButtonsVisibility(visibility);
    }

    /**
     * Each method does nothing unless overridden, so a callback overrides only what it handles.
     */
    public interface Callback {
        default void setTabVisibility(int visibility) {
        }

        default void setNavViewVisibility(int visibility) {
        }

        default void setSwitcherButtonsVisibility(int visibility) {
        }
    }
}
