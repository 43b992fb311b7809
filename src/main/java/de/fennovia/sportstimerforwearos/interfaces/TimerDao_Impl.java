/*
 * Stores Timer objects in the SQLite table timer_table through Room and reads them back as
 * LiveData. Writes go through three entity adapters and one shared delete-all statement, and each
 * write runs in its own transaction on the one RoomDatabase passed in. Reads hand Room a callable
 * that re-runs the SELECT whenever timer_table changes. The sections list is stored as a single
 * JSON text column via TimerConverters, and the nullable custom-timer flag as 1, 0 or NULL, so the
 * write binding and the read mapping must keep the same columns and encodings.
 */
package de.fennovia.sportstimerforwearos.interfaces;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.fennovia.sportstimerforwearos.databases.TimerConverters;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write method asserts it is not inside a suspending transaction, opens a transaction, runs
 * one adapter or statement, marks success and ends the transaction. An exception from the
 * statement skips the success mark, so the change is rolled back.
 */
@SuppressWarnings("unchecked")
public final class TimerDao_Impl implements TimerDao {
  /**
   * Shared by every adapter, statement and query below; it supplies the transactions and the
   * invalidation tracker used by the LiveData reads.
   */
  private final RoomDatabase __db;

  /**
   * Binds and runs the INSERT for one Timer or for each element of a list.
   */
  private final EntityInsertionAdapter<Timer> __insertionAdapterOfTimer;

  /**
   * Deletes by id only; every other field of the Timer is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Timer> __deletionAdapterOfTimer;

  /**
   * Rewrites every column of the row whose id matches the Timer's id.
   */
  private final EntityDeletionOrUpdateAdapter<Timer> __updateAdapterOfTimer;

