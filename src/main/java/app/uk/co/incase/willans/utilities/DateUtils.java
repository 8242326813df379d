package app.uk.co.incase.willans.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Dates as the API writes them: ISO 8601 in UTC with milliseconds, such as
 * "2024-01-02T10:00:00.000Z".
 */
public class DateUtils {

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe and must not be
     * shared.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is a literal, not a zone, so the zone must be set here for the
        // text to mean UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String toISO8601UTC(Date date) {
        return format().format(date);
    }

    /** Null for null or for text that isn't such a date. */
    public static Date fromISO8601UTC(String dateString) {
        if (dateString == null) {
            return null;
        }
        try {
            // Text without the milliseconds part does not match and gives null; trailing text
            // after a match may be ignored.
            return format().parse(dateString);
        } catch (ParseException e) {
            Timber.e(e);
            return null;
        }
    }
}
