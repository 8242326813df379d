package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.apimodel.IdCheck.ApplicantDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Applicants of the identity-verification SDK. A 450 answer to createApplicant means the ID check
 * can't be started for that questionnaire.
 */
public interface IdCheckApi {

    /**
     * Takes no body. The applicant is made for the questionnaire named in the path.
     */
    @Headers("Accept: application/json")
    @POST("api/v1/questionnaires/{questionnaireId}/applicant")
    Call<ApplicantDto> createApplicant(@Path("questionnaireId") long questionnaireId);

    /**
     * Takes the API's applicant id (IdCheckManager's applicantApiId), not the SDK's string id. The
     * fresh token is read from the answer.
     */
    @Headers("Accept: application/json")
    @GET("api/v1/applicants/{applicantId}/token")
    Call<ApplicantDto> loadApplicantToken(@Path("applicantId") long applicantId);
}
