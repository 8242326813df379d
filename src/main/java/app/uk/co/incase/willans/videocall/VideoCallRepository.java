/*
 * Starts an authorised join request and hands back LiveData that is filled once the call
 * completes.
 */
package app.uk.co.incase.willans.videocall;

import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.willans.apimodel.videocall.VideoCallDto;
import app.uk.co.incase.willans.networking.IncaseApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCallRepository {

    public VideoCallRepository() {
    }

    public MutableLiveData<Response<VideoCallDto>> joinVideoCall(String token, long videoCallId) {

        final MutableLiveData<Response<VideoCallDto>> retrofitMutableLiveData = new MutableLiveData<>();

        IncaseApiClient incaseApiClient = IncaseApiClient.getAuthorizedInstance(token, false);
        Call<VideoCallDto> joinVideoCallDtoCall = incaseApiClient.getVideoCallApi().joinVideoCall(videoCallId);

        // enqueue runs the request off the calling thread, which is why postValue is used; the
        // LiveData is returned at once and starts empty.
        joinVideoCallDtoCall.enqueue(new Callback<VideoCallDto>() {
            @Override
            public void onResponse(Call<VideoCallDto> call, Response<VideoCallDto> response) {
                // Any HTTP reply is posted, error codes included, so observers must check the
                // response themselves; a network failure posts null instead.
                retrofitMutableLiveData.postValue(response);
            }

            @Override
            public void onFailure(Call<VideoCallDto> call, Throwable t) {
                retrofitMutableLiveData.postValue(null);
            }
        });

        return retrofitMutableLiveData;
    }

}
