/*
 * Reads and writes country rows and their profile rows in a Room database, pairing each country
 * with the profiles that share its country code. Inserts go through two insertion adapters, and
 * the two timestamp updates go through shared statements that are acquired, bound and released on
 * each call. Each write method opens its own transaction. Each read method runs one country query
 * inside a transaction and walks the cursor twice: the first pass collects the distinct country
 * codes, then the cursor is rewound, every matching profile is loaded in one batched lookup, and
 * the second pass builds the results. The private relationship loader is the only place profiles
 * are read, and it works by filling the lists held in the map passed to it.
 */
package com.calrovo.client.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calrovo.client.model.entity.CountryEntity;
import com.calrovo.client.model.entity.CountryProfileEntity;
import com.calrovo.client.model.entity.ProfileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CountryDao_Impl extends CountryDao {
  // Database that every adapter, statement, query and transaction in this class is bound to; set
  // once by the constructor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CountryEntity> __insertionAdapterOfCountryEntity;

  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity;

  // Reusable UPDATE for last_connection; updateConnectionTime acquires it before binding and
  // releases it in a finally block so it can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectionTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStarredTime;

  // Creates both insertion adapters and both shared statements up front; each one supplies its SQL
  // through createQuery.
  public CountryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCountryEntity = new EntityInsertionAdapter<CountryEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes any constraint conflict fail the statement with an exception instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `CountryEntity` (`name`,`country_code`,`last_connection`,`starred_time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CountryEntity value) {
        // Placeholders are 1-based and follow the column list: name, country_code,
        // last_connection, starred_time. Null strings are bound as SQL NULL rather than skipped.
        if (value.getName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getName());
        }
        if (value.getCountryCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCountryCode());
        }
        statement.bindLong(3, value.getLastConnectionTime());
        statement.bindLong(4, value.getStarredTime());
      }
    };
    this.__insertionAdapterOfProfileEntity = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id is still 0 is
        // inserted without an explicit id value; any other id is written as given.
        return "INSERT OR ABORT INTO `ProfileEntity` (`id`,`country_code`,`name`,`host`,`config_file`,`is_available`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProfileEntity value) {
        // The id always binds to placeholder 1, which the SQL wraps in nullif.
        statement.bindLong(1, value.id);
        if (value.getCountryCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getCountryCode());
        }
        if (value.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getName());
        }
        if (value.getHost() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getHost());
        }
        if (value.getConfigFile() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getConfigFile());
        }
        final int _tmp;
        // SQLite has no boolean type, so availability is stored as 1 or 0; the relationship loader
        // maps any nonzero value back to true.
        _tmp = value.isAvailable() ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.__preparedStmtOfUpdateConnectionTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches rows by exact country_code. A NULL code compares as unknown in SQL, so binding
        // one updates nothing.
        final String _query = "UPDATE countryentity SET last_connection=? WHERE country_code = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStarredTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE countryentity SET starred_time=? WHERE country_code = ?";
        return _query;
      }
    };
  }

  @Override
  void insertAll(final List<CountryEntity> countries) {
    // Room check that throws if this blocking call is made from inside a coroutine-based,
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All rows go in under one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already written, so the list is stored all or
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCountryEntity.insert(countries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertAllProfiles(final List<ProfileEntity> profiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing rule as insertAll, applied to profile rows. A conflict on one profile
      // discards the whole batch.
      __insertionAdapterOfProfileEntity.insert(profiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConnectionTime(final long time, final String code) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound fresh on each call. The release in the finally block runs after the
    // transaction ends, even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnectionTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    // Placeholder 2 is the country code; a null code binds NULL and matches no row.
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows, but the result is discarded, so an
      // unknown code leaves the table unchanged without any error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateConnectionTime.release(_stmt);
    }
  }

  @Override
  public void updateStarredTime(final long time, final String code) {
    // Same flow as updateConnectionTime, but it writes starred_time. Writing 0 removes the country
    // from getStarredCountries, whose query requires starred_time above 0.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStarredTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStarredTime.release(_stmt);
    }
  }

  @Override
  public List<CountryProfileEntity> getAll() {
    final String _sql = "SELECT * FROM countryentity ORDER BY name ASC";
    // Zero bind arguments, because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // One transaction spans the country query and the profile query made by the relationship
    // loader, so both reads see the same database state.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        // Keyed by country code, and each value starts as an empty list that the relationship
        // loader fills. For example, rows with codes DE, FR, DE give a map with two keys, so each
        // code is looked up only once.
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        while (_cursor.moveToNext()) {
          // A row with a NULL country_code adds no key; its result later gets its own new empty
          // profile list.
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        // Rewinds to before the first row so the second pass, driven by moveToNext, starts again
        // at row 0.
        _cursor.moveToPosition(-1);
        // Fills the map's lists in place. The second pass then fetches the same list objects by
        // key, so two rows with the same code share one list instance.
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        // Capacity is sized to the row count, which is also the final length of the result.
        final List<CountryProfileEntity> _result = new ArrayList<CountryProfileEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CountryEntity _tmpCountry;
          // When all four mapped columns are NULL, the country is null, but the row is still added
          // to the result with its profile list.
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          // The profile list is taken from the map only for a non-null code, because the first
          // pass created keys only for those codes.
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          // Ensures every result carries a non-null list, including rows without a code and codes
          // with no profiles.
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          final CountryProfileEntity _item = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
          _result.add(_item);
        }
        // Marked successful only after the result is fully built. The finally blocks then close
        // the cursor, release the query and end the transaction, in that order.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CountryProfileEntity getCountry(final String code) {
    // LIMIT 1 keeps at most one row. If no country has the code, the method returns null.
    final String _sql = "SELECT * FROM countryentity WHERE country_code=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, which equals nothing in SQL, so that call always returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        // This pass sees at most one row, but it keeps the same two-pass shape as getAll so the
        // profile batch is loaded before the row is read.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        final CountryProfileEntity _result;
        // moveToFirst returns false on an empty cursor, and that is the only case that yields
        // null.
        if (_cursor.moveToFirst()) {
          final CountryEntity _tmpCountry;
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          _result = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CountryProfileEntity> getRecentCountries() {
    // Only countries with last_connection above 0 are returned, newest first. For example, stored
    // times 0, 50 and 120 give the 120 row, then the 50 row.
    final String _sql = "SELECT * FROM countryentity WHERE last_connection>0 ORDER BY last_connection DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        // Loads the profiles of every listed country in one lookup, instead of one query per
        // country.
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        final List<CountryProfileEntity> _result = new ArrayList<CountryProfileEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CountryEntity _tmpCountry;
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          final CountryProfileEntity _item = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CountryProfileEntity getLastConnection() {
    // Same filter and order as getRecentCountries, cut to the single newest row. Returns null when
    // no country has last_connection above 0.
    final String _sql = "SELECT * FROM countryentity WHERE last_connection>0 ORDER BY last_connection DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        final CountryProfileEntity _result;
        // An empty cursor means no country was ever recorded with a positive connection time.
        if (_cursor.moveToFirst()) {
          final CountryEntity _tmpCountry;
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          _result = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CountryProfileEntity getRandom() {
    // ORDER BY RANDOM() reorders all rows on each call and LIMIT 1 keeps one, so repeated calls
    // may return the same country. An empty table gives null.
    final String _sql = "SELECT * FROM countryentity ORDER BY RANDOM() LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        final CountryProfileEntity _result;
        if (_cursor.moveToFirst()) {
          final CountryEntity _tmpCountry;
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          _result = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<CountryProfileEntity> getStarredCountries() {
    // Only countries with starred_time above 0 are returned, most recently starred first;
    // updateStarredTime with 0 removes a country from this list.
    final String _sql = "SELECT * FROM countryentity WHERE starred_time>0 ORDER BY starred_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLastConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "last_connection");
        final int _cursorIndexOfStarredTime = CursorUtil.getColumnIndexOrThrow(_cursor, "starred_time");
        final ArrayMap<String, ArrayList<ProfileEntity>> _collectionProfiles = new ArrayMap<String, ArrayList<ProfileEntity>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfCountryCode);
            ArrayList<ProfileEntity> _tmpProfilesCollection = _collectionProfiles.get(_tmpKey);
            if (_tmpProfilesCollection == null) {
              _tmpProfilesCollection = new ArrayList<ProfileEntity>();
              _collectionProfiles.put(_tmpKey, _tmpProfilesCollection);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(_collectionProfiles);
        // The result keeps the query's order, newest starred_time first.
        final List<CountryProfileEntity> _result = new ArrayList<CountryProfileEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CountryEntity _tmpCountry;
          if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLastConnection) && _cursor.isNull(_cursorIndexOfStarredTime)) {
            _tmpCountry = null;
          } else {
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final long _tmpLastConnectionTime;
            _tmpLastConnectionTime = _cursor.getLong(_cursorIndexOfLastConnection);
            final long _tmpStarredTime;
            _tmpStarredTime = _cursor.getLong(_cursorIndexOfStarredTime);
            _tmpCountry = new CountryEntity(_tmpName,_tmpCountryCode,_tmpLastConnectionTime,_tmpStarredTime);
          }
          ArrayList<ProfileEntity> _tmpProfilesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfCountryCode)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfCountryCode);
            _tmpProfilesCollection_1 = _collectionProfiles.get(_tmpKey_1);
          }
          if (_tmpProfilesCollection_1 == null) {
            _tmpProfilesCollection_1 = new ArrayList<ProfileEntity>();
          }
          final CountryProfileEntity _item = new CountryProfileEntity(_tmpCountry,_tmpProfilesCollection_1);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Loads every profile whose country_code is a key of the map and appends it to that key's list.
  // It returns nothing and works only by filling those lists, so callers must put each wanted key
  // in the map with an empty list first.
  private void __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(
      final ArrayMap<String, ArrayList<ProfileEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No codes were collected, for example from an empty country table, so no query runs.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Keeps each IN list to 999 placeholders, the long-standing SQLite default limit on bound
    // parameters. For example, 2100 keys run as recursive batches of 999, 999 and 102.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<ProfileEntity>> __tmpInnerMap = new ArrayMap<String, ArrayList<ProfileEntity>>(999);
      int __tmpIndex = 0;
      int __mapIndex = 0;
      while (__mapIndex < _map.size()) {
        // Batch maps hold the same list objects as the outer map, so filling a batch fills the
        // caller's lists.
        __tmpInnerMap.put(_map.keyAt(__mapIndex), _map.valueAt(__mapIndex));
        __mapIndex++;
        __tmpIndex++;
        if (__tmpIndex == 999) {
          __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(__tmpInnerMap);
          __tmpInnerMap = new ArrayMap<String, ArrayList<ProfileEntity>>(999);
          __tmpIndex = 0;
        }
      }
      // Sends the last, partly filled batch; with exactly 1998 keys the counter is back at 0 here
      // and no extra call is made.
      if (__tmpIndex > 0) {
        __fetchRelationshipProfileEntityAscomCalrovoClientModelEntityProfileEntity(__tmpInnerMap);
      }
      // Returns here so the single-query path below never runs on the oversized map.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`country_code`,`name`,`host`,`config_file`,`is_available` FROM `ProfileEntity` WHERE `country_code` IN (");
    final int _inputSize = __mapKeySet.size();
    // Writes one question mark per key, comma separated. For example, three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys bind in key-set order, starting at index 1; the order does not affect the IN match.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here, because each caller already holds one around this call.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. A missing country_code column ends the
      // loader early and leaves every list empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "country_code");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndex(_cursor, "country_code");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndex(_cursor, "host");
      final int _cursorIndexOfConfigFile = CursorUtil.getColumnIndex(_cursor, "config_file");
      final int _cursorIndexOfIsAvailable = CursorUtil.getColumnIndex(_cursor, "is_available");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // Rows whose code is not a key of this map are skipped; that lookup is also what routes
          // each profile to its country.
          final ArrayList<ProfileEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final String _tmpCountryCode;
            // Each column missing from the cursor falls back to null, or to false for
            // availability, instead of failing.
            if (_cursorIndexOfCountryCode == -1) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHost;
            if (_cursorIndexOfHost == -1) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(_cursorIndexOfHost);
            }
            final String _tmpConfigFile;
            if (_cursorIndexOfConfigFile == -1) {
              _tmpConfigFile = null;
            } else {
              _tmpConfigFile = _cursor.getString(_cursorIndexOfConfigFile);
            }
            final boolean _tmpIsAvailable;
            if (_cursorIndexOfIsAvailable == -1) {
              _tmpIsAvailable = false;
            } else {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsAvailable);
              _tmpIsAvailable = _tmp != 0;
            }
            final ProfileEntity _item_1 = new ProfileEntity(_tmpName,_tmpCountryCode,_tmpIsAvailable,_tmpHost,_tmpConfigFile);
            // The id is read with getInt and set after construction, because the constructor takes
            // no id. If the column is missing, the id stays as the constructor left it.
            if (_cursorIndexOfId != -1) {
              _item_1.id = _cursor.getInt(_cursorIndexOfId);
            }
            // Profiles are appended in cursor order. The query has no ORDER BY, so the SQL does
            // not fix their order within a list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closes the cursor even when mapping a row throws, before control returns to the caller's
      // transaction.
      _cursor.close();
    }
  }
}
