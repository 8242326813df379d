/*
 * Room calls these static pairs to turn Date and list fields into column values and back; every
 * method returns null for null input.
 */
package app.uk.co.incase.willans.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

/**
 * Dates are stored as epoch milliseconds and tag lists as JSON arrays.
 */
public class Converters {
    private static final Gson gson = new Gson();

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static ArrayList<String> toList(String json) {
        // The TypeToken subclass keeps the element type, so Gson returns an ArrayList<String>; for
        // example, ["a","b"] reads back as a two-item list.
        return json == null ? null : gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    @TypeConverter
    public static String fromList(java.util.List<String> list) {
        // Any List can be written, but toList reads it back as an ArrayList.
        return list == null ? null : gson.toJson(list);
    }
}
