/*
 * Connects the timer database to Room: it creates, drops and checks timer_table, registers that
 * table with Room's change tracker, and hands out one TimerDao_Impl per database. RoomOpenHelper
 * calls the delegate when the file is created or opened. The columns in the CREATE statement and
 * in onValidateSchema have to agree, or opening fails.
 */
package de.fennovia.sportstimerforwearos.databases;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.fennovia.sportstimerforwearos.interfaces.TimerDao;
import de.fennovia.sportstimerforwearos.interfaces.TimerDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TimerDatabase in the form Room's annotation processor generates; the processor is not run, as it
 * would write a second TimerDao_Impl beside the committed one. The columns are the ones that
 * TimerDao_Impl binds and reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TimerDatabase_Impl extends TimerDatabase {
  // Created on the first timerDao call; volatile, so the unlocked read sees only a fully built
  // object.
  private volatile TimerDao _timerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 has to match the @Database version. The identity strings after the
    // delegate are compared with the one kept in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id is NOT NULL. The sections column holds the JSON written by TimerConverters,
        // drawable holds an entry name, and isCustomTimer holds a nullable Boolean as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timer_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `drawable` TEXT, `sections` TEXT, `isCustomTimer` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity string that is passed to RoomOpenHelper below; a mismatch makes
        // the next open fail.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'timer_table_v1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room's destructive fallback, chosen in TimerDatabase, runs this before createAllTables
        // rebuilds the table.
        _db.execSQL("DROP TABLE IF EXISTS `timer_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up the change tracking that tells observers of timer_table about inserts, updates
        // and deletes.
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns: id is not null and is the primary key at position 1, and the five
        // other columns are nullable.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(6);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("drawable", new TableInfo.Column("drawable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("sections", new TableInfo.Column("sections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isCustomTimer", new TableInfo.Column("isCustomTimer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("timer_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "timer_table");
        // Any difference from the table on disk gives a failed result, and Room raises an
        // exception quoting the expected and found shapes.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "timer_table(de.fennovia.sportstimerforwearos.models.Timer).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "timer_table_v1", "timer_table_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks timer_table alone; the empty maps mean there are no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "timer_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread. The delete runs in a transaction that finally always ends, so a
    // failing execSQL leaves the rows as they were.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `timer_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Names, for TimerDao, the converter classes its implementation reports needing, which Room
    // checks when it sets up the database.
    _typeConvertersMap.put(TimerDao.class, TimerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public TimerDao timerDao() {
    if (_timerDao != null) {
      return _timerDao;
    } else {
      // Rechecked under the lock, so callers that race past the first check still get one shared
      // DAO.
      synchronized(this) {
        if(_timerDao == null) {
          _timerDao = new TimerDao_Impl(this);
        }
        return _timerDao;
      }
    }
  }
}
