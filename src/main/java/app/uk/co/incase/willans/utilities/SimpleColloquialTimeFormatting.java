/*
 * Turns the time elapsed since a date into a short phrase from string resources, with a number put
 * in front for the counted ranges.
 */
package app.uk.co.incase.willans.utilities;

import android.content.Context;

import app.uk.co.incase.willans.R;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class SimpleColloquialTimeFormatting {

    private Context context;

    public SimpleColloquialTimeFormatting(Context context) {
        this.context = context;
    }

    public String niceTimeSince(Date date) {
        return niceTimeSince(new DateTime(date));
    }

    public String niceTimeSince(DateTime dateTime) {

        long seconds, minutes, hours, days, years;

        DateTime now = DateTime.now();
        Duration duration = new Duration(dateTime, now);
        seconds = duration.getStandardSeconds();

        // Ranges are checked from smallest to largest, and each unit comes from integer division
        // of the one before, so 7,300 seconds gives 121 minutes, then 2 hours, and the result is
        // "2 " followed by colloquial_x_hours_ago.
        if (        0 < seconds         && seconds <  15) return context.getString(R.string.colloquial_just_now);
        if (       15 <= seconds        && seconds <  60) return context.getString(R.string.colloquial_a_few_moments_ago);
        if (       60 <= seconds        && seconds < 120) return context.getString(R.string.colloquial_a_minute_ago);
        if (      120 <= seconds        && seconds < 600) return context.getString(R.string.colloquial_a_few_minutes_ago);

        // Reached only from 600 seconds up, so minutes starts at 10; 3,600 seconds gives 60
        // minutes, fails this check and falls through to colloquial_an_hour_ago.
        minutes = seconds/60;
        if (       10 <= minutes        &&  minutes < 60) return minutes + " " + context.getString(R.string.colloquial_x_minutes_ago);

        hours = minutes/60;
        if (        1 <= hours          && hours < 2)   return context.getString(R.string.colloquial_an_hour_ago);
        if (        2 <= hours          && hours < 24)  return hours + " " + context.getString(R.string.colloquial_x_hours_ago);

        days = hours/24;
        if (        1 <= days           && days < 2)   return context.getString(R.string.colloquial_one_day_ago);
        if (        2 <= days           && days < 365) return days + " " + context.getString(R.string.colloquial_days_ago);

        years = days/365;
        if (        1 <= years          && years < 2) return context.getString(R.string.colloquial_a_year_ago);
        if (        2 <= years)  return years + " " + context.getString(R.string.colloquial_years_ago);
        // Reached when seconds is zero or negative, as for a date in the future, since every unit
        // then stays at 0; the DateTime is appended in its default string form.
        return context.getString(R.string.colloquial_on_x) + " " + dateTime;
    }
}
