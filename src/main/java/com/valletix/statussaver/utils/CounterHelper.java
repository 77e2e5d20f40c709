package com.valletix.statussaver.utils;

public class CounterHelper {
    private int counter = 0;
    private boolean isRound = false;
    private int min;
    private int max;

    private CounterHelper() {
    }

    /**
     * Returns a new counter at 0 on each call, so the player's position and each batch of pending
     * database calls never share a count.
     */
    public static CounterHelper getInstance() {
        return new CounterHelper();
    }

    /**
     * Makes increase and decrease wrap within [min, max] and puts the counter at min.
     */
    public void setIsRound(int min, int max) {
        this.isRound = true;
        this.min = min;
        this.max = max;
        this.counter = min;
    }

    /**
     * Adds n without wrapping, so the result may fall outside the range.
     */
    public void increaseBy(int n) {
        counter += n;
    }

    public void increase() {
        // With wrapping on, max + 1 goes back to min, e.g. with a range of 0..4, 4 becomes 0.
        counter++;
        if (isRound && counter > max)
            counter = min;
    }

    public void decrease() {
        // With wrapping on, min - 1 goes to max, e.g. with a range of 0..4, 0 becomes 4.
        counter--;
        if (isRound && counter < min)
            counter = max;
    }

    public boolean isBetweenRange() {
        // Before setIsRound, min and max are both 0, so only a counter of 0 is in range.
        return min <= counter && counter <= max;
    }

    public int getCounter() {
        return counter;
    }
}
