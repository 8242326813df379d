/*
 * Room row for one questionnaire question, keyed by a string id and grouped by questionnaires_id.
 * Questionnaires.store builds the rows through QuestionValue.toQuestion and replaces all rows of a
 * questionnaire at once, and sendQuestions then rewrites one row's value by its id. Only value and
 * read_at can change after construction; every other field is fixed. Serializable, so a whole row
 * can be passed between components.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A question of a questionnaire. value holds the question's whole JSON as the API sends it, its
 * answer under "value"; the other columns are read out of it when it is loaded. Questions keep
 * the order in which they were stored.
 */
@Entity(tableName = "question")
public class Question implements Serializable {
    /**
     * A string key taken from the API's JSON, not generated; questionsDao().updateValue finds the
     * row by it.
     */
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * The column name is set explicitly, so DAO queries written against questionnaires_id, such as
     * deleteForQuestionnaire, match the field questionnairesId.
     */
    @ColumnInfo(name = "questionnaires_id")
    private long questionnairesId;
    /**
     * sendQuestions replaces this with the edited JSON, which carries a "completed" flag computed
     * by QuestionnaireUtils.isQuestionComplete.
     */
    private String value;
    private String type;
    private String name;
    /**
     * A list column, so Room needs a type converter for List<String>.
     */
    private List<String> tags;
    private String question;
    private boolean required;
    private String information;
    private boolean isRule;
    private boolean isEnabled;
    private String skipTo;
    private String skipToYes;
    private String skipToNo;
    /**
     * Boxed so that a missing version can stay null rather than becoming 0.
     */
    private Integer version;
    /**
     * Stays null until setRead_at gives it a date.
     */
    private Date read_at;

    public Question(@NonNull String id, long questionnairesId, String value, String type, String name, List<String> tags, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo, Integer version, Date read_at) {
        this.id = id;
        this.questionnairesId = questionnairesId;
        this.value = value;
        this.type = type;
        this.name = name;
        this.tags = tags;
        this.question = question;
        this.required = required;
        this.information = information;
        this.isRule = isRule;
        this.isEnabled = isEnabled;
        this.skipTo = skipTo;
        this.skipToYes = skipToYes;
        this.skipToNo = skipToNo;
        this.version = version;
        this.read_at = read_at;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public long getQuestionnairesId() {
        return questionnairesId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isRequired() {
        return required;
    }

    public String getInformation() {
        return information;
    }

    public boolean isRule() {
        return isRule;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getSkipTo() {
        return skipTo;
    }

    public String getSkipToYes() {
        return skipToYes;
    }

    public String getSkipToNo() {
        return skipToNo;
    }

    public Integer getVersion() {
        return version;
    }

    public Date getRead_at() {
        return read_at;
    }

    public void setRead_at(Date read_at) {
        this.read_at = read_at;
    }
}
