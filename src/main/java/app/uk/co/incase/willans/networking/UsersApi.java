/*
 * Declares Retrofit endpoints for account checks, login, token verification, password changes,
 * case listing, call-us requests and loading one case with its updates. Each method only builds a
 * Call; nothing is sent until the caller executes or enqueues it. Bodies go out as Gson
 * JsonObjects, and responses are converted into the DTO types named in each signature. Paths are
 * relative, so they resolve against whatever base URL the Retrofit instance is built with.
 */
package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.apimodel.Login.EmailDto;
import app.uk.co.incase.willans.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.willans.apimodel.Updates.UpdateCaseDto;
import app.uk.co.incase.willans.apimodel.Users.ChangePasswordDto;
import app.uk.co.incase.willans.apimodel.Users.UserCaseDto;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsersApi {

    /**
     * identifier and introducer_id go into the query string. Retrofit leaves out a query parameter
     * whose value is null.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("api/v1/users/account/verify")
    Call<EmailDto> verifyUser(@Body JsonObject jsonObject,
                              @Query("identifier") String identifier,
                              @Query("introducer_id") String introducer_id);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("api/v1/users/account/check")
    Call<EmailDto> checkEmail(@Body JsonObject jsonObject,
                              @Query("identifier") String identifier,
                              @Query("introducer_id") String introducer_id);

    /**
     * The user id fills the path segment, e.g. 42 becomes api/v1/users/update/42. The body carries
     * the password fields.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH("api/v1/users/update/{userId}")
    Call<ChangePasswordDto> changePassword(@Path("userId") long userId, @Body JsonObject jsonObject);

    @Headers("Accept: application/json")
    @POST("api/v1/users/login")
    Call<LoginCredentialsDto> login(@Body JsonObject jsonObject);

    /**
     * This path has no api/v1 prefix, and the token travels as a query parameter rather than in a
     * body.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @GET("auth/verify")
    Call<JsonObject> verifyToken(@Query("token") String token);

    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("api/v1/users/password")
    Call<LoginCredentialsDto> setNewPassword(@Body JsonObject jsonObject);

    @GET("api/v1/users/{userId}/cases")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<UserCaseDto> getCases(@Path("userId") long userId,
                               @Query("identifier") String identifier,
                               @Query("introducer_id") String introducer_id);

    /**
     * The response is left as a raw ResponseBody, so no DTO conversion happens and the caller must
     * read or close it.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PUT("api/v1/callus/create")
    Call<ResponseBody> createCallUs(@Body JsonObject jsonObject);

    /**
     * The include=updates query is fixed in the relative URL, so only caseId varies between calls.
     */
    @GET("api/v1/cases/{caseId}?include=updates")
    @Headers("Accept: application/json")
    Call<UpdateCaseDto> getDataForCase(@Path("caseId") long caseId);
}
