/*
 * Holds the single Room database of battery records, built on first request and reused after that.
 * Callers reach battery_table through batteryStatDao().
 */
package de.fennovia.sportstimerforwearos.databases;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.fennovia.sportstimerforwearos.interfaces.BatteryStatDao;
import de.fennovia.sportstimerforwearos.models.BatteryStat;

/**
 * The app's one database of battery statistics. Room finds its implementation,
 * BatteryStatDatabase_Impl, by name.
 */
@Database(entities = {BatteryStat.class}, version = 1, exportSchema = false)
public abstract class BatteryStatDatabase extends RoomDatabase {
    private static BatteryStatDatabase instance;

    public abstract BatteryStatDao batteryStatDao();

    // Synchronized, so threads that call it at the same moment still build only one database;
    // later calls return that same object whatever application they pass.
    public static synchronized BatteryStatDatabase getInstance(Application application) {
        if (instance == null) {
            // On a version change with no migration, Room drops and recreates the table, and
            // stored rows are lost.
            instance = Room.databaseBuilder(application, BatteryStatDatabase.class, "battery_stat_database")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
