/*
 * Connects the battery database to Room: it creates, drops and checks battery_table, tells Room's
 * change tracker which table to watch, and hands out one BatteryStatDao_Impl per database.
 * RoomOpenHelper calls the delegate when the file is created or opened. The columns in the CREATE
 * statement and in onValidateSchema must stay equal, or opening fails.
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

import de.fennovia.sportstimerforwearos.interfaces.BatteryStatDao;
import de.fennovia.sportstimerforwearos.interfaces.BatteryStatDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BatteryStatDatabase in the form Room's annotation processor generates; the processor is not run, as it
 * would write a second BatteryStatDao_Impl beside the committed one. The columns are the ones that
 * BatteryStatDao_Impl binds and reads.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BatteryStatDatabase_Impl extends BatteryStatDatabase {
  // Created on the first batteryStatDao call; volatile, so a thread on the unlocked fast path sees
  // a fully built object.
  private volatile BatteryStatDao _batteryStatDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 must equal the @Database version. The identity strings passed after
    // the delegate are what RoomOpenHelper compares with the string stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The date column is nullable because it holds a converted Date; the other three value
        // columns come from primitives and are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `battery_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `percent_from` INTEGER NOT NULL, `percent_to` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity string that is passed to RoomOpenHelper below; if the two
        // differ, a later open is refused.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'battery_table_v1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room's destructive fallback, chosen in BatteryStatDatabase, calls this before
        // createAllTables builds the table again.
        _db.execSQL("DROP TABLE IF EXISTS `battery_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up the tracking through which observers of battery_table are told about writes to
        // it.
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected shape: id is not null and is the primary key at position 1, date is
        // nullable, and the rest are NOT NULL.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("percent_from", new TableInfo.Column("percent_from", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("percent_to", new TableInfo.Column("percent_to", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("battery_table", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "battery_table");
        // Any difference from the table on disk in columns, types, nullability or keys gives a
        // failed result, which Room turns into an exception that shows both shapes.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "battery_table(de.fennovia.sportstimerforwearos.models.BatteryStat).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "battery_table_v1", "battery_table_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only battery_table is tracked; the empty maps mean there are no shadow tables and no views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "battery_table");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread. The transaction makes the delete all-or-nothing, and
    // endTransaction in finally closes it even if execSQL throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `battery_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // For each DAO, lists the converter classes it names, which Room checks when it sets up the
    // database.
    _typeConvertersMap.put(BatteryStatDao.class, BatteryStatDao_Impl.getRequiredConverters());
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
  public BatteryStatDao batteryStatDao() {
    if (_batteryStatDao != null) {
      return _batteryStatDao;
    } else {
      // Checked again under the lock, so two threads that miss the fast path together still share
      // one DAO.
      synchronized(this) {
        if(_batteryStatDao == null) {
          _batteryStatDao = new BatteryStatDao_Impl(this);
        }
        return _batteryStatDao;
      }
    }
  }
}
