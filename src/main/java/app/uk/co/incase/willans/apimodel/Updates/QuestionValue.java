package app.uk.co.incase.willans.apimodel.Updates;

import app.uk.co.incase.willans.roommodel.Question;

import java.util.Date;
import java.util.List;

/**
 * One question as the API sends it. json is the question's whole JSON text, which is also what
 * the app stores as the question's value; the other fields are read out of it.
 */
public class QuestionValue {
    /**
     * Protected so subclasses can read further fields out of the same text.
     */
    protected final String json;
    private final String id;
    private final String name;
    private final List<String> tags;
    private final String type;
    private final String question;
    private final boolean required;
    private final String information;
    private final boolean isRule;
    private final boolean isEnabled;
    private final String skipTo;
    private final String skipToYes;
    private final String skipToNo;
    /**
     * readAt and version are not constructor arguments and stay null unless their setters are
     * called.
     */
    private Date readAt;
    private Integer version;

    public QuestionValue(String json, String id, String name, List<String> tags, String type, String question, boolean required, String information, boolean isRule, boolean isEnabled, String skipTo, String skipToYes, String skipToNo) {
        this.json = json;
        this.id = id;
        this.name = name;
        // The tags list is kept by reference; later changes to it show here.
        this.tags = tags;
        this.type = type;
        this.question = question;
        this.required = required;
        this.information = information;
        this.isRule = isRule;
        this.isEnabled = isEnabled;
        this.skipTo = skipTo;
        this.skipToYes = skipToYes;
        this.skipToNo = skipToNo;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /** The database row of this question within the given questionnaire. */
    public Question toQuestion(long questionnairesId) {
        // The row takes json as its value, and readAt and version as they stand, so set them first
        // or they are stored as null.
        return new Question(id, questionnairesId, json, type, name, tags, question, required, information, isRule, isEnabled, skipTo, skipToYes, skipToNo, version, readAt);
    }
}
