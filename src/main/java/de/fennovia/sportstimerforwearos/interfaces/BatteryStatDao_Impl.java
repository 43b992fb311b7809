/*
 * Runs the battery record operations against a RoomDatabase. The constructor prepares insert,
 * delete and update statement adapters that bind a BatteryStat's fields in column order,
 * converting its Date to a Long through BatteryStatConverters. Each write runs inside its own
 * transaction. Each read returns LiveData built by the database's invalidation tracker, which
 * reruns the query when battery_table changes and maps each cursor row back into a BatteryStat. A
 * read's query object is held for the LiveData's lifetime and released only when its callable is
 * finalized.
 */
package de.fennovia.sportstimerforwearos.interfaces;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.fennovia.sportstimerforwearos.databases.BatteryStatConverters;
import de.fennovia.sportstimerforwearos.models.BatteryStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BatteryStatDao_Impl implements BatteryStatDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BatteryStat> __insertionAdapterOfBatteryStat;

  private final EntityDeletionOrUpdateAdapter<BatteryStat> __deletionAdapterOfBatteryStat;

  private final EntityDeletionOrUpdateAdapter<BatteryStat> __updateAdapterOfBatteryStat;

  public BatteryStatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBatteryStat = new EntityInsertionAdapter<BatteryStat>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, so an entity whose id is still 0 is not written
        // with key 0. ABORT makes a conflicting row throw instead of being replaced.
        return "INSERT OR ABORT INTO `battery_table` (`id`,`date`,`percent_from`,`percent_to`,`duration`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, BatteryStat value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = BatteryStatConverters.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getPercent_from());
        stmt.bindLong(4, value.getPercent_to());
        stmt.bindLong(5, value.getDuration());
      }
    };
    this.__deletionAdapterOfBatteryStat = new EntityDeletionOrUpdateAdapter<BatteryStat>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `battery_table` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, BatteryStat value) {
        // Only the id is bound, so the other fields of the passed entity play no part in which row
        // is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBatteryStat = new EntityDeletionOrUpdateAdapter<BatteryStat>(__db) {
      @Override
      protected String createQuery() {
        // The id is set to its own value, so the WHERE key and the new key are the same; ABORT
        // makes a constraint conflict throw.
        return "UPDATE OR ABORT `battery_table` SET `id` = ?,`date` = ?,`percent_from` = ?,`percent_to` = ?,`duration` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, BatteryStat value) {
        stmt.bindLong(1, value.getId());
        final Long _tmp;
        _tmp = BatteryStatConverters.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getPercent_from());
        stmt.bindLong(4, value.getPercent_to());
        stmt.bindLong(5, value.getDuration());
        // The sixth placeholder is the WHERE id, bound from the same getter as the first.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(final BatteryStat batteryStat) {
    // If the insert throws, for example on an ABORT conflict, setTransactionSuccessful is skipped
    // and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBatteryStat.insert(batteryStat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<BatteryStat> batteryStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction, so a conflict on any row rolls back every row of
      // that call, including rows already inserted.
      __insertionAdapterOfBatteryStat.insert(batteryStats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BatteryStat batteryStat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose id matches no row changes nothing and does not throw here.
      __deletionAdapterOfBatteryStat.handle(batteryStat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BatteryStat batteryStat) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBatteryStat.handle(batteryStat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BatteryStat>> getAllBatteryStats() {
    final String _sql = "Select * from battery_table";
    // The query object is created once per call and reused by every rerun of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction; the table name array decides which
    // writes trigger a rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"battery_table"}, false, new Callable<List<BatteryStat>>() {
      @Override
      public List<BatteryStat> call() throws Exception {
        // The cursor is closed in the finally block even when a column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name on each run and throw if a column is missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPercentFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_from");
          final int _cursorIndexOfPercentTo = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_to");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final List<BatteryStat> _result = new ArrayList<BatteryStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BatteryStat _item;
            _item = new BatteryStat();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final Date _tmpDate;
            final Long _tmp;
            // A NULL date column becomes a null Long, which is what dateFromLong receives.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = BatteryStatConverters.dateFromLong(_tmp);
            _item.setDate(_tmpDate);
            final int _tmpPercent_from;
            _tmpPercent_from = _cursor.getInt(_cursorIndexOfPercentFrom);
            _item.setPercent_from(_tmpPercent_from);
            final int _tmpPercent_to;
            _tmpPercent_to = _cursor.getInt(_cursorIndexOfPercentTo);
            _item.setPercent_to(_tmpPercent_to);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            _result.add(_item);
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

  @Override
  public LiveData<BatteryStat> getBatteryStat(final int id) {
    final String _sql = "Select * from battery_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id fills the single placeholder at index 1.
    _statement.bindLong(_argIndex, id);
    return __db.getInvalidationTracker().createLiveData(new String[]{"battery_table"}, false, new Callable<BatteryStat>() {
      @Override
      public BatteryStat call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPercentFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_from");
          final int _cursorIndexOfPercentTo = CursorUtil.getColumnIndexOrThrow(_cursor, "percent_to");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final BatteryStat _result;
          // With no matching row, the LiveData emits null rather than an empty object.
          if(_cursor.moveToFirst()) {
            _result = new BatteryStat();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = BatteryStatConverters.dateFromLong(_tmp);
            _result.setDate(_tmpDate);
            final int _tmpPercent_from;
            _tmpPercent_from = _cursor.getInt(_cursorIndexOfPercentFrom);
            _result.setPercent_from(_tmpPercent_from);
            final int _tmpPercent_to;
            _tmpPercent_to = _cursor.getInt(_cursorIndexOfPercentTo);
            _result.setPercent_to(_tmpPercent_to);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _result.setDuration(_tmpDuration);
          } else {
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

  @Override
  public LiveData<Long> getAverageDuration() {
    // AVG always yields one row, which is NULL when no row qualifies. getLong truncates a
    // fractional average: durations 3 and 4 give 3.5, read as 3.
    final String _sql = "Select AVG(duration) from battery_table WHERE percent_from > percent_to";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"battery_table"}, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getLong(0);
            }
          } else {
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

  // Reports no converter classes; the date conversion here calls BatteryStatConverters' static
  // methods directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
