package app.uk.co.incase.willans.networking;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * A questionnaire is answered as JSON: it holds its questions under "questions", and updates send
 * {"questions":[...]} with the whole JSON of each changed question.
 */
public interface QuestionnaireApi {

    /**
     * Answered as raw JSON so Questionnaires.store can pick fields itself and read each question
     * through the client's Gson. signQuestionnaire answers in the same shape, which is stored the
     * same way.
     */
    @Headers("Accept: application/json")
    @GET("api/v1/questionnaires/{questionnaireId}")
    Call<JsonObject> getQuestionnaire(@Path("questionnaireId") long questionnaireId);

    /** Answers {"questions":[...]} with the server's copy of each updated question. */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH("api/v1/questionnaires/{questionnaireId}/questions")
    Call<JsonObject> updateQuestion(@Path("questionnaireId") long questionnaireId, @Body JsonObject questions);

    /** Records one signature, {"signatory_id": id or -1, "signature": base64 PNG}; answers the questionnaire. */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("api/v1/questionnaires/{questionnaireId}/sign")
    Call<JsonObject> signQuestionnaire(@Path("questionnaireId") long questionnaireId, @Body JsonObject signature);
}
