/*
 * Supplies Room with the open helper, the invalidation tracker and the DAO for AppDatabase. When
 * the database file is first created, the delegate makes both tables, the index on profiles'
 * country code and Room's master table holding IDENTITY_HASH. On each open it records the database
 * and starts invalidation tracking. countryDao lazily builds one CountryDao_Impl that all callers
 * share, and clearAllTables empties both tables in one transaction.
 */
package com.calrovo.client.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Written by hand in the shape of the class Room's annotation processor generates, which
 * Room.databaseBuilder looks up by name. The tables are the ones CountryDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Written into Room's master table on creation, and given to RoomOpenHelper as both of the
  // identity hashes it compares on open.
  private static final String IDENTITY_HASH = "c4f1a0e5d2b94e7b8a1f3c6d9e2b7a41";

  private volatile CountryDao _countryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Rows are keyed by name, so country_code is not unique and two countries may share a
        // code. last_connection and starred_time default to -1, which the DAO's >0 filters treat
        // as never.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CountryEntity` (`name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `last_connection` INTEGER NOT NULL DEFAULT -1, `starred_time` INTEGER NOT NULL DEFAULT -1, PRIMARY KEY(`name`))");
        // Profiles link to countries only through country_code, with no foreign key, so deleting a
        // country does not remove its profiles.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `is_available` INTEGER NOT NULL, `host` TEXT, `country_code` TEXT, `config_file` TEXT)");
        // The index speeds up lookups of profiles by country_code.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ProfileEntity_country_code` ON `ProfileEntity` (`country_code`)");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        _db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CountryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ProfileEntity`");
        // Callbacks registered on the builder are told of a destructive migration only after both
        // tables are dropped.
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
        // mDatabase is set first, so the base class holds the open database before the tracker and
        // the callbacks run.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CountryEntity", "ProfileEntity");
  }

  @Override
  public void clearAllTables() {
    // Room's assertNotMainThread throws when this is called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CountryEntity`");
      _db.execSQL("DELETE FROM `ProfileEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint runs, and then VACUUM shrinks the
      // file when no outer transaction is open, since VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CountryDao countryDao() {
    // Double-checked locking: the volatile field lets callers skip the lock once it is set, and
    // the lock ensures only one CountryDao_Impl is built.
    if (_countryDao != null) {
      return _countryDao;
    } else {
      synchronized (this) {
        if (_countryDao == null) {
          _countryDao = new CountryDao_Impl(this);
        }
        return _countryDao;
      }
    }
  }
}
