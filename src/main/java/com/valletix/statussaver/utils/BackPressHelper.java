package com.valletix.statussaver.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lets screens take the back key before the activity does.
 */
public class BackPressHelper {
    private static BackPressHelper instance;
    private final ArrayList<BackPress> handlers = new ArrayList<>();

    private BackPressHelper() {
    }

    public static synchronized BackPressHelper getInstance() {
        if (instance == null)
            instance = new BackPressHelper();
        return instance;
    }

    /**
     * A handler registered twice is kept once, so it is asked only once per event.
     */
    public void register(BackPress backPress) {
        if (!handlers.contains(backPress))
            handlers.add(backPress);
    }

    public void unregister(BackPress backPress) {
        handlers.remove(backPress);
    }

    /**
     * Asks the handlers from the highest priority down until one consumes the event. A copy is
     * walked because a handler may unregister itself while it runs.
     */
    public boolean fireOnBackPressedEvent() {
        ArrayList<BackPress> ordered = new ArrayList<>(handlers);
        Collections.sort(ordered, new Comparator<BackPress>() {
            @Override
            public int compare(BackPress a, BackPress b) {
                // Comparing b to a puts the highest priority first. Equal priorities keep
                // registration order, because the sort is stable.
                return Integer.compare(b.getBackPriority(), a.getBackPriority());
            }
        });
        // The loop stops at the first handler that returns true. A result of false means no
        // handler consumed the event.
        for (BackPress backPress : ordered)
            if (backPress.onBackPressed())
                return true;
        return false;
    }

    public interface BackPress {
        boolean onBackPressed();

        int getBackPriority();
    }
}
