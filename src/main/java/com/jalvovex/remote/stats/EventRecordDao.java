/*
 * Operations on queued event rows: add, remove, fetch the newest, count.
 */
package com.jalvovex.remote.stats;

public interface EventRecordDao {
    long insert(EventRecord eventRecord);

    void delete(EventRecord eventRecord);

    EventRecord getLatest();

    long count();
}
