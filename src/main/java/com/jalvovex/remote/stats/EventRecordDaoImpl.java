/*
 * Implements the event-row operations on the Room database by binding EventRecord fields into
 * prepared SQL. Writes run in a transaction that is marked successful only after the statement
 * completes, so an exception rolls it back in endTransaction. Reads acquire a pooled query, walk a
 * cursor, and close the cursor and release the query in finally. StatQueueManager uses these as a
 * queue: insert on enqueue, then getLatest and delete after an upload succeeds.
 */
package com.jalvovex.remote.stats;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventRecordDaoImpl implements EventRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EventRecord> __insertionAdapterOfEventRecord;

  private final EntityDeletionOrUpdateAdapter<EventRecord> __deletionAdapterOfEventRecord;

  public EventRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventRecord = new EntityInsertionAdapter<EventRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a recordId of 0 into NULL, so a new EventRecord, whose long field
        // defaults to 0, gets an AUTOINCREMENT id; a nonzero id is inserted as given, and INSERT
        // OR ABORT fails if that id already exists.
        return "INSERT OR ABORT INTO `eventrecords` (`id`,`details`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventRecord value) {
        stmt.bindLong(1, value.recordId);
        // details is nullable in the table, so a null field is bound as SQL NULL instead of a
        // string.
        if (value.details == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.details);
        }
      }
    };
    this.__deletionAdapterOfEventRecord = new EntityDeletionOrUpdateAdapter<EventRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `eventrecords` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventRecord value) {
        // Rows are matched by id alone, so only recordId matters; an id with no row deletes
        // nothing and raises no error.
        stmt.bindLong(1, value.recordId);
      }
    };
  }

  @Override
  public long insert(EventRecord eventRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, e.g. 1 for the first row of an empty table; AUTOINCREMENT does not
      // reuse ids of deleted rows.
      long _result = __insertionAdapterOfEventRecord.insertAndReturnId(eventRecord);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(EventRecord eventRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEventRecord.handle(eventRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EventRecord getLatest() {
    // The row with the largest id is the most recently inserted one, so the queue drains newest
    // first.
    final String _sql = "SELECT * FROM eventrecords WHERE id = (SELECT MAX(id) FROM eventrecords)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final EventRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new EventRecord();
        _result.recordId = _cursor.getLong(_cursorIndexOfRecordId);
        _result.details = _cursor.getString(_cursorIndexOfDetails);
      } else {
        // An empty table yields null, which processQueue treats as nothing to send.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long count() {
    final String _sql = "SELECT COUNT(id) FROM eventrecords";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // COUNT(id) returns a single row; the 0 fallback covers a cursor that has no rows.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
