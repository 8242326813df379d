package app.uk.co.incase.willans.repositories;

import android.content.Context;

/**
 * A case's messages, which come to the database as the case's updates of type "message".
 */
public class Messaging {
    private static Messaging instance;
    private final Context context;

    private Messaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Messaging getInstance(Context context) {
        if (instance == null) {
            instance = new Messaging(context);
        }
        return instance;
    }

    /**
     * Refreshes the whole case with all its updates, not only messages. onDone runs on the main
     * thread even when the fetch failed.
     */
    public void refreshMessagingForCase(long caseId, Runnable onDone) {
        DeskDrawer.getInstance(context).refreshCase(caseId, onDone);
    }
}
