/*
 * Room table row for one signatory of a questionnaire: their name, a stored path and filename, the
 * owning user and questionnaire ids, and whether they have signed. Every column is set through the
 * single constructor and only read through getters afterwards.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A signatory named for a questionnaire, and whether they have signed.
 */
@Entity(tableName = "QuestionnaireSignatures")
public class QuestionnaireSignature {
    @PrimaryKey
    private long id;
    private String name;
    private String path;
    private String filename;
    private long user_id;
    private long questionnaire_id;
    /**
     * The SQL default of 0 reads as false for rows inserted without this column.
     */
    @ColumnInfo(defaultValue = "0")
    private boolean signed;

    public QuestionnaireSignature(long id, String name, String path, String filename, long user_id, long questionnaire_id, boolean signed) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.filename = filename;
        this.user_id = user_id;
        this.questionnaire_id = questionnaire_id;
        this.signed = signed;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }

    public boolean isSigned() {
        return signed;
    }
}
