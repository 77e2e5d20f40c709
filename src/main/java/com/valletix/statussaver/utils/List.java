package com.valletix.statussaver.utils;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * An ArrayList with two query helpers.
 */
public class List<T> extends ArrayList<T> {

    /**
     * Returns a new List holding the items that match, in their order.
     */
    public List<T> where(Predicate<T> predicate) {
        // This returns a List rather than an ArrayList so further where and firstOrDefault calls
        // can follow.
        List<T> result = new List<>();
        for (T item : this)
            if (predicate.test(item))
                result.add(item);
        return result;
    }

    /**
     * Returns the first item that matches, or null when none does.
     */
    public T firstOrDefault(Predicate<T> predicate) {
        // A null item that matches cannot be told apart from no match.
        for (T item : this)
            if (predicate.test(item))
                return item;
        return null;
    }
}
