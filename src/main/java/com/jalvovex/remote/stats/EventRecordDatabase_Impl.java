/*
 * Concrete Room database for the single eventrecords table at schema version 1. createOpenHelper
 * builds a RoomOpenHelper delegate that creates, drops, opens and validates the table, then passes
 * the resulting configuration to the configured SQLite helper factory. createInvalidationTracker
 * registers the table for change tracking, clearAllTables empties it inside a transaction, and
 * getEventRecordDao lazily builds the one DAO that reads and writes it.
 */
package com.jalvovex.remote.stats;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventRecordDatabase_Impl extends EventRecordDatabase {
  private volatile EventRecordDao _eventRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is created for schema version 1; the first string passed after it is the same
    // identity hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match onValidateSchema (id as non-null INTEGER primary key, details
        // as nullable TEXT), or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventrecords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `details` TEXT)");
        // room_master_table keeps a single row holding the identity hash, replaced rather than
        // duplicated on each create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '46cfaf5ad0483ec74d1cf6f5be139412')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only eventrecords is dropped; registered callbacks are then notified of the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `eventrecords`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before user
        // callbacks run, because both work through the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers after a migration; no FTS tables are declared in this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsEventRecords = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, type, not-null flag, primary-key position (1 for id, 0 for
        // details, which is not part of the key), default value and origin.
        _columnsEventRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventRecords.put("details", new TableInfo.Column("details", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventRecords = new TableInfo("eventrecords", _columnsEventRecords, _foreignKeysEventRecords, _indicesEventRecords);
        final TableInfo _existingEventRecords = TableInfo.read(_db, "eventrecords");
        // Any difference from the table read from disk, such as a missing column or a changed
        // type, fails validation with both descriptions in the message.
        if (! _infoEventRecords.equals(_existingEventRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "eventrecords(com.jalvovex.remote.stats.EventRecord).\n"
                  + " Expected:\n" + _infoEventRecords + "\n"
                  + " Found:\n" + _existingEventRecords);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "46cfaf5ad0483ec74d1cf6f5be139412", "26ef58e119aa69a015aa68bee6c3addb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so eventrecords is the only observed table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "eventrecords");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread; the delete runs in a transaction, so either all rows go
    // or none.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `eventrecords`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public EventRecordDao getEventRecordDao() {
    // Double-checked locking on the volatile field: once the DAO is set, the lock is skipped, and
    // the second check inside synchronized stops two threads from each creating a DAO.
    if (_eventRecordDao != null) {
      return _eventRecordDao;
    } else {
      synchronized(this) {
        if(_eventRecordDao == null) {
          _eventRecordDao = new EventRecordDaoImpl(this);
        }
        return _eventRecordDao;
      }
    }
  }
}
