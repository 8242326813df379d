/*
 * Room row for one identity-check applicant, holding the SDK's access token, the flow and review
 * status, and the user and questionnaire it belongs to; every field is set once in the constructor
 * and only read afterwards.
 */
package app.uk.co.incase.willans.roommodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An identity-verification applicant: id is the API's id, applicant_id the SDK's.
 */
@Entity(tableName = "Applicant")
public class Applicant {
    /**
     * Not generated: the API's id is the key, so storing the same applicant again meets the same
     * row.
     */
    @PrimaryKey
    private long id;
    private String applicant_id;
    private String token;
    private String flow_name;
    private String review_status;
    private long user_id;
    private long questionnaire_id;

    public Applicant(long id, String applicant_id, String token, String flow_name, String review_status, long user_id, long questionnaire_id) {
        this.id = id;
        this.applicant_id = applicant_id;
        this.token = token;
        this.flow_name = flow_name;
        this.review_status = review_status;
        this.user_id = user_id;
        this.questionnaire_id = questionnaire_id;
    }

    public long getId() {
        return id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    public String getToken() {
        return token;
    }

    public String getFlow_name() {
        return flow_name;
    }

    public String getReview_status() {
        return review_status;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getQuestionnaire_id() {
        return questionnaire_id;
    }
}
