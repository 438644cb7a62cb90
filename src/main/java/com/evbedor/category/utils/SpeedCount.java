/*
 * Times one run of the subclass's onStart with System.currentTimeMillis and passes the start and
 * end readings to onMeasured.
 */
package com.evbedor.category.utils;

public abstract class SpeedCount {
    public abstract void onStart();

    public abstract void onMeasured(long start, long end);

    /**
     * 记录onStart执行前后的时间并交给onMeasured
     */
    public void measure() {
        final long start = System.currentTimeMillis();
        onStart();
        final long end = System.currentTimeMillis();
        onMeasured(start, end);
    }
}
