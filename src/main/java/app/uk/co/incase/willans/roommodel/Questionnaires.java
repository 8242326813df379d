/*
 * Room table row for one questionnaire: its name, the update it belongs to, two signature counts,
 * and completion and last-update times. Every value is set once through the constructor and only
 * read through getters; nothing in the class changes them.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A questionnaire sent to the client as a case update (update_id). signatures counts the
 * signatures still to be given, out of required_signatures.
 */
@Entity(tableName = "questionnaires")
public class Questionnaires {
    /**
     * Supplied by the caller; Room does not generate it.
     */
    @PrimaryKey
    private long id;
    private String name;
    private long update_id;
    /**
     * The SQL default of 1, here and on required_signatures, only applies to rows inserted without
     * the column.
     */
    @ColumnInfo(defaultValue = "1")
    private int signatures;
    @ColumnInfo(defaultValue = "1")
    private int required_signatures;
    /**
     * Room can store Date only through a type converter, so both date columns rely on one being
     * registered on the database.
     */
    private Date completed_at;
    private Date updated_at;

    public Questionnaires(long id, String name, long update_id, int signatures, int required_signatures, Date completed_at, Date updated_at) {
        this.id = id;
        this.name = name;
        this.update_id = update_id;
        this.signatures = signatures;
        this.required_signatures = required_signatures;
        this.completed_at = completed_at;
        this.updated_at = updated_at;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getUpdate_id() {
        return update_id;
    }

    public int getSignatures() {
        return signatures;
    }

    public int getRequired_signatures() {
        return required_signatures;
    }

    public Date getCompleted_at() {
        return completed_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }
}
