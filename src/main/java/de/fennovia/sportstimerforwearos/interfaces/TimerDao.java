/*
 * Declares the database operations on timer_table records, with LiveData reads that emit again
 * when the table changes.
 */
package de.fennovia.sportstimerforwearos.interfaces;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.fennovia.sportstimerforwearos.models.Timer;

import java.util.List;

@Dao
public interface TimerDao {

    /**
     * A timer whose key already exists is skipped without an error. The list form skips each such
     * row while still inserting the rest.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Timer timer);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(List<Timer> timers);

    @Update
    void update(Timer timer);

    @Delete
    void delete(Timer timer);

    @Query("DELETE FROM timer_table")
    void deleteAll();

    @Query("Select * from timer_table")
    LiveData<List<Timer>> getAllTimers();

    @Query("Select * from timer_table WHERE name = :name")
    LiveData<Timer> getTimer(int name);
}
