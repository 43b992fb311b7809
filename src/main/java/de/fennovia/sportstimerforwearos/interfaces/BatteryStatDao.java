/*
 * Declares the database operations on battery_table records: ABORT-on-conflict inserts and update,
 * a delete, and LiveData queries that emit again whenever the table changes.
 */
package de.fennovia.sportstimerforwearos.interfaces;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.fennovia.sportstimerforwearos.models.BatteryStat;

import java.util.List;

@Dao
public interface BatteryStatDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(BatteryStat batteryStat);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(List<BatteryStat> batteryStats);

    @Delete
    void delete(BatteryStat batteryStat);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(BatteryStat batteryStat);

    @Query("Select * from battery_table")
    LiveData<List<BatteryStat>> getAllBatteryStats();

    @Query("Select * from battery_table WHERE id = :id")
    LiveData<BatteryStat> getBatteryStat(int id);

    /**
     * Averages only rows where the percentage fell, so rows where it rose are left out. For
     * example, rows 100→80 over 3600 and 50→60 over 900 give 3600. When no row qualifies, the
     * value is null.
     */
    @Query("Select AVG(duration) from battery_table WHERE percent_from > percent_to")
    LiveData<Long> getAverageDuration();
}
