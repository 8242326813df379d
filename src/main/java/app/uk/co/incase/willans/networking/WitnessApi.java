/*
 * Declares Retrofit calls to read one witness's details by string id and to send edited
 * WitnessDetails back with PATCH.
 */
package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.apimodel.witness.WitnessDetailsDto;
import app.uk.co.incase.willans.witness.WitnessDetails;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface WitnessApi {

    @GET("api/v1/witness/details/{witnessId}")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<WitnessDetailsDto> getWitnessDetails(@Path("witnessId") String witnessId);

    /**
     * The WitnessDetails object is serialized as the JSON body. The reply stays a raw
     * ResponseBody, so the caller decides whether to read it.
     */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @PATCH("api/v1/witness/{witnessId}/update")
    Call<ResponseBody> patchWitnessDetails(@Path("witnessId") String witnessId,
                                       @Body WitnessDetails witnessDetails);
}
