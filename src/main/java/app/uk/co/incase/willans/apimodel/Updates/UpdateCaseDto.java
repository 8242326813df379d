/*
 * Turns one case answer into database rows. toCase copies the case's own fields into a Case, and
 * toCaseUpdates builds one CaseUpdate for each nested update, parsing its four date strings with
 * DateUtils.fromISO8601UTC.
 */
package app.uk.co.incase.willans.apimodel.Updates;

import app.uk.co.incase.willans.roommodel.Case;
import app.uk.co.incase.willans.roommodel.CaseUpdate;
import app.uk.co.incase.willans.utilities.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A case as the API answers it, with its updates when they were asked for.
 */
public class UpdateCaseDto {
    private long id;
    private String title;
    private String subject;
    private String organisation;
    private String solicitor;
    private int outstanding_updates;
    private List<Update> updates;

    public Case toCase() {
        return new Case(id, title, subject, organisation, solicitor, outstanding_updates);
    }

    /** Empty when the case came without its updates. */
    public List<CaseUpdate> toCaseUpdates() {
        // A fresh list is made on each call, holding the updates in the order they were received.
        List<CaseUpdate> caseUpdates = new ArrayList<>();
        if (updates != null) {
            for (Update u : updates) {
                // Arguments follow the CaseUpdate constructor's order, with case_id and sender
                // last; completed_at, created_at, updated_at and date are the parsed ones.
                caseUpdates.add(new CaseUpdate(u.id, u.type, u.action_title, u.filename, u.version, u.to_do,
                        DateUtils.fromISO8601UTC(u.completed_at), DateUtils.fromISO8601UTC(u.created_at),
                        DateUtils.fromISO8601UTC(u.updated_at), DateUtils.fromISO8601UTC(u.date), u.case_id, u.sender));
            }
        }
        return caseUpdates;
    }

    /**
     * Private, so nothing outside this class sees the raw update; only toCaseUpdates reads its
     * fields.
     */
    private static class Update {
        long id;
        long case_id;
        String type;
        String action_title;
        String filename;
        float version;
        int to_do;
        String completed_at;
        String created_at;
        String updated_at;
        String date;
        String sender;
    }
}
