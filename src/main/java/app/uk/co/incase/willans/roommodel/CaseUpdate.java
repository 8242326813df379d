/*
 * Room row for one update on a case, keyed by the API's id and tied to its case by case_id.
 * DeskDrawer stores these from UpdateCaseDto.toCaseUpdates, and Questionnaires marks one done
 * through updateToDoAndCompleted only after the API has accepted its completed_at.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * An update on a case: a message, a document or a questionnaire to do. to_do is 1 while it waits
 * for the client, and completed_at is set once they have done it.
 */
@Entity(tableName = "CaseUpdate")
public class CaseUpdate {
    /**
     * The API's id, not generated; it is the same id that CaseUpdatesApi.updateCaseUpdate patches
     * and that a questionnaire keeps as update_id.
     */
    @PrimaryKey
    private long id;
    /**
     * Compared as plain text, for instance "message" for the entries Messaging refreshes.
     */
    private String type;
    private String action_title;
    private String filename;
    private float version;
    private int to_do;
    /**
     * Room stores a Date only through a TypeConverter, so the database needs one for these four
     * columns.
     */
    private Date completed_at;
    private Date created_at;
    private Date updated_at;
    private Date date;
    /**
     * Id of the owning Case; no foreign key is declared, so deleting a case leaves its updates in
     * place.
     */
    private long case_id;
    private String sender;

    public CaseUpdate(long id, String type, String action_title, String filename, float version, int to_do, Date completed_at, Date created_at, Date updated_at, Date date, long case_id, String sender) {
        this.id = id;
        this.type = type;
        this.action_title = action_title;
        this.filename = filename;
        this.version = version;
        this.to_do = to_do;
        this.completed_at = completed_at;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.date = date;
        this.case_id = case_id;
        this.sender = sender;
    }

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAction_title() {
        return action_title;
    }

    public String getFilename() {
        return filename;
    }

    public float getVersion() {
        return version;
    }

    public int getTo_do() {
        return to_do;
    }

    public Date getCompleted_at() {
        return completed_at;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public Date getDate() {
        return date;
    }

    public long getCase_id() {
        return case_id;
    }

    public String getSender() {
        return sender;
    }
}
