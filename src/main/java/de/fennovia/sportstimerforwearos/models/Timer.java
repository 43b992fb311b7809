/*
 * Room entity for one timer_table row. Plain fields map to columns of the same name, and sections
 * go through TimerConverters as one JSON text. The icon is held as a resource entry name, which
 * getDrawableId and setDrawableId turn into and back from a resource id.
 */
package de.fennovia.sportstimerforwearos.models;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import de.fennovia.sportstimerforwearos.databases.TimerConverters;

import java.util.List;

/**
 * A timer preset, stored as a row of timer_table and sent to the watch as JSON. The icon is kept
 * as the drawable's resource entry name, so it survives changes of the generated resource ids.
 */
@Entity(tableName = "timer_table")
public class Timer {

    /**
     * Stays 0 until the row is inserted and Room assigns the id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private String description;
    private String drawable;
    @TypeConverters(TimerConverters.class)
    private List<Section> sections;
    private Boolean isCustomTimer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDrawable() {
        return drawable;
    }

    public void setDrawable(String drawable) {
        this.drawable = drawable;
    }

    /**
     * Looks the name up among this package's drawables: for example "timer_soccer_white" gives
     * R.drawable.timer_soccer_white, and a name that doesn't exist gives 0.
     */
    public int getDrawableId(Context context) {
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
    }

    public void setDrawableId(int drawableId, Context context) {
        this.drawable = context.getResources().getResourceEntryName(drawableId);
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    /**
     * Needs sections to be set first, because a new Timer holds null here and would throw.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Removes by index, not by value; an index outside the list throws IndexOutOfBoundsException.
     */
    public void removeSection(int position) {
        sections.remove(position);
    }

    public Boolean getCustomTimer() {
        return isCustomTimer;
    }

    public void setCustomTimer(Boolean customTimer) {
        isCustomTimer = customTimer;
    }
}
