/*
 * Holds the single Room database of timer presets, built on first request and reused after that.
 * Callers reach timer_table through timerDao().
 */
package de.fennovia.sportstimerforwearos.databases;

import android.app.Application;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.fennovia.sportstimerforwearos.interfaces.TimerDao;
import de.fennovia.sportstimerforwearos.models.Timer;

/**
 * The app's one database of timer presets. Room finds its implementation, TimerDatabase_Impl, by
 * name.
 */
@Database(entities = {Timer.class}, version = 1, exportSchema = false)
public abstract class TimerDatabase extends RoomDatabase {
    private static TimerDatabase instance;

    public abstract TimerDao timerDao();

    // Synchronized, so threads that call it at the same moment build only one database; later
    // calls return it whatever application they pass.
    public static synchronized TimerDatabase getInstance(Application application) {
        if (instance == null) {
            // On a version change with no migration, Room drops and rebuilds timer_table, and the
            // stored presets are lost.
            instance = Room.databaseBuilder(application, TimerDatabase.class, "timer_database")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