  /**
   * Pooled DELETE without a WHERE clause, acquired and released around each deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TimerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order in the SQL must match the bind indices 1 to 6: id, name, description, drawable,
    // sections, isCustomTimer.
    this.__insertionAdapterOfTimer = new EntityInsertionAdapter<Timer>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Timer whose id is still 0 is inserted
        // without an explicit key, while any other id is written as given. OR ABORT makes a
        // conflict throw, which ends the transaction without success.
        return "INSERT OR ABORT INTO `timer_table` (`id`,`name`,`description`,`drawable`,`sections`,`isCustomTimer`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Timer value) {
        stmt.bindLong(1, value.getId());
        // Each nullable string is bound as SQL NULL instead of being passed to bindString, which
        // does not accept null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getDrawable() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDrawable());
        }
        final String _tmp;
        // The whole sections list becomes one JSON string; a null result from the converter is
        // stored as NULL.
        _tmp = TimerConverters.SectionsToJson(value.getSections());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // The flag maps true to 1, false to 0 and null to NULL. This is the inverse of the read
        // path, where any nonzero value counts as true.
        final Integer _tmp_1;
        if (value.getCustomTimer() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCustomTimer() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfTimer = new EntityDeletionOrUpdateAdapter<Timer>(__db) {
      @Override
      protected String createQuery() {
        // Only the id is bound, so a Timer whose id matches no row deletes nothing.
        return "DELETE FROM `timer_table` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Timer value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTimer = new EntityDeletionOrUpdateAdapter<Timer>(__db) {
      @Override
      protected String createQuery() {
        // The id appears twice, in SET and in WHERE. Both take the same value, so the key never
        // changes, and a Timer whose id matches no row updates nothing without an error.
        return "UPDATE OR ABORT `timer_table` SET `id` = ?,`name` = ?,`description` = ?,`drawable` = ?,`sections` = ?,`isCustomTimer` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Timer value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getDrawable() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDrawable());
        }
        final String _tmp;
        _tmp = TimerConverters.SectionsToJson(value.getSections());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final Integer _tmp_1;
        if (value.getCustomTimer() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCustomTimer() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        // The WHERE parameter comes from the same getter as index 1, which keeps the two equal.
        stmt.bindLong(7, value.getId());
      }
    };
    // Reused across calls; createQuery runs only when a fresh statement has to be compiled.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM timer_table";
        return _query;
      }
    };
  }

  /**
   * A conflict raised by OR ABORT propagates to the caller after the rollback.
   */
  @Override
  public void insert(final Timer timer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimer.insert(timer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows go in one transaction, so a conflict on any element also rolls back the rows already
   * inserted in this call; an empty list commits nothing.
   */
  @Override
  public void insert(final List<Timer> timers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimer.insert(timers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * A Timer with no matching row is not an error; the delete simply affects zero rows.
   */
  @Override
  public void delete(final Timer timer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTimer.handle(timer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the same id as the given Timer.
   */
  @Override
  public void update(final Timer timer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTimer.handle(timer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it
    // returns to the pool even when the delete or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Emits the full table as a list and re-queries after each write to timer_table. An empty table
   * yields an empty list, not null.
   */
  @Override
  public LiveData<List<Timer>> getAllTimers() {
    final String _sql = "SELECT * FROM timer_table";
    // Takes no bind arguments. The pooled query object lives as long as the callable that reuses
    // it and is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the query outside a transaction. Room runs the callable on its
    // background query executor while the LiveData is active and the table has changed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"timer_table"}, false, new Callable<List<Timer>>() {
      @Override
      public List<Timer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name because SELECT * gives no fixed column order; a missing
          // column throws instead of letting the code read the wrong one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDrawable = CursorUtil.getColumnIndexOrThrow(_cursor, "drawable");
          final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
          final int _cursorIndexOfIsCustomTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomTimer");
          // Sized to the row count up front so the list never has to grow.
          final List<Timer> _result = new ArrayList<Timer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Timer _item;
            _item = new Timer();
            final int _tmpId;
            // id is read as a non-null int, unlike the other columns, which each check for NULL
            // first.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpDrawable;
            if (_cursor.isNull(_cursorIndexOfDrawable)) {
              _tmpDrawable = null;
            } else {
              _tmpDrawable = _cursor.getString(_cursorIndexOfDrawable);
            }
            _item.setDrawable(_tmpDrawable);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSections)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSections);
            }
            final List<Section> _tmpSections;
            // The stored text, possibly null, goes back through the JSON converter to rebuild the
            // section list.
            _tmpSections = TimerConverters.fromJson(_tmp);
            _item.setSections(_tmpSections);
            final Boolean _tmpIsCustomTimer;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCustomTimer)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCustomTimer);
            }
            // NULL keeps the flag null; otherwise 0 gives false and any other value, such as 1 or
            // 2, gives true.
            if (_tmp_1 == null) {
              _tmpIsCustomTimer = null;
            } else {
              _tmpIsCustomTimer = _tmp_1 != 0;
            }
            _item.setCustomTimer(_tmpIsCustomTimer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once the callable is garbage-collected. Releasing it after a
      // single run would break later re-queries, which reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits null while no row has this id, and then the Timer once one is inserted, because every
   * write to timer_table triggers a re-query.
   */
  @Override
  public LiveData<Timer> getTimer(final int id) {
    final String _sql = "SELECT * FROM timer_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, so every re-query looks up the same id.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"timer_table"}, false, new Callable<Timer>() {
      @Override
      public Timer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDrawable = CursorUtil.getColumnIndexOrThrow(_cursor, "drawable");
          final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
          final int _cursorIndexOfIsCustomTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomTimer");
          final Timer _result;
          // Only the first row, if any, is mapped.
          if (_cursor.moveToFirst()) {
            _result = new Timer();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _result.setDescription(_tmpDescription);
            final String _tmpDrawable;
            if (_cursor.isNull(_cursorIndexOfDrawable)) {
              _tmpDrawable = null;
            } else {
              _tmpDrawable = _cursor.getString(_cursorIndexOfDrawable);
            }
            _result.setDrawable(_tmpDrawable);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSections)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSections);
            }
            final List<Section> _tmpSections;
            _tmpSections = TimerConverters.fromJson(_tmp);
            _result.setSections(_tmpSections);
            final Boolean _tmpIsCustomTimer;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsCustomTimer)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsCustomTimer);
            }
            if (_tmp_1 == null) {
              _tmpIsCustomTimer = null;
            } else {
              _tmpIsCustomTimer = _tmp_1 != 0;
            }
            _result.setCustomTimer(_tmpIsCustomTimer);
          } else {
            // With no matching row the emitted value is null, so observers must handle null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns no converter classes, because TimerConverters is reached above only through static
   * calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
