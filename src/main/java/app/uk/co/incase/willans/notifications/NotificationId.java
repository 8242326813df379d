/*
 * Returns increasing ids starting at 1; AtomicInteger gives concurrent callers distinct values.
 */
package app.uk.co.incase.willans.notifications;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationId{
    private static final AtomicInteger counter = new AtomicInteger(0);
    public static int getID() {
        return counter.incrementAndGet();
    }
}
