/*
 * Room database that holds the event rows, with a lazily built process-wide instance stored in the
 * file eventrecord.db.
 */
package com.jalvovex.remote.stats;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class EventRecordDatabase extends RoomDatabase {
    public abstract EventRecordDao getEventRecordDao();

    private static EventRecordDatabase instance;

    private static EventRecordDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, EventRecordDatabase.class, "eventrecord.db").build();
    }

    public static EventRecordDatabase getInstance(Context context) {
        // The first call builds the database from the given Context; later calls return the same
        // object and ignore their argument.
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

}
