/*
 * Room entity for one row of battery_table. Each field maps to the column of the same name, and
 * date is stored through BatteryStatConverters.
 */
package de.fennovia.sportstimerforwearos.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import de.fennovia.sportstimerforwearos.databases.BatteryStatConverters;

import java.util.Date;

/**
 * One recorded drop of the battery level while a timer ran: from which to which percentage, and
 * how many milliseconds it took.
 */
@Entity(tableName = "battery_table")
@TypeConverters(BatteryStatConverters.class)
public class BatteryStat {

    /**
     * Left at 0 on a new object so that Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * May be null; the converter then stores a NULL column.
     */
    private Date date;
    private int percent_from;
    private int percent_to;
    /**
     * Milliseconds, held in a long and stored as a NOT NULL INTEGER.
     */
    private long duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getPercent_from() {
        return percent_from;
    }

    public void setPercent_from(int percent_from) {
        this.percent_from = percent_from;
    }

    public int getPercent_to() {
        return percent_to;
    }

    public void setPercent_to(int percent_to) {
        this.percent_to = percent_to;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
