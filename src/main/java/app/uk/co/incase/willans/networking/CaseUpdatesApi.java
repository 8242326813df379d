/*
 * Declares the single Retrofit PATCH that sends a JSON body to one case update by id;
 * Questionnaires uses it to stamp a questionnaire completed before changing the database.
 */
package app.uk.co.incase.willans.networking;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface CaseUpdatesApi {

    /** {"completed_at": ISO 8601} completes the update, and the questionnaire it carries. */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH("api/v1/updates/{updateId}")
    Call<JsonObject> updateCaseUpdate(@Path("updateId") long updateId, @Body JsonObject update);
}
