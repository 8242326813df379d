package app.uk.co.incase.willans.repositories;

import android.content.Context;

/**
 * A case's process: the steps the client has to do, which come to the database as the case's
 * updates.
 */
public class Processes {
    private static Processes instance;
    private final Context context;

    private Processes(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Processes getInstance(Context context) {
        if (instance == null) {
            instance = new Processes(context);
        }
        return instance;
    }

    /**
     * The same whole-case refresh as Messaging, with no callback. The result is seen only through
     * the database.
     */
    public void refreshProcessForCase(long caseId) {
        DeskDrawer.getInstance(context).refreshCase(caseId, null);
    }
}
