/*
 * Declares one Retrofit POST that sends a DeviceDto as JSON and reads a DeviceDto back;
 * IncaseApiClient builds it over its bearer-token client.
 */
package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.apimodel.Device.DeviceDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DevicesApi {

    /** Registers this device's push token for the logged-in user. */
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    @POST("api/v1/devices")
    Call<DeviceDto> sendDeviceToken(@Body DeviceDto device);
}
