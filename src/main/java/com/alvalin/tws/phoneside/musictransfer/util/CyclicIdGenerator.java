/*
 * A process-wide singleton, created lazily with double-checked locking, that hands out increasing
 * ids. Every nextId call runs under counterLock, so concurrent callers never get the same value
 * before a wrap.
 */
package com.alvalin.tws.phoneside.musictransfer.util;

public class CyclicIdGenerator {
    private long minId;

    private long maxId;

    private long counter;

    private Object counterLock;

    private static Object classLock = new Object();

    private static volatile CyclicIdGenerator instance = null;

    private CyclicIdGenerator() {
        this.counterLock = new Object();
        this.counter = -1;
        this.maxId = Integer.MAX_VALUE;
    }

    public static CyclicIdGenerator getInstance() {
        if (instance == null) {
            synchronized (classLock) {
                if (instance == null) {
                    instance = new CyclicIdGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * The first call returns 0 because counter starts at -1. After Integer.MAX_VALUE (2147483647)
     * the counter wraps to minId, which nothing here assigns, so it is 0.
     */
    public long nextId() {
        synchronized (counterLock) {
            counter++;
            if (counter > maxId) {
                counter = minId;
            }
            return counter;
        }
    }
}
