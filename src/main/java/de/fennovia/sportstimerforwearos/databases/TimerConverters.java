package de.fennovia.sportstimerforwearos.databases;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fennovia.sportstimerforwearos.models.Section;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores a timer's sections as one JSON column.
 */
public class TimerConverters {

    @TypeConverter
    public static String SectionsToJson(List<Section> sections) {
        return sections == null ? null : new Gson().toJson(sections);
    }

    /**
     * A NULL column, passed as null, gives null.
     */
    @TypeConverter
    public static List<Section> fromJson(String json) {
        Type type = new TypeToken<List<Section>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }
}
