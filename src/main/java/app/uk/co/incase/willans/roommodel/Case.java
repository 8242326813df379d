/*
 * Room row for one case, built from the API's case data by UpdateCaseDto.toCase in DeskDrawer and
 * read-only once constructed.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A client's case with the firm; outstanding_updates counts its updates still to do.
 */
@Entity(tableName = "Case")
public class Case {
    /**
     * The API's case id, not generated; DeskDrawer fetches each case's updates by it, and
     * CaseUpdate.case_id refers to it.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String subject;
    private String organisation;
    private String solicitor;
    /**
     * The SQL default of 0 fills rows inserted without this column; rows built through the
     * constructor always carry their own value.
     */
    @ColumnInfo(defaultValue = "0")
    private int outstanding_updates;

    public Case(long id, String title, String subject, String organisation, String solicitor, int outstanding_updates) {
        this.id = id;
        this.title = title;
        this.subject = subject;
        this.organisation = organisation;
        this.solicitor = solicitor;
        this.outstanding_updates = outstanding_updates;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getOrganisation() {
        return organisation;
    }

    public String getSolicitor() {
        return solicitor;
    }

    public int getOutstanding_updates() {
        return outstanding_updates;
    }
}
