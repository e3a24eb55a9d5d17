/*
 * Process-wide singleton that shares one SQLiteDatabase among callers by counting opens. The first
 * open gets the database from the helper and the last release closes it. initializeInstance must
 * run before getInstance, which otherwise throws IllegalStateException.
 */
package com.draroren.xqjyp.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    /**
     * Reads and writes share one count, so an open made while another is active returns that same
     * handle.
     */
    private AtomicInteger openCount = new AtomicInteger();

    private static DatabaseHelper helper;
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(DatabaseHelper helper1) {
        if (instance == null) {
            instance = new DatabaseManager();
            // The helper is stored only on the first call. Later calls change nothing.
            helper = helper1;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        // Example: the count going 0 to 1 fetches the database, and a nested open going 1 to 2
        // reuses it. Releases going 2 to 1 keep it open, and 1 to 0 closes it.
        if (openCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void releaseWritableDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized void releaseReadableDatabase() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }
}
