package app.uk.co.incase.willans.apimodel.IdCheck;

/**
 * An applicant of the identity-verification SDK as the API answers it: id is the API's own id,
 * applicant_id the SDK's, and token an SDK access token when one was asked for.
 */
public class ApplicantDto {
    /**
     * The API's id; applicant_id below is the SDK's, which is what Applicant rows are looked up
     * by.
     */
    private long id;
    private String applicant_id;
    private String token;
    private String review_status;
    private long user_id;
    private long questionnaire_id;

    public long getId() {
        return id;
    }

    public String getApplicant_id() {
        return applicant_id;
    }

    /**
     * Null when the answer carried no token.
     */
    public String getToken() {
        return token;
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
