/*
 * Declares one Retrofit call that asks the server to join the video call with the given numeric
 * id, returning a VideoCallDto.
 */
package app.uk.co.incase.willans.networking;

import app.uk.co.incase.willans.apimodel.videocall.VideoCallDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface VideoCallApi {

    @GET("api/v1/videocall/{videoCallId}/session/join")
    @Headers({
            "Accept: application/json",
            "Content-Type: application/json"
    })
    Call<VideoCallDto> joinVideoCall(@Path("videoCallId") long videoCallId);
}
